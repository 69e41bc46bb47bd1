/*
 * String code constants for analytics pages, event keys and method suffixes. Each EVENT_KEY value
 * begins with the three digits of an EVENT_PAGE code, for example SYSTEM_INIT "10101" with
 * BASIC_PAGE "101" and PAY_COMPLETE "50403" with PAY_PAGE "504".
 */
package com.lorvevia.track.constant;

public class EventConstant {

    public interface EVENT_PAGE{
        String BASIC_PAGE = "101";
        String DEVIE_START_PAGE = "102";
        String DEVIE_END_PAGE = "103";
        String LOGIC_PAGE = "501";
        String CONTENT_PAGE = "502";
        String AD_PAGE = "503";
        String PAY_PAGE = "504";
    }

    public interface EVENT_KEY {

        String SYSTEM_INIT = "10101";
        String SYSTEM_RESUME = "10102";
        String SYSTEM_PAUSE = "10103";
        String SYSTEM_EXIT = "10104";

        String DEVICE_FIRST_USERID = "10201";
        String DEVICE_FIRST_CHANNEL = "10202";

        String DEVICE_USERID = "10301";
        String DEVICE_CHANNEL = "10302";
        String DEVICE_SUPPLIER = "10305";

        String PAGE_START = "50101";
        String PAGE_END = "50103";

        String CONTENT_USE = "50203";
        String AD_DISPLAY = "50302";
        String AD_CLICK = "50303";
        String PAY_COMPLETE = "50403";
    }

    public interface EVENT_METHOD{
        String S1 = "_s1";
        String P1 = "_p1";
        String C1 = "_c1";
    }
}
