/*
 * Shows the detail page of one study sheet: a header with an image, title, description and a
 * horizontal study list, a vertical list of descriptions, and a collect button. onCreate reads the
 * intent extras into fields and builds the views. loadData then picks the sheet id, either
 * straight from the intent or by matching the stored baby age against a remote config map, and
 * fires the detail and collection-status requests. One placeholder layout is reused for the
 * loading, empty and network-error states, and showContent swaps it for the scroll view. The enter
 * button either goes straight into the sheet or first binds a user plan, and leaving posts events
 * so other screens can refresh and close.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.lorvevia.ergedd.data.BabyResultBean;
import com.lorvevia.ergedd.data.CollectionStatusData;
import com.lorvevia.ergedd.data.RequestUIState;
import com.lorvevia.ergedd.data.SheetDataBean;
import com.lorvevia.ergedd.data.SheetDescriptionBean;
import com.lorvevia.ergedd.data.SheetDetailBean;
import com.lorvevia.ergedd.data.SheetDetailDataBean;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.event.CheckFreeVipEvent;
import com.lorvevia.ergedd.event.CloseEvent3;
import com.lorvevia.ergedd.event.CollectionChangedEvent2;
import com.lorvevia.ergedd.event.SheetChangedEvent;
import com.lorvevia.ergedd.event.VisibilityEvent;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.BabyDetailStudyAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.BabyLevelDetailAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.util.ConfigUtils;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.LoginUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.util.DisplayUtils;
import com.lorvevia.ergedd.view.freevip.FreeVipDialog;
import com.lorvevia.ergedd.view.freevip.FreeVipManager;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * Several flags below are static, so every instance shares them and whichever instance ran
 * onCreate last sets their values.
 */
public class BabyLevelDetailActivity extends UIBaseActivity {

    public final String pageName = "baby_detail";
    /**
     * Chooses the close icon instead of the back icon, and the bottom exit animation when going
     * back.
     */
    public static boolean showClose;
    @BindView(R.id.rcy_baby_detail)
    RecyclerView recyclerView;

    @BindView(R.id.baby_detail_enter_layout)
    LinearLayout enterLayout;

    @BindView(R.id.baby_detail_enter_text)
    CommonTextView enterText;

    @BindView(R.id.scroll_view)
    NestedScrollView scrollView;

    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;

    @BindView(R.id.img_network_error_layout)
    public LinearLayout errorLayout;

    @BindView(R.id.img_network_error_default)
    ImageView errorImage;

    @BindView(R.id.text_network_error)
    CommonTextView errorText;

    @BindView(R.id.baby_level_detail_header)
    LinearLayout headerLayout;

    @BindView(R.id.baby_level_detail_image)
    ImageView detailImage;

    @BindView(R.id.baby_level_detail_title)
    TextView detailTitle;

    @BindView(R.id.baby_level_detail_desc)
    TextView detailDesc;

    @BindView(R.id.rcy_baby_detail_study)
    RecyclerView detailStudyList;

    @BindView(R.id.baby_level_detail_study_get_layout)
    LinearLayout detailStudyGetLayout;

    @BindView(R.id.top_bar)
    public View topBar;

    @BindView(R.id.title_sheet_collection_image)
    ImageView collectionBtn;

    /**
     * adapter holds the description rows of the lower list; studyAdapter holds the study items
     * shown in the header.
     */
    public BabyLevelDetailAdapter adapter;
    public BabyDetailStudyAdapter studyAdapter;
    /**
     * Set only on the guide path by selectLevelByAge; enterSheet saves it as the grade code and
     * bindUserPlan sends it. It stays "" on the sheet-center path.
     */
    public String levelCode = "";
    /**
     * 0 means no sheet; loadData and selectLevelByAge request details only when it is above zero.
     */
    public int sheetId = 0;
    public String sheetName = "";
    /**
     * True when the page is opened through start. False, the intent default, marks the guide path,
     * which picks the sheet by age and shows the enter button.
     */
    public static boolean sheetCenterEnter;

    public static boolean home;

