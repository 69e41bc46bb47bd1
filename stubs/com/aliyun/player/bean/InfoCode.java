// Stand-in for the Aliyun player SDK (not served by any registry): kinds of info a player reports.
package com.aliyun.player.bean;

public enum InfoCode {
    /** extraValue is the playback position in milliseconds. */
    CurrentPosition
}
