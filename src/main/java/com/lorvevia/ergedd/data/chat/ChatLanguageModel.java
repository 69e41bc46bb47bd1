/*
 * Serializable language choice with a string id, a name and an image.
 */
package com.lorvevia.ergedd.data.chat;

import java.io.Serializable;

public class ChatLanguageModel implements Serializable {
    public String id;
    public String name;//名称
    public String image;//头像
}
