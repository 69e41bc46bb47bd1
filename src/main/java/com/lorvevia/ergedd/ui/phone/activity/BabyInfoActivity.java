/*
 * Shows the current user's avatar, nickname and age and lets the age be changed. Age choices are
 * parsed from a JSON list in remote config. Tapping the age row opens AgeDialog with those choices
 * and the current age preselected. Confirming stores the age in Preferences and sends it to
 * LoginUtils.bindUserPlan together with the grade code and grade level id already kept in
 * Preferences. Screen views and age picks are reported to TrackSdk.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.blankj.utilcode.util.ActivityUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.BabyInfoBean;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.listener.TextActionListener;
import com.lorvevia.ergedd.util.ConfigUtils;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.LoginUtils;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.dialog.AgeDialog;
import com.lorvevia.track.TrackSdk;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

//宝宝信息 - 宝宝年龄
public class BabyInfoActivity extends UIBaseActivity {
    @BindView(R.id.iv_header)
    public ImageView iv_header; //宝宝头像
    @BindView(R.id.ctv_nickname)
    public TextView ctv_nickname; //宝宝昵称
    @BindView(R.id.ll_age)
    public LinearLayout ll_age;
    @BindView(R.id.ctv_age)
    public TextView ctv_age; //宝宝年龄

    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;

    public String pageName = "baby.info";
    public int babyAge = 0;//默认是0
    /**
     * Filled by loadAgeOptions. While it stays empty or is null, tapping the age row does nothing.
     */
    public List<BabyInfoBean> ageOptions = new ArrayList<>();

    /**
     * Does nothing when context is null.
     */
    public static void launch( Context context) {
        if (context != null) {
            Intent intent = new Intent(context, BabyInfoActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_info);
        setStatusBarAndNavigation(R.color.color_F7F7F7, R.color.black);
        ButterKnife.bind(this);

        // initViews hides the loading indicator before refreshUserInfo fills in the user data and
        // loads the age options.
        initViews();
        refreshUserInfo();

        // Sends the user's age as a string, or an empty string when there is no current user.
        TrackSdk.onEvent("profilephoto",
                "profilephoto.show", User.getCurrent() != null ? (User.getCurrent().age + "") : "", null, null);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @OnClick(R.id.ll_age)
    public void choiceAge() {
        if (Utility.isFastClick())
            return;
        // The dialog opens only once loadAgeOptions has produced at least one option.
        if (ageOptions != null && ageOptions.size() > 0) {
            AgeDialog dialog = new AgeDialog();
            dialog.setBabyInfos(ageOptions);
            dialog.setSelectedAge(babyAge);
            dialog.setonConfirmListener(new TextActionListener() {
                @Override
                public void onTextAction(String selectText, int age) {
                    // The chosen age updates the field, the label and Preferences before the
                    // server request is made, so the screen shows the new age at once. The label
                    // takes the dialog's text as given, not the number-plus-suffix form used in
                    // showUserInfo.
                    babyAge = age;
                    ctv_age.setText(selectText);
                    Preferences.getInstance(AppContext.getApplication()).setBabyAge(age);
                    // The grade code and grade level id are read back from Preferences, so
                    // whatever values were stored there earlier are sent along with the new age.
                    LoginUtils.bindUserPlan(babyAge, Preferences.getInstance(AppContext.getApplication()).getGradeCode(),
                            Preferences.getInstance(AppContext.getApplication()).getGradeLevelId(),
                            new BaseApiListener<User>() {
                        @Override
                        public void onApiSuccess(User user) {
                        }

                        @Override
                        public void onApiFailure(ApiErrorMessage error) {
                        }
                    });
                    // Tracks the picked age as a string, for example "3" for age 3.
                    TrackSdk.onEvent("profilephoto",
                            "profilephoto.age.click", age + "", null, null);
                }
            });
            // The cast throws if ActivityUtils.getTopActivity() returns something that is not a FragmentActivity.
            dialog.show((((FragmentActivity) ActivityUtils.getTopActivity())).getSupportFragmentManager(), "AgeDialog");
        }
    }


    public final void hideProgress() {
        // Hides both the bar and its parent container; the cast requires the parent to be a View.
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }

    /**
     * The age options are reloaded from config each time this runs, after the user data is shown.
     */
    public final void refreshUserInfo() {
        User user = User.getCurrent();
        showUserInfo(user);
        loadAgeOptions();
    }

    public final void loadAgeOptions() {
        // An empty or missing config value leaves ageOptions as it was.
        String ageData = ConfigUtils.INSTANCE.getStringConfig("v4_new_user_path_age", "");
        if (!TextUtils.isEmpty(ageData)) {
            try {
                Type type = new TypeToken<List<BabyInfoBean>>() {
                }.getType();
                // Any parse error is swallowed, and ageOptions keeps its previous value.
                ageOptions = new Gson().fromJson(ageData, type);
            } catch (Exception ignored) {
            }
        }
    }

    public final void initViews() {
        hideProgress();
        final ImageView back = findViewById(R.id.title_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        final CommonTextView title = findViewById(R.id.title_text);
        title.setText(R.string.baby_info);
        // Hands setStatusMargin full-width layout params that are 50dp high, converted to pixels
        // by Utility.dp2px.
        setStatusMargin(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utility.dp2px(50)));
    }

    public final void showUserInfo(User user) {
        // With no current user, the views keep their layout defaults and babyAge stays 0.
        if (user == null) {
            return;
        }
        ImageLoader.loadImageWithPlaceholderRes(user.avatar, iv_header, true, Utility.getAvatarPlaceholder());
        ctv_nickname.setText(user.nick_name);
        babyAge = user.age;
        // The label is the number followed by the select_baby_age_text string, so age 3 gives "3"
        // plus that text.
        ctv_age.setText(babyAge + getString(R.string.select_baby_age_text));
    }
}
