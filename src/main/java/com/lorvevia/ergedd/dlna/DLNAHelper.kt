/*
 * Controls casting to DLNA renderers through Cling's AndroidUpnpService, which it gets by binding
 * DLNAService. search() binds the service first, and onServiceConnected calls search() again to
 * register the registry listener and send a network search. The listener passes on only devices
 * that pass both the MediaRenderer and AVTransport checks. The caller then sets currentDevice and
 * calls start(), which sets the transport URI and then calls play(true); that starts position
 * polling and an event subscription. All state lives in this singleton and is changed from the
 * main-thread handler, the UI thread and Cling callbacks, and exit() resets it and unbinds.
 */
package com.lorvevia.ergedd.dlna

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.util.Log
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.ToastUtils
import com.lorvevia.ergedd.dlna.callback.AVTransportSubscriptionCallback
import com.lorvevia.ergedd.dlna.callback.IEventReceived
import com.lorvevia.ergedd.dlna.listener.BrowseRegistryListener
import com.lorvevia.ergedd.dlna.listener.DLNAListener
import com.lorvevia.ergedd.dlna.state.BrowserState
import com.lorvevia.ergedd.dlna.state.DLNAPlayState
import org.fourthline.cling.android.AndroidUpnpService
import org.fourthline.cling.model.action.ActionInvocation
import org.fourthline.cling.model.message.UpnpResponse
import org.fourthline.cling.model.meta.Device
import org.fourthline.cling.model.types.ServiceType
import org.fourthline.cling.model.types.UDAServiceType
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo
import org.fourthline.cling.support.avtransport.callback.Pause
import org.fourthline.cling.support.avtransport.callback.Play
import org.fourthline.cling.support.avtransport.callback.Seek
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI
import org.fourthline.cling.support.avtransport.callback.Stop
import org.fourthline.cling.support.model.PositionInfo

object DLNAHelper {
    val AV_TRANSPORT_SERVICE: ServiceType = UDAServiceType("AVTransport")
    val MEDIA_RENDERER_SERVICE: ServiceType = UDAServiceType("MediaRenderer")
    /**
     * Shared empty list passed to the listener when the registry hands over a null collection.
     */
    private val nullDevices: List<Device<*, *, *>> = ArrayList()
    /**
     * Supplies a Context on demand; while it is null, search() does nothing and exit() cannot
     * unbind.
     */
    var context: (() -> Context)? = null
    private var server: AndroidUpnpService? = null
    var browserState: BrowserState = BrowserState.Disconnected
    private val handler = Handler(Looper.getMainLooper())
    private var avTransportSubscriptionCallback: AVTransportSubscriptionCallback? = null
    var currentDevice: Device<*, *, *>? = null
    var playState: DLNAPlayState = DLNAPlayState.IDLE
    var dlnaListener: DLNAListener? = null
    /**
     * Last known track length from Utils.string2Duration; 0 means unknown, and isPlayOver() then
     * always returns false.
     */
    var duration = 0

    /**
     * Wall-clock milliseconds when lastPosition last changed; 0 means no reading yet.
     */
    var lastGetDurationTime = 0L
    var lastPosition = 0

    /**
     * Written by start/stop calls but read inside GetPositionInfo callbacks on Cling threads, so
     * the write must be visible across threads.
     */
    @Volatile
    private var polling = false

    // Polls the playback position once per second while playing
    private val planGetPosition: Runnable = object : Runnable {
        override fun run() {
            // The next poll is posted only after the previous response or failure arrives, so
            // requests do not pile up, and clearing polling in the meantime ends the chain.
            getPosition {
                if (polling) {
                    // If startGetPosition ran while a request was in flight, two callbacks can
                    // land here, and removing the pending post first keeps a single scheduled
                    // poll.
                    handler.removeCallbacks(this)
                    handler.postDelayed(this, 1000)
                }
            }
        }
    }

    private fun startGetPosition() {
        Log.i("TAG_DLNA", "startGetPosition")
        // Drops any pending poll before polling at once, so restarting never leaves two timers
        // running.
        handler.removeCallbacks(planGetPosition)
        polling = true
        planGetPosition.run()
    }

    fun isPlaying(): Boolean {
        return playState == DLNAPlayState.PLAY
    }

