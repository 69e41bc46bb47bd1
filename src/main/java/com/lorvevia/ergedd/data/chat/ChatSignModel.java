/*
 * Holds a user id and key, the language-model name, and the system prompts for tips, amendment,
 * translation and topic change.
 */
package com.lorvevia.ergedd.data.chat;

public class ChatSignModel {
    public String user_id;
    public String key;
    public String ai_llm_model;
    public String ai_llm_tips_system;
    public String ai_llm_amended_system;
    public String ai_llm_translation_system;//翻译
    public String ai_change_topic_system;
}
