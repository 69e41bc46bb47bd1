/*
 * Callbacks for attribution and event outcomes, each reporting either a success value or a failure
 * message.
 */
package com.dalnotra.attribution.listener;

public interface AttributionListener {


    void onAttrSuccess(String channel);

    void onAttrFail(String msg);

    void onEventSuccess(String ad_name);

    void onEventFail(String msg);

}
