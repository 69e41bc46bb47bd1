/*
 * One text record with its language, sequence number, user id, definite and paragraph flags, and
 * mode.
 */
package com.lorvevia.ergedd.data.chat;

public class ChatRtcRemoteRecordModel {
    public String text;
    public String language;
    public int sequence;
    public String userId;
    public boolean definite;
    public boolean paragraph;
    public int mode;
}
