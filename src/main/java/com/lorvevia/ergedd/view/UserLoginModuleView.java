/*
 * Shows the user header card: avatar, nickname, baby age and VIP status, with a horizontal layout
 * on large screens. refreshUser reads the current user into setData, which picks the logged-in or
 * logged-out display and sets what tapping the login area does. Taps go through navigate and
 * handleAction, which either start login, with a pre-login check choosing the screen, or open the
 * VIP page; origin is recorded in unLockFrom along the way. pageName, set through setPv, is only
 * used as the log tag.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.phone.activity.BabyInfoActivity;
import com.lorvevia.ergedd.ui.phone.activity.ELoginActivity;
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity;
import com.lorvevia.ergedd.util.DateUtils2;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.LoginUtils;
import com.lorvevia.ergedd.util.Utility;

public class UserLoginModuleView extends FrameLayout {


    public Context context;
    /**
     * Used as the log tag in preLoginAuth. It stays null until setPv is called.
     */
    public String pageName;
    public ImageView arrowView;
    public ImageView avatarView;
    public TextView userNameView;
    public TextView babyAgeView;
    public TextView vipDateView;
    public RelativeLayout vipLayout;
    public View loginLayout;
    /**
     * Overwritten on every navigate call with that call's origin argument.
     */
    public String unLockFrom;


    public UserLoginModuleView(@NonNull Context context) {
        this(context, null);
    }

    public UserLoginModuleView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public UserLoginModuleView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        if (DeviceUtils.isLargeScreen(context)) {
            inflate(context, R.layout.user_login_module_layout_horizontal, this);
        } else {
            inflate(context, R.layout.user_login_module_layout, this);
        }
        setBackgroundColor(context.getResources().getColor(R.color.transparent));
        // Views must be bound before refreshUser, because setData writes to them.
        bindViews();
        refreshUser();
    }

    public final void handleAction(String action) {
        // A null action, or any action other than "login" and "buy", does nothing.
        if (action == null) return;
        switch (action) {
            case "login":
                preLoginAuth();
                break;
            case "buy":
                Utility.openVipPage(context, "", "mine","banner_vip_mine","mine");
                break;
        }
    }

    /**
     * If the pre-login check succeeds, the login screen opens; if it fails, the phone number
     * verification screen opens instead. Both are given the same fixed arguments.
     */
    public void preLoginAuth() {
        LoginUtils.checkPreLogin(new LoginUtils.LoginCallback() {
            @Override
            public void onFailed(String msg) {
                Log.e(pageName, "启动授权页再预登录-预登录失败 msg" + msg);
                PhoneNumberVerifyActivity.startWithParams(context, 0, 23717111, false);
            }

            @Override
            public void onSuccess() {
                Log.d(pageName, "启动授权页再预登录-预登录成功");
                ELoginActivity.startLoginWithOptions(context, 0, 23717111, false);

            }
        });
    }

    public final void refreshUser() {
        setData(User.getCurrent());
    }


    public final void bindViews() {
        arrowView = findViewById(R.id.iv_arrow);
        avatarView = findViewById(R.id.iv_header);
        userNameView = findViewById(R.id.tv_user_name);
        babyAgeView = findViewById(R.id.baby_age);
        loginLayout = findViewById(R.id.ll_login);
        vipDateView = findViewById(R.id.vip_date);
        vipLayout = findViewById(R.id.ll_vip);
        // The VIP row sets its tracking location before navigating, so the VIP page opens with
        // "vipbanner_mine" as the location.
        vipLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.onViewClick(v);
                TrackParams.instance.setLocationName("vipbanner_mine");
                navigate("buy", null);
            }
        });
    }

    public void reset() {
    }

    public void setPv(String pv) {
        pageName = pv;
    }

    public void setListener(LoginModuleListener listener) {
    }

    public String getUnLockFrom() {
        return unLockFrom;
    }

    public void setUnLockFrom(String unLockFrom) {
        this.unLockFrom = unLockFrom;
    }

    /**
     * Any exception while loading is caught and ignored, so a failed load leaves the previous
     * image in place.
     */
    public void loadAvatar() {
        try {
            if (Utility.isLogin()) {
                ImageLoader.loadImageWithPlaceholderRes(User.getCurrent().avatar, avatarView, true, Utility.getDefaultAvatar());
            } else {
                ImageLoader.loadImageFromAny(avatarView, Utility.getDefaultAvatar());
            }
        } catch (Exception e) {
        }
    }

    public void navigate(String cmd, String origin) {
        // With a null context the call returns before unLockFrom is changed.
        if (context == null) return;
        unLockFrom = origin;
        handleAction(cmd);

    }

    public void setData(User user) {
        // The logged-in display needs both a logged-in state and a non-null user. Otherwise the
        // logged-out display is used.
        if (Utility.isLogin() && user != null) {
            arrowView.setVisibility(VISIBLE);
            userNameView.setText(Utility.formatNickName(user.nick_name));
            babyAgeView.setText(user.age + context.getString(R.string.select_baby_age_text));
            if (User.isVip()) {
                String time = user.vip_expire_at;
                // The cheap VIP expiry is used only when the user has cheap VIP without full VIP;
                // in every other case vip_expire_at is used.
                if (!user.is_vip && user.is_cheap_vip) {
                    time = user.cheap_vip_expire_at;
                }
                // 86400000 is the number of milliseconds in one day, and the cast to int rounds
                // toward zero. For example, an expiry 36 hours after ts_ms gives 1, shown as 2. An
                // expiry 12 hours before gives 0, also shown as 1. Only an expiry at least one
                // full day in the past gives a negative number.
                int day = (int) ((DateUtils2.parseDate(time, "yyyy-MM-dd HH:mm:ss") - user.ts_ms) / 86400000L);
                if (day < 0) {
                    vipDateView.setText(R.string.click_open_vip);
                } else {
                    vipDateView.setText((day + 1) + getResources().getString(R.string.vip_date_limit));
                }
            } else {
                vipDateView.setText(R.string.click_open_vip);
            }
            // The avatar is loaded only while the tag is null. The logged-out branch clears the
            // tag, so the next logged-in refresh loads it again.
            if (avatarView.getTag() == null) {
                avatarView.setTag(user.avatar);
                ImageLoader.loadImageWithPlaceholderRes(user.avatar, avatarView, true, Utility.getDefaultAvatar());
            }
            // The click listener is replaced on every setData call, so the login area's tap target
            // always matches the state shown last.
            loginLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BabyInfoActivity.launch(getContext());
                }
            });
        } else {
            arrowView.setVisibility(GONE);
            ImageLoader.loadImageFromAny(avatarView, Utility.getDefaultAvatar());
            userNameView.setText(R.string.click_login);
            babyAgeView.setText("0" + context.getString(R.string.select_baby_age_text));
            vipDateView.setText(R.string.click_open_vip);
            // Clearing the tag lets the next logged-in setData load the user's avatar.
            avatarView.setTag(null);
            loginLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.onViewClick(v);
                    TrackParams.instance.setLocationName("icon_mine");
                    navigate("login", null);
                }
            });

        }
    }


    public interface LoginModuleListener {
    }

}
