/*
 * Serializable remaining allowances: chat_remain as an int, call_remain as a long.
 */
package com.lorvevia.ergedd.data.chat;

import java.io.Serializable;

public class ChatRemainModel implements Serializable {
    public int chat_remain;
    public long call_remain;
}
