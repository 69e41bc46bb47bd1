/*
 * Callback delivering a tapped course album item and its list position.
 */
package com.lorvevia.ergedd.ui.phone.adapter.listener;

import com.lorvevia.ergedd.data.course.CourseAlbumItem;

public interface CourseItemClickListener {
    void onCourseItemClick(CourseAlbumItem item, int position);
}
