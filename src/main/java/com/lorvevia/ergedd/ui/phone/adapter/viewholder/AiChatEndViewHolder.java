/*
 * Row holder for the closing entry of a chat. initViews caches the single text view, and bindData
 * fills it with the model's end description.
 */
package com.lorvevia.ergedd.ui.phone.adapter.viewholder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.chat.ChatMsgModel;
import com.lorvevia.ergedd.ui.phone.adapter.BaseViewHolder;

public class AiChatEndViewHolder extends BaseViewHolder {

    public TextView contentView;

    public AiChatEndViewHolder(Context context, int layoutRes, ViewGroup parent) {
        super(context, layoutRes, parent);
    }

    @Override
    public void initViews(View itemView) {
        contentView = itemView.findViewById(R.id.chat_end_content);
    }

    public void bindData(ChatMsgModel item, int position) {
        // A null model binds nothing and leaves the view as it was.
        if (item == null) {
            return;
        }
        String text = item.getEnd_desc();
        // An empty description leaves the view's existing text untouched, so only non-empty text
        // ever replaces it.
        if (!TextUtils.isEmpty(text)){
            contentView.setText(text);
        }
    }
}
