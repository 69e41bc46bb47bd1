/*
 * Shows one feedback entry, with the user's question, an optional reply and a processed or
 * processing status, and forwards row taps. bindFeedback hides the reply text and its arc view
 * together when the reply is empty. It sets the status text and selected state from is_reply, and
 * replaces the row's click listener on every bind.
 */
package com.lorvevia.ergedd.ui.phone.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.FeedbackItemModel;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickedListener;
import com.lorvevia.ergedd.view.CommonTextView;

public class FeedbackViewHolder extends RecyclerView.ViewHolder  {

    public final TextView suggestView;
    public final CommonTextView statusView;
    public final View replyArcView;
    public final TextView replyView;

    public ItemClickedListener listener;

    public FeedbackViewHolder(View itemView) {
        super(itemView);
        suggestView = (TextView) itemView.findViewById(R.id.tv_suggest);
        statusView = (CommonTextView) itemView.findViewById(R.id.tv_status);
        replyView = (TextView) itemView.findViewById(R.id.tv_reply);
        replyArcView = itemView.findViewById(R.id.view_reply_arc);
    }

    /**
     * The new click listener captures feedback and position as they are at this bind, so it
     * reports those values until the row is bound again.
     */
    public void bindFeedback(final FeedbackItemModel feedback, final int position, final ItemClickedListener listener, int count) {
        this.listener = listener;
        suggestView.setText(feedback.question);
        if (TextUtils.isEmpty(feedback.reply)) {
            replyView.setVisibility(View.GONE);
            replyArcView.setVisibility(View.GONE);
        } else {
            // The reply is shown after a fixed label prefix, not on its own.
            replyView.setText("客服回复：" + feedback.reply);
            replyView.setVisibility(View.VISIBLE);
            replyArcView.setVisibility(View.VISIBLE);
        }
        // Status follows is_reply alone, so an entry can show as processed while its reply text is
        // empty and hidden.
        if (feedback.is_reply) {
            statusView.setText(R.string.processed);
            statusView.setSelected(true);
        } else {
            statusView.setText(R.string.processing);
            statusView.setSelected(false);
        }

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks the listener parameter captured at bind, not the field, so it uses the
                // listener passed to this bind.
                if (listener != null) {
                    listener.onItemClicked(itemView, feedback, position);
                }
            }
        });
    }

}
