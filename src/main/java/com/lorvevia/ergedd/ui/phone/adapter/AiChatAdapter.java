/*
 * Shows an AI chat conversation in a RecyclerView, keeping the messages in one list that every
 * method reads and updates. Each message gets one of three row types: end markers get the footer
 * row, messages whose role is "user" get the right-hand row, and all others get the left-hand row.
 * Screen size and the child-mode preference also choose the row layout. The set methods change one
 * message by its list index and then refresh the whole list, while the two query methods return at
 * most the newest 100 messages that are not end markers.
 */
package com.lorvevia.ergedd.ui.phone.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.chat.ChatMsgModel;
import com.lorvevia.ergedd.ui.phone.adapter.listener.AiChatActionListener;
import com.lorvevia.ergedd.ui.phone.adapter.viewholder.AiChatEndViewHolder;
import com.lorvevia.ergedd.ui.phone.adapter.viewholder.AiChatLeftViewHolder;
import com.lorvevia.ergedd.ui.phone.adapter.viewholder.AiChatRightViewHolder;
import com.lorvevia.ergedd.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

public class AiChatAdapter extends RecyclerView.Adapter {

    /**
     * Row type codes returned by getItemViewType and matched in onCreateViewHolder, where any
     * value other than the footer and left codes creates a right-hand row.
     */
    public final int viewTypeLeft = 1;
    public final int viewTypeRight = 2;
    public final int viewTypeEnd = 3;
    public Context context;
    public String sessionId;

    public AiChatActionListener chatClickListener = null;

    /**
     * Kept in display order, so an adapter position is an index into this list.
     */
    public List<ChatMsgModel> messages = new ArrayList<>();

    public AiChatAdapter(Context context, String sessionId) {

        this.context = context;
        this.sessionId = sessionId;
    }

    /**
     * Read from preferences on each call, so a change only affects rows created afterwards, while
     * holders already inflated are reused with their old layout.
     */
    public final boolean isChildMode() {
        return Preferences.getInstance(context).isMainPageShowChildMode();
    }

    public void setOnChatClickListener(AiChatActionListener chatActionListener) {

        this.chatClickListener = chatActionListener;
    }

