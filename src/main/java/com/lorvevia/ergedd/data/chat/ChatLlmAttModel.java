/*
 * Language-model settings. Every value, including max_tokens, top_p and temperature, is held as a
 * String, so it must be parsed before it fits ChatRequest's Float and Integer fields.
 */
package com.lorvevia.ergedd.data.chat;

import java.io.Serializable;

public class ChatLlmAttModel implements Serializable {
    public String model;
    public String welcome_message;
    public String welcome_rule;
    public String end_rule;
    public String end_max_tokens;
    public String max_tokens;
    public String top_p;
    public String temperature;
    public String system_message;
    public String mode;
}
