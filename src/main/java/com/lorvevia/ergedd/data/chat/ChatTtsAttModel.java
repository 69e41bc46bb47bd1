/*
 * Serializable speech-synthesis settings: url, app id, token, cluster, voice type, TTS cluster and
 * address.
 */
package com.lorvevia.ergedd.data.chat;

import java.io.Serializable;

public class ChatTtsAttModel implements Serializable {
    public String url;
    public String app_id;
    public String token;
    public String cluster;
    public String voice_type;
    public String tts_cluster;
    public String address;
}
