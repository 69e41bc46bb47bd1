/*
 * Holds the closing message of the AI chat list and sets it from a VideoAiBean's end text.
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

public class VideoAiChatEndViewHolder extends BaseViewHolder {

    public TextView contentView;

    public VideoAiChatEndViewHolder(Context context, int resId, ViewGroup parent) {
        super(context, resId, parent);
    }

    @Override
    public void initViews(View convertView) {
        // contentView must be set here before bindEndText runs, since that method writes to it.
        contentView = convertView.findViewById(R.id.chat_end_content);
    }

    public void bindEndText(VideoAiBean aiBean) {
        if (aiBean == null) {
            return;
        }

        String endText = aiBean.getEnd_text();
        // A null bean or an empty end text leaves the view's current text in place, including text
        // from an earlier bind.
        if (!TextUtils.isEmpty(endText)) {
            contentView.setText(endText);
        }

    }
}
