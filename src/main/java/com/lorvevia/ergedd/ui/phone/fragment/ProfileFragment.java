/*
 * Shows the user's profile tab: a login header, study counters, a horizontal list of the week's
 * study durations, a VIP group banner, and entry points to vocabulary, dialogues, the listening
 * test and settings. bindViews looks up the views and applies config-driven visibility, then
 * initData fills them. It refreshes the user through LoginUtils.fetchUserInfo and, when logged in,
 * loads the week's durations from the API; it falls back to a bundled default JSON otherwise, or
 * when the reply is empty or fails. EventBus events, registered in onCreate and removed in
 * onDestroy, rerun these same refresh paths. The flags userRequesting and requestState block
 * overlapping network calls, and stopped keeps the login header from being updated while the
 * fragment is stopped.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.RequestUIState;
import com.lorvevia.ergedd.data.StudyDurationDataBean;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.event.VisibilityEvent;
import com.lorvevia.ergedd.event.ShowMineTabEvent;
import com.lorvevia.ergedd.event.SheetChangedEvent;
import com.lorvevia.ergedd.event.RefreshEvent;
import com.lorvevia.ergedd.event.ConfigChangeEvent;
import com.lorvevia.ergedd.event.ClearStateEvent;
import com.lorvevia.ergedd.router.UrlRouter;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseFragment;
import com.lorvevia.ergedd.ui.phone.activity.DialogueBookActivity;
import com.lorvevia.ergedd.ui.phone.activity.ELoginActivity;
import com.lorvevia.ergedd.ui.phone.activity.FeedbackActivity;
import com.lorvevia.ergedd.ui.phone.activity.PhoneNumberVerifyActivity;
import com.lorvevia.ergedd.ui.phone.activity.SettingActivity;
import com.lorvevia.ergedd.ui.phone.activity.StudyDruationActivity;
import com.lorvevia.ergedd.ui.phone.activity.VocabularyActivity;
import com.lorvevia.ergedd.ui.phone.adapter.ProfileStudyDurationListAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.util.ConfigUtils;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.LoginUtils;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.share.WeChatShare;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.DateUtils2;
import com.lorvevia.ergedd.view.UserLoginModuleView;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.List;

public class ProfileFragment extends UIBaseFragment {

    /**
     * View fields stay null until bindViews assigns them, so every method that touches them
     * without a null check relies on bindViews having run first.
     */
    public NestedScrollView mScrollView;
    public UserLoginModuleView mUserLoginView;
    public LinearLayout vip_group_rl;
    public ImageView vip_group_banner;
    public ImageView vip_group_close;

    public ProgressBar loading_pbar;
    public ProgressBar err_pbar;
    public TextView profile_time, profile_card_count, profile_video_count, vocabulary_count, dialogue_count;
    public LinearLayout my_study_layout;

    public RelativeLayout rv_vocabulary, rv_dialogue;
    public RelativeLayout study_duration_layout;
    public TextView study_duration_text;
    public RecyclerView study_duration_rcy;
    public ProfileStudyDurationListAdapter study_duration_adapter;
    /**
     * Page name passed to the login header and to TrackParams.setLastView so tracking can
     * attribute events to this tab.
     */
    public final String trackPage = "mine";
    /**
     * Guards loadWeekStudyDurations: loading is true while a week request is in flight, and loaded
     * becomes true only after a non-empty reply.
     */
    public final RequestUIState requestState = new RequestUIState();
    public RelativeLayout ll_listen_test;

    /**
     * Set by onStart and onStop; while true, the user data is not pushed into mUserLoginView.
     */
    public boolean stopped;
    /**
     * Records whether the current touch gesture moved, so handleScrollTouch reports only real
     * scrolls.
     */
    public boolean scrolling = false;

    /**
     * Builds the fragment with an empty argument Bundle; the source parameter is not stored in it.
     */
    public static ProfileFragment newInstance(String source) {

        Bundle args = new Bundle();

        ProfileFragment fragment = new ProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }



    @Override
    public void lazyLoad() {
        super.lazyLoad();
    }


    @Override
    public void initImmersionBar() {
        super.initImmersionBar();
        // The same status bar colours are applied again in onVisible each time the tab is shown.
        setStatusBarColorsWithDark(R.color.color_F7F7F7,R.color.black,true);
    }

    /**
     * True while a fetchUserInfo call is pending; both of its callbacks clear it, so a second
     * refreshUserInfo in the meantime returns early instead of starting another request.
     */
    public boolean userRequesting;

    public final void openSettings(String source) {
        SettingActivity.start(hostActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // The login header is reset before EventBus unregisters, so it is left in a clean state
        // when the fragment goes away.
        if (mUserLoginView != null) {
            mUserLoginView.reset();
        }
        // The isRegistered check keeps unregister from being called when onCreate's registration
        // never happened.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
    /**
     * EventBus delivers onEventMainThread handlers on the main thread, so each handler here may
     * touch views directly.
     */
    public void onEventMainThread(ShowMineTabEvent event){
        if (mUserLoginView != null) {
            mUserLoginView.refreshUser();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        stopped = true;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void initListeners() {
        super.initListeners();
    }

    @Override
    public int getLayoutId() {
        // Large screens get the horizontal layout; bindViews checks the same condition and skips
        // the profile banner setup there.
        if (DeviceUtils.isLargeScreen(this.getContext())) {
            return R.layout.fragment_profile_horizontal;
        } else {
            return R.layout.fragment_profile;
        }
    }

    @Override
    public void initData() {
        // Starts with the spinner hidden; refreshUserInfo(true) shows it again only when a
        // logged-in user's info is being fetched.
        hideLoading();
        // The VIP group banner shows until the user closes it, because the close button stores
        // false in Preferences and that value is read here on every load.
        if (Preferences.getInstance(AppContext.getApplication()).isVipGroupShow()) {
            vip_group_rl.setVisibility(View.VISIBLE);
            TrackSdk.onEvent("mine", "float.show", "vip.addgroup", null, null);
        } else {
            vip_group_rl.setVisibility(View.GONE);
        }
        refreshUserInfo(true);
        // Logged-out users see the bundled default durations instead of an API request.
        if (Utility.isLoggedIn()) {
            loadWeekStudyDurations();
        } else {
            loadCachedStudyDurations();
        }
        bindClickListeners();
    }

    public final void bindClickListeners() {
        vip_group_banner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.handleViewClick(v);
                WeChatShare.create(ProfileFragment.this.hostActivity).showCustomerServiceDialog();
                TrackSdk.onEvent("mine", "float.click", "vip.addgroup", null, null);
            }
        });

        vip_group_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.handleViewClick(v);
                vip_group_rl.setVisibility(View.GONE);
                // Persisting false keeps the banner hidden on later visits, not just for this
                // view.
                Preferences.getInstance(AppContext.getApplication()).setVipGroupShow(false);
                TrackSdk.onEvent("mine", "float.close", "vip.addgroup", null, null);
            }
        });

        rv_vocabulary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.handleViewClick(view);
                // Vocabulary, dialogues, the listening test and the study-time entries all send
                // logged-out users to showLoginPrompt instead of opening the page.
                if (!Utility.isLoggedIn()) {
                    showLoginPrompt();
                } else {
                    VocabularyActivity.start(ProfileFragment.this.hostActivity);
                }
            }
        });
        rv_dialogue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.handleViewClick(view);
                if (!Utility.isLoggedIn()) {
                    showLoginPrompt();
                } else {
                    DialogueBookActivity.start(hostActivity);
                }
            }
        });
        study_duration_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.handleViewClick(v);
                onStudyTimeClicked();
            }
        });
        ll_listen_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.handleViewClick(view);
                if (Utility.isLoggedIn()) {
                    Utility.startListenWordTest();
                } else {
                    showLoginPrompt();
                }
            }
        });

    }

    /**
     * Runs a pre-login check first: on failure it opens the phone-number verification screen, on
     * success the login screen, passing the same argument values to both.
     */
    public void showLoginPrompt() {
        LoginUtils.checkPreLogin(new LoginUtils.LoginCallback() {
            @Override
            public void onFailed(String msg) {
                Log.e("mine","启动授权页再预登录-预登录失败 msg" + msg);
                PhoneNumberVerifyActivity.startWithParams(ProfileFragment.this.hostActivity, 0, 23717111, false);
            }

            @Override
            public void onSuccess() {
                Log.d("mine","启动授权页再预登录-预登录成功");
                ELoginActivity.startLoginWithOptions(ProfileFragment.this.hostActivity, 0, 23717111, false);
            }
        });

    }

    public final void onStudyTimeClicked() {
        // The tap is tracked and the last view recorded before the login check, so it is counted
        // even when the user is then sent to log in.
        TrackSdk.onEvent("mine", "studytime", null, null, null);
        TrackParams.instance.setLastView(trackPage);
        if (Utility.isLoggedIn()) {
            StudyDruationActivity.start(hostActivity);
        } else {
            showLoginPrompt();
        }
    }

    public final void hideLoading() {
        // Hides both the progress bar and its parent container; showLoading makes both visible
        // again, and the two must stay paired.
        loading_pbar.setVisibility(View.GONE);
        ((View) loading_pbar.getParent()).setVisibility(View.GONE);
    }

    /**
     * Shows the counters only for a logged-in user; otherwise showEmptyStats hides the block and
     * zeroes the vocabulary and dialogue counts.
     */
    public final void refreshStats() {
        if (Utility.isLoggedIn()) {
            my_study_layout.setVisibility(View.VISIBLE);
            User user = User.getCurrent();
            int card_count = user.card_count;
            int video_play_count = user.video_play_count;
            int word_count = user.word_count;
            int sentence_count = user.sentence_count;
            // Negative counts are clamped to zero before display, e.g. a card_count of -1 is shown
            // as "0".
            card_count = card_count >= 0 ? card_count : 0;
            video_play_count = video_play_count >= 0 ? video_play_count : 0;
            word_count = word_count >= 0 ? word_count : 0;
            sentence_count = sentence_count >= 0 ? sentence_count : 0;
            String study_hour = user.study_hours_text;
            // Null or empty text leaves profile_time untouched. Otherwise only the part before the
            // first match of the marker is shown, and "0" is shown when the marker is missing.
            if (!TextUtils.isEmpty(study_hour)) {
                int index = study_hour.indexOf("小时");
                if (index == -1) {
                    study_hour = "0";
                } else {
                    study_hour = study_hour.substring(0, index);
                }
                profile_time.setText(study_hour);
            }
            profile_video_count.setText("" + video_play_count);
            profile_card_count.setText("" + card_count);
            vocabulary_count.setText("" + word_count);
            dialogue_count.setText("" + sentence_count);
        } else {
            showEmptyStats();
        }
    }

    public final void loadCachedStudyDurations() {
        try {
            // The title switches to the logged-out wording even when this runs as a fallback after
            // a failed request for a logged-in user.
            study_duration_text.setText(R.string.study_duration_home_no_login);
            Gson gson = new Gson();
            Type listType = new TypeToken<List<StudyDurationDataBean>>() {
            }.getType();

            // Parses a fixed JSON string from Utility with a TypeToken so Gson builds a List of
            // StudyDurationDataBean instead of generic maps.
            List<StudyDurationDataBean> dataBeans = gson.fromJson(Utility.DEFAULT_STUDY_DURATION_JSON, listType);
            if (this.study_duration_adapter != null) {
                this.study_duration_adapter.setItems(dataBeans);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only a MOVE between DOWN and UP counts as a scroll: DOWN then UP sends nothing, while DOWN,
     * MOVE, UP sends one scroll event. The flag is reset on both DOWN and UP.
     */
    public void handleScrollTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            scrolling = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            scrolling = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (scrolling) {
                TrackSdk.onEvent("function_show", "scroll.action", null, null, "mine");
            }
            scrolling = false;
        }
    }

    @Override
    public void bindViews(View view) {
        LinearLayout ll_setting = view.findViewById(R.id.ll_setting);
        ll_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings("setup_mine");
            }
        });

        // The order matters because initData and the event handlers dereference these fields.
        mScrollView = view.findViewById(R.id.scroll_view);
        mUserLoginView = view.findViewById(R.id.user_login_view);
        mUserLoginView.setPv(ProfileFragment.this.trackPage);
        // loading_pbar and err_pbar are looked up with the same view id, so they refer to the same
        // widget.
        loading_pbar = view.findViewById(R.id.pbar_network_error_loading);
        loading_pbar.setVisibility(View.GONE);
        vip_group_rl = view.findViewById(R.id.vip_group_layout);
        vip_group_banner = view.findViewById(R.id.vip_group_banner);
        vip_group_close = view.findViewById(R.id.vip_group_close);
        err_pbar = view.findViewById(R.id.pbar_network_error_loading);
        profile_time = view.findViewById(R.id.profile_time);
        profile_time.setTypeface(Utility.getTypeface(hostActivity));
        profile_video_count = view.findViewById(R.id.profile_video_count);
        profile_video_count.setTypeface(Utility.getTypeface(hostActivity));
        profile_card_count = view.findViewById(R.id.profile_word_card);
        profile_card_count.setTypeface(Utility.getTypeface(hostActivity));
        my_study_layout = view.findViewById(R.id.my_study_layout);
        vocabulary_count = view.findViewById(R.id.vocabulary_count);
        dialogue_count = view.findViewById(R.id.dialogue_count);
        rv_vocabulary = view.findViewById(R.id.rv_vocabulary);
        rv_dialogue = view.findViewById(R.id.rv_dialogue);
        study_duration_layout = view.findViewById(R.id.study_duration_layout);
        study_duration_text = view.findViewById(R.id.study_duration_text);
        study_duration_rcy = view.findViewById(R.id.rcy_study_duration);
        // The adapter is created here, before any data load, so the null checks in the duration
        // loaders pass once bindViews has run.
        study_duration_adapter = new ProfileStudyDurationListAdapter();
        // A horizontal LinearLayoutManager lays the week's entries out side by side; tapping any
        // entry behaves like tapping the study-duration header.
        study_duration_rcy.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false));
        study_duration_rcy.setAdapter(study_duration_adapter);
        study_duration_adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object data, int position, int type) {
                Utility.handleViewClick(view);
                onStudyTimeClicked();
            }
        });

        ll_listen_test = view.findViewById(R.id.ll_listen_test);

        // The listening test entry is shown only when the remote config value is exactly "1"; the
        // "0" default hides it when the key is absent.
        if ("1".equals(ConfigUtils.INSTANCE.getStringConfig("v2_listen_word_test_enable", "0"))) {
            ll_listen_test.setVisibility(View.VISIBLE);
        } else {
            ll_listen_test.setVisibility(View.GONE);
        }
        // The profile VIP banner is configured only on non-large screens, from three config
        // values: an enable flag, a link and an image URL.
        if (!DeviceUtils.isLargeScreen(this.getContext())) {
            ImageView profile_banner = view.findViewById(R.id.profile_banner);
            String profile_banner_state = ConfigUtils.INSTANCE.getStringConfig("v2_in_my_page_take_vip_enable", "0");
            // Declared final so the click listener below can capture it.
            final String profile_banner_link = ConfigUtils.INSTANCE.getStringConfig("v2_in_my_page_take_vip_link", "");
            String profile_banner_image = ConfigUtils.INSTANCE.getStringConfig("v2_in_my_page_take_vip_image", "");
            // An empty image URL skips loading, leaving whatever the layout shows by default.
            if (!TextUtils.isEmpty(profile_banner_image)) {
                ImageLoader.loadImageWithPlaceholderAndRadius(profile_banner_image, profile_banner, true, R.drawable.default_image_horizontal, 16);
            }
            profile_banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utility.handleViewClick(v);
                    if (!Utility.isLoggedIn()) {
                        showLoginPrompt();
                    } else {
                        // A logged-in tap with an empty link does nothing.
                        if (!TextUtils.isEmpty(profile_banner_link)) {
                            UrlRouter.openUrl(profile_banner_link);
                        }
                    }
                }
            });
            if ("1".equals(profile_banner_state)) {
                profile_banner.setVisibility(View.VISIBLE);
            } else {
                profile_banner.setVisibility(View.GONE);
            }
        }

    }

    public final void loadWeekStudyDurations() {
        // Returns at once while a request is pending, so repeated visibility or config events
        // cannot stack up requests.
        if (requestState.isLoading()) return;
        requestState.setLoading(true);
        requestState.setLoaded(false);
        long time = System.currentTimeMillis();
        // Asks for the week containing today, with the date formatted as yyyy-MM-dd, e.g. a
        // timestamp from 5 March 2024 becomes "2024-03-05".
        String target_day = DateUtils2.formatTimestamp(time, "yyyy-MM-dd");
        Api.getAlbumService().getStudyStats("week", target_day).enqueue(
                new BaseApiListener<List<StudyDurationDataBean>>() {
                    public void onListLoaded(List<StudyDurationDataBean> dataList) {
                        requestState.setLoading(false);
                        // A null or empty list is treated like a failure: loading is cleared,
                        // loaded stays false and the default data is shown.
                        if (dataList == null || dataList.isEmpty()) {
                            // 加载本地数据
                            loadCachedStudyDurations();
                            return;
                        }
                        requestState.setLoaded(true);
                        // The title is computed from the new list before the adapter receives it,
                        // so both reflect the same data.
                        if (study_duration_adapter != null) {
                            updateStudyDurationTitle(dataList);
                            study_duration_adapter.setItems(dataList);
                        }
                    }

                    @Override
                    public void onApiSuccess(List<StudyDurationDataBean> data) {
                        onListLoaded(data);
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage error) {
                        // Clearing loading here lets the next call retry after a failure.
                        requestState.setLoading(false);
                        // 加载本地数据
                        loadCachedStudyDurations();
                    }
                }
        );
    }

    public final void updateStudyDurationTitle(List<StudyDurationDataBean> dataList) {
        long today_value = 0;
        // If several entries are flagged as today, the last one wins; if none are, the value stays
        // 0 and the title shows 0 minutes.
        for (StudyDurationDataBean bean : dataList) {
            if (bean != null && bean.isIs_today()) {
                today_value = bean.getValue();
            }
        }
        // Today's value rounded up to whole minutes
        int minutes = 0;
        if (today_value > 0) {
            // Worked example: 120 divides evenly, giving 2; 90 leaves 30, giving 1 + 1 = 2; 1
            // gives 0 + 1 = 1.
            if (today_value % 60 == 0) {
                minutes = (int) (today_value / 60);
            } else {
                minutes = (int) (today_value / 60) + 1;
            }
        }
        // Makes sure any positive value is shown as at least 1 minute.
        if (today_value > 0 && minutes <= 0) {
            minutes = 1;
        }
        // The minute count is inserted into a localized format string read from the text view's
        // own context.
        study_duration_text.setText(String.format(study_duration_text.getContext().getString(R.string.study_duration_home_title), minutes));
    }

    public final void refreshUserInfo(boolean useLoading) {
        // The cached current user is shown at once, before any network reply, unless the fragment
        // is stopped.
        if (mUserLoginView != null && !stopped) {
            mUserLoginView.setData(User.getCurrent());
        }
        if (Utility.isLoggedIn()) {
            if (userRequesting) {
                return;
            }
            userRequesting = true;
            // Only initData passes true; onVisible passes false, so returning to the tab refreshes
            // without a spinner.
            if (useLoading) {
                showLoading();
            }
            LoginUtils.fetchUserInfo(new LoginUtils.ApiCallback<User>() {
                public void onUserLoaded(User data) {
                    userRequesting = false;
                    if (mUserLoginView != null && !stopped) {
                        mUserLoginView.setData(data);
                    }
                    // refreshStats reads User.getCurrent() rather than the returned data, so it
                    // depends on fetchUserInfo having updated the current user.
                    refreshStats();
                    hideLoading();
                }

                @Override
                public void onSuccess(User data) {
                    onUserLoaded(data);
                }

                @Override
                public void onFailure(ApiErrorMessage error) {
                    // On failure the header keeps the cached user set above and the stats are not
                    // refreshed.
                    userRequesting = false;
                    hideLoading();
                }
            });
        } else {
            refreshStats();
        }

    }

    public final void showLoading() {
        loading_pbar.setVisibility(View.VISIBLE);
        ((View) loading_pbar.getParent()).setVisibility(View.VISIBLE);
    }

    public void onEventMainThread(SheetChangedEvent event) {
        if (mUserLoginView != null) {
            mUserLoginView.refreshUser();
        }
    }

    /**
     * Every visibility change first resets the login header; reloading happens only when the tab
     * becomes visible.
     */
    public void onEventMainThread(VisibilityEvent event) {
        if (mUserLoginView != null) {
            mUserLoginView.reset();
        }
        if (event.visible) {
            if (mUserLoginView != null) {
                mUserLoginView.setData(User.getCurrent());
            }
            loadWeekStudyDurations();
            refreshStats();
            // When tracking marks the entry location as the feedback shortcut, showing this tab
            // opens the feedback screen right away.
            if (mUserLoginView != null && "feedback_mine".equals(TrackParams.instance.getLocationName())) {
                FeedbackActivity.start(hostActivity);
            }
        }
    }

    /**
     * Only the vocabulary and dialogue counters are zeroed; the other counters sit inside the
     * hidden my_study_layout.
     */
    public final void showEmptyStats() {
        my_study_layout.setVisibility(View.GONE);
        vocabulary_count.setText("0");
        dialogue_count.setText("0");
    }

    /**
     * Clears the header, stats and durations back to the logged-out state; RefreshEvent below does
     * exactly the same.
     */
    public void onEventMainThread(ClearStateEvent event) {
        if (mUserLoginView != null && !stopped) {
            mUserLoginView.setData(null);
        }
        showEmptyStats();
        refreshLocalStudyDurations();
    }

    public void onEventMainThread(RefreshEvent event) {
        if (mUserLoginView != null && !stopped) {
            mUserLoginView.setData(null);
        }
        showEmptyStats();
        refreshLocalStudyDurations();
    }

    public final void refreshLocalStudyDurations() {
        loadCachedStudyDurations();
    }

    public void onEventMainThread(ConfigChangeEvent event) {
        // Reloads the durations in whichever mode matches the current login state.
        if (Utility.isLoggedIn()) {
            loadWeekStudyDurations();
        } else {
            loadCachedStudyDurations();
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        setStatusBarColorsWithDark(R.color.color_F7F7F7,R.color.black,true);
        TrackParams trackParams = TrackParams.instance;
        // Logs a navigation display event with the grade code and the localized tab name each time
        // this tab becomes visible.
        TrackSdk.onEvent("home_show", "navigation.show", trackParams.getGradeCode2(), null, null, requireContext().getString(R.string.mine), null);
        trackParams.setSubSource("home_show");
        refreshUserInfo(false);
        trackParams.setLastView(trackPage);
    }
}
