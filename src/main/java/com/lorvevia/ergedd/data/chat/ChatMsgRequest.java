/*
 * Holds one message of a ChatRequest: its role and text content.
 */
package com.lorvevia.ergedd.data.chat;

public class ChatMsgRequest {
    public String role;
    public String content; //内容
}
