/*
 * Callback delivering a tapped fun-learn album item, without any position.
 */
package com.lorvevia.ergedd.ui.phone.adapter.listener;

import com.lorvevia.ergedd.data.funlearn.FunLearnAlbumItem;

public interface FunLearnItemClickListener {
    void onFunLearnItemClick(FunLearnAlbumItem item);
}
