/*
 * Runs a voice call between the user and a cartoon character. onCreate checks the intent models
 * and builds the call screen, startCall creates the RTC engine and fetches a room token,
 * joinRtcRoom joins the room, and a successful join asks the server to start the voice chat. Audio
 * property reports, every 100 ms once the remote side joins, drive the speaking and playing
 * animations, the elapsed-time label, saved call time and the free-time check. Subtitle messages
 * from the room are collected as user records; tapping stop leaves the room, streams a closing
 * reply from the chat client for the speech engine to speak, and then ends the call. Pausing the
 * activity pauses capture and subscribed audio and arms a ten-minute timeout, and most exit paths
 * pass through endCall and finishTel, which tear down the room and speech engine before finishing.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bytedance.speech.speechengine.SpeechEngine;
import com.bytedance.speech.speechengine.SpeechEngineGenerator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.chat.ChatCartoonsModel;
import com.lorvevia.ergedd.data.chat.ChatRemainModel;
import com.lorvevia.ergedd.data.chat.ChatRequest;
import com.lorvevia.ergedd.data.chat.ChatRtcRecordModel;
import com.lorvevia.ergedd.data.chat.ChatRtcRemoteDataModel;
import com.lorvevia.ergedd.data.chat.ChatRtcRemoteRecordModel;
import com.lorvevia.ergedd.data.chat.ChatRtcTokenResponse;
import com.lorvevia.ergedd.data.chat.ChatVoiceResModel;
import com.lorvevia.ergedd.router.RouterHelper;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.util.ArkChatClient;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.FormatUtils;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.SoundPlayer;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CircleImageView;
import com.lorvevia.ergedd.view.chat.ChatHelper;
import com.lorvevia.ergedd.view.chat.ChatSignManager;
import com.lorvevia.ergedd.view.dialog.ChatTipsVipDialog;
import com.brironix.ergedd.api.Api;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.opensource.svgaplayer.SVGADrawable;
import com.ss.bytertc.engine.RTCRoom;
import com.ss.bytertc.engine.RTCRoomConfig;
import com.ss.bytertc.engine.RTCVideo;
import com.ss.bytertc.engine.UserInfo;
import com.ss.bytertc.engine.data.AudioPropertiesConfig;
import com.ss.bytertc.engine.data.LocalAudioPropertiesInfo;
import com.ss.bytertc.engine.data.RemoteAudioPropertiesInfo;
import com.ss.bytertc.engine.handler.IRTCRoomEventHandler;
import com.ss.bytertc.engine.handler.IRTCVideoEventHandler;
import com.ss.bytertc.engine.type.AudioScenarioType;
import com.ss.bytertc.engine.type.ChannelProfile;
import com.ss.bytertc.engine.type.PauseResumeControlMediaType;
import com.ss.bytertc.engine.type.RTCRoomStats;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity can be opened through this router path, which fills chatId, or through start(),
 * which supplies the two serialized models; onCreate finishes at once for any launch that lacks
 * those model extras.
 */
@Route(path = "/home/ai/chat")
public class AiChatTelActivity extends UIBaseActivity {

    @BindView(R.id.aichat_title)
    TextView titleView;
    @BindView(R.id.aichat_bg_img)
    ImageView topBgImgView;
    @BindView(R.id.aichattel_center_img)
    CircleImageView centerImgView;
    @BindView(R.id.aichattel_center_calling_txt)
    TextView callingTxtView;
    @BindView(R.id.aichattel_center_calling_speak)
    SVGAImageView callingSpeakSvgaView;
    @BindView(R.id.aichattel_center_calling_play)
    SVGAImageView callingPlaySvgaView;
    @BindView(R.id.aichattel_center_calling_time)
    TextView callingTimeView;
    @BindView(R.id.aichattel_stop_lay)
    View mStopLayView;

    /**
     * Set by the generated injector from the "id" int extra; it stays 0 when that extra is
     * missing.
     */
    @Autowired(name = "id")
    public int chatId;

