/*
 * Serializable chat scene: id, system prompt, image and title.
 */
package com.lorvevia.ergedd.data.chat;

import java.io.Serializable;

public class ChatSenceModel implements Serializable {

    public int id;
    public String system_prompt;//系统设定
    public String image;//播放封面
    public String title;//标题

}
