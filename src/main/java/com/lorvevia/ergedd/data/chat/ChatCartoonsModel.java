/*
 * Serializable chat character: id, name, images, background colour and images, and its attributes.
 */
package com.lorvevia.ergedd.data.chat;

import java.io.Serializable;

public class ChatCartoonsModel implements Serializable {
    public int id;
    public String name;
    public String image;
    public ChatCartoonsAttModel attributes;
    public String bg_image;
    public String pad_bg_image;
    public String bg_color;
    public String avatar;
}
