package com.lorvevia.ergedd.ui.phone.adapter.listener;

/**
 * The share target picked in ShareDialog.
 */
public interface ShareListener {
    void onWechat();

    void onWechatMoments();

    void onCopyLink();
}