    /**
     * A null message is not added, but the list is still refreshed.
     */
    public void addMessage(ChatMsgModel chatMessage) {
        try {
            if (chatMessage != null) {
                messages.add(chatMessage);
            }
            notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }

    /**
     * Replaces the whole list, and a null argument leaves it empty.
     */
    public void setMessages(List<ChatMsgModel> chatMsgModels) {

        try {
            messages.clear();
            if (chatMsgModels != null) {
                messages.addAll(chatMsgModels);
            }
            notifyDataSetChanged();
        } catch (Exception ignored) {
        }
    }


    /**
     * Only the message at index position changes; a position outside the list changes nothing, yet
     * the list is still refreshed.
     */
    public void setRecordResult(String path, float score, int position) {
        for (int i = 0; i < messages.size(); i++) {
            ChatMsgModel chatMessage = messages.get(i);
            if (chatMessage != null && i == position) {
                chatMessage.setMy_audio_path(path);
                chatMessage.setScore(score);
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Marks the message at position to show the given translation text; the method below does the
     * same for interpretation text.
     */
    public void setTranslation(String translation, int position) {
        for (int i = 0; i < messages.size(); i++) {
            ChatMsgModel chatMessage = messages.get(i);
            if (chatMessage != null && i == position) {
                chatMessage.setShowTranslate(true);
                chatMessage.setTranslateMsg(translation);
            }
        }
        notifyDataSetChanged();
    }

    public void setInterpretation(String translation, int position) {
        for (int i = 0; i < messages.size(); i++) {
            ChatMsgModel chatMessage = messages.get(i);
            if (chatMessage != null && i == position) {
                chatMessage.setShowInterpretation(true);
                chatMessage.setInterpretationMsg(translation);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * At most one message is marked as playing local audio: the one at position gets the given
     * flag and every other one is set to false. A call with false, or with a position outside the
     * list, therefore stops all of them. For example, position 2 and true leaves only index 2
     * playing.
     */
    public void setLocalAudioPlaying(boolean localAudioPlaying, int position) {
        for (int i = 0; i < messages.size(); i++) {
            ChatMsgModel chatMessage = messages.get(i);
            if (chatMessage != null) {
                if (i == position) {
                    chatMessage.setPlayLocalAudio(localAudioPlaying);
                } else {
                    chatMessage.setPlayLocalAudio(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Works like setLocalAudioPlaying but on the system-audio flag. Each of the two methods
     * touches only its own flag.
     */
    public void setSystemAudioPlaying(boolean systemAudioPlaying, int position) {
        for (int i = 0; i < messages.size(); i++) {
            ChatMsgModel chatMessage = messages.get(i);
            if (chatMessage != null) {
                if (i == position) {
                    chatMessage.setPlaySystemAudio(systemAudioPlaying);
                } else {
                    chatMessage.setPlaySystemAudio(false);
                }
            }
        }
        notifyDataSetChanged();
    }


    /**
     * Drops end markers and keeps the newest 100 of the rest. For example, 130 kept messages give
     * subList(30, 130), the entries at indices 30 to 129. The result is built from a new list, so
     * removing from it does not change the adapter's messages.
     */
    public List<ChatMsgModel> getVisibleMessages() {
        List<ChatMsgModel> messages = new ArrayList<>();
        try {
            if (this.messages != null && this.messages.size() > 0) {
                for (int i = 0; i < this.messages.size(); i++) {
                    ChatMsgModel chatMessage = this.messages.get(i);
                    if (chatMessage != null && !chatMessage.isIs_end()) {
                        messages.add(chatMessage);
                    }
                }
            }

            if (messages.size() > 100) {
                messages = messages.subList(messages.size() - 100, messages.size());
            }
        } catch (Exception e) {
        }
        return messages;
    }

    /**
     * Uses the same filter and 100-message cap as getVisibleMessages. It also keeps a message only
     * when both its scene id and its role id equal the arguments.
     */
    public List<ChatMsgModel> getMessagesByRoleAndScene(int roleId, int sceneId) {
        List<ChatMsgModel> messages = new ArrayList<>();
        try {
            if (this.messages != null && this.messages.size() > 0) {
                for (int i = 0; i < this.messages.size(); i++) {
                    ChatMsgModel chatMessage = this.messages.get(i);
                    if (chatMessage != null && !chatMessage.isIs_end()) {
                        int sceneIdCurrent = chatMessage.getSence_id();
                        int roleIdCurrent = chatMessage.getRole_id();
                        if (sceneIdCurrent == sceneId && roleIdCurrent == roleId) {
                            messages.add(chatMessage);
                        }
                    }

                }
            }

            if (messages.size() > 100) {
                messages = messages.subList(messages.size() - 100, messages.size());
            }
        } catch (Exception e) {
        }
        return messages;
    }


    /**
     * Inserts older messages at the top and notifies only that range, so rows already shown are
     * moved rather than rebound and keep the position they were bound with.
     */
    public void prependMessages(List<ChatMsgModel> messages) {
        if (messages != null) {
            try {
                this.messages.addAll(0, messages);
                notifyItemRangeInserted(0, messages.size());
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // End markers are checked first, so an end marker whose role is "user" still gets the
        // footer row.
        if (messages.get(position) != null && messages.get(position).isIs_end()) {
            return viewTypeEnd;
        } else {
            if ("user".equals(messages.get(position).getRole())) {
                return viewTypeRight;
            } else {
                return viewTypeLeft;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each holder type has its own bind call. Only the left-hand row also receives the session
        // id, and the footer gets no listener.
        if (holder instanceof AiChatLeftViewHolder) {
            ((AiChatLeftViewHolder) holder).bindMessage(messages.get(position), sessionId, position, chatClickListener);
        } else if (holder instanceof AiChatRightViewHolder) {
            ((AiChatRightViewHolder) holder).bindMessage(messages.get(position), position, chatClickListener);
        } else if (holder instanceof AiChatEndViewHolder) {
            ((AiChatEndViewHolder) holder).bindData(messages.get(position), position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The large-screen check picks the horizontal layouts. In both branches the footer layout
        // is the same, and child mode only changes the left and right rows.
        if (DeviceUtils.isLargeScreen(parent.getContext())) {
            if (viewType == viewTypeEnd) {
                return new AiChatEndViewHolder(context, R.layout.item_ai_chat_footer_layout, parent);
            } else if (viewType == viewTypeLeft) {
                return new AiChatLeftViewHolder(context, isChildMode() ? R.layout.item_child_ai_chat_left_layout_horizontal : R.layout.item_ai_chat_left_layout_horizontal, parent);
            } else {
                return new AiChatRightViewHolder(context, isChildMode() ? R.layout.item_child_ai_chat_right_layout_horizontal : R.layout.item_ai_chat_right_layout_horizontal, parent);
            }
        } else {
            if (viewType == viewTypeEnd) {
                return new AiChatEndViewHolder(context, R.layout.item_ai_chat_footer_layout, parent);
            } else if (viewType == viewTypeLeft) {
                return new AiChatLeftViewHolder(context, isChildMode() ? R.layout.item_child_ai_chat_left_layout : R.layout.item_ai_chat_left_layout, parent);
            } else {
                return new AiChatRightViewHolder(context, isChildMode() ? R.layout.item_child_ai_chat_right_layout : R.layout.item_ai_chat_right_layout, parent);
            }
        }
    }
}