    /**
     * Must carry non-null attributes.tts and attributes.llm: initTtsEngine reads the first and
     * sendChatRequest reads the second, so onCreate rejects a model that lacks either.
     */
    public ChatCartoonsModel cartoonModel;
    /**
     * Passed to ChatHelper.canMakeCall on every remote audio report to decide whether free call
     * time is left.
     */
    public ChatRemainModel remainModel;
    /**
     * Both engine references become null after leaveRtcRoom, and callbacks that arrive later check
     * them for null before use.
     */
    public RTCVideo rtcVideo;
    public RTCRoom rtcRoom;
    /**
     * Filled from the token response in joinRtcRoom; notifyHangUp and notifyCallCancelled send
     * these two values even when they run before the join, while both are still null.
     */
    public String roomId;
    public String userId;
    //通话开始时间
    public long startTime;
    //通话最后一次上报的时间
    public long lastReportTime;
    //是否已经挂断
    public boolean callEnded;
    //用户暂停时间
    public long pauseStartTime;
    //暂停总时间长
    public long pausedElapsed;
    //是否需要暂停聊天
    public boolean audioPaused;
    //是否暂停Activity页面
    public boolean activityPaused;
    //麦克风,speak 波纹
    public int localVolume;
    //远端声音,play 波纹
    public int remoteVolume;
    public Vibrator vibrator;
    /**
     * 10 * 60 * 1000 = 600000 ms, so a call left in the background for ten minutes is ended by
     * pauseTimeoutTask.
     */
    public final int pauseTimeoutMs = 10 * 60 * 1000;
    /**
     * Created while the activity is constructed, so it posts to that thread's looper; the RTC
     * volume callbacks use it to run their UI updates there.
     */
    public Handler handler = new Handler();
    public AudioManager audioManager = null;
    public AudioManager.OnAudioFocusChangeListener audioFocusListener = null;
    /**
     * Set by requestAudioFocus and cleared on a focus change of -1; speakTextEngine ends the call
     * instead of speaking while it is false.
     */
    public boolean audioFocused = false;
    public SpeechEngine speechEngine = null;
    public SpeechEngine.SpeechListener speechListener = null;
    /**
     * Holds subtitle paragraphs as "user" turns; requestChatReply sends them when the user taps
     * stop.
     */
    public List<ChatRtcRecordModel> chatRecords = new ArrayList<>();
    //后台停留超时后结束通话
    public Runnable pauseTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // falseExist is false, so a background timeout ends the call with no toast, vibration
            // or hang-up tone.
            endCall(null, false);
        }
    };
    //挂断后等待回复超时则结束通话
    public Runnable callTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // Armed for 3000 ms when stop is tapped; unless onSpeechStop or endCallQuietly removes
            // it first, the call ends with vibration and the hang-up tone.
            endCallWithMessage(null);
        }
    };

    public static void start(Context context, ChatCartoonsModel model, ChatRemainModel remainModel) {
        // Returns without starting anything when either model is null, so the caller gets no
        // signal that the call did not open.
        if (null == model || null == remainModel) {
            return;
        }
        Intent intent = new Intent(context, AiChatTelActivity.class);
        intent.putExtra("intent_model", model);
        intent.putExtra("intent_remain_model", remainModel);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to come first so chatId already holds the intent value before any later
        // step runs.
        RouterHelper.getInstance().inject(this);
        if (DeviceUtils.isLargeScreen(mActivity)) {
            setContentView(R.layout.activity_ai_chat_tel_horizontal);
        } else {
            setContentView(R.layout.activity_ai_chat_tel);
        }
        // Binding must follow setContentView, because the annotated views are looked up in
        // whichever layout was just chosen.
        ButterKnife.bind(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        cartoonModel = (ChatCartoonsModel) getIntent().getSerializableExtra("intent_model");
        remainModel = (ChatRemainModel) getIntent().getSerializableExtra("intent_remain_model");
        // Every later step dereferences these models, so a launch without them finishes here, and
        // the return keeps setupCallViews and startCall from running on a finishing activity.
        if (cartoonModel == null || cartoonModel.attributes == null || cartoonModel.attributes.tts == null || cartoonModel.attributes.llm == null || remainModel == null) {
            finish();
            return;
        }
        // Views are set up before startCall because startCall may end the call straight away, for
        // example when there is no network.
        setupCallViews();
        setStatusBarForImageAndHideNavigation();
        startCall();
    }

    /**
     * The screen starts with the calling text and the stop button shown, and with both animations
     * and the timer hidden; updateVolumeBarsView later switches between the two animations. Each
     * SVGA asset is decoded asynchronously and starts playing only in its onComplete, so a decode
     * error leaves that view empty and the call goes on.
     */
    public final void setupCallViews() {
        titleView.setText(cartoonModel.name);
        ImageLoader.loadImageWithPlaceholder(DeviceUtils.isLargeScreen(mActivity) ? cartoonModel.pad_bg_image : cartoonModel.bg_image, topBgImgView, false);
        ImageLoader.loadCenterCropImage(cartoonModel.avatar, centerImgView);
        callingTxtView.setVisibility(View.VISIBLE);
        callingSpeakSvgaView.setVisibility(View.INVISIBLE);
        callingPlaySvgaView.setVisibility(View.INVISIBLE);
        callingTimeView.setVisibility(View.INVISIBLE);
        mStopLayView.setVisibility(View.VISIBLE);
        String fileName = "chat_call_play.svga";
        SVGAParser mParser = null;
        try {
            mParser = new SVGAParser(getApplicationContext());
            mParser.decodeFromAssets(fileName, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    SVGADrawable dr = new SVGADrawable(svgaVideoEntity);
                    dr.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    callingPlaySvgaView.setImageDrawable(dr);
                    callingPlaySvgaView.startAnimation();
                }

                @Override
                public void onError() {
                }
            });
        } catch (Exception ignored) {
        }
        // The parser variable is reused for a second decoder, which feeds the speak animation
        // view.
        fileName = "chat_call_ing.svga";
        try {
            mParser = new SVGAParser(getApplicationContext());
            mParser.decodeFromAssets(fileName, new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    SVGADrawable dr = new SVGADrawable(svgaVideoEntity);
                    dr.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    callingSpeakSvgaView.setImageDrawable(dr);
                    callingSpeakSvgaView.startAnimation();
                }

                @Override
                public void onError() {
                }
            });
        } catch (Exception ignored) {
        }
    }

    public void startCall() {
        // Every failure branch in startCall uses endCallWithMessage, so the user gets a toast,
        // vibration and the hang-up tone.
        if (Utility.isNetworkUnavailable(this)) {
            endCallWithMessage(getString(R.string.network_error));
            return;
        }
        // videoEventHandler is a field initializer, so it already exists when it is passed here;
        // its reports start only after onCallConnected enables them.
        rtcVideo = RTCVideo.createRTCVideo(mActivity, "YOUR_RTC_APP_ID", videoEventHandler, null, null);
        if (rtcVideo == null) {
            endCallWithMessage("电话无法接通，请收后再拨");
            return;
        }
        //设置音频场景类型
        rtcVideo.setAudioScenario(AudioScenarioType.AUDIO_SCENARIO_MEDIA);
        rtcVideo.startAudioCapture();
        // The token request is keyed by the cartoon id as a string, and its success continues into
        // joinRtcRoom asynchronously.
        Api.getChatService().createRtcTokens(cartoonModel.id + "").enqueue(new BaseApiListener<ChatRtcTokenResponse>() {
            @Override
            public void onApiSuccess(ChatRtcTokenResponse response) {
                LogUtil.logWarning("zhz_log_ai", "rtcToken:onApiSuccess");
                joinRtcRoom(response);
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                endCallWithMessage("电话无法接通，请收后再拨");
            }
        });
        // The speech engine is initialised straight away, in parallel with the token request, so a
        // TTS failure can end the call before the room is ever joined.
        initTtsEngine();
    }

    public final void joinRtcRoom(ChatRtcTokenResponse response) {
        // The engine is null when the call ended before the token arrived, and in that case the
        // late response is dropped.
        if (rtcVideo == null) {
            return;
        }
        // room_id and token must both be non-empty; user_id is stored as it comes and later
        // identifies this client's own room events.
        if (response == null || TextUtils.isEmpty(response.room_id) || TextUtils.isEmpty(response.token)) {
            endCallWithMessage("电话无法接通，请收后再拨");
            return;
        }
        roomId = response.room_id;
        String token = response.token;
        userId = response.user_id;
        rtcRoom = rtcVideo.createRTCRoom(roomId);
        if (rtcRoom == null) {
            endCallWithMessage("电话无法接通，请收后再拨");
            return;
        }
        rtcRoom.setRoomExtraInfo("cartoon_id", cartoonModel.id + "");
        rtcRoom.setRoomExtraInfo("uid", userId);
        // The handler is attached before joinRoom so the join result reaches onRoomStateChanged.
        rtcRoom.setRTCRoomEventHandler(roomEventHandler);
        UserInfo userInfo = new UserInfo(userId, "");
        RTCRoomConfig roomConfig = new RTCRoomConfig
                (ChannelProfile.CHANNEL_PROFILE_CHAT_ROOM,
                        true, true, true);
        // The join result arrives in roomEventHandler.onRoomStateChanged, which starts the voice
        // chat for state 0 and ends the call for any other state.
        rtcRoom.joinRoom(token, userInfo, roomConfig);
    }

    /**
     * Runs only after this client's own join succeeds. A failed request, a null body or a negative
     * isVoiceResult ends the call; a positive result changes nothing, and the call proceeds once
     * the remote user joins.
     */
    public final void startVoiceChat() {
        com.brironix.ergedd.api.Api.getChatService().joinRtcRoom(roomId, userId, cartoonModel.id + "").enqueue(new BaseApiListener<ChatVoiceResModel>() {
            @Override
            public void onApiSuccess(ChatVoiceResModel response) {
                LogUtil.logWarning("zhz_log_ai", "startVoiceChat:onApiSuccess");
                if (response == null || !response.isVoiceResult()) {
                    endCallWithMessage("电话无法接通，请收后再拨");
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                LogUtil.logWarning("zhz_log_ai", "startVoiceChat:onApiFailure");
                endCallWithMessage("电话无法接通，请收后再拨");
            }
        });
    }

    public final void notifyHangUp() {
        // Fire-and-forget: both outcomes are ignored, and the local teardown does not wait for
        // this request.
        Api.getChatService().leaveRtcRoom(roomId, userId).enqueue(new BaseApiListener<ChatVoiceResModel>() {
            @Override
            public void onApiSuccess(ChatVoiceResModel response) {
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
            }
        });
    }

    public final void notifyCallCancelled() {
        // Sent from pauseCall every time the call is paused, either when the activity pauses or
        // when free time runs out; its result is ignored.
        Api.getChatService().interruptAvatar(roomId, userId).enqueue(new BaseApiListener<ChatVoiceResModel>() {
            @Override
            public void onApiSuccess(ChatVoiceResModel response) {
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
            }
        });
    }

    @OnClick(R.id.aichattel_back)
    public void onBackClicked(View view) {
        // Back taps and the system back key both notify the server and then end the call with
        // vibration and tone but no toast.
        Utility.handleViewClick(view);
        notifyHangUp();
        endCallWithMessage(null);
    }

    @Override
    public void onBackPressed() {
        notifyHangUp();
        endCallWithMessage(null);
    }

    //挂断后离开房间，请求结束语并播放
    @OnClick(2131296394)
    public void onTelStopClicked(View view) {
        // Hiding the stop button prevents a second tap. Leaving the room stops the character's
        // live audio. callEnded makes a later pauseCall end the call at once. The 3-second timeout
        // is armed before the reply request, so the call ends if speech events never cancel it.
        mStopLayView.setVisibility(View.INVISIBLE);
        Utility.handleViewClick(view);
        notifyHangUp();
        leaveRtcRoom();
        callEnded = true;
        handler.postDelayed(callTimeoutTask, 3000L);
        requestChatReply();
    }

    @Override
    public void onDestroy() {
        // Also covers a destroy that never reached finishTel. Both helpers check for null and then
        // null their fields, so running them again after finishTel skips the engine calls.
        try {
            leaveRtcRoom();
            if (vibrator != null) {
                vibrator.cancel();
            }
            releaseSpeechEngine();
        } catch (Exception ignored) {
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The remote report loop reads activityPaused to measure time spent in the background.
        activityPaused = true;
        handler.postDelayed(pauseTimeoutTask, pauseTimeoutMs);
        // If stop was already tapped, pauseCall ends the call instead of merely pausing it.
        pauseCall();
    }

    @Override
    public void onResume() {
        super.onResume();
        activityPaused = false;
        // onResume also runs right after onCreate, so resumeCall then restarts capture on whatever
        // engine exists and clears the pause state.
        handler.removeCallbacks(pauseTimeoutTask);
        resumeCall();
    }

    /**
     * The engine is created once, configured from the cartoon's tts settings and then initialised,
     * and a non-zero init result ends the call. The focus listener, audio manager and speech
     * listener are set only after a successful init; if an exception stops this method earlier,
     * audioManager stays null, requestAudioFocus does nothing, and speakTextEngine ends the call.
     */
    public final void initTtsEngine() {
        try {
            if (cartoonModel == null || cartoonModel.attributes == null || cartoonModel.attributes.tts == null) {
                LogUtil.logWarning("zhz_log_ai", "initTTSEngine：handleError");
                endCallWithMessage("电话无法接通，请收后再拨");
                return;
            }
            if (speechEngine == null) {
                speechEngine = SpeechEngineGenerator.getInstance();
                speechEngine.createEngine();
                speechEngine.setContext(getApplicationContext());
            }
            //引擎的全局设置，在引擎创建后，init前调用
            ChatHelper.configureTts(speechEngine, cartoonModel.attributes.tts);
            int ret = speechEngine.initEngine();
            if (ret != 0) {
                LogUtil.logWarning("zhz_log_ai", "ERR_NO_ERROR：handleError");
                endCallWithMessage("电话无法接通，请收后再拨");
                return;
            }
            audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    // Focus change -1 stops speech and clears audioFocused, so the next
                    // speakTextEngine call asks for focus again; -2 only stops speech and keeps
                    // the flag; every other value is ignored.
                    switch (focusChange) {
                        case -1:
                            stopSpeechDirectives();
                            audioFocused = false;
                            break;
                        case -2:
                            stopSpeechDirectives();
                            break;
                        default:
                            break;
                    }
                }
            };

            audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

            speechListener = new SpeechEngine.SpeechListener() {
                @Override
                public void onSpeechMessage(final int type, final byte[] data, final int len) {
                    handleSpeechEvent(type, data, len);
                }
            };
            LogUtil.logWarning("zhz_log_ai", "tts:引擎初始化成功，设置消息监听");
            // The listener is registered last, so events only arrive for an engine that is fully
            // initialised.
            speechEngine.setListener(speechListener);
        } catch (Exception e) {

        }
    }

    /**
     * Only types 1003, 1401 and 1402 are acted on, each on the UI thread; any other type is
     * ignored.
     */
    public final void handleSpeechEvent(int type, byte[] data, int len) {
        String text = new String(data);
        switch (type) {
            case 1003:
                runOnUiThread(this::onSpeechEnd);
                break;
            case 1401:
                runOnUiThread(this::onSpeechStop);
                break;
            case 1402:
                runOnUiThread(this::onSpeechFail);
                break;
            default:
                break;
        }
    }

    private void onSpeechEnd() {
        try {
            endCallQuietly();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSpeechStop() {
        try {
            //结束3秒钟计时任务
            handler.removeCallbacks(callTimeoutTask);
            // The timeout is cancelled whether or not the call is paused; the call ends here only
            // when the user has paused it, and otherwise it waits for another event.
            if (audioPaused) {
                stopSpeechDirectives();
                endCallQuietly();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onSpeechFail() {
        try {
            endCallQuietly();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends directives 1500 and 2001 with empty payloads. It does nothing once releaseSpeechEngine
     * has nulled the engine, and errors are swallowed, so focus loss, pauses and speech events can
     * all call it freely.
     */
    public final void stopSpeechDirectives() {
        try {
            if (speechEngine != null) {
                speechEngine.sendDirective(1500, "");
                speechEngine.sendDirective(2001, "");
            }
        } catch (Exception e) {
        }
    }

    public IRTCVideoEventHandler videoEventHandler = new IRTCVideoEventHandler() {
        @Override
        public void onError(int err) {
            super.onError(err);
        }

        @Override
        public void onWarning(int warn) {
            super.onWarning(warn);
        }

        @Override
        public void onLocalAudioPropertiesReport(LocalAudioPropertiesInfo[] audioPropertiesInfos) {
            super.onLocalAudioPropertiesReport(audioPropertiesInfos);
            // Only the first entry's linear volume is used; a null or empty report sets it to 0,
            // which leaves the animation idle.
            if (audioPropertiesInfos != null && audioPropertiesInfos.length > 0 && audioPropertiesInfos[0] != null && audioPropertiesInfos[0].audioPropertiesInfo != null) {
                localVolume = audioPropertiesInfos[0].audioPropertiesInfo.linearVolume;
            } else {
                localVolume = 0;
            }
            // Posting at the front of the queue puts the animation switch ahead of other pending
            // handler work.
            handler.postAtFrontOfQueue(() -> updateVolumeBarsView());
        }

        @Override
        public void onRemoteAudioPropertiesReport(RemoteAudioPropertiesInfo[] audioPropertiesInfos, int totalRemoteVolume) {
            super.onRemoteAudioPropertiesReport(audioPropertiesInfos, totalRemoteVolume);
            if (audioPropertiesInfos != null && audioPropertiesInfos.length > 0 && audioPropertiesInfos[0] != null && audioPropertiesInfos[0].audioPropertiesInfo != null) {
                remoteVolume = audioPropertiesInfos[0].audioPropertiesInfo.linearVolume;
            } else {
                remoteVolume = 0;
            }
            handler.postAtFrontOfQueue(() -> {
                try {
                    updateVolumeBarsView();
                    //累计通话时长
                    if (startTime <= 0) {
                        startTime = System.currentTimeMillis();
                    }
                    long callElapsed = System.currentTimeMillis() - startTime;
                    if (lastReportTime <= 0) {
                        lastReportTime = callElapsed;
                    }
                    if (callElapsed - lastReportTime > 1000) {
                        ChatHelper.saveChatTime(callElapsed - lastReportTime);
                        lastReportTime = callElapsed;
                    }
                    //显示给用户
                    String elapsedStr = FormatUtils.formatDuration(Long.valueOf(callElapsed).intValue());
                    callingTimeView.setText(elapsedStr);
                    callingTimeView.setVisibility(View.VISIBLE);
                    //免费时间用完
                    if (!ChatHelper.canMakeCall(remainModel) && !audioPaused) {
                        pauseCall();
                        showVipDialog("小朋友，打电话免费时间用完啦！开通VIP会员，可以无限畅聊哦！", "ai_call_vip.MP3");
                    }
                    //若用户将程序切出后台
                    if (activityPaused) {
                        if (pauseStartTime <= 0) {
                            pauseStartTime = System.currentTimeMillis();
                        }
                        pausedElapsed = System.currentTimeMillis() - pauseStartTime;
                    } else {
                        pausedElapsed = 0;
                        pauseStartTime = 0;
                    }
                    LogUtil.logWarning("zhz_log_ai", audioPaused + "__" + pausedElapsed);
                } catch (Exception ignored) {
                }
            });
        }
    };

    public final void updateVolumeBarsView() {
        // A local volume above 10 or any remote volume shows the play animation. For example,
        // local 5 with remote 0 shows the speak animation instead.
        if (localVolume > 10 || remoteVolume > 0) {
            callingSpeakSvgaView.setVisibility(View.INVISIBLE);
            callingPlaySvgaView.setVisibility(View.VISIBLE);
        } else {
            callingSpeakSvgaView.setVisibility(View.VISIBLE);
            callingPlaySvgaView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The OK button opens the VIP page, and the paused call resumes through onResume on return.
     * The cancel button ends the call with vibration and tone.
     */
    public final void showVipDialog(String msg, String voice) {
        ChatTipsVipDialog dialog = ChatTipsVipDialog.newInstance(msg, voice);

        dialog.setmOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.handleViewClick(v);
                openVipPurchase();
            }
        });
        dialog.setmCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endCallWithMessage(null);
            }
        });
        dialog.show(getSupportFragmentManager(), "ChatTipsVipDialog");
    }

    public final void openVipPurchase() {
        Utility.openVipPage(this, "", "aichat", "", "aichat");
    }

    public IRTCRoomEventHandler roomEventHandler = new IRTCRoomEventHandler() {
        //房间状态变化回调
        @Override
        public void onRoomStateChanged(String roomId, String uid, int state,
                                       String extraInfo) {
            super.onRoomStateChanged(roomId, uid, state, extraInfo);
            LogUtil.logWarning("zhz_log_ai", "rtcRoomEventHandler onRoomStateChanged:" + String.format("roomId:%s, uid:%s, state:%d, extraInfo:%s", roomId, uid, state, extraInfo));
            // Only events for this client's uid count: state 0 is taken as a successful join, and
            // every other state ends the call.
            if (userId.equals(uid)) {
                //自己加入房间回调
                if (state == 0) {
                    LogUtil.logWarning("zhz_log_ai", "加入房间--成功");
                    AiChatTelActivity.this.startVoiceChat();
                } else {
                    LogUtil.logWarning("zhz_log_ai", "加入房间--失败");
                    endCallWithMessage("电话无法接通，请收后再拨");
                }
            }
        }

        @Override
        public void onTokenWillExpire() {
            super.onTokenWillExpire();
            //Token 即将过期，调用 updateToken 更新 Token
            LogUtil.logWarning("zhz_log_ai", "rtcRoomEventHandler onTokenWillExpire:" + "Token Will Expire");
            // All three token-expiry callbacks share refreshRtcToken, which fetches one fresh
            // token and applies it to the room.
            AiChatTelActivity.this.refreshRtcToken();
        }

        @Override
        public void onPublishPrivilegeTokenWillExpire() {
            super.onPublishPrivilegeTokenWillExpire();
            //Token 即将过期，调用 updateToken 更新 Token
            LogUtil.logWarning("zhz_log_ai", "rtcRoomEventHandler onPublishPrivilegeTokenWillExpire:" + "Token Will Expire");
            AiChatTelActivity.this.refreshRtcToken();
        }

        @Override
        public void onSubscribePrivilegeTokenWillExpire() {
            super.onSubscribePrivilegeTokenWillExpire();
            LogUtil.logWarning("zhz_log_ai", "rtcRoomEventHandler onSubscribePrivilegeTokenWillExpire:" + "Token Will Expire");
            AiChatTelActivity.this.refreshRtcToken();
        }

        @Override
        public void onRoomBinaryMessageReceived(String roomId, ByteBuffer message) {
            StringBuilder subtitles = new StringBuilder();
            // Only a frame that passes unpackSubtitle's checks is forwarded; a failed unpack drops
            // the message.
            boolean result = unpackSubtitle(message, subtitles);
            System.out.println("Unpack result: " + result);
            System.out.println("subtitles: " + subtitles.toString());
            if (result) {
                //解析到了字幕输出。
                onSubtitleReceived(subtitles.toString());
            }
        }

        //远端用户加入房间回调
        @Override
        public void onUserJoined(UserInfo userInfo, int elapsed) {
            super.onUserJoined(userInfo, elapsed);
            LogUtil.logWarning("zhz_log_ai", "rtcRoomEventHandler onUserJoined:" + userInfo.uid);
            // Each remote join runs onCallConnected, so a repeated join resets startTime and the
            // shown duration.
            AiChatTelActivity.this.runOnUiThread(() -> onCallConnected());
        }

        @Override
        public void onUserLeave(String uid, int reason) {
            super.onUserLeave(uid, reason);
            LogUtil.logWarning("zhz_log_ai", "rtcRoomEventHandler onUserLeave:" + uid);
        }

        @Override
        public void onLeaveRoom(RTCRoomStats stats) {
            super.onLeaveRoom(stats);
            LogUtil.logWarning("zhz_log_ai", "rtcRoomEventHandler onLeaveRoom:" + stats.toString());
        }

        private void onCallConnected() {
            // Enabling audio property reports here starts the 100 ms report loop that drives the
            // timer and animations, and startTime marks zero for the displayed call length.
            SoundPlayer.play(R.raw.aichat_phone_start);
            callingTxtView.setVisibility(View.INVISIBLE);
            // 每 100 毫秒触发音量回调
            AudioPropertiesConfig audioConfig = new AudioPropertiesConfig(100);
            rtcVideo.enableAudioPropertiesReport(audioConfig);
            startTime = System.currentTimeMillis();
        }
    };

    /**
     * The subtitle JSON is parsed into ChatRtcRemoteDataModel. Each entry whose paragraph flag is
     * true is appended as a "user" record, and entries without it are skipped. Empty input, a null
     * result or an empty list returns early, and malformed JSON is caught and printed.
     */
    public void onSubtitleReceived(String subtitle) {
        if (TextUtils.isEmpty(subtitle)) {
            return;
        }
        try {
            ChatRtcRemoteDataModel remoteDataModel = new Gson().fromJson(subtitle, new TypeToken<ChatRtcRemoteDataModel>() {
            }.getType());
            if (remoteDataModel == null) {
                return;
            }
            List<ChatRtcRemoteRecordModel> dataList = remoteDataModel.data;
            if (dataList == null || dataList.size() == 0) {
                return;
            }
            for (int i = 0; i < dataList.size(); i++) {
                ChatRtcRemoteRecordModel recordModel = dataList.get(i);
                if (recordModel != null && recordModel.paragraph) {
                    ChatRtcRecordModel model = new ChatRtcRecordModel();
                    model.content = recordModel.text;
                    model.role = "user";
                    chatRecords.add(model);
                }
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Runs only after joinRtcRoom has set roomId. A new token is requested for the same cartoon
     * and applied with updateToken; the returned room_id must be non-empty but is not compared
     * with the current room, and a failure leaves the old token in place.
     */
    public final void refreshRtcToken() {
        if (!TextUtils.isEmpty(roomId)) {
            Api.getChatService().createRtcTokens(cartoonModel.id + "").enqueue(new BaseApiListener<ChatRtcTokenResponse>() {
                @Override
                public void onApiSuccess(ChatRtcTokenResponse response) {
                    LogUtil.logWarning("zhz_log_ai", "refreshToken:onApiSuccess");
                    if (rtcRoom != null && response != null && !TextUtils.isEmpty(response.room_id) && !TextUtils.isEmpty(response.token)) {
                        rtcRoom.updateToken(response.token);
                    }
                }

                @Override
                public void onApiFailure(ApiErrorMessage errorMessage) {
                }
            });
        }
    }

    public final void requestChatReply() {
        // With no recorded turns it passes null rather than an empty list to sendChatRequest.
        if (chatRecords != null && chatRecords.size() > 0) {
            sendChatRequest(chatRecords);
        } else {
            sendChatRequest(null);
        }
    }

    /**
     * Without llm settings or a sign token, the call ends quietly. Streamed pieces build up in a
     * buffer that belongs to this one request. onComplete speaks the whole text, or ends the call
     * when the buffer is empty. onError clears the buffer, so a following onComplete ends the
     * call; otherwise the callTimeoutTask armed at stop ends it.
     */
    public final void sendChatRequest(List<ChatRtcRecordModel> chatRecordList) {
        if (cartoonModel == null || cartoonModel.attributes == null || cartoonModel.attributes.llm == null) {
            endCallQuietly();
            return;
        }
        String token = ChatSignManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            endCallQuietly();
            return;
        }
        ChatRequest request = ChatHelper.buildEndRequest(cartoonModel.attributes.llm, chatRecordList);
        ArkChatClient.getInstance().streamChat(request, token, new ArkChatClient.StreamCallback() {
            StringBuffer stringBuffer = new StringBuffer();

            @Override
            public void onToken(String text) {
                if (!TextUtils.isEmpty(text)) {
                    stringBuffer.append(text);
                }
            }

            @Override
            public void onError() {
                //清零缓冲数据
                stringBuffer.setLength(0);
            }

            @Override
            public void onComplete() {
                String text = stringBuffer.toString();
                if (!TextUtils.isEmpty(text)) {
                    speakTextEngine(text);
                } else {
                    endCallQuietly();
                }
            }
        });
    }

    /**
     * Focus must be granted, and directive 2001 must return 0, before the text is configured and
     * directive 1000 is sent. A null engine, missing focus or a non-zero result ends the call
     * quietly, while an exception is swallowed and leaves the call running.
     */
    public final void speakTextEngine(String text) {
        try {
            if (TextUtils.isEmpty(text)) {
                endCallQuietly();
                return;
            }
            //播放音频
            requestAudioFocus();
            if (!audioFocused) {
                endCallQuietly();
                return;
            }
            if (speechEngine != null) {
                int resultCode = speechEngine.sendDirective(2001, "");
                if (resultCode != 0) {
                    endCallQuietly();
                    return;
                }
                // 设置说话内容
                ChatHelper.configureTtsText(speechEngine, text);
                speechEngine.sendDirective(1000, "");
            } else {
                endCallQuietly();
            }
        } catch (Exception ignored) {

        }
    }

    public final void requestAudioFocus() {
        try {
            if (audioManager != null) {
                // Requests permanent music-stream focus. FAILED clears the flag and GRANTED sets
                // it, while any other result leaves the previous value; a null manager also leaves
                // it unchanged.
                int focusStatus = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                if (focusStatus == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                    audioFocused = false;
                } else if (focusStatus == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    audioFocused = true;
                }
            }
        } catch (Exception ignored) {

        }
    }

    //falseExist 为true时提示、震动并播放挂断音
    public final void endCallWithMessage(String message) {
        endCall(message, true);
    }

    /**
     * Returns once isFinished() is true. Teardown runs directly on the main thread and is posted
     * there from any other thread, such as the RTC and speech callbacks; finishTel checks the
     * guard again because a posted run may arrive after another path has finished.
     */
    public final void endCall(String message, boolean falseExist) {
        try {
            if (isFinished()) {
                return;
            }
            if (ThreadUtils.isMainThread()) {
                finishTel(message, falseExist);
            } else {
                runOnUiThread(() -> finishTelFromUi(message, falseExist));
            }
        } catch (Exception ignored) {
        }
    }

    public final void endCallQuietly() {
        try {
            // Removing the pending 3-second task keeps it from running a second end; the call
            // still ends with vibration and tone but no toast.
            handler.removeCallbacks(callTimeoutTask);
            endCallWithMessage(null);
        } catch (Exception ignored) {
        }
    }

    private void finishTelFromUi(String message, boolean falseExist) {
        finishTel(message, falseExist);
    }

    public final void finishTel(String message, boolean falseExist) {
        try {
            if (isFinished()) {
                return;
            }
            LogUtil.logWarning("zhz_log_ai", "finishTel:" + falseExist);
            // The room is left first so that the remote audio and capture stop before any feedback
            // sounds play.
            leaveRtcRoom();
            //嘟嘟嘟 提示
            if (falseExist) {
                // The toast appears only for a non-empty message, so endCallWithMessage(null)
                // vibrates and plays the tone silently.
                if (!TextUtils.isEmpty(message)) {
                    ToastUtils.showShort(message);
                }
                if (vibrator == null) {
                    // The vibrator is fetched once and kept in the field so onDestroy can cancel a
                    // vibration still running.
                    vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                }
                if (vibrator != null) {
                    vibrator.vibrate(200);
                }
                SoundPlayer.play(R.raw.chat_stop);
            }
            // The speech engine is released and the background timeout removed before finish, so
            // neither can trigger another end afterwards.
            releaseSpeechEngine();
            try {
                handler.removeCallbacks(pauseTimeoutTask);
            } catch (Exception ignored) {
            }
            finish();
        } catch (Exception ignored) {
        }
    }

    /**
     * Called from onPause and when free time runs out. It stops capture, pauses subscribed audio,
     * tells the server to interrupt the avatar and stops speech, and once stop has been tapped it
     * ends the call instead.
     */
    public final void pauseCall() {
        try {
            audioPaused = true;
            notifyCallCancelled();
            // 暂停本地音频采集
            if (rtcVideo != null) {
                rtcVideo.stopAudioCapture();
            }
            if (rtcRoom != null) {
                rtcRoom.pauseAllSubscribedStream(PauseResumeControlMediaType.AUDIO);
            }
            stopSpeechDirectives();
            if (callEnded) {
                endCallQuietly();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Only onResume calls this, so a call paused for free time resumes whenever the activity
     * resumes, for example after returning from the VIP page.
     */
    public final void resumeCall() {
        try {
            audioPaused = false;
            pausedElapsed = 0;
            pauseStartTime = 0;
            // 恢复本地音频采集
            if (rtcVideo != null) {
                rtcVideo.startAudioCapture();
            }
            if (rtcRoom != null) {
                rtcRoom.resumeAllSubscribedStream(PauseResumeControlMediaType.AUDIO);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Leaves and destroys the room, stops capture, nulls both references and destroys the shared
     * engine. Late token or join callbacks then find rtcVideo null and return, and repeated calls
     * skip the instance calls.
     */
    public final void leaveRtcRoom() {
        try {
            if (rtcRoom != null) {
                rtcRoom.leaveRoom();
                rtcRoom.destroy();
            }
            rtcRoom = null;
            if (rtcVideo != null) {
                rtcVideo.stopAudioCapture();
            }
            rtcVideo = null;
            RTCVideo.destroyRTCVideo();
        } catch (Exception ignored) {
        }
    }

    /**
     * Destroys the engine and gives up audio focus. Nulling audioManager turns requestAudioFocus
     * into a no-op, so a later speakTextEngine call ends the call rather than speaking.
     */
    public final void releaseSpeechEngine() {
        try {
            if (null != speechEngine) {
                speechEngine.destroyEngine();
            }
            speechEngine = null;
            if (null != audioManager && audioFocusListener != null) {
                audioManager.abandonAudioFocus(audioFocusListener);
            }
            audioManager = null;
        } catch (Exception ignored) {
        }
    }

    /**
     * A frame is a 4-byte marker, a 4-byte length and then a UTF-8 payload whose size must equal
     * the remaining bytes exactly. Example: a 28-byte buffer passes the size check, the length
     * field reads 20, 20 bytes remain, and those 20 bytes are decoded. Reads advance the buffer's
     * position even when a later check fails.
     */
    public static boolean unpackSubtitle(ByteBuffer message, StringBuilder subtitles) {
        if (message.remaining() < 8) {
            System.out.println("message.remaining() < 8");
            return false;
        }
        // The four bytes are combined into one int with the first byte highest and compared with a
        // fixed marker value.
        int subv = message.get() << 24 | message.get() << 16 | message.get() << 8 | message.get();
        //check subv
        if (subv != 0x73756276) {
            System.out.println("subv check false");
            return false;
        }
        // getInt reads the length in the buffer's byte order, which is big-endian unless that
        // order was changed.
        int length = message.getInt();
        System.out.println("length is： " + length);
        System.out.println("message.remaining()： " + message.remaining());
        //check length
        if (message.remaining() != length) {
            System.out.println("length check false");
            return false;
        }
        byte[] bytes = new byte[length];
        message.get(bytes);
        String content = new String(bytes, StandardCharsets.UTF_8);
        subtitles.append(content);
        return true;
    }
}
