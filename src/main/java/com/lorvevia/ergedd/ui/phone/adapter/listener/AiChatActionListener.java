/*
 * Callbacks a chat row raises when its translate, interpret or audio controls are tapped. Each
 * passes the message text or audio path, plus the row position.
 */
package com.lorvevia.ergedd.ui.phone.adapter.listener;

public interface AiChatActionListener {
    void onRightTranslate(String content, int position);

    void onLeftAudioPlay(String content, int position);

    void onLeftTranslate(String content, int position);

    void onRightInterpret(String content, int position);

    void onLeftInterpret(String content, int position);

    void onRightAudioPlay(String audioUrl, int position);
}
