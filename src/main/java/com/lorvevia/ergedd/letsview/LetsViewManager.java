/*
 * Casts a video to a DLNA renderer through a singleton that wraps the sender library, covering
 * discovery, connecting, starting media and turning library callbacks into PlayCallback events.
 * Library callbacks arrive in static listeners that reach the live object through the static
 * instance field. They store a numeric state in PlayInfo2 and post work to an EventHandler, so
 * PlayCallback runs on the thread whose Looper built the manager. Two timers on mainHandler watch
 * playback: a 12-second connect timeout that reports an error, and a short completion timer armed
 * near the end of the track. Library listeners are attached only by setCallback once init has
 * finished, and release detaches them, tears the library down and clears the singleton.
 */
package com.lorvevia.ergedd.letsview;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.pelnemex.dlnasender.api.Constant;
import com.pelnemex.dlnasender.api.DLNASender;
import com.pelnemex.dlnasender.api.bean.DeviceInfo;
import com.pelnemex.dlnasender.api.bean.MediaInfo;
import com.pelnemex.dlnasender.api.bean.PositionInfo;
import com.pelnemex.dlnasender.api.listener.DLNADeviceConnectListener;
import com.pelnemex.dlnasender.api.listener.DLNARegistryListener;
import com.pelnemex.dlnasender.api.listener.WXDLNAMethodCallback;
import com.pelnemex.dlnasender.api.listener.WxDlnaSenderInitCallback;
import com.blankj.utilcode.util.ToastUtils;
import com.lorvevia.ergedd.util.LogUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LetsViewManager {

    public static final String TAG = "c";
    /**
     * True while connectTimeoutRunnable is posted, so cancelConnectTimeoutHandle can skip
     * removeCallbacks when nothing is pending.
     */
    public boolean connectTimeoutPending;
    /**
     * True while completeRunnable is posted; it plays the same role for cancelCompleteHandle.
     */
    public boolean completePending;
    /**
     * Set to null by release, which is why every static listener checks it before posting.
     */
    public EventHandler handler;
    /**
     * Set by connectAndPlay, passed as true to onPlay on the first Play report, then cleared
     * there.
     */
    public boolean connecting;
    public PlayCallback callback;
    public final Context context;
    public PlayInfo2 playInfo;
    /**
     * Once true, later Play, Pause, Loading and Complete reports are dropped;
     * createCompleteHandle, connectAndPlay and release reset it to false.
     */
    public boolean completed = false;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object; static
     * listeners read it on every callback.
     */
    public static volatile LetsViewManager instance;
    /**
     * Plain Handler on the constructor's Looper, used only for the connect and completion timers;
     * release nulls it so later cancel and create calls no longer touch it.
     */
    public Handler mainHandler;

    /**
     * Fallback completion for when the receiver stops reporting near the track end: marks
     * completed, stores state 8 and calls onComplete, as a Complete report would. It acts on
     * instance, not this, so it does nothing after release.
     */
    public Runnable completeRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                LogUtil.logDebug(LetsViewManager.TAG, "CompleteRunnable: onCompletion");

                if(LetsViewManager.instance == null ){
                    return;
                }
                LetsViewManager.instance.completed = true;
                // Clears completePending, since this run is the post that was pending.
                LetsViewManager.instance.cancelCompleteHandle();
                LetsViewManager.instance.setPlayState(8);
                LetsViewManager.instance.handler.post(()-> {
                    if(hasCallback()) {
                        LetsViewManager.instance.callback.onComplete();
                    }
                });
            }catch (Exception ignored){}

        }
    };

    /**
     * Posted 12 seconds after connectAndPlay starts connecting; Play, Pause, Loading, Stop, Start,
     * position and failure callbacks cancel it, so firing means the receiver never answered. It
     * then stores state 5, shows a short toast and calls onError.
     */
    public static Runnable connectTimeoutRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                LogUtil.logDebug(LetsViewManager.TAG, "mConnectTimeoutRunnable: onError");
                if(LetsViewManager.instance == null ){
                    return;
                }
                LetsViewManager.instance.cancelCompleteHandle();
                // Only resets connectTimeoutPending here, because this run is itself the posted
                // callback.
                LetsViewManager.instance.cancelConnectTimeoutHandle();

                LetsViewManager.instance.setPlayState(5);
                if (LetsViewManager.instance.handler != null) {
                    LetsViewManager.instance.handler.post(()->{
                        ToastUtils.showShort("投屏失败");
                        if(hasCallback()) {
                            LetsViewManager.instance.callback.onError();
                        }
                    });
                }

            }catch (Exception ignored){}


        }
    };

    /**
     * One library callback serves every action; each branch returns early once the singleton is
     * released, and most cancel both timers first because a reply from the receiver has arrived.
     */
    public static WXDLNAMethodCallback dlnaCallback = new WXDLNAMethodCallback() {

        @Override
        public void onSuccess(String actionName, Object obj) {

            // actionName selects the request: GetState carries a Constant.State, Start confirms
            // casting began, and GetPosition and UpdatePosition carry a PositionInfo.
            switch (actionName) {
                case "GetState":
                    if (obj instanceof Constant.State) {

                        Constant.State state = (Constant.State) obj;
                        // Receiver states map to stored codes Play 1, Pause 2, Stop 3, Loading 4
                        // and Complete 8; failures elsewhere store 5.
                        switch (state) {
                            case Play:
                                //播放
                                LogUtil.logDebug(LetsViewManager.TAG, "onStart");
                                if(LetsViewManager.instance == null ){
                                    return;
                                }

                                LetsViewManager.instance.cancelConnectTimeoutHandle();
                                LetsViewManager.instance.cancelCompleteHandle();

                                // After completion a late Play report is dropped, so the stored
                                // state stays at 8 and onPlay is not called.
                                if(LetsViewManager.instance.completed){
                                    return;
                                }
                                LetsViewManager.instance.setPlayState(1);
                                if (LetsViewManager.instance.handler != null) {
                                    LetsViewManager.instance.handler.post(()->{
                                        if(hasCallback()) {
                                            // connecting is read and cleared on the handler
                                            // thread, so only the first Play after connectAndPlay
                                            // reports true.
                                            LetsViewManager.instance.callback.onPlay(LetsViewManager.instance.connecting);
                                            LetsViewManager.instance.connecting = false;
                                        }
                                    });

                                }
                                break;
                            case Pause:
                                LogUtil.logDebug(LetsViewManager.TAG, "onPause");
                                if(LetsViewManager.instance == null ){
                                    return;
                                }
                                LetsViewManager.instance.cancelConnectTimeoutHandle();
                                LetsViewManager.instance.cancelCompleteHandle();
                                if(LetsViewManager.instance.completed){
                                    return;
                                }

                                LetsViewManager.instance.setPlayState(2);
                                if (LetsViewManager.instance.handler != null) {
                                    LetsViewManager.instance.handler.post(()->{
                                        if(hasCallback()) {
                                            LetsViewManager.instance.callback.onPause();
                                        }
                                    });
                                }
                                break;

                            case Complete:
                                // While isReceiverOccupy returns true the Complete report is
                                // ignored entirely, timers included.
                                if (!DLNASender.getInstance().isReceiverOccupy()) {
                                    LogUtil.logDebug(LetsViewManager.TAG, "onCompletion");
                                    if(LetsViewManager.instance == null ){
                                        return;
                                    }
                                    LetsViewManager.instance.cancelCompleteHandle();
                                    LetsViewManager.instance.cancelConnectTimeoutHandle();
                                    // Prevents a second onComplete when completeRunnable or an
                                    // earlier report already finished the track.
                                    if(LetsViewManager.instance.completed){
                                        return;
                                    }

                                    LetsViewManager.instance.completed = true;
                                    LetsViewManager.instance.setPlayState(8);
 if (LetsViewManager.instance.handler != null) {
                                        LetsViewManager.instance.handler.post(()->{
                                            if(hasCallback()) {
                                                LetsViewManager.instance.callback.onComplete();
                                            }
                                        });

                                    }
                                }
                                break;
                            // Stop is not gated by completed, so it is stored and reported even
                            // after completion.
                            case Stop:
                                LogUtil.logWarning(LetsViewManager.TAG, "onStop");
                                if(LetsViewManager.instance == null ){
                                    return;
                                }
                                LetsViewManager.instance.cancelCompleteHandle();
                                LetsViewManager.instance.cancelConnectTimeoutHandle();
                                LetsViewManager.instance.setPlayState(3);
                                if (LetsViewManager.instance.handler != null) {
                                    LetsViewManager.instance.handler.post(()->{
                                        if(hasCallback()) {
                                            LetsViewManager.instance.callback.onStop();
                                        }
                                    });
                                }
                                break;
                            case Loading:
                                LogUtil.logDebug(LetsViewManager.TAG, "onLoading");
                                if(LetsViewManager.instance == null ){
                                    return;
                                }
                                LetsViewManager.instance.cancelConnectTimeoutHandle();
                                LetsViewManager.instance.cancelCompleteHandle();
                                if(LetsViewManager.instance.completed){
                                    return;
                                }

                                LetsViewManager.instance.setPlayState(4);
                                if (LetsViewManager.instance.handler != null) {
                                    LetsViewManager.instance.handler.post(()->{
                                        if(hasCallback()) {
                                            LetsViewManager.instance.callback.onLoading();
                                        }
                                    });

                                }
                                break;
                        }
                    }
                    break;
                // On cast start, seeks to the position castMedia stored: castMedia(url, 90, name)
                // leads here to seekTo2(90), while 0 leaves playback at the start.
                case "Start":
                    if(LetsViewManager.instance == null ){
                        return;
                    }
                  LetsViewManager.instance.cancelConnectTimeoutHandle();
                  LetsViewManager.instance.cancelCompleteHandle();
                    if (getPlayInfo(LetsViewManager.instance) != null
                            && getPlayInfo(LetsViewManager.instance).getPosition() > 0) {
                        LetsViewManager.instance.seekTo2(getPlayInfo(LetsViewManager.instance).getPosition());
                    }
                    break;
                case "GetPosition":
                case "UpdatePosition":

                    if(LetsViewManager.instance == null ){
                        return;
                    }
                    LetsViewManager.instance.cancelConnectTimeoutHandle();
                    LetsViewManager.instance.cancelCompleteHandle();

                    if (obj instanceof PositionInfo) {
                        // no position updates while paused
                        if (LetsViewManager.instance.getState() == 2) {
                            return;
                        }
                        PositionInfo info = (PositionInfo) obj;
                        // Seconds are cast to int to fit Message args; arg1 carries duration and
                        // arg2 position, the order onPositionUpdate expects.
                        int duration = (int) info.getTrackDurationSeconds();
                        int position = (int) info.getTrackElapsedSeconds();
                        LogUtil.logDebug(LetsViewManager.TAG, "onPositionUpdate duration:" + duration + " position:" + position);
                        if (LetsViewManager.instance.handler != null) {
                            Message message = new Message();
                            message.what = 103;
                            message.arg1 = duration;
                            message.arg2 = position;
                            // Every report re-arms the completion timer, and arming sits inside
                            // the handler check, so no timer is set after release.
                            LetsViewManager.instance.createCompleteHandle(position, duration);
                            LetsViewManager.instance.handler.sendMessage(message);
                        }
                    }
                    break;
            }

        }

        @Override
        public void onFailure(String actionName, int code, String error) {
            LogUtil.logDebug(LetsViewManager.TAG, "onFailure method:" + actionName + "_what:" + code + "_extra:" + error);

            if (code == 3102 || code == 3109) {
                // these failure codes are not treated as cast errors
            } else {
                // Any other failure code, from any action, ends the cast as state 5 with a toast
                // and onError.
                if(LetsViewManager.instance == null ){
                    return;
                }
                LetsViewManager.instance.cancelCompleteHandle();
                LetsViewManager.instance.cancelConnectTimeoutHandle();

                LetsViewManager.instance.setPlayState(5);
                if (LetsViewManager.instance.handler != null) {
                    LetsViewManager.instance.handler.post(()->{
                        ToastUtils.showShort("投屏失败");
                        if(hasCallback()) {
                            LetsViewManager.instance.callback.onError();
                        }
                    });

                }
            }
        }
    };


    /**
     * Posted for 5 seconds by startBrowse; if no device list arrived first, it stops browsing and
     * sends message 100 with arg1 2 and an empty list so the UI learns discovery ended empty.
     */
    public static Runnable browseTimeoutRunnable = new Runnable() {
        @Override
        public void run() {

            if(LetsViewManager.instance == null){
                return;
            }
            if (LetsViewManager.instance.handler != null) {
               LetsViewManager.instance.stopBrowse();
                LetsViewManager.instance.handler.sendMessage(Message.obtain(null, 100, 2, 0, new ArrayList<>()));
            }
        }
    };


    /**
     * Inner class so it reaches the outer callback and playInfo fields; it binds to the
     * constructing thread's Looper and turns message codes 100 to 103 into PlayCallback calls.
     */
    public class EventHandler extends Handler {
        /**
         * Holds the Application; handleMessage drops every message once the reference is cleared.
         */
        public final WeakReference<Context> contextRef;

        public EventHandler(Context context) {
            //弱引用,防止内存泄漏
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            final Context context = contextRef.get();
            if (context == null) {
                return;
            }
            switch (msg.what) {
                // Device list: arg1 is 1 for a list from registryListener and 2 for the browse
                // timeout's empty list, passed on as onDevicesChanged's top.
                case 100:
                    try {

                        if (msg.obj != null && callback != null) {
                            callback.onDevicesChanged((List<DeviceInfo>) msg.obj, msg.arg1);
                        }
                    } catch (Exception ignored) {
                    }
                    break;
                // Connect failure carrying text for a toast; a message without text triggers
                // neither toast nor onConnectFailed.
                case 101:
                    Object info = msg.obj;
                    if (info != null) {
                        ToastUtils.showShort(info.toString());

                        if (callback != null) {
                            callback.onConnectFailed();
                        }
                    }
                    break;
                // Connect success: the reported device is stored in playInfo so later
                // connectAndPlay calls target it.
                case 102:
                    try {
                        Object infoDevice = msg.obj;
                        if (infoDevice != null) {
                            DeviceInfo deviceInfo = (DeviceInfo) infoDevice;
                            ToastUtils.showShort(deviceInfo.getName() + "连接成功");

                            if(playInfo != null){
                                playInfo.setDevice(deviceInfo);
                            }
                            if (callback != null) {
                                callback.onConnected();
                            }
                        }
                    } catch (Exception ignored) {

                    }
                    break;
                // Position report with arg1 duration and arg2 position, both whole seconds.
                case 103:
                    if(callback != null) {
                        callback.onPositionUpdate(msg.arg1, msg.arg2);
                    }
                    break;

            }
            super.handleMessage(msg);
        }
    }

    /**
     * The static wrappers from here on let the anonymous static listeners and other callers reach
     * instance members; each only delegates or returns the field.
     */
    public static String getTag() {
        return TAG;
    }

    public static void initDlnaService(LetsViewManager manager) {
        manager.initService();
    }

    public static void createCompleteHandle(LetsViewManager manager, int position, int duration) {
        manager.createCompleteHandle(position, duration);
    }

    public static boolean isConnecting(LetsViewManager manager) {
        return manager.connecting;
    }

    public static boolean setConnecting(LetsViewManager manager, boolean value) {
        manager.connecting = value;
        return value;
    }

    public static LetsViewManager peekInstance() {
        return instance;
    }
    public static  EventHandler getHandler( LetsViewManager manager) {
       return manager.handler;
    }


    /**
     * The int given as id becomes castMedia's start position, which the Start callback later seeks
     * to.
     */
    public static void play(LetsViewManager manager, String url, int id, String name) {
        manager.castMedia(url, id ,name);
    }

    public static void stopConnectTimeout(LetsViewManager manager) {
        manager.cancelConnectTimeoutHandle();
    }

    public static void stopCompleteHandle(LetsViewManager manager) {
        manager.cancelCompleteHandle();
    }

    public static boolean isCompleted(LetsViewManager manager) {
        return manager.completed;
    }

    public static boolean setCompleted(LetsViewManager manager, boolean value) {
        manager.completed = value;
        return value;
    }

    public static PlayCallback getCallback(LetsViewManager manager) {
        return manager.callback;
    }

    public static PlayInfo2 getPlayInfo(LetsViewManager manager) {
        return manager.playInfo;
    }


    /**
     * Checked inside posted lambdas at run time, because release may clear the singleton or
     * callback between posting and running.
     */
    public static boolean hasCallback() {
        return LetsViewManager.instance != null && LetsViewManager.instance.callback != null;
    }

    /**
     * Order matters: timers are cancelled while mainHandler is still set, library listeners are
     * detached before destroy, and the singleton is cleared last even if a step throws, because
     * exceptions are swallowed. A later getInstance builds a new object, which starts library init
     * again.
     */
    public static void release() {
        LogUtil.logWarning(LetsViewManager.TAG, "exit");
        try {
            if(LetsViewManager.instance != null) {
                if(LetsViewManager.instance.handler != null) {
                    LetsViewManager.instance.handler.removeCallbacks(browseTimeoutRunnable);
                }
                LetsViewManager.instance.completed = false;
                LetsViewManager.instance.cancelCompleteHandle();
                LetsViewManager.instance.cancelConnectTimeoutHandle();
                LetsViewManager.instance.mainHandler = null;
                DLNASender.getInstance().removeCallback(dlnaCallback);
                DLNASender.getInstance().clearCallback();
                DLNASender.getInstance().unregisterListener(registryListener);
                DLNASender.getInstance().destroy();
                LetsViewManager.instance.stopBrowse();
                LetsViewManager.instance.playInfo = null;
                LetsViewManager.instance.callback = null;
                LetsViewManager.instance.handler = null;


            }
        }catch (Exception ignored){}
        LetsViewManager.instance = null;

    }

    /**
     * Double-checked locking: the outer check keeps later calls lock-free, and the inner check
     * stops two threads from both constructing.
     */
    public static LetsViewManager getInstance(Application context) {
        if (instance == null) {
            synchronized (LetsViewManager.class) {
                if (instance == null) {
                    instance = new LetsViewManager(context);
                }
            }
        }

        return instance;
    }

    /**
     * Registered by setCallback. The first device list stops browsing and removes the browse
     * timeout, so discovery ends once any list is reported, and the list reaches the handler as
     * message 100 with arg1 1.
     */
    public static DLNARegistryListener registryListener = new DLNARegistryListener() {
        @Override
        public void onRenderDeviceChanged(List<DeviceInfo> deviceList) {
            super.onRenderDeviceChanged(deviceList);
            LogUtil.logWarning(LetsViewManager.TAG, "onRenderDeviceChanged list size : " + deviceList.size());
            if (LetsViewManager.instance == null) {
                return;
            }
            if (LetsViewManager.instance.handler != null) {
                LetsViewManager.instance.stopBrowse();
                LetsViewManager.instance.handler.removeCallbacks(browseTimeoutRunnable);
                LetsViewManager.instance.handler.sendMessage(Message.obtain(null, 100, 1, 0, deviceList));
            }

        }


    };

    /**
     * new Handler() binds to the calling thread's Looper, so construction needs a thread that has
     * one. initService runs only after DLNASender.init succeeds.
     */
    public LetsViewManager(Application context) {
        this.context = context;
        handler = new EventHandler(context);
        playInfo = new PlayInfo2();
        mainHandler = new Handler();
        // A failed init is only logged and nothing in this class retries it.
        DLNASender.init(context, "YOUR_APP_ID", "YOUR_APP_SECRET", new WxDlnaSenderInitCallback() {
            @Override
            public void onFail(int code, String message) {
                LogUtil.logDebug(LetsViewManager.TAG, "DLNASender.init: " + "onFail:"+code+"__"+message);
            }

            @Override
            public void onSuccess() {
                LogUtil.logDebug(LetsViewManager.TAG, "DLNASender.init: " + "onSuccess" );
                initDlnaService(LetsViewManager.this);

            }
        });

    }

    /**
     * Builds a one-entry video MediaInfo and starts casting; position is kept in playInfo for the
     * Start callback to seek to.
     */
    public final void castMedia(String url, int position, String name) {

        LogUtil.logDebug(LetsViewManager.TAG, "play:" + url);

        MediaInfo mediaInfo = new MediaInfo();

        MediaInfo.MediaUrl mediaUrl = new MediaInfo.MediaUrl();
        mediaUrl.setUri(url);
        mediaUrl.setMediaType(Constant.MediaType.VIDEO);
        List<MediaInfo.MediaUrl> mediaUrlList = new ArrayList<>();

        mediaUrlList.add(mediaUrl);
        mediaInfo.setMediaUrls(mediaUrlList);
         mediaInfo.setMediaName(name);

        playInfo.setPosition(position);

        DLNASender.getInstance().setDataSource(mediaInfo, null).startDLNACast();
    }

    /**
     * This and the other control calls below are skipped silently until the library reports init
     * finished.
     */
    public void resume() {
        if (DLNASender.getInstance().isInitFinished()) {
            DLNASender.getInstance().play();
        }
    }

    /**
     * time goes unchanged to the library seekTo; the Start callback passes the stored position
     * here.
     */
    public void seekTo2(long time) {
        if (DLNASender.getInstance().isInitFinished()) {
            LogUtil.logWarning(LetsViewManager.TAG, "seekTo:" + time);
            DLNASender.getInstance().seekTo(time);
        }
    }

    /**
     * Stores the callback even before init, but attaches the library listeners only if init has
     * finished at the time of the call; calling it again re-attaches them once each.
     */
    public void setCallback(PlayCallback callback) {
        this.callback = callback;
        if (DLNASender.getInstance().isInitFinished()) {
            //先移除再添加，防止重复添加
            DLNASender.getInstance().removeCallback(dlnaCallback);
            DLNASender.getInstance().clearCallback();
            DLNASender.getInstance().unregisterListener(registryListener);
            DLNASender.getInstance().addCallback(dlnaCallback);
            DLNASender.getInstance().registerDeviceListener(registryListener);
        }

    }

    /**
     * Ignored once release has cleared playInfo.
     */
    public void setPlayState(int state) {
        if (playInfo != null) {
            playInfo.setState(state);
        }
    }

    public void setDevice(DeviceInfo device) {
        if (playInfo != null) {
            playInfo.setDevice(device);
        }

    }

    /**
     * Compares the wrapped device objects with equals; any null, or an exception from getDevice,
     * gives false.
     */
    public static boolean isSameDevice(DeviceInfo first, DeviceInfo second) {
        try {
            if (first == null || second == null || first.getDevice() == null || second.getDevice() == null) {
                return false;
            }

            return first.getDevice().equals(second.getDevice());
        } catch (Exception ignored) {

        }
        return false;
    }

    /**
     * Needs a device already in playInfo and a finished init, otherwise it returns with no
     * callback at all. The connect timeout starts before connecting, so a receiver that never
     * answers still ends in onError after 12 seconds.
     */
    public void connectAndPlay(String url, int id, String name, boolean resume) {
        LogUtil.logWarning(LetsViewManager.TAG, "start----" + name);
        if (playInfo != null && playInfo.getDevice() != null) {
            if (DLNASender.getInstance().isInitFinished()) {
                connecting = true;
                startConnectTimeout();
                // Cleared so state reports for the new media are no longer dropped.
                completed = false;
                cancelCompleteHandle();
                DeviceInfo device = playInfo.getDevice();

                DLNASender.getInstance().connectDevice(device, new DLNADeviceConnectListener() {
                    @Override
                    public void onConnect(DeviceInfo deviceInfo, int code) {
                        LogUtil.logDebug(LetsViewManager.TAG, "onConnect:" + deviceInfo.getName()+"__"+code);
                        // 2000 is the only code treated as connected; on it, message 102 reports
                        // success and the media is cast straight away.
                        if (code == 2000) {
                            if (LetsViewManager.instance != null && LetsViewManager.instance.handler != null) {
                                LetsViewManager.instance.handler.sendMessage(Message.obtain(null, 102, deviceInfo));
                            }

                            play(LetsViewManager.this, url, id, name);
                        } else {
                            // Failure cancels both timers, so the 101 message and onConnectFailed
                            // report it and no later onError follows.
                            if (LetsViewManager.instance == null) {
                                return;
                            }
                            LetsViewManager.instance.cancelConnectTimeoutHandle();
                            LetsViewManager.instance.cancelCompleteHandle();

                            if (LetsViewManager.instance.handler != null) {
                                LetsViewManager.instance.handler.sendMessage(Message.obtain(null, 101, "连接失败"));
                            }
                        }
                    }

                    @Override
                    public void onDisconnect(DeviceInfo deviceInfo, int code) {
                        LogUtil.logDebug(LetsViewManager.TAG, "onDisconnect:" + deviceInfo.getName()+"__"+code);
                    }
                });
            }
        }
    }

    /**
     * The 5000 ms browse timeout ends discovery if no device list arrives; stopBrowse or a device
     * list removes it first.
     */
    public void startBrowse() {
        if (DLNASender.getInstance().isInitFinished()) {
            LogUtil.logWarning(LetsViewManager.TAG, "user startBrowser");
            DLNASender.getInstance().startBrowser();
            handler.postDelayed(browseTimeoutRunnable, 5000);
        }
    }

    public void stopCast() {
        if (DLNASender.getInstance().isInitFinished()) {
            LogUtil.logWarning(LetsViewManager.TAG, "user onStop");
            DLNASender.getInstance().stopDLNA();
        }
    }

    public void stopBrowse() {
        if (DLNASender.getInstance().isInitFinished()) {
            LogUtil.logWarning(LetsViewManager.TAG, "user stopBrowser");
            DLNASender.getInstance().stopBrowser();
            handler.removeCallbacks(browseTimeoutRunnable);
        }
    }

    /**
     * completePending avoids a needless removeCallbacks, and it is cleared even when mainHandler
     * is null so the flag cannot outlive release.
     */
    public final void cancelCompleteHandle() {
        try {
            LogUtil.logDebug(LetsViewManager.TAG, "CompleteRunnable: cancelCompleteHandle");
            if (mainHandler != null&&completePending) {

                mainHandler.removeCallbacks(completeRunnable);

            }
            completePending = false;
        }catch (Exception e){
            
        }
    }

    public final void cancelConnectTimeoutHandle() {
        try {
            LogUtil.logDebug(LetsViewManager.TAG, "cancelConnectTimeoutHandle");
            if (mainHandler != null&&connectTimeoutPending) {
                LogUtil.logDebug(LetsViewManager.TAG, "cancelConnectTimeoutHandle doing");

                mainHandler.removeCallbacks(connectTimeoutRunnable);


            }
            connectTimeoutPending = false;
        }catch (Exception ignored){

        }
    }

    /**
     * Arms completion only when 1 to 4 seconds remain, waiting one second past the remainder:
     * duration 120 and position 117 leave 3, so completeRunnable is posted after 4000 ms. Any
     * other remainder, including 0 or negative, leaves no timer, and completed is reset either
     * way.
     */
    public final void createCompleteHandle(int position, int duration) {
        if (mainHandler != null) {
            cancelCompleteHandle();
            completed =false;

            duration = duration - position;
            if (duration > 0 && duration <= 4) {
                int delay = (duration + 1) * 1000;
                LogUtil.logDebug(LetsViewManager.TAG, "CompleteRunnable: createCompleteHandle--" + delay);
                completePending = true;
                mainHandler.postDelayed(completeRunnable, delay);
            }
        }
    }

    /**
     * Removing before posting keeps at most one timeout pending when connectAndPlay runs again.
     */
    public final void startConnectTimeout() {
        try {
            if (mainHandler != null) {
                LogUtil.logDebug(LetsViewManager.TAG, "createConnectTimeoutHandle");
                connectTimeoutPending = true;
                mainHandler.removeCallbacks(connectTimeoutRunnable);
                mainHandler.postDelayed(connectTimeoutRunnable, 12000);
            }
        }catch (Exception e){
            
        }
    }

    /**
     * 0 only when playInfo is null, as after release; otherwise the last stored code.
     */
    public int getState() {
        if (playInfo != null) {
            return playInfo.getState();
        }
        return 0;
    }


    public DeviceInfo getDevice() {
        if (playInfo != null) {
            return playInfo.getDevice();
        }
        return null;
    }



    /**
     * Second init stage, run from the constructor's init success; its own success sets the library
     * request interval to 1.
     */
    public final void initService() {
        DLNASender.DLNAInitCallback dlnaInitCallback = new DLNASender.DLNAInitCallback() {
            @Override
            public void onFailure(int code, String error) {
                LogUtil.logDebug(LetsViewManager.TAG, "dlnaInitCallback: " + "onFailure"+code+"__"+error);
            }

            @Override
            public void onSuccess(int code) {
                LogUtil.logDebug(LetsViewManager.TAG, "dlnaInitCallback: " + "onSuccess_"+code);
                DLNASender.getInstance().setRequestInterval(1);

            }
        };
        DLNASender.getInstance().initService(dlnaInitCallback);
    }


    public void pause() {
        if (DLNASender.getInstance().isInitFinished()) {
            DLNASender.getInstance().pause();
        }
    }
}