    /**
     * Returns silently on a null context. It always marks the launch as a sheet-center entry, so
     * the age-based guide path is reached only from intents built without that extra.
     */
    public static void start(Context context, int sheetId, String sheetName, boolean isShowClose, boolean isHome) {
        if (context == null) return;
        Intent intent = new Intent(context, BabyLevelDetailActivity.class);
        intent.putExtra("sheet_id", sheetId);
        intent.putExtra("sheet_name", sheetName);
        intent.putExtra("is_sheet_center_enter", true);
        intent.putExtra("is_show_close", isShowClose);
        intent.putExtra("is_home", isHome);
        context.startActivity(intent);
    }

    @OnClick(R.id.baby_detail_enter_layout)
    public void clickEnterBtn() {
        // Logged-out users and sheet-center entries go straight in. A logged-in guide user first
        // has their plan bound, and bindUserPlan calls enterSheet only when that request succeeds.
        if (!Utility.isLogin() || sheetCenterEnter) {
            enterSheet();
        } else {
            bindUserPlan();
        }
    }

    /**
     * Mirrors the collect button's selected state; toggleCollection sends its current value as the
     * cancel flag.
     */
    public static boolean collected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Large screens get a horizontal layout. Both layouts must contain every view bound above,
        // because ButterKnife throws when a required binding is missing.
        if (DeviceUtils.isLargeScreen(this)) {
            setContentView(R.layout.activity_baby_level_detail_horizontal);
        } else {
            setContentView(R.layout.activity_baby_level_detail);
        }
        ButterKnife.bind(this);
        // Extras are read before initView and loadData because both branch on showClose,
        // sheetCenterEnter and sheetId. sheetName is null when the extra is absent.
        sheetId = getIntent().getIntExtra("sheet_id", 0);
        sheetName = getIntent().getStringExtra("sheet_name");
        sheetCenterEnter = getIntent().getBooleanExtra("is_sheet_center_enter", false);
        showClose = getIntent().getBooleanExtra("is_show_close", false);
        home = getIntent().getBooleanExtra("is_home", false);
        setStatusBarForImageAndHideNavigation();
        initView();
        loadData();

        TrackParams.instance.setCount(sheetId);
        TrackParams.instance.setDataFrom(sheetName);
        // Home entries log a show event built from the tab level, item id and position held in
        // TrackParams. Other entries log a plain detail show keyed by sheet id and truncated name.
        if (home) {
            TrackSdk.onEvent(
                    "function_show",
                    "sheet.home.show",
                    "tab_" + TrackParams.instance.getLevel() + "_" + TrackParams.instance.truncate(TrackParams.instance.getItemId()),
                    "" + TrackParams.instance.getPosition(),
                    "sheet",
                    "sheet_" + sheetId + "_" + TrackParams.instance.truncate(sheetName),
                    null
            );
        } else {
            TrackSdk.onEvent(
                    "sheet",
                    "sheet.detail.show",
                    null,
                    null,
                    home ? "sheet.home" : "sheet.center",
                    sheetId + "_" + TrackParams.instance.truncate(sheetName),
                    null
            );
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Auto-play of the description list follows the activity lifecycle: it is enabled on
        // resume, disabled on pause and released on destroy.
        if (studyAdapter != null) {
            adapter.enableAutoPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (studyAdapter != null) {
            adapter.disableAutoPlay();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (studyAdapter != null) {
            adapter.releaseAll();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The exit animation is applied right after super, which finishes the activity, and only
        // for close-style launches.
        if (showClose) {
            overridePendingTransition(0, R.anim.dialog_bottom_exit);
        }
    }

    /**
     * EventBus calls methods named onEventMainThread on the main thread for matching posted
     * events. When login returns with the expected code, the free-VIP offer is checked and may be
     * shown.
     */
    public void onEventMainThread(CheckFreeVipEvent event) {
        // 23717116 is the request code passed to the login screens from goLogin
        if (event.getCheckFreeVipCode() == 23717116) {
            FreeVipManager.INSTANCE.checkAndShow(BabyLevelDetailActivity.this, true, null);
        }
    }

    public void onEventMainThread(VisibilityEvent event) {
        if (event.visible) {
            // Re-queries the collection state whenever the page becomes visible again, for example
            // after login, so the button matches the server.
            requestCollectionStatus();
        }
    }

    /**
     * Guards requestSheetDetail against overlapping calls. Loading is cleared in both callbacks,
     * and loaded is set only once descriptions arrive.
     */
    public final RequestUIState requestState = new RequestUIState();

    public final void initView() {
        // The progress bar and its parent are hidden up front; the loading look comes from
        // showLoadingState instead.
        hideLoading();

        ImageView backView = findViewById(R.id.title_back);
        if (showClose) {
            backView.setImageResource(R.drawable.title_close_img);
        } else {
            backView.setImageResource(R.drawable.sheet_back_background);
        }
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // On a sheet-center entry the button label changes and the button stays hidden;
        // showContent keeps the same rule when content appears.
        if (sheetCenterEnter) {
            this.enterText.setText(R.string.sheet_detail_button_text);
            this.enterLayout.setVisibility(View.GONE);
        } else {
            this.enterText.setText(R.string.baby_level_detail_enter);
            this.enterLayout.setVisibility(View.VISIBLE);
        }

        this.collectionBtn.setVisibility(View.VISIBLE);
        this.collectionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.preventRepeatClick(view);
                toggleCollection();
                // Logs "0" when collected is true at the moment of the click and "1" otherwise,
                // together with the source module and sheet key.
                TrackSdk.onEvent(
                    "sheet", 
                    "sheet.collect.playlist.click",
                    collected ? "0" : "1", 
                    null, 
                    home ? "sheet.home" : "sheet.center",
                    sheetId + "_" + TrackParams.instance.truncate(sheetName),
                    null
                );
            }
        });

        // The image height is the shorter screen side scaled by 122/322. Multiplying first keeps
        // integer precision: a 1080x1920 screen gives 1080*122/322 = 131760/322 = 409 px.
        int clipTopHeight = Math.min(DisplayUtils.getScreenWidth(mActivity), DisplayUtils.getScreenHeight(mActivity)) * 122 / 322;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, clipTopHeight);
        detailImage.setLayoutParams(params);

