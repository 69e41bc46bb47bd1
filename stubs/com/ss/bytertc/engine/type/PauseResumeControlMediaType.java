// Stand-in for Volcengine RTC (not served by any registry): media kinds to pause or resume.
package com.ss.bytertc.engine.type;

public enum PauseResumeControlMediaType {
    AUDIO
}
