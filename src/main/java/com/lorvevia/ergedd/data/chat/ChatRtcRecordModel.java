package com.lorvevia.ergedd.data.chat;

/**
 * One line of a voice chat's history: who spoke (role) and what was said (content).
 */
public class ChatRtcRecordModel {
    public String role;
    public String content;
}
