/*
 * Carries a token together with the room_id and user_id strings it comes with.
 */
package com.lorvevia.ergedd.data.chat;

public class ChatRtcTokenResponse {

    public String token;
    public String room_id;
    public String user_id;

}
