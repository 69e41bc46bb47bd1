/*
 * Serializable speech-recognition connection settings: url, app id, token, cluster and address.
 */
package com.lorvevia.ergedd.data.chat;

import java.io.Serializable;

public class ChatAsrAttModel implements Serializable {
    public String url;
    public String app_id;
    public String token;
    public String cluster;
    public String address;
}
