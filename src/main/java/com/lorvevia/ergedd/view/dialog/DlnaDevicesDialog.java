/*
 * A dialog that lists DLNA devices for the user to pick one, with a close icon and a help row that
 * opens DlnaHelpActivity. The constructor sets up the window, binds the views, sizes the width to
 * the screen's shorter side, attaches a DlnaDeviceAdapter that reports picks to the given
 * listener, and then shows itself, so creating the dialog displays it. setDevices passes a new
 * list to the adapter. dismiss notifies the dismiss listener after closing. show applies the width
 * and a transparent background once the window is up.
 */
package com.lorvevia.ergedd.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.activity.DlnaHelpActivity;
import com.lorvevia.ergedd.ui.phone.adapter.DlnaDeviceAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class DlnaDevicesDialog extends Dialog {

    /**
     * Stays 0 until the constructor computes it; it is applied in show.
     */
    public int dialogWidth;
    public Window window;
    public Context context;
    /**
     * Captured before showing and changed in place in show; if it is null, the width is never
     * applied.
     */
    public WindowManager.LayoutParams windowParams;
    public DialogInterface.OnDismissListener dismissListener;
    public ItemClickListener deviceSelectListener;
    /**
     * Raw list, stored and passed unchanged to the adapter by setDevices.
     */
    public List devices;
    public String deviceName = null;
    public DlnaDeviceAdapter adapter;

    @BindView(R.id.close)
    ImageView closeView;
    @BindView(R.id.device_list)
    RecyclerView deviceList;
    @BindView(R.id.dlna_help_layout)
    LinearLayout helpLayout;

    /**
     * Instantiates a new DlnaDevicesDialog with the specified parent context.
     *
     * @param context The parent context for this dialog
     */
    public DlnaDevicesDialog(Context context, DialogInterface.OnDismissListener listener, ItemClickListener deviceSelectListener) {
        super(context);
        this.dialogWidth = 0;
        this.devices = new ArrayList();
        this.context = context;
        this.deviceName = deviceName;
        //去头部
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置点击外部不可取消dialog
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.view_dlna_dialog);
        window = getWindow();
        if (this.window != null) {
            this.windowParams = this.window.getAttributes();
        }

        this.dismissListener = listener;
        this.deviceSelectListener = deviceSelectListener;

        ButterKnife.bind(this);
        /**
         *  设置dialog宽度
         */
        int screenWidth = DisplayUtils.getDefaultScreenWidth();
        // Uses the shorter screen side, so a 1080×2340 screen gives 1080 in either orientation.
        this.dialogWidth = Math.min(DisplayUtils.getDefaultScreenHeight(), screenWidth);

        // Replaces the debouncing listener that ButterKnife.bind set on the same view, so taps run
        // this listener.
        closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Utility.onViewClicked(v);
                dismiss();
            }
        });

        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.onViewClicked(v);
                Intent intent = new Intent(context, DlnaHelpActivity.class);
                context.startActivity(intent);
            }
        });

        adapter = new DlnaDeviceAdapter();
        // Device taps go straight to the caller's listener; the dialog itself does not react to
        // them.
        adapter.setListener(this.deviceSelectListener);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        deviceList.setLayoutManager(layoutManager);
        deviceList.setAdapter(adapter);

        // Showing at the end of the constructor means callers do not call show after creating the
        // dialog.
        show();
    }

    public void setDevices(List devices) {
        this.devices = devices;
        if (adapter != null)
            adapter.setDevices(devices);
    }

    @OnClick(R.id.close)
    public void closeClick() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // The listener is called only when a dialog that is showing closes, so repeated dismiss
        // calls notify it once.
        if (isShowing()) {
            super.dismiss();

            if (dismissListener != null) {
                dismissListener.onDismiss(this);
            }
        }
    }

    @Override
    public void show() {
        // Nothing is shown when the context is missing or its Activity is finishing.
        if (context == null || ((Activity) context).isFinishing()) {
            return;
        }
        if (isShowing()) {
            return;
        }
        super.show();

        // The width is set after super.show, once the window is attached.
        if (windowParams != null && window != null) {
            windowParams.width = dialogWidth;
            window.setAttributes(windowParams);
            // 设置Dialog弹窗背景色透明
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }
}
