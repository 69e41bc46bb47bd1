/*
 * Holds one left-side message of the AI chat and shows a VideoAiBean's text in it.
 */
package com.lorvevia.ergedd.ui.phone.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.VideoAiBean;
import com.lorvevia.ergedd.ui.phone.adapter.BaseViewHolder;

public class VideoAiChatLeftViewHolder extends BaseViewHolder {

    public TextView messageView;

    public VideoAiChatLeftViewHolder(Context context, int resId, ViewGroup parent) {
        super(context, resId, parent);
    }

    @Override
    public void initViews(View convertView) {
        messageView = convertView.findViewById(R.id.aichatleft_msg);
    }

    public void bindMessage(VideoAiBean aiBean) {
        // A null bean returns before touching the view, so the view keeps whatever text it showed
        // before.
        if (aiBean == null) {
            return;
        }

        // Null or empty text becomes an empty string, so a recycled view does not keep an earlier
        // message.
        String msg = TextUtils.isEmpty(aiBean.getText()) ? "" : aiBean.getText();
        messageView.setText(msg);
    }
}