    private val connection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder) {
            Log.i("TAG_DLNA", "onServiceConnected $componentName")
            browserState = BrowserState.Connected
            // server must be set before search() so that it takes the startSearch branch instead
            // of binding again.
            server = iBinder as AndroidUpnpService
            search()
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {
            Log.i("TAG_DLNA", "onServiceDisconnected $componentName")
            browserState = BrowserState.Disconnected
            server = null
        }
    }

    private fun startSearch() {
        browserState = BrowserState.Searching
        // The listener is added before the current devices are passed in, so known devices show up
        // at once and later ones come through registry callbacks; the search uses an MX of 30
        // seconds.
        server?.registry?.addListener(browseRegisterListener)
        browseRegisterListener.deviceChange(server?.registry?.devices)
        server?.controlPoint?.search(30)
    }

    private val browseRegisterListener: BrowseRegistryListener = object : BrowseRegistryListener() {
        override fun deviceChange(devices: Collection<Device<*, *, *>>?) {
            super.deviceChange(devices)
            Log.i("TAG_DLNA", "deviceChange-------S")
            // Keeps a device only when both checks pass; a null collection yields the empty list.
            val list = devices?.let {
                devices.mapNotNull { device: Device<*, *, *> ->
                    val okd = device.findDevices(MEDIA_RENDERER_SERVICE) != null
                    val oks = device.findService(AV_TRANSPORT_SERVICE) != null
                    Log.i("TAG_DLNA", "deviceChange:${device.details?.friendlyName}:${device.displayString} okd:${okd} oks:${oks} ")
                    if (okd && oks) {
                        device
                    } else {
                        null
                    }
                }
            } ?: nullDevices
            Log.i("TAG_DLNA", "deviceChange-------E")
            // Listener delivery is moved to the UI thread because registry callbacks arrive on
            // Cling threads.
            ThreadUtils.runOnUiThread { dlnaListener?.onDeviceChange(list) }
        }
    }

    /**
     * Receives renderer events from the AVTransport subscription and mirrors them into playState
     * before notifying the listener.
     */
    private val eventReceived: IEventReceived = object : IEventReceived {
        override fun onPause() {
            Log.i("TAG_DLNA", "onPause")
            playState = DLNAPlayState.PAUSE
            dlnaListener?.onPause()
        }

        override fun onStart() {
            Log.i("TAG_DLNA", "onStart")
            playState = DLNAPlayState.PLAY
            dlnaListener?.onStart()
        }

        override fun onStop(isComplete: Boolean) {
            // exit() sets IDLE first, so any stop event that follows an exit, or a repeated stop
            // event, is ignored here.
            if (playState == DLNAPlayState.IDLE) {
                return
            }
            playState = DLNAPlayState.IDLE
            Log.i("TAG_DLNA", "onStop complete:$isComplete")
            // A completed track only notifies the listener and keeps the session; any other stop
            // tears everything down through exit().
            if (isComplete) {
                dlnaListener?.onComplete()
            } else {
                exit()
            }
        }
    }

    fun destroy() {
        Log.i("TAG_DLNA", "destroy")
        // exit() runs before context is cleared because unbinding needs the context.
        exit()
        dlnaListener = null
        context = null
    }

    fun exit() {
        Log.i("TAG_DLNA", "exit")
        lastPosition = 0
        lastGetDurationTime = 0L
        duration = 0
        playState = DLNAPlayState.IDLE
        stopGetPosition()
        dlnaListener?.onStop()
        // Ends the event subscription so the old renderer no longer drives playState.
        avTransportSubscriptionCallback?.end()
        avTransportSubscriptionCallback = null
        currentDevice = null
        // Unbinding a connection that is not bound throws, so this runs only while a service is
        // held or a bind is pending.
        if (server != null || browserState == BrowserState.Connecting) context?.invoke()?.unbindService(connection)
        server = null
        browserState = BrowserState.Disconnected
    }

    fun start(url: String, name: String, id: String) {
        Log.i("TAG_DLNA", "start $url")
        // Guards, in order: a device must be chosen, the service bound, the URL non-empty and the
        // device must offer AVTransport.
        if (currentDevice == null) {
            ToastUtils.A("请先选择设备")
            return
        }
        if (server == null) return
        if (url.isEmpty()) return
        val localService = currentDevice?.findService(AV_TRANSPORT_SERVICE)
        if (localService == null) {
            ToastUtils.A("接收端不支持AV_TRANSPORT_SERVICE")
            return
        }
        // Resets the position fields so isPlayOver() cannot use the previous track's figures.
        lastPosition = 0
        lastGetDurationTime = 0L
        duration = 0
        val metadata = Utils.pushMediaToRender(url, name, id)
        Log.i("TAG_DLNA", "pushMediaToRender metaData:$metadata")
        server?.controlPoint?.execute(object : SetAVTransportURI(localService, url, metadata) {
            override fun success(invocation: ActionInvocation<*>?) {
                super.success(invocation)
                // onShow runs on the callback thread, while onStart is posted to the UI thread.
                dlnaListener?.onShow()
                ThreadUtils.runOnUiThread { dlnaListener?.onStart() }
                // Playback begins only after the renderer accepts the URI.
                play(true)
            }

            override fun failure(
                invocation: ActionInvocation<*>?, operation: UpnpResponse?, defaultMsg: String?
            ) {
                ToastUtils.A("投屏失败 ")
                Log.e("TAG_DLNA", "start failure,$operation $defaultMsg")
            }
        })
    }

    fun play(start: Boolean) {
        if (server == null) return
        // start=true forces Play in any state; otherwise play only resumes from PAUSE.
        if (playState != DLNAPlayState.PAUSE && !start) return
        val service = currentDevice?.findService(AV_TRANSPORT_SERVICE)
        if (service == null) {
            ToastUtils.A("接收端不支持AV_TRANSPORT_SERVICE")
            return
        }
        // Polling starts before the Play request is answered, and a failure reaches exit(), which
        // stops it.
        startGetPosition()
        server?.controlPoint?.execute(object : Play(service) {
            override fun success(invocation: ActionInvocation<*>?) {
                super.success(invocation)
                if (start) {
                    if (currentDevice != null) {
                        val service = currentDevice!!.findService(AV_TRANSPORT_SERVICE)
                        // Any earlier subscription is ended before a new one is made, so only one
                        // subscription feeds eventReceived.
                        avTransportSubscriptionCallback?.end()
                        avTransportSubscriptionCallback =
                            AVTransportSubscriptionCallback(service, eventReceived)
                        server?.controlPoint?.execute(avTransportSubscriptionCallback)
                    }
                }
                playState = DLNAPlayState.PLAY
            }

            override fun failure(
                invocation: ActionInvocation<*>?,
                operation: UpnpResponse?,
                defaultMsg: String
            ) {
                // The error is reported only when a response exists, but the session is torn down
                // either way.
                if (operation != null) dlnaListener?.onError(operation.statusCode, defaultMsg);
                exit()
            }
        })
    }

    fun pause() {
        try {
            if (server == null) return
            // Only a playing session can be paused.
            if (playState != DLNAPlayState.PLAY) {
                return
            }
            val service = currentDevice?.findService(AV_TRANSPORT_SERVICE)
            if (service == null) {
                ToastUtils.A("接收端不支持AV_TRANSPORT_SERVICE")
                return
            }
            // Polling stops before the Pause response and is restarted in failure, because
            // playback goes on when the pause fails.
            stopGetPosition()
            server?.controlPoint?.execute(object : Pause(service) {
                override fun success(invocation: ActionInvocation<*>?) {
                    super.success(invocation)
                    playState = DLNAPlayState.PAUSE
                }

                override fun failure(
                    invocation: ActionInvocation<*>?,
                    operation: UpnpResponse?,
                    defaultMsg: String?
                ) {
                    startGetPosition()
                    if (operation != null) dlnaListener?.onError(operation.statusCode, defaultMsg ?: "")
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun stopGetPosition() {
        Log.i("TAG_DLNA", "stopGetPosition")
        polling = false
        handler.removeCallbacks(planGetPosition)
    }

    fun search() {
        Log.i("TAG_DLNA", "search $browserState")
        if (context == null) return
        if (server == null) {
            // A bind in progress is not repeated; onServiceConnected finishes it by calling
            // search() again.
            if (browserState == BrowserState.Connecting) {
                return
            }
            browserState = BrowserState.Connecting
            context!!.invoke().bindService(
                Intent(context!!.invoke(), DLNAService::class.java), connection,
                Context.BIND_AUTO_CREATE
            )
        } else {
            startSearch()
        }
    }

    fun stop() {
        stop(null)
    }

    private fun stop(callback: Stop?) {
        Log.i("TAG_DLNA", "stop")
        try {
            if (server == null) return
            val service = currentDevice?.findService(AV_TRANSPORT_SERVICE)
            if (service == null) {
                ToastUtils.A("接收端不支持AV_TRANSPORT_SERVICE")
                return
            }
            stopGetPosition()
            // Success and failure both call exit(), so local state resets even when the renderer
            // rejects Stop.
            server?.controlPoint?.execute(object : Stop(service) {
                override fun success(invocation: ActionInvocation<*>?) {
                    super.success(invocation)
                    exit()
                }

                override fun failure(
                    invocation: ActionInvocation<*>?,
                    operation: UpnpResponse?,
                    defaultMsg: String?
                ) {
                    exit()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun isPlayOver(): Boolean {
        // Extrapolates from the last moving position, e.g. duration 300, lastPosition 295 and 4000
        // ms since the change gives 300-295-4=1, which is below 2, so the result is true.
        return duration != 0 && duration - lastPosition - ((System.currentTimeMillis() - lastGetDurationTime) / 1000) < 2
    }

    fun seekTo(seekTo: Int) {
        Log.i("TAG_DLNA", "seekTo")
        try {
            if (server == null) return
            val service = currentDevice?.findService(AV_TRANSPORT_SERVICE)
            if (service == null) {
                ToastUtils.A("接收端不支持AV_TRANSPORT_SERVICE")
                return
            }
            // Formats seconds as HH:MM:SS, e.g. 3725 becomes 3725/3600=1, 3725/60%60=2 and
            // 3725%60=5, giving "01:02:05".
            server?.controlPoint?.execute(object : Seek(
                service,
                String.format(
                    "%02d:%02d:%02d",
                    seekTo / 3600,
                    seekTo / 60 % 60,
                    seekTo % 60
                )
            ) {
                // A failed seek is silently ignored.
                override fun failure(
                    invocation: ActionInvocation<*>?, operation: UpnpResponse?, defaultMsg: String?
                ) {
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getPosition(cb: () -> Unit) {
        // Returning here or skipping execute when server is null never calls cb, so the polling
        // chain stops.
        val service = currentDevice?.findService(AV_TRANSPORT_SERVICE)
        if (service == null) {
            ToastUtils.A("接收端不支持AV_TRANSPORT_SERVICE")
            return
        }
        server?.controlPoint?.execute(object : GetPositionInfo(service) {
            override fun failure(
                invocation: ActionInvocation<*>?, operation: UpnpResponse?, defaultMsg: String?
            ) {
                Log.i("TAG_DLNA", "getPosition failure operation:$operation $defaultMsg")
                cb.invoke()
            }

            override fun received(invocation: ActionInvocation<*>?, pos: PositionInfo?) {
                Log.i("TAG_DLNA", "getPosition : $pos")
                // This local copy keeps the previous position before the field is overwritten, so
                // the two can be compared below.
                val lastPosition = lastPosition
                if (pos == null) {
                    duration = 0
                    lastGetDurationTime = 0L
                    this@DLNAHelper.lastPosition = 0
                } else {
                    // A zero duration is skipped so that a renderer reporting "00:00:00" keeps the
                    // last known length.
                    if (pos.trackDuration != "00:00:00") {
                        duration = Utils.string2Duration(pos.trackDuration)
                    }
                    this@DLNAHelper.lastPosition = (Utils.string2Duration(pos.relTime))
                }
                // The timestamp moves only when the position changes or on the first reading; e.g.
                // if a frozen renderer repeats 120 for three polls, the time since the change
                // keeps growing and isPlayOver() still counts forward.
                if (lastPosition != this@DLNAHelper.lastPosition || lastGetDurationTime == 0L) {
                    lastGetDurationTime = System.currentTimeMillis()
                }
                dlnaListener?.onProgressChange(this@DLNAHelper.lastPosition, duration)
                cb.invoke()
            }
        })
    }
}
