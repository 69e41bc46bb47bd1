/*
 * Shows a list of tappable text rows in a dialog and reports the tapped row's index and value to a
 * listener. The constructor does all the work: it copies the two lists, hides the navigation bar,
 * picks a layout by screen size, sets the title and inflates one row per entry into the list
 * frame. A tap calls the listener first and then dismisses the dialog.
 */
package com.lorvevia.ergedd.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.LinearLayout;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class ListDialog extends Dialog {
    public int titleResId = -1;
    public String title = null;
    /**
     * Texts and values are parallel lists: row i shows itemTexts[i] and reports itemValues[i].
     */
    public ArrayList itemTexts = new ArrayList();
    public ArrayList itemValues = new ArrayList();

    public OnItemSelectedListener listener;

    public ListDialog(Context context, String title,
                      List itemTexts, List itemValues,
                      OnItemSelectedListener listener) {
        super(context, R.style.ZZDialogDimEnabled);
        this.title = title;

        // A null list counts as empty, and the elements are copied into this dialog's own lists.
        if (itemTexts != null) this.itemTexts.addAll(itemTexts);
        if (itemValues != null) this.itemValues.addAll(itemValues);

        if (listener != null) this.listener = listener;

        // The no-title feature must be requested before setContentView below, because requesting a
        // window feature after content is set throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideSystemBars();
        Utility.setupDialog(this);

        // 判断是否是大屏幕设备
        if (DeviceUtils.isLargeScreen(context)) {
            // 使用横屏布局
            setContentView(R.layout.dialog_list_horizontal);
        } else {
            // 使用默认布局
            setContentView(R.layout.dialog_list);
        }

        setCanceledOnTouchOutside(true);
        CommonTextView dialogTitle = (CommonTextView) this.findViewById(R.id.dialog_title);
        // The title view is shown when a text or a positive resource id is set; if both are set,
        // the resource id is applied last and wins.
        if (this.title != null || this.titleResId > 0) {
            dialogTitle.setVisibility(View.VISIBLE);
        } else {
            dialogTitle.setVisibility(View.GONE);
        }

        if (this.title != null) {
            dialogTitle.setText(this.title);
        }

        if (this.titleResId > 0) {
            dialogTitle.setText(this.titleResId);
        }

        LinearLayout listFrame = (LinearLayout) this.findViewById(R.id.dialog_list_frame);

        // Rows are built only when both lists are non-empty and the same size, so 3 texts with 2
        // values give an empty list frame.
        if (this.itemTexts.size() > 0 && this.itemValues.size() > 0 && this.itemTexts.size() == this.itemValues.size()) {
            for (int i = 0; i < this.itemTexts.size(); i++) {

                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view=null;
                // 判断是否是大屏幕设备
                if (DeviceUtils.isLargeScreen(context)) {
                    view = inflater.inflate(R.layout.dialog_list_item_horizontal, listFrame, false);

                } else {
                    // 使用默认布局
                    view = inflater.inflate(R.layout.dialog_list_item, listFrame, false);
                }


                CommonTextView listItemText = (CommonTextView) view.findViewById(R.id.dialog_list_item_text);


                listItemText.setText((CharSequence) this.itemTexts.get(i));
                final int position = i;
                listItemText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ListDialog.this.listener != null) {
                            // Entries of itemValues must be Strings, or this cast throws on tap.
                            String value = (String) ListDialog.this.itemValues.get(position);
                            ListDialog.this.listener.onItemSelected(position, value);
                        }
                        // The dialog closes on every tap, even with no listener.
                        dismiss();
                    }
                });
                listFrame.addView(view);
            }
        }

        // Cancelling by back key or outside touch runs no code and never reaches the item
        // listener.
        this.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
    }

    /**
     * On API 30 and up the navigation bar is hidden through the insets controller, skipped when
     * none is available; older versions use immersive-sticky flags, which show the bar only
     * briefly after a swipe.
     */
    public final void hideSystemBars() {
        Window window = getWindow();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11 及以上
            WindowInsetsController controller = window.getDecorView().getWindowInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.navigationBars());
            }
        } else {
            // Android 10 及以下
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * Dismisses only while showing, so a second call does nothing.
     */
    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position, String value);
    }
}
