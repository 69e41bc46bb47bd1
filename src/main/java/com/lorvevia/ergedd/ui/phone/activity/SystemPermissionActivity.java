/*
 * Shows a system-permissions page with three rows for location, phone and record, and tapping any
 * row opens the app's settings screen. onCreate picks a large-screen or normal layout and binds
 * the three rows. setupViews then wires the back button and title, and fills each row's title and
 * subtitle. The rows share one inner layout, so the same child ids are looked up inside each row
 * view.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;

public class SystemPermissionActivity extends UIBaseActivity {

    @BindView(R.id.system_location_lay)
    View locationLay;
    @BindView(R.id.system_phone_lay)
    View phoneLay;
    @BindView(R.id.system_record_lay)
    View recordLay;

    /**
     * A null context is ignored and nothing is started.
     */
    public static void start(Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, SystemPermissionActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(DeviceUtils.isLargeScreen(this)){
            setContentView(R.layout.activity_system_permission_horizontal);
        } else {
            setContentView(R.layout.activity_system_permission);
        }

        setStatusBarAndNavigation();
        ButterKnife.bind(this);
        setupViews();
    }

    private void setupViews() {
        ImageView btnBack = (ImageView) findViewById(R.id.title_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemPermissionActivity.this.onBackPressed();
            }
        });

        CommonTextView titleTxt = (CommonTextView) findViewById(R.id.title_text);
        titleTxt.setText(R.string.system_page_title);

        setStatusMargin(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, Utility.dp2px(50)));

        // Lookups are scoped to each row view; calling findViewById on the activity would return
        // only the first matching text views in the tree, so every row would end up writing to the
        // same views.
        CommonTextView title = (CommonTextView) locationLay.findViewById(R.id.layoutitemmenu_txt);
        title.setText(R.string.system_page_location_title);
        CommonTextView titleSub = (CommonTextView) locationLay.findViewById(R.id.layoutitemmenu_sub_txt);
        titleSub.setText(R.string.system_page_location_sub);
        titleSub.setVisibility(View.VISIBLE);

        title = (CommonTextView) phoneLay.findViewById(R.id.layoutitemmenu_txt);
        title.setText(R.string.system_page_phone_title);
        titleSub = (CommonTextView) phoneLay.findViewById(R.id.layoutitemmenu_sub_txt);
        titleSub.setText(R.string.system_page_phone_sub);
        titleSub.setVisibility(View.VISIBLE);

        title = (CommonTextView) recordLay.findViewById(R.id.layoutitemmenu_txt);
        title.setText(R.string.system_page_record_title);
        titleSub = (CommonTextView) recordLay.findViewById(R.id.layoutitemmenu_sub_txt);
        titleSub.setText(R.string.system_page_record_sub);
        titleSub.setVisibility(View.VISIBLE);

    }

    /**
     * One handler serves all three rows and takes no view argument, so every row does the same
     * thing: it opens this app's settings screen.
     */
    @OnClick({R.id.system_location_lay, R.id.system_phone_lay, R.id.system_record_lay})
    void onSettingClicked() {
      Utility.openAppSettings(mActivity);
    }
}
