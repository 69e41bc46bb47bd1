/*
 * Groups the ASR, LLM and TTS settings attached to one chat character.
 */
package com.lorvevia.ergedd.data.chat;

import java.io.Serializable;

public class ChatCartoonsAttModel implements Serializable {
    public ChatAsrAttModel asr;
    public ChatLlmAttModel llm;
    public ChatTtsAttModel tts;
}
