/*
 * A mask that covers content for users who are not VIP, with a button that opens the VIP page. It
 * hides when the user is logged in and VIP, or when `setVisible("1")` has set `showMask`.
 * `refreshVipState` fetches user info, at most one request at a time, and reapplies visibility on
 * success. The track values given to `setTrackInfo` feed both the show event and the VIP page
 * call.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.util.LoginUtils;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.track.TrackSdk;

public class Fruit2VipMaskView extends FrameLayout {
    public Context context;
    public String trackContent;
    public String trackSource;
    public boolean showMask;
    public boolean requesting;
    public String targetPage;

    public Fruit2VipMaskView(@NonNull Context context) {
        this(context, null);
    }

    public Fruit2VipMaskView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Fruit2VipMaskView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // 消费掉事件
        setOnClickListener(null);
    }

    public void refreshVipState() {
        // When not logged in, no fetch is made and the visibility stays as it is.
        if (!Utility.isLoggedIn()) {
            return;
        }
        // `requesting` blocks overlapping fetches and is cleared in both callbacks.
        if (requesting) {
            return;
        }
        requesting = true;
        LoginUtils.fetchUserInfo(new LoginUtils.ApiCallback<User>() {
            @Override
            public void onSuccess(User user) {
                requesting = false;
                // Visibility is reapplied only after a successful fetch; a failure leaves it
                // unchanged.
                updateVisibility();
            }

            @Override
            public void onFailure(ApiErrorMessage errorMessage) {
                requesting = false;
            }
        });
    }

    public void updateVisibility() {
        if (Utility.isLoggedIn() && User.isVip()) {
            setVisibility(View.GONE);
        } else {
            // `showMask` true hides the mask. When it is shown, a `buypage_show` event is sent on
            // every call that reaches this branch.
            setVisibility(showMask ? View.GONE : View.VISIBLE);
            if (!showMask) {
                TrackSdk.onEvent("buy", "buypage_show", "interaction", trackSource, trackContent);
            }
            // 点击开通会员
            findViewById(R.id.tv_fruit_to_vip_btn).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    openVipPage();
                }
            });
        }
    }

    public void setTrackInfo(String trackSource, String trackContent, String targetPage) {
        this.trackSource = trackSource;
        this.trackContent = trackContent;
        this.targetPage = targetPage;
    }

    public void openVipPage() {
        // The target page and track values are passed as given, and may be null if `setTrackInfo`
        // was never called.
        if (context == null) {
            return;
        }
        Utility.openVipPage(context, targetPage, "interaction", trackSource, trackContent);
    }

    public void setVisible(String show) {
        // Only the exact string "1" sets `showMask`; null or any other value clears it.
        showMask = "1".equals(show);
        updateVisibility();
    }
}