        this.studyAdapter = new BabyDetailStudyAdapter();
        // Clicks on study items are received but ignored.
        this.studyAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, Object bean, int position, int index) {
            }
        });
        LinearLayoutManager studyLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        detailStudyList.setLayoutManager(studyLayoutManager);
        detailStudyList.setAdapter(studyAdapter);

        this.adapter = new BabyLevelDetailAdapter();
        LinearLayoutManager listLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(listLayoutManager);
        recyclerView.setAdapter(this.adapter);
    }

    public final void toggleCollection() {
        // Logged-out users are sent to login with a warning toast. The button itself changes only
        // when changeCollection's response arrives.
        if (!Utility.isLogin()) {
            goLogin(true);
        } else {
            changeCollection(collected);
        }
    }

    public final void showCollected() {
        // showCollected and showUncollected keep the static flag and the button's selected state
        // in step.
        collected = true;
        this.collectionBtn.setSelected(true);
    }

    public final void showUncollected() {
        collected = false;
        this.collectionBtn.setSelected(false);
    }

    public final void enterSheet() {
        TrackSdk.onEvent("sheet", "sheet.change", "" + this.sheetName, "" + this.sheetId, null);

        // On the guide path, the level code is saved as the grade code when non-empty and the main
        // screen is opened. Both paths post SheetChangedEvent and CloseEvent3 for other listeners,
        // then finish this page.
        if (!sheetCenterEnter) {
            TrackSdk.onEvent("front", "fguide.end.click", null, null, null);
            if (!TextUtils.isEmpty(this.levelCode)) {
                Preferences.getInstance(AppContext.getApplication()).setGradeCode(this.levelCode);
            }
            MainActivity.start(this.mActivity);
        }

        EventBus.getDefault().post(new SheetChangedEvent());
        EventBus.getDefault().post(new CloseEvent3());
        finish();
    }

    // Only the first description with template type 2 is shown in child mode
    public final List<SheetDescriptionBean> markFirstChildMode(List<SheetDescriptionBean> list) {
        // Updates the items in place and returns the same list, which must be non-null. Null
        // entries are skipped. Example: types [1, 2, null, 2] give false, true, untouched, false.
        boolean hasChild = false;
        int index = 0;
        while (index < list.size()) {
            SheetDescriptionBean item = list.get(index);
            if (item != null) {
                if (item.getTemplate_type() == 2 && !hasChild) {
                    hasChild = true;
                    item.setShowChildMode(true);
                } else {
                    item.setShowChildMode(false);
                }
            }
            index++;
        }
        return list;
    }

    public final void goLogin(final boolean isShowWarn) {
        TrackParams.instance.setLocationName("film_detail");
        FreeVipDialog.Companion.setSourcePage("film");
        FreeVipDialog.Companion.setSourceModule(home ? "sheet.home" : "sheet.center");
        // checkPreLogin picks the screen: success opens the login screen and failure opens phone
        // verification. Both pass the request code that the CheckFreeVipEvent handler matches, and
        // isShowWarn adds a toast in either case.
        LoginUtils.checkPreLogin(new LoginUtils.LoginCallback() {
            @Override
            public void onSuccess() {
                if (isShowWarn) {
                    ToastUtil.showCenterToastResSafe(R.string.collection_login_warn);
                }
                ELoginActivity
                        .startLoginWithOptions(BabyLevelDetailActivity.this, 0, 23717116, true);
            }

            @Override
            public void onFailed(String errorMsg) {
                if (isShowWarn) {
                    ToastUtil.showCenterToastResSafe(R.string.collection_login_warn);
                }
                PhoneNumberVerifyActivity
                        .startWithParams(BabyLevelDetailActivity.this, 0, 23717116, true);
            }
        });
    }

    public final void hideLoading() {
        this.progressBar.setVisibility(View.GONE);
        ((View)this.progressBar.getParent()).setVisibility(View.GONE);
    }

    public final void selectLevelByAge(List<BabyResultBean> list) {
        // Walks the list in order and takes the first entry whose age equals the stored baby age;
        // an age that fails to parse counts as 0. Example: with ages "3" and "5", a stored age of
        // 5 picks the second entry, while 7 matches nothing and falls back to the first.
        int myAge = Preferences.getInstance(AppContext.getApplication()).getBabyAge();
        boolean isMatched = false;
        BabyResultBean defaultItem = null;
        int index = 0;
        while (index < list.size()) {
            BabyResultBean item = list.get(index);
            // Remembers the first entry as the fallback used when no age matches.
            if (defaultItem == null) defaultItem = item;
            String ageStr = item.getAge();
            int age = 0;
            try {
                age = Integer.parseInt(ageStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
            item.getLevel();
            if (myAge == age) {
                isMatched = true;
                this.sheetId = item.getId();
                this.levelCode = item.getCode();
                break;
            }
            index++;
        }

        if (!isMatched && defaultItem != null) {
            this.sheetId = defaultItem.getId();
            this.levelCode = defaultItem.getCode();
        }

        // A chosen entry whose id is 0 or less ends in the empty state instead of a request.
        if (sheetId > 0) {
            requestSheetDetail();
        } else {
            showEmpty();
        }
    }

    public final void loadData() {
        showLoadingState();

        if (!sheetCenterEnter) {
            // On the guide path, the config holds a JSON array of BabyResultBean. An empty config
            // value, a null or empty list, or a parse failure all show the empty state.
            String pathJson = ConfigUtils.INSTANCE
                    .getStringConfig("v4_new_user_path_age_level_map", "");
            if (!TextUtils.isEmpty(pathJson)) {
                try {
                    List<BabyResultBean> locations = new Gson()
                            .fromJson(pathJson, new TypeToken<List<BabyResultBean>>(){}.getType());
                    if (locations == null || locations.isEmpty()) {
                        showEmpty();
                    } else {
                        selectLevelByAge(locations);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showEmpty();
                }
            } else {
                showEmpty();
            }
        } else {
            // On a sheet-center entry the intent's id is used directly, with 0 or less treated as
            // empty.
            if (sheetId > 0) {
                requestSheetDetail();
            } else {
                showEmpty();
            }
        }
        // Runs after selectLevelByAge, so on the guide path the status request uses the chosen
        // sheet id.
        requestCollectionStatus();
    }

    public final void bindSheetHeader(final SheetDataBean sheetResult) {
        // The header image is loaded only when a URL is present; otherwise the layout's image
        // stays.
        String detailImg = sheetResult.getDetail_image();
        if (!TextUtils.isEmpty(detailImg)) {
            ImageLoader.loadImageWithScale(detailImg, detailImage, ImageView.ScaleType.CENTER_INSIDE);
        }
        detailTitle.setText(sheetResult.getName());
        detailDesc.setText(sheetResult.getDescription());

        List<SheetDetailDataBean> detail_data = sheetResult.getDetail_data();
        // Missing or empty detail data hides the study block and returns before the study adapter
        // is touched.
        if (detail_data == null || detail_data.size() == 0) {
            detailStudyGetLayout.setVisibility(View.GONE);
            return;
        }

        detailStudyGetLayout.setVisibility(View.VISIBLE);
        studyAdapter.replaceItems(detail_data);
    }

    public final void requestSheetDetail() {

        // Returns at once while a previous detail request is still in flight.
        if (requestState.isLoading()) return;
        requestState.setLoading(true);
        requestState.setLoaded(false);

        Api.getReadService()
                .getSheetDescriptions(this.sheetId)
                .enqueue(new BaseApiListener<SheetDetailBean>() {
                    @Override
                    public void onApiSuccess(SheetDetailBean resp) {
                        BabyLevelDetailActivity.this.hideLoading();
                        requestState.setLoading(false);
                        if (resp == null) {
                            BabyLevelDetailActivity.this.showEmpty();
                            return;
                        }
                        SheetDataBean sheetData = resp.getSheet();
                        if (sheetData == null) {
                            BabyLevelDetailActivity.this.headerLayout.setVisibility(View.GONE);
                        } else {
                            BabyLevelDetailActivity.this.headerLayout.setVisibility(View.VISIBLE);
                            BabyLevelDetailActivity.this.bindSheetHeader(sheetData);
                        }

                        List<SheetDescriptionBean> descList = resp.getDescriptions();
                        // The empty state appears only when nothing would show: no descriptions, a
                        // hidden header and no rows from an earlier load. Otherwise the content is
                        // shown, and rows are replaced only when descriptions are present, so
                        // earlier rows survive an empty response.
                        if ((descList == null || descList.size() == 0) && BabyLevelDetailActivity.this.headerLayout.getVisibility()
                                == View.GONE && BabyLevelDetailActivity.this.adapter.getItemCount() == 0) {
                            BabyLevelDetailActivity.this.showEmpty();
                        } else {
                            if (descList != null && !descList.isEmpty()) {
                                requestState.setLoaded(true);
                                BabyLevelDetailActivity.this.setDescriptions(BabyLevelDetailActivity.this.markFirstChildMode(descList));
                            }
                            BabyLevelDetailActivity.this.showContent();
                        }
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage error) {
                        requestState.setLoading(false);
                        BabyLevelDetailActivity.this.hideLoading();
                        // The toast and state change sit in a try block, so an exception such as
                        // one from a null error is caught and logged. The network error replaces
                        // the page only when the study list is empty; otherwise the current view
                        // stays.
                        try {
                            ToastUtil.showCenterToast(error.getMessage());
                            if (studyAdapter.getItemCount() == 0) {
                                BabyLevelDetailActivity.this.showNetworkError();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public final void requestCollectionStatus() {
        // Sets both the flag and the button from the server's liked value, and a failure is
        // treated as not collected. It runs from loadData and on every visibility event.
        Api.getReadService()
                .getStudySheetLikeStatus(this.sheetId)
                .enqueue(new BaseApiListener<CollectionStatusData>() {
                    @Override
                    public void onApiSuccess(CollectionStatusData data) {
                        BabyLevelDetailActivity.this.hideLoading();
                        if (data != null && data.isLiked()) {
                            BabyLevelDetailActivity.this.showCollected();
                        } else {
                            BabyLevelDetailActivity.this.showUncollected();
                        }
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage error) {
                        BabyLevelDetailActivity.this.hideLoading();
                        BabyLevelDetailActivity.this.showUncollected();
                    }
                });
    }

    public final void showToast(String msg) {
        ToastUtil.showNonEmptyCenterToast(msg);
    }

    public final void showContent() {
        // The enter button reappears only on the guide path, matching initView.
        this.scrollView.setVisibility(View.VISIBLE);
        if (sheetCenterEnter) {
            this.enterLayout.setVisibility(View.GONE);
        } else {
            this.enterLayout.setVisibility(View.VISIBLE);
        }
        this.errorLayout.setVisibility(View.GONE);
    }

    public final void showEmpty() {
        // showEmpty, showNetworkError and showLoadingState reuse errorLayout as a placeholder with
        // its own image, text, colour and size. Each also hides the scroll view and the enter
        // button.
        this.enterLayout.setVisibility(View.GONE);
        this.scrollView.setVisibility(View.GONE);
        this.errorLayout.setVisibility(View.VISIBLE);
        this.errorImage.setImageResource(R.drawable.empty_data);
        this.errorText.setText(R.string.data_empty);
        this.errorText.setTextColor(this.getResources().getColor(R.color.color_BBBBBB));
        this.errorText.setTextSize(14.0F);
    }

    public final void showNetworkError() {
        this.enterLayout.setVisibility(View.GONE);
        this.scrollView.setVisibility(View.GONE);
        this.errorLayout.setVisibility(View.VISIBLE);
        this.errorImage.setImageResource(R.drawable.error_network);
        this.errorText.setText(R.string.network_error);
        this.errorText.setTextColor(this.getResources().getColor(R.color.color_BBBBBB));
        this.errorText.setTextSize(14.0F);
    }

    public final void setDescriptions(List<SheetDescriptionBean> list) {
        this.adapter.setItems(list);
    }

    public final void showLoadingState() {
        this.enterLayout.setVisibility(View.GONE);
        this.scrollView.setVisibility(View.GONE);
        this.errorLayout.setVisibility(View.VISIBLE);
        // Large screens use a horizontal loading image. The loading text is larger and darker than
        // in the empty and error states.
        if (DeviceUtils.isLargeScreen(this)) {
            this.errorImage.setImageResource(R.drawable.baby_level_detail_loading_horizontal);
        } else {
            this.errorImage.setImageResource(R.drawable.baby_level_detail_loading);
        }

        this.errorText.setText(R.string.baby_level_detail_loading);
        this.errorText.setTextColor(this.getResources().getColor(R.color.color_2E2E2E));
        this.errorText.setTextSize(17.0F);
    }

    public final void changeCollection(final boolean cancel) {
        // A cancel value of true sends 0 to remove the like, and false sends 1. The button is set
        // from the response's liked value rather than assumed, and CollectionChangedEvent2 is
        // posted after any success. On failure the toast uses the server message, or a fallback
        // string chosen by cancel.
        Api.getReadService()
                .setStudySheetLike(this.sheetId + "", cancel ? 0 : 1)
                .enqueue(new BaseApiListener<CollectionStatusData>() {

                    @Override
                    public void onApiSuccess(CollectionStatusData data) {
                        BabyLevelDetailActivity.this.hideLoading();
                        if (data != null && data.isLiked()) {
                            BabyLevelDetailActivity.this.showCollected();
                        } else {
                            BabyLevelDetailActivity.this.showUncollected();
                        }

                        EventBus.getDefault().post(new CollectionChangedEvent2());
                    }

                    @Override
                    public void onApiFailure(ApiErrorMessage error) {
                        BabyLevelDetailActivity.this.hideLoading();
                        BabyLevelDetailActivity.this.showToast(error != null ? error.getMessage()
                                : BabyLevelDetailActivity.this.getString(cancel ? R.string.film_calcel_collection_fail
                                        : R.string.film_collection_fail));
                    }
                });
    }

    public final void bindUserPlan() {
        int myAge = Preferences.getInstance(AppContext.getApplication()).getBabyAge();
        // A stored age of -1 is sent as 4, and any other age passes unchanged. Only a successful
        // bind enters the sheet; a failure shows the error message.
        int age = myAge == -1 ? 4 : myAge;
        String levelId = Preferences.getInstance(AppContext.getApplication()).getGradeLevelId();
        LoginUtils.bindUserPlan(age, levelCode, levelId, new BaseApiListener<User>() {
            @Override
            public void onApiSuccess(User result) {
                enterSheet();
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                ToastUtil.showCenterToast(error.getMessage());
            }
        });
    }
}
