// Stand-in for Volcengine RTC (not served by any registry): audio scenarios.
package com.ss.bytertc.engine.type;

public enum AudioScenarioType {
    AUDIO_SCENARIO_MEDIA
}
