/*
 * Chat request body. top_p, temperature and max_tokens are boxed so they can stay null; stream
 * defaults to false.
 */
package com.lorvevia.ergedd.data.chat;

import java.util.List;

public class ChatRequest {
    public String model;
    public List<ChatMsgRequest> messages;
    public Float top_p;
    public Float temperature;
    public Integer max_tokens;
    public boolean stream;
}
