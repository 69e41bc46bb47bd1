/*
 * Turns a renderer's AVTransport GENA events into start, pause and stop calls on an IEventReceived
 * listener. Each event's LastChange XML is escaped, parsed, and its TransportState for instance 0
 * is dispatched on the UI thread. The subscription lifecycle callbacks do nothing. On STOPPED,
 * shared state in DLNAHelper decides whether the stop counts as the end of playback, and it may
 * fetch the position once more before reporting.
 */
package com.lorvevia.ergedd.dlna.callback

import android.util.Log
import com.blankj.utilcode.util.ThreadUtils
import com.lorvevia.ergedd.dlna.DLNAHelper
import com.lorvevia.ergedd.dlna.TAG
import com.lorvevia.ergedd.dlna.state.DLNAPlayState
import com.lorvevia.ergedd.dlna.v29.DLNAAVTransportLastChangeParser
import org.fourthline.cling.controlpoint.SubscriptionCallback
import org.fourthline.cling.model.gena.CancelReason
import org.fourthline.cling.model.gena.GENASubscription
import org.fourthline.cling.model.message.UpnpResponse
import org.fourthline.cling.model.meta.Service
import org.fourthline.cling.support.avtransport.lastchange.AVTransportVariable
import org.fourthline.cling.support.lastchange.LastChange
import org.fourthline.cling.support.model.TransportState

/**
 * The 3600 is the requested subscription duration in seconds; onReceive may be set after
 * construction.
 */
class AVTransportSubscriptionCallback(service: Service<*, *>,var onReceive: IEventReceived? = null) :
        SubscriptionCallback(service, 3600) {

    override fun established(sub: GENASubscription<out Service<*, *>>?) {
    }

    override fun failed(sub: GENASubscription<out Service<*, *>>?, operation: UpnpResponse?, exception: Exception?, defaultMsg: String?) {
    }

    override fun ended(sub: GENASubscription<out Service<*, *>>?, reason: CancelReason?, response: UpnpResponse?) {
    }

    override fun eventsMissed(sub: GENASubscription<out Service<*, *>>?, numberOfMissedEvents: Int) {
    }

    override fun eventReceived(sub: GENASubscription<out Service<*, *>>?) {
        sub ?: return
        val values = sub.currentValues
        // Events that carry only other state variables are dropped here.
        if (values == null || !values.containsKey("LastChange")) return
        var lastChangeValue = values["LastChange"].toString()
        // Escape raw '&' and '?' so the LastChange XML can be parsed
        if (lastChangeValue.contains("&")){
            // '&' must be replaced first, or the '&' inside the inserted "&#63;" would be escaped
            // again.
            lastChangeValue = lastChangeValue.replace("&", "&amp;")
            lastChangeValue = lastChangeValue.replace("?", "&#63;")
        }
        // Parsing runs on the calling event thread, before any switch to the UI thread.
        val changeLog = LastChange(DLNAAVTransportLastChangeParser(), lastChangeValue)
        Log.i(TAG, "eventReceived lastChange $changeLog")
        // Only AVTransport instance 0 is read; null means this change did not touch the transport
        // state.
        val eventedValue = changeLog.getEventedValue(0, AVTransportVariable.TransportState::class.java)
        Log.i(TAG, "eventReceived transportState: $eventedValue")
        eventedValue ?: return
        // Listener calls always happen on the UI thread; states other than the three below are
        // ignored.
        ThreadUtils.runOnUiThread {
            when (eventedValue.value) {
                TransportState.PLAYING -> {
                    onReceive?.onStart()
                }
                TransportState.PAUSED_PLAYBACK -> {
                    onReceive?.onPause()
                }
                TransportState.STOPPED -> {
                    Log.i(TAG, "eventReceived DLNAHelper.lastPosition:${DLNAHelper.lastPosition} ${DLNAHelper.duration} ${DLNAHelper.playState} ${DLNAHelper.isPlayOver}")
                    // When DLNAHelper is not in PLAY, the stop did not happen during playback and
                    // is reported with over = false.
                    if (DLNAHelper.playState != DLNAPlayState.PLAY) {
                        onReceive?.onStop()
                    } else if (!DLNAHelper.isPlayOver){
                        // Playing but not yet flagged over: polling stops and one more position
                        // fetch runs, and the listener gets isPlayOver as read inside that
                        // callback.
                        DLNAHelper.stopGetPosition()
                        DLNAHelper.getPosition {
                            this.onReceive?.onStop(DLNAHelper.isPlayOver)
                        }
                    }else{
                        // Already flagged over, so the stop is reported as the end of playback.
                        onReceive?.onStop(true)
                    }
                }
                else -> {
                }
            }
        }
    }
}
