/*
 * Decides how a tap on the delete button of ProfileVideoCacheDeleteView is confirmed. Within two
 * minutes of the last confirmation through the unlock path it shows a plain yes/no MessageDialog;
 * otherwise it builds an UnlockDialog. Both paths end by posting an ACTION_DELETE_CONFIRM
 * DeleteActionEvent carrying the view's page type.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.view.View;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.event.DeleteActionEvent;

import de.greenrobot.event.EventBus;

class DeleteClickListener implements View.OnClickListener {
    public final ProfileVideoCacheDeleteView view;
    /**
     * Milliseconds of the last confirmation made through confirmDelete or UnlockCallback; the yes
     * button of the short dialog does not update it. It starts at 0, so the first tap always takes
     * the unlock path.
     */
    public long lastConfirmTime;
    public final Context context;

    public DeleteClickListener(ProfileVideoCacheDeleteView view, Context context) {
        this.view = view;
        this.context = context;
        lastConfirmTime = 0;
    }

    @Override
    public void onClick(View v) {
        long now = System.currentTimeMillis();
        // 2 * 60 * 1000 = 120000 ms. For example, 90 s after an unlock the short dialog appears;
        // at 121 s the unlock is asked for again.
        if (now - lastConfirmTime < 2 * 60 * 1000) {
            new MessageDialog.Builder()
                    .setMessage("确认删除选中内容？")
                    .setTitle("提醒")
                    .setLayoutId(R.layout.dialog_content)
                    .setOkMessage("是")
                    .setCancelMessage("否")
                    .setOkListener(new ConfirmClickListener(this))
                    .setCancelListener(null)
                    .create(context)
                    .show();
        } else {
            new UnlockDialog(context, "确认删除选中内容？", null, (View view) -> confirmDelete(view), new UnlockCallback(this), "clear.history");
        }

    }

    private void confirmDelete(View view) {
        lastConfirmTime = System.currentTimeMillis();
        EventBus.getDefault().post(new DeleteActionEvent(
                "ACTION_DELETE_CONFIRM", -1, ProfileVideoCacheDeleteView.getPageType(this.view)));
    }
}
