/*
 * Shows a static help page: it inflates its layout, colours the status and navigation bars, sets
 * the title and makes the title-bar back button behave like the system back key.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;

public class DlnaHelpActivity extends UIBaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dlna_help);
        setStatusBarAndNavigation(R.color.color_FFF0F2F5, R.color.black);
        ImageView backView = (ImageView) findViewById(R.id.title_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        CommonTextView title = (CommonTextView) findViewById(R.id.title_text);
        title.setText(R.string.title_dlna);
        // Params for a full-width 50dp title bar go to setStatusMargin; here they are LinearLayout
        // params, where DialogueBookActivity uses RelativeLayout ones.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utility.dp2px(50));
        setStatusMargin(layoutParams);
    }
}
