package com.lorvevia.ergedd.ui.phone.adapter.listener;

import android.view.View;

import com.lorvevia.ergedd.data.Album;

/**
 * Album-typed form of ItemClickListener, with the same four arguments.
 */
public interface AlbumItemClickListener {
    /**
     * 事件监听
     * @param view 当前view
     * @param albums 当前数据实体
     * @param position 当前位置坐标
     * @param resId 当前view资源id
     */
    void onAlbumClick(View view, Album albums, int position, int resId);
}
