/*
 * Shows a side popup over the player in which the user talks by voice with an AI cartoon character
 * about the current video. Setup runs as a chain: network check, sign fetch (loadAiConfig),
 * character fetch (fetchChatCartoon), ASR and TTS engine init, and then a streamed LLM welcome
 * reply that TTS speaks. Holding the talk area starts ASR after a short delay. Releasing it
 * finishes the recording; the final text is added as a user message and sent with the chat history
 * for the next reply, which joins the chat when playback starts. Shared fields such as hasError,
 * asrRunning, inRecordArea and pendingText link the touch, engine-callback and network-callback
 * paths, and release tears down engines, audio focus and the popup.
 */
package com.lorvevia.ergedd.ui.phone.player;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bytedance.speech.speechengine.SpeechEngine;
import com.bytedance.speech.speechengine.SpeechEngineGenerator;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.VideoAiBean;
import com.lorvevia.ergedd.data.chat.ChatAsrAttModel;
import com.lorvevia.ergedd.data.chat.ChatAsrModel;
import com.lorvevia.ergedd.data.chat.ChatAsrResultModel;
import com.lorvevia.ergedd.data.chat.ChatCartoonsModel;
import com.lorvevia.ergedd.data.chat.ChatErrorModel;
import com.lorvevia.ergedd.data.chat.ChatMsgRequest;
import com.lorvevia.ergedd.data.chat.ChatRequest;
import com.lorvevia.ergedd.data.chat.ChatTtsAttModel;
import com.lorvevia.ergedd.ui.phone.adapter.VideoAiChatAdapter;
import com.lorvevia.ergedd.util.AesCrypto;
import com.lorvevia.ergedd.util.ArkChatClient;
import com.lorvevia.ergedd.util.ChannelUtils;
import com.lorvevia.ergedd.util.ConfigUtils;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.GsonHelper;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.permission.utils.IPermissionListener;
import com.lorvevia.ergedd.util.permission.utils.PermissionManager2;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.MessageDialog;
import com.lorvevia.ergedd.view.chat.ChatHelper;
import com.lorvevia.ergedd.view.chat.ChatSignManager;
import com.lorvevia.ergedd.view.dialog.ChatComplianceDialog;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * View changes coming from engine and network callbacks go through runOnUiThread or a main-thread
 * check. The flags these paths share are plain fields with no synchronization.
 */
public class VideoAiChatPopup {

    public final Activity activity;
    public ConstraintLayout speakLayout;
    public ConstraintLayout recordLayout;
    public TextView recordSendTips;
    public View contentView;
    public String chatCartoonId;
    public String videoId;
    public String sessionId;
    public ImageView explainButton;
    public ImageView backgroundImage;
    public PopupWindow popupWindow;
    /**
     * When true, and init shows no compliance dialog, init opens an alert dialog; dismissing that
     * dialog releases the whole popup.
     */
    public boolean showAlert=false;
    /**
     * Despite the name, this acts as the gate for the talk area: its touch listener ignores every
     * touch while this is false. It turns true on loading, TTS, audio-focus or empty-text
     * failures, and once a reply's text is added at playback start, so the user can speak after
     * the first reply or after a failure.
     */
    public boolean hasError=false;
    /**
     * Static, so all popups share it; release resets it to 0.
     */
    public static final AtomicInteger sessionCounter = new AtomicInteger();

    public RecyclerView chatRecycler;
    public VideoAiChatAdapter chatAdapter;
    public LinearLayoutManager layoutManager;
    public ChatCartoonsModel cartoon;
    public ChatComplianceDialog complianceDialog=null;
    
    public SpeechEngine asrEngine = null;
    public SpeechEngine.SpeechListener asrListener = null;
    public SpeechEngine ttsEngine = null;
    public SpeechEngine.SpeechListener ttsListener = null;
    public AudioManager audioManager = null;
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = null;
    
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the popup. It is used only for the delayed ASR start.
     */
    public final Handler handler = new Handler();
    /**
     * The delayed start posted by startAsrEngine. It stays set after it has run, which lets
     * stopAsr take its cancel branch later. It is cleared on cancel and in release.
     */
    public Runnable pendingStartTask = null;
    /**
     * True from the moment the delayed start task runs until stopAsr sends the finish directive.
     * onPlaybackStarted reads it to silence a reply that starts while recording.
     */
    public boolean asrRunning = false;
    /**
     * Cached screen Y of the top of recordBottomLay. 0 means not measured yet, so the next move
     * event measures it; stopAsr and ACTION_DOWN reset it for each gesture.
     */
    public int recordBottomY;
    public View recordBottomLay;
    /**
     * Whether the finger is still over the record area. When false at release, stopAsr cancels
     * instead of sending.
     */
    public boolean inRecordArea = true;
    public Vibrator vibrator;
    public LinearLayout permissionLayout;
    public CommonTextView permissionTitle;
    public CommonTextView permissionTip;
    /**
     * Set only by requestAudioFocus and by a full focus loss; playTts reads it to choose between
     * speaking and showing the reply as text.
     */
    public boolean audioFocusGranted = false;
    /**
     * Cleared on each ASR engine start and set to the latest recognized text.
     */
    public String lastAsrText = "";
    /**
     * Set by the TTS start and close callbacks; playTts only logs it.
     */
    public boolean ttsEngineStarted;
    /**
     * Holds the reply text from speak until the first playback-start or TTS-error callback, or
     * until audio focus is refused. It is added to the chat only then and cleared so it is added
     * once.
     */
    public String pendingText;
    /**
     * Context text supplied by the caller. It goes into every chat request and becomes the user
     * message of an explain request; when it is empty, the explain button only shows a toast.
     */
    public String contextText2 = "";
    public LinearLayout networkErrorLayout;
    public ImageView networkErrorImage;
    public TextView networkErrorText;
    public ProgressBar loadingBar;
    public PopupWindow.OnDismissListener dismissListener;
    /**
     * Both come from the sign response in loadAiConfig: explainContent becomes the system prompt
     * and explainSubject the model name of an explain request.
     */
    public String explainContent;
    public String explainSubject;
    /**
     * Toggled by markPressed and unmarkPressed; read only when playback starts, where true stops
     * the reply audio.
     */
    public boolean isPressed;

