/*
 * Shows a screen with a title bar and a GradeFragment in its container, where the back arrow
 * behaves like the system back.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.fragment.GradeFragment;
import com.lorvevia.ergedd.view.CommonTextView;

@Route(path = "/home/grade")
public class GradeActivity extends UIBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade);
        setStatusBarAndNavigation();
        initTitleBar();
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            showGradeFragment();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void addGradeFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        String tag = "tag_fragment_grade";

        // Added under a fixed tag; the state-loss commit keeps the add from being refused when
        // state has already been saved.
        ft.add(R.id.container, new GradeFragment(), tag);
        ft.commitAllowingStateLoss();
    }

    private void showGradeFragment() {
        addGradeFragment();
    }

    private void initTitleBar() {
        ImageView titleBack = (ImageView) findViewById(R.id.title_back);
        CommonTextView titleText = (CommonTextView) findViewById(R.id.title_text);

        titleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the arrow takes the same path as the system back key.
                onBackPressed();
            }
        });

        titleText.setText(R.string.grade);
    }
}
