/*
 * Lets the user pick a level from a picker filled from a JSON list in remote config, then saves
 * the choice and switches to child mode. onCreate chooses a layout by screen size, binds views,
 * installs the picker listener and calls loadBabyInfos, which fills the picker and the parallel
 * pickerInfos list and sets a starting selection. The picker listener keeps selectedKey and
 * selectedName in step with the shown row. The next button runs proceedWithWordMap, which maps
 * selectedKey to a grade entry from a second config list, and submitSelection then either binds
 * the plan on the server (logged in) or completes locally. completeSelection saves preferences,
 * opens ChildMainActivity, finishes this screen and posts events.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.core.widget.NestedScrollView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.BabyInfoBean;
import com.lorvevia.ergedd.data.BabyLevelBean;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.event.CheckFreeVipEvent;
import com.lorvevia.ergedd.event.CloseEvent3;
import com.lorvevia.ergedd.event.SheetChangedEvent;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.util.ConfigUtils;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.LoginUtils;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.freevip.FreeVipManager;
import com.lorvevia.ergedd.view.numberpicker.NumberPickerView;
import com.lorvevia.track.TrackSdk;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SelectBabyLevelActivity extends UIBaseActivity {
    public final String logTag = "select_baby_level";
    /**
     * Replaced wholesale by the parsed config list in loadBabyInfos; it can hold null or unnamed
     * entries, which are filtered out only when building pickerInfos.
     */
    public List babyInfos = new ArrayList<BabyInfoBean>();
    /**
     * Empty until loadBabyInfos picks a default; passed as the second argument of submitSelection
     * and may be overwritten by resolveWordLevel when no grade entry matches it.
     */
    public String selectedKey = "";
    public String selectedName = "";
    /**
     * Only the named entries, in the same order as the picker rows, so a picker value is a direct
     * index into this list.
     */
    private final List<BabyInfoBean> pickerInfos = new ArrayList<>();

    @BindView(R.id.top_bar)
    public View topBar;
    @BindView(R.id.baby_level_next_layout)
    public LinearLayout nextLayout;
    @BindView(R.id.baby_level)
    public NumberPickerView babyLevel;

    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;
    @BindView(R.id.img_network_error_layout)
    public LinearLayout errorLayout;
    @BindView(R.id.scroll_view)
    public NestedScrollView scrollView;
    @BindView(R.id.tv_next)
    public CommonTextView nextText;
    @BindView(R.id.baby_level_listen_test)
    public LinearLayout listenTest;

    /**
     * A null context is ignored and nothing is started.
     */
    public static void start(final Context context) {
        if (context != null) {
            final Intent intent = new Intent(context, SelectBabyLevelActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Marks the study plan and child mode as entered in preferences before launching the child
     * screen, then finishes this activity.
     */
    public final void enterChildMode() {
        String position = "tab_" + TrackParams.instance.getLevel() + "_" + TrackParams.instance.truncate(TrackParams.instance.getItemId());
        TrackSdk.onEvent("home_show", "home_click", position, (String) null, "child.mode");
        Uri router = null;
        // Any failure reading the launching intent's data leaves router null, and the child screen
        // opens without it.
        try {
            router = mActivity.getIntent().getData();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Preferences.getInstance(mActivity).setEnterStudyPlanStatus(true);
        Preferences.getInstance(mActivity).setMainPageShowChildMode(true);
        ChildMainActivity.launch(mActivity, router);
        mActivity.finish();
    }

    @OnClick(R.id.baby_level_listen_test)
    public void clickListenBtn() {
        TrackSdk.onEvent("child.mode", "home_click", TrackParams.instance.getGradeCode2(), null, "words");
        if (Utility.isLoggedIn()) {
            Utility.openListenTest();
        } else {
            requestPreLogin();
        }
    }

    /**
     * 启动授权页再预登录
     */
    public void requestPreLogin() {

        // Pre-login success opens the login page; failure falls back to the phone number
        // verification screen. Both pass the same arguments.
        LoginUtils.checkPreLogin(new LoginUtils.LoginCallback() {

            @Override
            public void onFailed(String msg) {
                Log.e(logTag, "启动授权页再预登录-预登录失败 msg" + msg);
                PhoneNumberVerifyActivity.startWithParams(mActivity, 0, 23717114, false);
            }

            @Override
            public void onSuccess() {
                Log.d(logTag, "启动授权页再预登录-预登录成功");
                ELoginActivity.startLoginWithOptions(mActivity, 0, 23717114, false);
            }
        });
    }

    @OnClick(R.id.baby_level_next_layout)
    public void clickNextBtn() {
        TrackSdk.onEvent("front", "level.choost.click", selectedName, null, null);
        proceedWithWordMap();
    }

    /**
     * A missing or empty config string, a null or empty parse result, or a parse exception all end
     * in submitSelection("", selectedKey, "0"): no grade code and an id of "0".
     */
    public final void proceedWithWordMap() {
        final String path = ConfigUtils.INSTANCE.getStringConfig("v4_new_user_path_word_map", "");
        if (!TextUtils.isEmpty(path)) {
            try {
                final Gson gson = new Gson();
                final List<BabyLevelBean> beans = gson.fromJson(path, new TypeToken<List<BabyLevelBean>>() {
                }.getType());

                if (beans == null || beans.isEmpty()) {
                    submitSelection("", selectedKey, "0");
                    return;
                }

                resolveWordLevel(beans);
            } catch (Exception e) {
                e.printStackTrace();
                submitSelection("", selectedKey, "0");
            }
        } else {
            submitSelection("", selectedKey, "0");
        }

    }

    /**
     * Linear search for the first bean whose words equal selectedKey; that bean supplies the id
     * and code. Example: beans [{words "a", id "1"}, {words "b", id "2"}] with selectedKey "b"
     * submit id "2".
     */
    public final void resolveWordLevel(List<BabyLevelBean> beans) {
        String gradeLevelId = "0";
        String gradeCode = "";

        boolean isMatch = false;
        BabyLevelBean firstBean = null;
        for (int i = 0; i < beans.size(); i++) {

            BabyLevelBean bean = beans.get(i);
            if (firstBean == null) {
                firstBean = bean;
            }

            String words = bean.getWords();
            if (selectedKey.equals(words)) {
                isMatch = true;
                gradeLevelId = bean.getId();
                gradeCode = bean.getCode();
                break;
            }
        }

        // With no match the first bean is used and selectedKey is overwritten with its words, so
        // with selectedKey "z" the example above submits key "a" and id "1".
        if (!isMatch) {
            if (firstBean != null) {
                gradeLevelId = firstBean.getId();
                gradeCode = firstBean.getCode();
                selectedKey = firstBean.getWords();
            }
        }

        // The selected key goes in the second slot and the bean id in the third, matching the
        // parameter order of submitSelection.
        submitSelection(gradeCode, selectedKey, gradeLevelId);
    }

    public final void submitSelection(String gradeCode, String gradeLevelId, String babyId) {
        // Only logged-in users go through the server; others complete locally at once.
        if (Utility.isLoggedIn()) {
            submitToServer(gradeCode, gradeLevelId, babyId);
        } else {
            completeSelection(gradeCode, gradeLevelId, babyId);
        }
    }

    /**
     * Empty gradeCode or gradeLevelId values are not written, so whatever is already stored in
     * preferences stays.
     */
    public final void completeSelection(String gradeCode, String gradeLevelId, String babyId) {
        TrackSdk.onEvent("sheet", "sheet.change", "" + babyId, "" + babyId, null);
        TrackSdk.onEvent("front", "fguide.end.click", null, null, null);

        if (!TextUtils.isEmpty(gradeCode)) {
            Preferences.getInstance(AppContext.getApplication()).setGradeCode(gradeCode);
        }

        if (!TextUtils.isEmpty(gradeLevelId)) {
            Preferences.getInstance(AppContext.getApplication()).setGradeLevelId(gradeLevelId);
        }

        // finish() inside enterChildMode does not end this method, so both events below are still
        // posted after the child screen is launched.
        enterChildMode();

        EventBus.getDefault().post(new SheetChangedEvent());
        EventBus.getDefault().post(new CloseEvent3());
    }

    /**
     * On API failure only a toast is shown; completeSelection is not called and the user stays on
     * this screen to try again.
     */
    public final void submitToServer(String gradeCode, String gradeLevelId, String babyId) {

        int babyAge = Preferences.getInstance(AppContext.getApplication()).getBabyAge();

        // a stored age of -1 falls back to 4
        if (babyAge == -1) {
            babyAge = 4;
        }


        // The captured arguments are handed unchanged to completeSelection once the server call
        // succeeds.
        LoginUtils.bindUserPlan(babyAge, gradeCode, gradeLevelId, new BaseApiListener() {
            public void handleUser(User data) {
                completeSelection(gradeCode, gradeLevelId, babyId);
            }

            @Override
            public void onApiSuccess(Object data) {
                handleUser((User) data);
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                ToastUtil.showCenterToast(error.getMessage());
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both layouts are bound by the same ButterKnife binding, so each must contain every
        // required view id.
        if (DeviceUtils.isLargeScreen(this)) {
            setContentView(R.layout.activity_select_baby_level_horizontal);
        } else {
            setContentView(R.layout.activity_select_baby_level);
        }

        // Binding must come before setupViews and loadBabyInfos, which both use the bound fields.
        ButterKnife.bind(this);
        setStatusBarForImageAndHideNavigation();
        setupViews();
        loadBabyInfos();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public final void showContent() {
        scrollView.setVisibility(View.VISIBLE);
        nextLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    public final void showErrorState() {
        nextLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The progress bar's parent is hidden as well; the cast assumes that parent is a View.
     */
    public final void hideLoading() {
        progressBar.setVisibility(View.GONE);
        View progressBarParent = (View) progressBar.getParent();
        progressBarParent.setVisibility(View.GONE);
    }

    public final void setupViews() {

        // The config read in loadBabyInfos returns its string directly, so no loading state is
        // shown.
        hideLoading();

        nextText.setText(R.string.select_baby_level_enter_main_page);
        ImageView backView = findViewById(R.id.title_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        babyLevel.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView numberPickerView, int oldValue, int newValue) {
                // Indexing pickerInfos by the new value relies on it being built in step with the
                // picker's displayed names.
                BabyInfoBean babyInfo = pickerInfos.get(newValue);

                // An entry without a name leaves the previous selection unchanged.
                if (babyInfo == null || TextUtils.isEmpty(babyInfo.getName())) {
                    return;
                }

                babyInfo.getDescription();

                selectedKey = babyInfo.getKey();
                selectedName = babyInfo.getName();
            }
        });

    }

    /**
     * Parses the config list, skips null or unnamed entries and feeds the rest to the picker. An
     * empty list, a missing config or a parse failure shows the error state instead.
     */
    public final void loadBabyInfos() {

        final String path = ConfigUtils.INSTANCE.getStringConfig("v4_new_user_path_words", "");
        if (!TextUtils.isEmpty(path)) {
            try {
                final Gson gson = new Gson();
                List<BabyInfoBean> beanList = gson.fromJson(path, new TypeToken<List<BabyInfoBean>>() {
                }.getType());

                babyInfos = beanList;

                if (babyInfos == null || babyInfos.isEmpty()) {
                    showErrorState();
                    return;
                }

                // completeSelection stores selectedKey as the grade level id, so a returning
                // user's earlier pick is restored here.
                String defaultKey = Preferences.getInstance(AppContext.getApplication()).getGradeLevelId();
                if (TextUtils.isEmpty(defaultKey)) {
                    defaultKey = "";
                }

                List<String> names = new ArrayList<>();
                pickerInfos.clear();
                int displayPosition = 0;
                for (int i = 0; i < babyInfos.size(); i++) {
                    BabyInfoBean babyInfo = (BabyInfoBean) babyInfos.get(i);

                    if (babyInfo == null || TextUtils.isEmpty(babyInfo.getName())) {
                        continue;
                    }

                    // The first named entry becomes the default only while nothing is selected
                    // yet.
                    if (TextUtils.isEmpty(selectedName)) {
                        selectedName = babyInfo.getName();
                    }

                    if (TextUtils.isEmpty(selectedKey)) {
                        selectedKey = babyInfo.getKey();
                    }

                    // A stored key overrides that default. Example: named entries with keys "a",
                    // "b", "c" and stored "b" give selectedKey "b" and displayPosition 1.
                    if (defaultKey.equals(babyInfo.getKey())) {
                        selectedKey = defaultKey;
                        selectedName = babyInfo.getName();

                        // Read before the add below, so this is the row index this entry is about
                        // to get.
                        displayPosition = names.size();
                    }

                    names.add(babyInfo.getName());
                    pickerInfos.add(babyInfo);
                }

                populatePicker(names, displayPosition);

                showContent();

            } catch (Exception e) {
                e.printStackTrace();
                showErrorState();
            }
        } else {
            showErrorState();
        }
    }

    public final void populatePicker(List<String> names, int displayPosition) {
        // Rows run from 0 to names.size() - 1, one per displayed name, and the picker starts on
        // the restored or first entry.
        babyLevel.setDisplayedValues(names.toArray(new String[0]));
        babyLevel.setMinValue(0);
        babyLevel.setMaxValue(names.size() - 1);
        babyLevel.setValue(displayPosition);
    }

    public void onEventMainThread(CheckFreeVipEvent event) {
        // Only this event code triggers the free VIP check.
        if (event.getCheckFreeVipCode() == 23717113) {
            FreeVipManager.INSTANCE.checkAndShow(this, true, null);
        }
    }

    /**
     * completeSelection posts this event, so this activity is also finished through the bus.
     */
    public void onEventMainThread(CloseEvent3 event) {
        finish();
    }

}