    /**
     * Views are built before init because init immediately touches loadingBar and the error views.
     * Each popup gets a fresh random UUID as its session id.
     */
    public VideoAiChatPopup(Activity activity, String chatCartoonId, String videoId, String contextText, boolean showAlert) {
        this.activity = activity;
        this.chatCartoonId = chatCartoonId;
        this.videoId = videoId;
        this.sessionId = "" + UUID.randomUUID();
        this.contextText2 = contextText;
        this.showAlert = showAlert;
        initViews(activity);
        init();
    }

    /**
     * Shows loading, starts the setup chain, and then decides which of the compliance dialog and
     * the alert dialog to show.
     */
    public final void init() {
        showLoadingState(true);
        
        // 如果已有预加载的 cartoon 和 sign,直接使用,无需重新请求
        if (cartoon != null && ChatSignManager.getInstance().hasToken()) {
            // When called from the constructor, cartoon is still null, so that first run always
            // goes through checkNetworkThenLoad. This branch serves a later init call made after
            // setCartoon while a token is cached.
            initChatEngines();
        } else{
            checkNetworkThenLoad();
        }

        boolean showChatPop = false;
        // The config holds channel names, and contains is a plain substring test: with a config of
        // "c1,c2" the channel "c1" qualifies. key_ai_limit is stored once the user accepts the
        // dialog, so the dialog appears only until then.
        String channels = ConfigUtils.INSTANCE.getStringConfig("android_ai_alert_channels", "");
        if (!TextUtils.isEmpty(channels)) {
            String channel = ChannelUtils.getChannel();
            boolean hasKey = Preferences.getInstance(AppContext.getApplication()).getBooleanPreference("key_ai_limit");
            if(!hasKey && channels.contains(channel)){
                showComplianceDialog();
                showChatPop = true;
            }
        }

        // When the compliance dialog is shown, the alert moves to its OK button instead. In both
        // paths, dismissing the alert releases the engines and closes the popup.
        if (!showChatPop && showAlert) {
            Utility.showAlertDialog(activity, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    release();
                }
            });
        }
    }

    /**
     * Loads the character that holds the ASR, TTS and LLM configs; on success the chain continues
     * with engine setup.
     */
    public final void fetchChatCartoon() {
       Api.getChatService().getChatAvatarById(chatCartoonId).enqueue(new BaseApiListener<ChatCartoonsModel>() {
            @Override
            public void onApiSuccess(ChatCartoonsModel data) {
                // A null body is handled like a request failure: loading hidden, network error
                // shown, and the talk area opened through hasError.
                if (data != null) {
                    cartoon = data;
                    // 初始化引擎
                    initChatEngines();
                } else {
                    showLoadingState(false);
                    showNetworkErrorState();
                    hasError=true;
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                showLoadingState(false);
                showNetworkErrorState();
                hasError = true;
            }
       });
    }

    /**
     * 初始化 ASR 和 TTS 引擎
     */
    public final void initChatEngines() {
        // Every engine needs its config. Unlike the network failures, this path only hides loading
        // and shows no error view.
        if (cartoon == null || cartoon.attributes == null 
                || cartoon.attributes.asr == null || cartoon.attributes.tts == null 
                || cartoon.attributes.llm == null) {
            showLoadingState(false);
            hasError=true;
            return;
        }
        
        try {
            // 初始化 ASR 引擎
            initAsrEngine(cartoon.attributes.asr);
            // On failure, initAsrEngine calls onEngineError, whose release sets asrEngine to null,
            // so this check stops the chain before TTS and the welcome request. The TTS check
            // works the same way.
            if (asrEngine == null) {
                return;
            }
            
            // 初始化 TTS 引擎
            initTtsEngine(cartoon.attributes.tts);
            if (ttsEngine == null) {
                return;
            }
            // 调用 LLM 获取对话回复
            askLlmForChat(true);
        } catch (Exception e) {
            // Exceptions from the engine SDK or config helpers are only printed; nothing here
            // hides the loading state.
            e.printStackTrace();
        }
    }

    /**
     * 网络是否正常，否则设置页面状态为网络异常
     */
    public final void checkNetworkThenLoad() {
        // With no network, the chain stops before any sign or character request and the error view
        // is shown with a toast.
        if (Utility.isNetworkUnavailable(activity)) {
            showLoadingState(false);
            showNetworkErrorState();
            ToastUtils.showShort(activity.getResources().getString(R.string.network_error));
            hasError = true;
            return;
        }
        loadAiConfig();
    }

    /**
     * 设置页面loading和网络异常的 View 状态
     * @param isLoading true 设置为 loading 状态
     */
    public final void showLoadingState(boolean isLoading) {
        // Network callbacks may call this off the main thread, so view changes are posted when
        // needed. The parent container is toggled together with the bar.
        if (ThreadUtils.isMainThread()) {
            loadingBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            ((View) loadingBar.getParent()).setVisibility(isLoading ? View.VISIBLE : View.GONE);
        } else {
            activity.runOnUiThread(() -> {
                loadingBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
                ((View)loadingBar.getParent()).setVisibility(isLoading ? View.VISIBLE : View.GONE);
            });
        }
    }

    /**
     * 显示网络异常
     */
    public final void showNetworkErrorState() {
        // Same thread handling as showLoadingState; the layout, image and text are all set so the
        // error view is complete even if it was hidden earlier.
        if (ThreadUtils.isMainThread()) {
            networkErrorLayout.setVisibility(View.VISIBLE);
            networkErrorImage.setVisibility(View.VISIBLE);
            networkErrorImage.setImageResource(R.drawable.error_network);
            networkErrorText.setText(R.string.network_error);
        } else {
            activity.runOnUiThread(() -> {
                networkErrorLayout.setVisibility(View.VISIBLE);
                networkErrorImage.setVisibility(View.VISIBLE);
                networkErrorImage.setImageResource(R.drawable.error_network);
                networkErrorText.setText(R.string.network_error);
            });
        }
    }

    /**
     * 引擎启动失败回调
     */
    public final void onEngineError() {
        // Any ASR or TTS init or start failure ends the session: release destroys both engines,
        // abandons audio focus and dismisses the popup.
        ToastUtils.showShort("引擎初始化失败");
        release();
    }

    public final void hidePermissionBox() {
        permissionLayout.setVisibility(View.GONE);
    }

    /**
     * 初始化 ASR 引擎
     */
    public final void initAsrEngine(ChatAsrAttModel asrConfig) {
        // An existing engine is reused and only reconfigured and re-initialized; otherwise a new
        // one is created and bound to the application context.
        if (asrEngine == null) {
            LogUtil.logWarning("dev_log_ai", "ASR:创建引擎.");
            asrEngine = SpeechEngineGenerator.getInstance();
            asrEngine.createEngine();
            asrEngine.setContext(activity.getApplicationContext());
        }

        LogUtil.logWarning("dev_log_ai", "ASR:配置初始化参数.");
        ChatHelper.configureAsr(asrEngine, asrConfig);

        LogUtil.logWarning("dev_log_ai", "ASR:引擎初始化.");
        // A nonzero result releases everything, which also sets asrEngine to null so
        // initChatEngines stops.
        int res = asrEngine.initEngine();
        if (res != 0) {
            LogUtil.logWarning("dev_log_ai", "ASR:引擎初始化失败");
            onEngineError();
            return;
        }

        LogUtil.logWarning("dev_log_ai", "ASR:引擎初始化成功，设置消息监听");
        // The listener is attached only after a successful init; it forwards every message to
        // handleAsrCallback.
        asrEngine.setListener(asrListener);
    }

    /**
     * 初始化 TTS 引擎
     */
    public final void initTtsEngine(ChatTtsAttModel ttsConfig) {
        // Mirrors initAsrEngine: reuse or create, configure, init, and attach ttsListener only
        // when initEngine returns 0.
        if (ttsEngine == null) {
            LogUtil.logWarning("dev_log_ai", "tts:创建引擎.");
            ttsEngine = SpeechEngineGenerator.getInstance();
            ttsEngine.createEngine();
            ttsEngine.setContext(activity.getApplicationContext());
        }

        LogUtil.logWarning("dev_log_ai", "tts:配置初始化参数.");
        ChatHelper.configureTts(ttsEngine, ttsConfig);

        LogUtil.logWarning("dev_log_ai", "tts:引擎初始化.");
        int res = ttsEngine.initEngine();
        if (res != 0) {
            LogUtil.logWarning("dev_log_ai", "tts:引擎初始化失败");
            onEngineError();
            return;
        }

        LogUtil.logWarning("dev_log_ai", "tts:引擎初始化成功，设置消息监听");
        ttsEngine.setListener(ttsListener);
    }

    /**
     * ASR 消息回调
     */
    public final void handleAsrCallback(int type, byte[] data, int len) {
        // Decodes the whole array with the platform default charset and ignores len. Type codes
        // not listed here are ignored.
        String rawMsg = new String(data);

        switch (type) {
            case 1001: {
                // 引擎开启事件
                LogUtil.logWarning("dev_log_ai", "asr:Callback: 引擎启动成功: data: " + rawMsg);
                lastAsrText = "";
                break;
            }
            case 1002: {
                // 引擎关闭事件
                LogUtil.logWarning("dev_log_ai", "asr:Callback: 引擎关闭: data: " + rawMsg);
                break;
            }
            case 1204: {
                // 当前请求的最终结果
                LogUtil.logWarning("dev_log_ai", "asr:Callback: ASR 当前请求最终结果");
                // Only the final result of a request is acted on; onAsrResult does not read the
                // isLast flag.
                onAsrResult(rawMsg, true);
                break;
            }
            case 1003: {
                // 当前引擎运行错误
                LogUtil.logWarning("dev_log_ai", "asr:Callback: 错误信息: " + rawMsg);
                onAsrError(rawMsg);
                break;
            }
        }
    }

    /**
     * TTS 消息回调
     */
    public final void handleTtsCallback(int type, byte[] data, int len) {
        // Decoded like the ASR messages; the start and close events only track ttsEngineStarted.
        String rawMsg = new String(data);

        switch (type) {
            case 1001: {
                // 引擎开启事件
                LogUtil.logWarning("dev_log_ai", "tts:Callback: 引擎启动成功: data: " + rawMsg);
                ttsEngineStarted = true;
                break;
            }
            case 1002: {
                // 引擎关闭事件
                LogUtil.logWarning("dev_log_ai", "tts:Callback: 引擎关闭: data: " + rawMsg);
                ttsEngineStarted = false;
                break;
            }
            case 1003: {
                // 当前引擎运行错误
                LogUtil.logWarning("dev_log_ai", "tts:Callback: 错误信息: " + rawMsg);
                // A TTS error goes through the same toast logic as ASR errors. The reply text
                // still reaches the chat through appendPendingText, and hasError opens the talk
                // area.
                onAsrError(rawMsg);
                hasError = true;
                activity.runOnUiThread(()->{
                    appendPendingText();
                });
                break;
            }
            case 1401:{
                // 开始播音事件
                LogUtil.logWarning("dev_log_ai", "tts:Callback: 播放开始: " + rawMsg);
                // Runs on the main thread because it edits the adapter and may stop TTS.
                activity.runOnUiThread(()->{
                    onPlaybackStarted();
                });
                break;
            }
        }
    }

    /**
     * Moves to the main thread because handleAsrResponse updates the adapter and starts the next
     * LLM call.
     */
    public void onAsrResult(String result, boolean isLast) {
        activity.runOnUiThread(() -> {
            handleAsrResponse(result);
        });
    }

    public void onAsrError(String error) {
        activity.runOnUiThread(() -> {
            showAsrError(error);
        });
    }

    /**
     * Parses the engine's JSON error. Only err_code 4000 or 4003 shows a network toast; anything
     * else, including text that fails to parse, stays silent.
     */
    public static void showAsrError(String errorResult) {
        try {
            ChatErrorModel errorModel = GsonHelper.fromJson2(errorResult, ChatErrorModel.class);
            if (errorModel != null && ("4000".equals(errorModel.err_code) || "4003".equals(errorModel.err_code))) {
                ToastUtils.showShort("请检查网络");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when a reply cannot be played. pendingText is cleared before the add, so a second
     * trigger for the same reply adds nothing; the catch guards against a null cartoon or adapter.
     */
    private void appendPendingText() {
        try{
            if(!TextUtils.isEmpty(pendingText)){
                VideoAiBean message = createMessage(cartoon.id, 2, pendingText);
                pendingText = null;
                chatAdapter.addMessage(message);
                chatRecycler.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * If the user is pressing or recording when the reply starts, the audio stops at once, but the
     * text is still added. Adding the text also sets hasError, which lets the talk area accept
     * touches from then on.
     */
    private void onPlaybackStarted() {
        try{
            if(isPressed||asrRunning){
                stopTts();
            }
            if(!TextUtils.isEmpty(pendingText)){
                VideoAiBean message = createMessage(cartoon.id, 2, pendingText);
                pendingText = null;
                chatAdapter.addMessage(message);
                chatRecycler.scrollToPosition(chatAdapter.getItemCount() - 1);
                hasError=true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void handleAsrResponse(String result) {
        try {
            // By the time the final result arrives, asrRunning is already false, so this call
            // takes stopAsr's cancel branch while pendingStartTask is still set. That stops the
            // engine and hides the record layer.
            stopAsr();
            ChatAsrModel asrModel = GsonHelper.fromJson2(result, ChatAsrModel.class);
            if (asrModel != null) {
                List<ChatAsrResultModel> results = asrModel.result;
                // Only the first result entry is used. If its text is empty or missing, the
                // response is only logged, and no message or LLM call follows.
                if (results != null && results.size() != 0 && asrModel.result.get(0) != null
                        && !TextUtils.isEmpty(asrModel.result.get(0).text)) {
                    String text = asrModel.result.get(0).text;
                    LogUtil.logWarning("dev_log_ai", "asr:" + text);
                    lastAsrText = text;
                    // Type 1 marks a user message. It is added before askLlmForChat so that the
                    // history read from chatAdapter.getMessages includes it.
                    VideoAiBean message = createMessage(cartoon.id, 1, text);
                    chatAdapter.addMessage(message);
                    chatRecycler.scrollToPosition(chatAdapter.getItemCount() - 1);
                    askLlmForChat(false);
                    return;
                }
            }
            LogUtil.logWarning("dev_log_ai", "asr:error:" +  result);
        } catch (Exception e) {
            LogUtil.logWarning("dev_log_ai", "asr:"+e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Schedules the engine start 100 ms later and replaces any earlier pending start, so a tap
     * released inside that window is cancelled by stopAsr before the engine starts.
     */
    public final void startAsrEngine() {
        asrRunning=false;
        if (pendingStartTask != null) {
            handler.removeCallbacks(pendingStartTask);
            pendingStartTask = null;
        }
        pendingStartTask = new Runnable() {
            @Override
            public void run() {
                if (asrEngine != null) {
                    // Set before the directives, so it is already true even if the start below
                    // fails.
                    asrRunning=true;
                    LogUtil.logWarning("dev_log_ai", "asr:配置启动参数.");
                    // Auto stop is turned off, so the recording lasts until stopAsr sends the
                    // finish directive.
                    ChatHelper.disableAsrAutoStop(asrEngine);
                    LogUtil.logWarning("dev_log_ai", "asr:关闭引擎（同步）："+"Directive: DIRECTIVE_SYNC_STOP_ENGINE");
                    // The engine is stopped synchronously first so a new start never runs on top
                    // of a previous session; if that stop fails, the session is released.
                    int engineRes = asrEngine.sendDirective(2001, "");
                    if (engineRes == 0) {
                        LogUtil.logWarning("dev_log_ai", "asr:启动引擎：" + "DIRECTIVE_START_ENGINE");
                        engineRes= asrEngine.sendDirective(1000, "");
                        // A result of -700 opens the microphone permission flow instead of
                        // releasing. Any other nonzero result ends the session through
                        // onEngineError, and 0 shows the record layer.
                        if(engineRes==-700){
                            requestRecordPermissionDialog();
                        }else if (engineRes != 0){
                            LogUtil.logWarning("dev_log_ai", "asr:启动引擎失败");
                            onEngineError();
                        }else{
                            showRecordBox();
                        }
                    }else {
                        LogUtil.logWarning("dev_log_ai", "asr:关闭引擎（同步）失败");
                        onEngineError();
                    }
                }
            }
        };

        handler.postDelayed(pendingStartTask,100);
    }

    /**
     * Puts the overlay back into its send state and vibrates for 200 ms. The vibrator service is
     * looked up once and cached.
     */
    public final void showRecordBox() {
        recordLayout.setVisibility(View.VISIBLE);
        recordBottomLay.setEnabled(true);
        recordSendTips.setText("松开发送");
        inRecordArea=true;
        if (vibrator == null) {
            vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    /**
     * Uses the stream-based overload with permanent gain on the music stream. After release,
     * audioManager is null, so audioFocusGranted keeps its previous value.
     */
    public final void requestAudioFocus() {
        if(audioManager!=null){
            // 获取焦点
            int result = audioManager.requestAudioFocus(audioFocusListener,
                    AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                //失败的处理
                audioFocusGranted = false;
            } else if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocusGranted = true;
            }
        }
    }

    /**
     * The in-popup explanation box stays visible while the system request runs and is hidden on
     * both outcomes. On denial, a dialog offers to open the app settings; its cancel button only
     * closes it.
     */
    public final void requestRecordPermissionDialog() {
        // 显示权限设置框
        showPermissionNotice();

        PermissionManager2.getInstance().startRequestPermission(
                activity, PermissionManager2.record_perms, new IPermissionListener() {
            @Override
            public void requestOtherPerFailure() {
                // 权限被拒绝
                hidePermissionBox();
                new MessageDialog.Builder()
                        .setLayoutId(R.layout.dialog_content)
                        .setTitle("请求权限")
                        .setMessage("此功能需要麦克风权限，请在设置-权限中打开此权限")
                        .setCancelMessage("稍后处理")
                        .setOkMessage("去授权")
                        .setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // 打开应用程序信息页面
                                Utility.openAppSettings(getActivity(VideoAiChatPopup.this));
                            }
                        }).setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        }).create(getActivity(VideoAiChatPopup.this)).show();
            }

            @Override
            public void requestOtherPerSuccess() {
                // 权限被允许
                hidePermissionBox();
            }
        });
    }

    /**
     * 停止ASR引擎
     */
    public final void stopAsr(){
        // Shared by touch release, touch cancel and the ASR result handler; does nothing at all
        // once release has cleared asrEngine.
        if(asrEngine!=null){
            // 结束录音，触发 ASR 结果上报
            if(asrRunning&&inRecordArea){
                asrRunning=false;
                LogUtil.logWarning("dev_log_ai", "asr:AsrTouch: Finish");
                asrEngine.sendDirective(1100, "");
            }else if(pendingStartTask!=null){
                LogUtil.logWarning("dev_log_ai", "Asr:Touch: Cancel");
                handler.removeCallbacks(pendingStartTask);
                pendingStartTask=null;
                asrEngine.sendDirective(2001, "");
            }
            // Reset so the next gesture measures the record area again; the record layer is hidden
            // whichever branch ran.
            recordBottomY=0;
            LogUtil.logWarning("dev_log_aaa", "recordBtnTouchUp mRecoderBottomY:" + recordBottomY);
            recordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 开启ASR录音引擎
     */
    public final void startRecording(){
        String tier = TrackParams.INSTANCE.getUserTier();
        // A reply still playing is stopped first, so playback and recording do not overlap.
        stopTts();
        if (PermissionManager2.getInstance().hasRecordPermission(activity)) {
            startAsrEngine();
        } else {
            requestRecordPermissionDialog();
        }
        // The click is tracked only once a character is loaded, with its id and the user tier read
        // at the start.
        if(cartoon!=null){
            TrackSdk.onEvent("aichat","aichat.page.click",""+cartoon.id,"talk",tier);
        }
    }

    /**
     * 根据ASR录音按钮手势状态更新页面
     */
    public final void updateRecordArea(MotionEvent event){
        // Only acts while the record layer is visible; any exception is swallowed, so a bad event
        // never breaks the touch stream.
        try{
            if(recordLayout.getVisibility()==View.VISIBLE){
                float touchRawY = event.getRawY();
                // Measured lazily on the first move, because the layer has just become visible and
                // only then has a screen position.
                if(recordBottomY==0){
                    int [] location = new int[2];
                    recordBottomLay.getLocationOnScreen(location);
                    recordBottomY = location[1];
                }
                // The layer's top edge is the boundary. With a top at 1500 px, a finger at y 1200
                // leaves the area and shows the cancel prompt, and moving back to 1600 restores
                // the send prompt.
                if(touchRawY<recordBottomY){
                    // Text and enabled state change only on transitions, not on every move event.
                    if(inRecordArea){
                        recordBottomLay.setEnabled(false);
                        recordSendTips.setText("取消发送");
                    }
                    inRecordArea = false;
                }else{
                    if(!inRecordArea){
                        recordBottomLay.setEnabled(true);
                        recordSendTips.setText("松开发送");
                    }
                    inRecordArea = true;
                }
            }
        }catch (Exception e){

        }
    }

    /**
     * Sends the pause-and-stop directive and then the sync stop. Errors are swallowed, so touch,
     * focus and start paths never fail here.
     */
    public final void stopTts() {
        try {
            if (ttsEngine != null) {
                LogUtil.logWarning("dev_log_ai", "tts:暂停播放，并停止");
                ttsEngine.sendDirective(1500, "");
                ttsEngine.sendDirective(2001, "");
            }
            LogUtil.logWarning("dev_log_ai", "tts:暂停播放，并停止");
        } catch (Exception e) {
        }
    }

    /**
     * OK stores acceptance and then shows the alert dialog, whose dismissal releases the popup.
     * Cancel releases at once.
     */
    public final void showComplianceDialog() {
        complianceDialog = ChatComplianceDialog.newInstance(true);
        complianceDialog.setmOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.preventDoubleClick(v);
                // Stored so init skips this dialog on later popups.
                Preferences.getInstance(AppContext.getApplication()).setBooleanPreference("key_ai_limit",true);

                Utility.showAlertDialog(getActivity(VideoAiChatPopup.this), new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                release();
                            }
                        });
            }
        });
        complianceDialog.setmCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
            }
        });
        // The top activity must be a FragmentActivity, or the cast throws ClassCastException.
        complianceDialog.show(((FragmentActivity) ActivityUtils.getTopActivity()).getSupportFragmentManager(),"ChatComplianceDialog");
    }

    /**
     * Fills the box shown during the microphone permission request.
     */
    public final void showPermissionNotice() {

        permissionTitle.setText(R.string.record_permission_title);
        permissionTip.setText(R.string.record_permission_chat_tips);
        permissionLayout.setVisibility(View.VISIBLE);
    }

    /**
     * videoId must be numeric or empty: empty maps to 0, and any other non-numeric value makes
     * Integer.parseInt throw NumberFormatException. Type 1 is a user utterance and 2 a reply. The
     * timestamp is epoch milliseconds as a string, and the other slots are fixed -1, false or
     * empty values.
     */
    public final VideoAiBean createMessage(int cartoonId,int type, String info){
        VideoAiBean videoAiBean = new VideoAiBean(
                -1,
                TextUtils.isEmpty(videoId)?0:Integer.parseInt(videoId),
                -1,
                info,
                cartoonId,
                type,
                "" + System.currentTimeMillis(),
                "-1",
                false,"");
        return videoAiBean;
    }

    /**
     * The Context parameter hides the activity field, so calls that need the Activity or
     * Application use this.activity.
     */
    public final void initViews(Context activity) {

        // Large screens get the horizontal layout; both layouts must contain every view id looked
        // up below.
        if(DeviceUtils.isLargeScreen(activity)) {
            contentView = LayoutInflater.from(activity).inflate(R.layout.pop_video_player_ai_horizontal,null);
        }else{
            contentView = LayoutInflater.from(activity).inflate(R.layout.pop_video_player_ai,null);
        }
        //背景图
        backgroundImage = contentView.findViewById(R.id.ai_bg);
        // An empty config keeps the bundled background; otherwise that resource serves as the
        // placeholder while the URL loads.
        String imgUrl = ConfigUtils.INSTANCE.getStringConfig("ai_teacher_image","");
        if(TextUtils.isEmpty(imgUrl)){
            backgroundImage.setImageResource(R.drawable.video_player_ai_bg);
        }else{
            ImageLoader.loadImageWithPlaceholderRes(imgUrl,backgroundImage,true,R.drawable.video_player_ai_bg);
        }
        //聊天
        chatRecycler = contentView.findViewById(R.id.aichat_recyclerView);
        
        //讲解图
        explainButton = contentView.findViewById(R.id.video_ai_explain);
        explainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.preventDoubleClick(v);
                // Sends an explain request built from the sign fields and the context text; no
                // request is made while the context is empty.
                if (!TextUtils.isEmpty(getContextText(VideoAiChatPopup.this))) {
                    askLlmForExplain(explainContent,getContextText(VideoAiChatPopup.this),explainSubject);
                } else {
                    ToastUtil.showNonEmptyCenterToast("未获取到当前字幕！");
                }
            }
        });
        speakLayout = contentView.findViewById(R.id.aichat_speek_lay);
        recordLayout = contentView.findViewById(R.id.chat_recoder_lay);
        recordSendTips = contentView.findViewById(R.id.aichat_recoder_send_tips);
        permissionLayout = contentView.findViewById(R.id.permission_notification_layout);
        permissionTitle = contentView.findViewById(R.id.permission_notification_title);
        permissionTip = contentView.findViewById(R.id.permission_notification_tip);
        loadingBar =contentView.findViewById(R.id.pbar_network_error_loading) ;
        networkErrorLayout =contentView.findViewById(R.id.img_network_error_layout);
        networkErrorImage = contentView.findViewById(R.id.img_network_error_default);
        networkErrorText = contentView.findViewById(R.id.text_network_error);
        recordBottomLay = contentView.findViewById(R.id.aichat_recoder_bottom_lay);

        // Runs before any engine is created in initAsrEngine or initTtsEngine.
        SpeechEngineGenerator.PrepareEnvironment(this.activity.getApplicationContext(), this.activity.getApplication());

        // The adapter's message list is both what the user sees and the history sent with each
        // chat request.
        chatAdapter = new VideoAiChatAdapter(activity);
        layoutManager = new LinearLayoutManager(this.activity);
        chatRecycler.setLayoutManager(layoutManager);
        chatRecycler.setAdapter(chatAdapter);

        // These listeners are created here but attached only after each engine's init succeeds.
        asrListener = new SpeechEngine.SpeechListener() {
            @Override
            public void onSpeechMessage(int type, byte[] data, int len) {
                handleAsrCallback(type, data, len);
            }
        };
        ttsListener = new SpeechEngine.SpeechListener() {
            @Override
            public void onSpeechMessage(int type, byte[] data, int len) {
                handleTtsCallback(type, data, len);
            }
        };

        // Losing focus, briefly or fully, stops the reply; only a full loss clears
        // audioFocusGranted.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focus) {
                switch (focus) {
                    // 短暂丢失焦点
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        LogUtil.logWarning("dev_log_ai", "tts:onAudioFocusChange: " + "AUDIOFOCUS_LOSS_TRANSIENT");
                        stopTts();
                        break;
                    // 获得焦点
                    case AudioManager.AUDIOFOCUS_GAIN:
                        // Regaining focus only logs, so a stopped reply is not resumed.
                        LogUtil.logWarning("dev_log_ai", "tts:onAudioFocusChange: " + "AUDIOFOCUS_GAIN, ");
                        break;
                    // 完全失去焦点
                    case AudioManager.AUDIOFOCUS_LOSS:
                        LogUtil.logWarning("dev_log_ai", "tts:onAudioFocusChange: " + "AUDIOFOCUS_LOSS");
                        stopTts();
                        audioFocusGranted = false;
                        break;
                    default:
                        break;
                }
            }
        };
        // Taken from the application context; release abandons focus and sets it to null.
        audioManager = (AudioManager) this.activity.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);


        speakLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // 触摸事件处理
                if(!VideoAiChatPopup.isErrorState(VideoAiChatPopup.this)){
                    return false;
                }
                // Each press starts a fresh gesture: the area is re-measured, the finger counts as
                // inside, and recording starts. DOWN, UP and CANCEL are consumed so the rest of
                // the gesture arrives here.
                if(ev.getAction() == MotionEvent.ACTION_DOWN){
                    recordBottomY=0;
                    inRecordArea = true;
                    startRecording();
                    return true;
                }else if(ev.getAction() == MotionEvent.ACTION_UP){
                    stopAsr();//结束录音
                    return true;
                }else if(ev.getAction() == MotionEvent.ACTION_CANCEL){
                    stopAsr();//结束录音
                    return true;
                }else if(ev.getAction() == MotionEvent.ACTION_MOVE){
                    // Moves update the send/cancel state but are not consumed.
                    updateRecordArea(ev);
                }
                // 返回false以允许触摸事件继续传递
                return false;
            }
        });
    }

    /**
     * This and the static helpers below take the popup as an explicit argument and forward to its
     * members; each setter returns the value it has just stored.
     */
    public static boolean isErrorState(VideoAiChatPopup self) {
        return self.hasError;
    }

    public static void startVoiceInput(VideoAiChatPopup self) {
        self.startRecording();
    }

    public static void finishVoiceInput(VideoAiChatPopup self) {
        self.stopAsr();
    }

    public static void onRecordMove(VideoAiChatPopup self, MotionEvent event) {
        self.updateRecordArea(event);
    }

    public static Activity getActivity(VideoAiChatPopup self) {
        return self.activity;
    }

    /**
     * Setting a character before a later init call lets init skip the network chain when a token
     * is cached.
     */
    public static ChatCartoonsModel setCartoon(VideoAiChatPopup self, ChatCartoonsModel cartoonsModel) {
        self.cartoon = cartoonsModel;
        return self.cartoon;
    }

    public static void initEngines(VideoAiChatPopup self) {
        self.initChatEngines();
    }

    public static void showLoading(VideoAiChatPopup self, boolean isLoading) {
        self.showLoadingState(isLoading);
    }

    public static void showNetworkError(VideoAiChatPopup self) {
        self.showNetworkErrorState();
    }

    public static LinearLayout getNetworkErrorLayout(VideoAiChatPopup self) {
        return self.networkErrorLayout;
    }

    public static ImageView getNetworkErrorImage(VideoAiChatPopup self) {
        return self.networkErrorImage;
    }

    public static TextView getNetworkErrorText(VideoAiChatPopup self) {
        return self.networkErrorText;
    }

    public static ProgressBar getLoadingBar(VideoAiChatPopup self) {
        return self.loadingBar;
    }

    public static void onTtsMessage(VideoAiChatPopup self, int type, byte[] data, int len) {
        self.handleTtsCallback(type, data, len);
    }

    public static void onAsrMessage(VideoAiChatPopup self, int type, byte[] data, int len) {
        self.handleAsrCallback(type, data, len);
    }

    public static SpeechEngine getAsrEngine(VideoAiChatPopup self) {
        return self.asrEngine;
    }

    public static void requestRecordPermission(VideoAiChatPopup self) {
        self.requestRecordPermissionDialog();
    }

    public static void onEngineInitFailed(VideoAiChatPopup self) {
        self.onEngineError();
    }

    public static boolean setAsrRunning(VideoAiChatPopup self, boolean running) {
        self.asrRunning = running;
        return self.asrRunning;
    }

    public static void showRecordLayer(VideoAiChatPopup self) {
        self.showRecordBox();
    }

    public static void hidePermissionNotice(VideoAiChatPopup self) {
        self.hidePermissionBox();
    }

    public static boolean setAudioFocusGranted(VideoAiChatPopup self, boolean granted) {
        self.audioFocusGranted = granted;
        return self.audioFocusGranted;
    }

    /**
     * Must be set before speak, because the playback-start, TTS-error and focus-refused paths read
     * and clear it.
     */
    public static String setPendingText(VideoAiChatPopup self, String text) {
        self.pendingText = text;
        return self.pendingText;
    }

    public static void speak(VideoAiChatPopup self, String text) {
        self.playTts(text);
    }

    public static String getContextText(VideoAiChatPopup self) {
        return self.contextText2;
    }

    public static boolean setError(VideoAiChatPopup self, boolean hasError) {
        self.hasError = hasError;
        return self.hasError;
    }

    public static int setRecordBottomY(VideoAiChatPopup self, int bottomY) {
        self.recordBottomY = bottomY;
        return self.recordBottomY;
    }

    public static boolean setInRecordArea(VideoAiChatPopup self, boolean inArea) {
        self.inRecordArea = inArea;
        return self.inRecordArea;
    }

    public static void fetchChatCartoon(VideoAiChatPopup self) {
        self.fetchChatCartoon();
    }

    public static void pauseTts(VideoAiChatPopup self) {
        self.stopTts();
    }

    /**
     * 获取签名等配置，成功后再请求卡通角色信息
     */
    public final void loadAiConfig() {
        // Requests the sign asynchronously; only a response with a non-empty sign moves on to
        // fetching the character.
        ChatSignManager.getInstance().fetchSign(new ChatSignManager.Callback2() {
            @Override
            public void onSignLoaded(AesCrypto.CommonParams params) {
                if (params != null && !TextUtils.isEmpty(params.sign)) {
                    // Kept for explain requests, which send packageName as the system prompt and
                    // model as the model name.
                    explainSubject = params.model;
                    explainContent = params.packageName;
                    fetchChatCartoon(VideoAiChatPopup.this);
                } else {
                    // Any other response shows the error state on the main thread and opens the
                    // talk area through setError.
                    getActivity(VideoAiChatPopup.this).runOnUiThread(() -> {
                        showLoading(VideoAiChatPopup.this, false);
                        showNetworkError(VideoAiChatPopup.this);
                        setError(VideoAiChatPopup.this, true);
                    });
                }
            }
        });
    }

    /**
     * 释放AI对话相关的引擎、音频焦点和弹窗资源
     */
    public void release() {
        // Safe to repeat: each resource is checked and cleared, so a second call finds nothing to
        // free.
        if (complianceDialog != null) {
            complianceDialog.onDestroy();
            complianceDialog = null;
        }
        if(sessionCounter!=null){
            sessionCounter.set(0);
        }
        // Both engines are destroyed and set to null, so later stopAsr, stopTts and playTts calls
        // find no engine.
        if(asrEngine!=null){
            asrEngine.destroyEngine();
        }
        asrEngine=null;
        
        if(ttsEngine!=null){
            ttsEngine.destroyEngine();
        }
        ttsEngine=null;

        if(audioManager!=null){
            if(audioFocusListener!=null){
                audioManager.abandonAudioFocus(audioFocusListener);
            }
        }
        // With audioManager null, a later requestAudioFocus does nothing.
        audioManager=null;
        if(pendingStartTask!=null){
            handler.removeCallbacks(pendingStartTask);
        }
        pendingStartTask=null;
        // Dismissing fires dismissListener. popupWindow itself is kept, so isPopupShowing then
        // returns false.
        if(popupWindow!=null&&popupWindow.isShowing()){
            popupWindow.dismiss();
        }
        if(vibrator!=null){
            vibrator.cancel();
        }
    }

    /**
     * False before showPopup has ever run.
     */
    public boolean isPopupShowing() {
        if (popupWindow == null) return false;
        return popupWindow.isShowing();
    }

    /**
     * Hides the popup but keeps the engines, so show2 can show it again.
     */
    public void hidePopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Width is 494 dp on large screens and 343 dp otherwise, anchored to the end edge.
     */
    public void show2() {
        int width = DeviceUtils.isLargeScreen(activity) ? 494 : 343;
        // A height of -1 is the platform's MATCH_PARENT, so the popup spans the full height.
        showPopup(Gravity.END, Utility.dp2px(width), -1, R.style.DlnaPopupWindowAnimation);
    }

    public void showPopup(int gravity, int width, int height, int animationStyle) {
        // A new window is created on every call around the same contentView.
        popupWindow = new PopupWindow(contentView, width, height);

        // Set up popup window properties
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
        // Semi-transparent backdrop from the black40 color.
        popupWindow.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.black40)));

        // Allow moving in and out with the keyboard
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setClippingEnabled(false);

        // Set animation style
        popupWindow.setAnimationStyle(animationStyle);

        // Show popup
        popupWindow.showAtLocation(activity.getWindow().getDecorView(), gravity, 0, 0);
        // The listener is read from the field at show time, so setOnDismissListener must be called
        // before show2.
        popupWindow.setOnDismissListener(dismissListener);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Empty text plays nothing and only opens the talk area.
     */
    public final void playTts(String text){
        if(TextUtils.isEmpty(text)){
            hasError=true;
            return;
        }
        LogUtil.logWarning("dev_log_ai", "tts:Start engine, current status: "+ this.ttsEngineStarted);
        requestAudioFocus();
        // Without focus, the reply is not played; it is added to the chat as text and the talk
        // button is opened.
        if(!audioFocusGranted){
            LogUtil.logWarning("dev_log_ai", "tts:Acquire audio focus failed, can't play audio");
            hasError=true;
            activity.runOnUiThread(()->{
                appendPendingText();
            });
            return;
        }
        if(ttsEngine!=null){
            LogUtil.logWarning("dev_log_ai", "tts:关闭引擎（同步）");
            // The engine is stopped synchronously before the new text is set, so a reply already
            // playing is cut off. If that stop fails, the text is neither played nor added here;
            // the result of the start directive is not checked.
            int engineRes = ttsEngine.sendDirective(2001, "");
            if (engineRes == 0) {
                ChatHelper.configureTtsText(ttsEngine,text);
                LogUtil.logWarning("dev_log_ai", "tts:启动引擎");
                ttsEngine.sendDirective(1000, "");
            }
        }
    }

    /**
     * Pairs with unmarkPressed; while set, a reply that starts playing is stopped at once.
     */
    public void markPressed(){
        isPressed=true;
    }

    public void unmarkPressed(){
        isPressed=false;
    }

    /**
     * Sends a single system-plus-user exchange without chat history, using the model given by the
     * caller. Missing config or token makes it return silently, with no loading or error state.
     */
    public void askLlmForExplain(String prompt, String text, String model){
        if (cartoon == null || cartoon.attributes == null || cartoon.attributes.llm == null) {
            return;
        }
        VideoAiChatPopup self = this;
        String token = ChatSignManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        // 1. 构建消息列表
        List<ChatMsgRequest> inputMessages = new ArrayList<>();

        // System prompt
        ChatMsgRequest systemMsg = new ChatMsgRequest();
        systemMsg.role="system";
        systemMsg.content= prompt;
        inputMessages.add(systemMsg);

        ChatMsgRequest userMsg = new ChatMsgRequest();
        userMsg.role="user";
        userMsg.content=text;
        inputMessages.add(userMsg);

        // 构建请求
        ChatRequest request = ChatHelper.buildChatRequest(inputMessages, model);

        // 执行调用
        ArkChatClient.getInstance().streamChat(request, token, new ArkChatClient.StreamCallback() {
            // StringBuffer because the streaming callbacks may run on another thread. Empty tokens
            // are skipped.
            private final StringBuffer stringBuffer = new StringBuffer();
            @Override
            public void onToken(String token) {
                if(!TextUtils.isEmpty(token))stringBuffer.append(token);
            }
            @Override
            public void onError() {
                LogUtil.logWarning("dev_log_ai", "tts:callBackFail ");
                // A failed explain stream only drops the partial text; nothing is shown to the
                // user.
                stringBuffer.setLength(0);
            }

            @Override
            public void onComplete() {
                LogUtil.logWarning("dev_log_ai", "tts:callBackFinish");
                String responseContent = stringBuffer.toString();
                // Nothing is spoken for an empty reply. A non-empty one is added to the chat only
                // when playback starts, TTS fails or audio focus is refused.
                if(!TextUtils.isEmpty(responseContent)){
                    setPendingText(self, responseContent);
                    speak(self, responseContent);
                }
            }
        });
    }

    /**
     * 调用 LLM 获取对话回复
     * @param isWelcomeMsg 是否为欢迎语 
     */
    public void askLlmForChat(boolean isWelcomeMsg) {
        // Missing LLM config or token stops here with loading hidden and the talk area opened.
        if (cartoon == null || cartoon.attributes == null || cartoon.attributes.llm == null) {
            showLoadingState(false);
            hasError=true;
            return;
        }
        VideoAiChatPopup self = this;
        String token = ChatSignManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            showLoadingState(false);
            hasError=true;
            return;
        }
        
        // Includes every message so far; the flag passed to buildWelcomeRequest decides whether
        // this is the first greeting or a follow-up to the last user message.
        List<VideoAiBean> messages = chatAdapter.getMessages();
        // 构建请求
        ChatRequest request = ChatHelper.buildWelcomeRequest(false, cartoon.attributes.llm, messages, contextText2,isWelcomeMsg);
        
        // 执行调用
        ArkChatClient.getInstance().streamChat(request, token, new ArkChatClient.StreamCallback() {
            // Tokens accumulate until onComplete. A partial reply is never spoken because onError
            // clears the buffer.
            private final StringBuffer stringBuffer = new StringBuffer();
            @Override
            public void onToken(String token) {
                if(!TextUtils.isEmpty(token)) stringBuffer.append(token);
            }
            @Override
            public void onError() {
                LogUtil.logWarning("dev_log_ai", "tts:callBackFail ");
                // A failed stream hides loading and opens the talk area, so the user can try
                // speaking again.
                showLoading(self, false);
                setError(self, true);
                stringBuffer.setLength(0);
            }

            @Override
            public void onComplete() {
                LogUtil.logWarning("dev_log_ai", "tts:callBackFinish");
                String content = stringBuffer.toString();
                // Loading ends when the stream completes, even if the reply is empty and nothing
                // is spoken.
                showLoading(self, false);
                if(!TextUtils.isEmpty(content)){
                    setPendingText(self, content);
                    speak(self, content);
                }
            }
        });
    }

}
