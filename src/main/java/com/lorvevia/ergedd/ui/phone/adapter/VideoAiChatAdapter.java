/*
 * Shows a chat conversation as a list whose rows take one of three looks: messages from one side,
 * messages from the other, and a closing footer row. Messages are added one at a time through
 * addMessage, which then refreshes the whole list. getItemViewType picks the row kind from each
 * bean, and onCreateViewHolder maps that kind to a holder and layout, using horizontal layouts for
 * left and right rows on large screens. onBindViewHolder hands the bean at each position to
 * whichever holder was built for it.
 */
package com.lorvevia.ergedd.ui.phone.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.VideoAiBean;
import com.lorvevia.ergedd.ui.phone.adapter.listener.AiChatActionListener;
import com.lorvevia.ergedd.ui.phone.adapter.viewholder.VideoAiChatEndViewHolder;
import com.lorvevia.ergedd.ui.phone.adapter.viewholder.VideoAiChatLeftViewHolder;
import com.lorvevia.ergedd.ui.phone.adapter.viewholder.VideoAiChatRightViewHolder;
import com.lorvevia.ergedd.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoAiChatAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and compared in onCreateViewHolder; both methods
     * must agree on these values.
     */
    public final int viewTypeLeft = 1;
    public final int viewTypeRight = 2;
    public final int viewTypeEnd = 3;
    /**
     * Raw list of VideoAiBean entries. getMessages returns this same list, so edits made through
     * it are not shown until the next addMessage or other refresh.
     */
    public List messages = new ArrayList();
    public AiChatActionListener chatClickListener = null;
    public Context context;

    public VideoAiChatAdapter(Context context) {
        this.context = context;
    }

    public void addMessage(VideoAiBean bean) {

        // A null bean is not added, but the list is still refreshed. Any exception from adding or
        // refreshing is caught and ignored.
        try {
            if (bean != null) {
                messages.add(bean);
            }

            notifyDataSetChanged();
        } catch (Exception e) {
        }

    }

    public List getMessages() {
        return messages;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        VideoAiBean videoAiBean = (VideoAiBean) messages.get(position);
        // The end check comes first, so a bean marked as end shows as the footer whatever its user
        // type. Otherwise user type 1 gives a right row and any other value gives a left row, e.g.
        // user type 0 and 2 both give left.
        if (videoAiBean != null && videoAiBean.isEnd()) {//判断是否是结束item
            return viewTypeEnd;
        } else if (1 == videoAiBean.getUser_type()) {
            return viewTypeRight;
        } else {
            return viewTypeLeft;
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof VideoAiChatLeftViewHolder) {
            ((VideoAiChatLeftViewHolder) viewHolder).bindMessage((VideoAiBean) messages.get(i));
        } else if (viewHolder instanceof VideoAiChatRightViewHolder) {
            ((VideoAiChatRightViewHolder) viewHolder).bindMessage((VideoAiBean) messages.get(i));
        } else if (viewHolder instanceof VideoAiChatEndViewHolder) {
            ((VideoAiChatEndViewHolder) viewHolder).bindEndText((VideoAiBean) messages.get(i));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Screen size is read from the parent's context, while holders are built with the
        // adapter's own context. The footer layout is the same in both branches; only left and
        // right rows change layout.
        if (DeviceUtils.isLargeScreen(viewGroup.getContext())) {
            if (i == viewTypeEnd) {
                return new VideoAiChatEndViewHolder(context, R.layout.item_video_ai_chat_footer_layout, viewGroup);
            } else if (i == viewTypeLeft) {
                return new VideoAiChatLeftViewHolder(context, R.layout.item_video_ai_chat_left_layout_horizontal, viewGroup);
            } else {
                return new VideoAiChatRightViewHolder(context, R.layout.item_video_ai_chat_right_layout_horizontal, viewGroup);
            }
        } else {
            if (i == viewTypeEnd) {
                return new VideoAiChatEndViewHolder(context, R.layout.item_video_ai_chat_footer_layout, viewGroup);
            } else if (i == viewTypeLeft) {
                return new VideoAiChatLeftViewHolder(context, R.layout.item_video_ai_chat_left_layout, viewGroup);
            } else {
                return new VideoAiChatRightViewHolder(context, R.layout.item_video_ai_chat_right_layout, viewGroup);
            }
        }
    }

    public void setOnChatClickListener(AiChatActionListener listener) {
        this.chatClickListener = listener;
    }

}
