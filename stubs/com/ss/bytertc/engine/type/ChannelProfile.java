// Stand-in for Volcengine RTC (not served by any registry): room profiles.
package com.ss.bytertc.engine.type;

public enum ChannelProfile {
    CHANNEL_PROFILE_CHAT_ROOM
}
