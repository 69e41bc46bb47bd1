/*
 * Lets the user pick a baby age from a list read out of remote config and shows the description
 * for the chosen entry. It saves the picked index and then opens SelectBabyLevelActivity. onCreate
 * picks a layout by screen size and binds the views; initViews then sets up the back button and
 * the picker listener, and loadBabyAges fills the picker. loadBabyAges stores the parsed list in
 * babyInfoList, and the picker listener reads it through getBabyInfoList to map a picker index
 * back to an entry. Entries that are null or have an empty name stay out of the picker, and every
 * index here counts shown entries only.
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.BabyInfoBean;
import com.lorvevia.ergedd.event.CloseEvent3;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.util.ConfigUtils;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.numberpicker.NumberPickerView;
import com.lorvevia.track.TrackSdk;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SelectBabyAgeActivity extends UIBaseActivity {
    @BindView(R.id.top_bar)
    public View topBar;
    @BindView(R.id.baby_age_recive_layout)
    public LinearLayout reciveLayout;
    @BindView(R.id.baby_age_desc)
    CommonTextView babyAgeDesc;
    @BindView(R.id.baby_age)
    NumberPickerView babyAge;
    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;
    @BindView(R.id.img_network_error_layout)
    public LinearLayout errorLayout;
    @BindView(R.id.baby_age_theme_layout)
    public LinearLayout themeLayout;


    public final String pageTag = "select_baby_age";
    /**
     * Replaced by the parsed config list in loadBabyAges; it starts empty so the picker listener
     * finds nothing before loading.
     */
    public List<BabyInfoBean> babyInfoList = new ArrayList<>();


    public static void start(Context context) {
        if (context != null) {
            Intent intent = new Intent(context, SelectBabyAgeActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * initViews reads this flag to choose the back button icon; start leaves it out, which reads
     * as false.
     */
    public static void startForNewUser(Context context, boolean isNewUser) {
        if (context != null) {
            Intent intent = new Intent(context, SelectBabyAgeActivity.class);
            intent.putExtra("new_user_key", isNewUser);
            context.startActivity(intent);
        }
    }

    public static List<BabyInfoBean> getBabyInfoList(SelectBabyAgeActivity activity) {
        return activity.babyInfoList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both layouts must contain every bound view, because the generated binding throws on a
        // missing id.
        if (DeviceUtils.isLargeScreen(this)){
            setContentView(R.layout.activity_select_baby_age_horizontal);
        } else {
            setContentView(R.layout.activity_select_baby_age);
        }
        // Must run before initViews and loadBabyAges, which both use the bound fields.
        ButterKnife.bind(this);
        setStatusBarForImageAndHideNavigation();
        initViews();
        loadBabyAges();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Closes the screen whenever a CloseEvent3 is delivered to this method.
     */
    public void onEventMainThread(CloseEvent3 event) {
        finish();
    }

    /**
     * Hides the picker, its description and both action layouts and shows the error layout;
     * showContent below does the exact reverse.
     */
    public final void showError() {
        reciveLayout.setVisibility(View.GONE);
        themeLayout.setVisibility(View.GONE);
        babyAgeDesc.setVisibility(View.GONE);
        babyAge.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    public final void showContent() {
        reciveLayout.setVisibility(View.VISIBLE);
        babyAgeDesc.setVisibility(View.VISIBLE);
        themeLayout.setVisibility(View.VISIBLE);
        babyAge.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Also hides the parent, so the spinner's container stops taking space; nothing in this class
     * makes the spinner visible again.
     */
    public final void hideProgress() {
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }



    /**
     * Picker values run from 0 to size minus 1 over the names in order, so selectIndex must fall
     * in that range; loadBabyAges lowers it to the last shown index before calling.
     */
    public final void setupPicker(List<String> personInfoList, int selectIndex, String descInfo) {
        String[] values = personInfoList.toArray(new String[0]);

        babyAge.setDisplayedValues(values);
        babyAge.setMinValue(0);
        babyAge.setMaxValue(personInfoList.size() - 1);
        babyAge.setValue(selectIndex);
        babyAgeDesc.setText(descInfo);
    }


    public final void loadBabyAges() {
        String descInfo = "";
        // The config value is a JSON array of BabyInfoBean. An empty value, an unparsable value
        // and an empty array all end in showError.
        String infoJson = ConfigUtils.INSTANCE.getStringConfig("v4_new_user_path_age", "");
        if (!TextUtils.isEmpty(infoJson)) {
            try {
                Gson gson = new Gson();
                Type type = new TypeToken<List<BabyInfoBean>>() {
                }.getType();
                babyInfoList = gson.fromJson(infoJson, type);
                if (babyInfoList == null || babyInfoList.isEmpty()) {
                    showError();
                } else {
                    int selectIndex;
                    // Reads the index saved by clickReciveBtn; -1 means nothing has been saved
                    // yet.
                    int lastAge = Preferences.getInstance(AppContext.getApplication()).getBabyAge();
                    if (lastAge == -1) {
                        // 未保存时默认选中 4
                        selectIndex = 4;
                    } else {
                        selectIndex = lastAge;
                    }
                    // Keep the index inside the range of entries the picker will show.
                    int shownCount = 0;
                    for (BabyInfoBean bean : babyInfoList) {
                        if (bean != null && !TextUtils.isEmpty(bean.getName())) {
                            shownCount++;
                        }
                    }
                    // For example, six entries where one has no name give shownCount 5, so a saved
                    // 7 becomes 4 while the default 4 stays. If no entry has a name, shownCount is
                    // 0 and the index becomes -1.
                    if (selectIndex >= shownCount) {
                        selectIndex = shownCount - 1;
                    }

                    babyInfoList.get(babyInfoList.size()-1).getDescription();

                    List<String> infoList = new ArrayList<>();
                    for(int i = 0; i < babyInfoList.size(); i++) {
                        BabyInfoBean infoBean = babyInfoList.get(i);
                        if (infoBean != null && !TextUtils.isEmpty(infoBean.getName())) {
                            // The description comes from the entry whose key string equals the
                            // chosen index, so index 4 matches key "4". If no key matches,
                            // descInfo stays empty.
                            if (String.valueOf(selectIndex).equals(infoBean.getKey())) {
                                descInfo = infoBean.getDescription();
                                infoBean.getName();
                            }
                            // Only named entries are added, so picker positions line up with the
                            // shownCount used to limit the index.
                            infoList.add(infoBean.getName());
                        }
                    }
                    setupPicker(infoList, selectIndex, descInfo);
                    showContent();
                }
            } catch (Exception e) {
                // Any exception while parsing or building the picker, such as a JSON shape that
                // doesn't match, shows the error state instead of crashing.
                showError();
            }
        } else {
            showError();
        }
    }

    public final void initViews() {
        hideProgress();
        ImageView backBtn = (ImageView) findViewById(R.id.title_back);
        // A missing extra reads as false, so a plain start shows the close icon.
        boolean isNewUser = getIntent().getBooleanExtra("new_user_key", false);
        if (isNewUser) {
            backBtn.setImageResource(R.drawable.icon_vip_back);
        } else {
            backBtn.setImageResource(R.drawable.title_close_img);
        }
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes the tap through onBackPressed, which here only calls the base class.
                onBackPressed();
            }
        });

        babyAge.setOnValueChangedListener(new NumberPickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPickerView picker, int oldVal, int newIndex) {
                // The picker index counts only the entries shown, skipping null or nameless ones.
                int shownIndex = -1;
                for (BabyInfoBean babyInfo : getBabyInfoList(SelectBabyAgeActivity.this)) {
                    if (babyInfo != null && !TextUtils.isEmpty(babyInfo.getName())
                            && ++shownIndex == newIndex) {
                        String desc = babyInfo.getDescription();
                        babyAgeDesc.setText(desc);
                        break;
                    }
                }
            }
        });
    }

    @OnClick(R.id.baby_age_recive_layout)
    public void clickReciveBtn() {
        if (babyAge != null) {
            // Logs the text of the currently selected entry as the event label before saving.
            TrackSdk.onEvent("front", "age.choose.click", babyAge.getContentByCurrValue(), null, null);
            // Saves the picker index rather than the displayed text; loadBabyAges reads it back as
            // the initial selection.
            Preferences.getInstance(AppContext.getApplication()).setBabyAge(babyAge.getValue());
        }
        // Moves on even when babyAge is null, in which case nothing is logged or saved.
        SelectBabyLevelActivity.start(mActivity);
    }
}
