/*
 * Runs a voice chat screen with a character. The user holds a talk button, one speech engine
 * recognizes the speech, the text is saved and sent with this scene's history to a streaming LLM
 * client, and a second speech engine speaks the reply while it appears in the chat list. Startup
 * either uses models passed in the intent or runs a fetch chain (loadChatSign, then
 * loadRemainCount, then loadCartoon) that ends in startChatSession, which builds the views,
 * initializes both engines and loads local history. Engine callbacks go through runOnUiThread
 * before touching the list. Shared fields link the LLM callbacks to TTS events (pendingReply,
 * replyInterrupted, lastMessagePosition, topicIndex), so a reply enters the list when playback
 * starts or when the TTS engine reports an error. Side actions translate, polish or explain single
 * messages, switch scene or language, and grade the user's recording against the recognized text.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.bytedance.speech.speechengine.SpeechEngine;
import com.bytedance.speech.speechengine.SpeechEngineGenerator;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.ChatScoreBean;
import com.lorvevia.ergedd.data.LocalDatabaseHelper;
import com.lorvevia.ergedd.data.chat.ChatAsrAttModel;
import com.lorvevia.ergedd.data.chat.ChatAsrModel;
import com.lorvevia.ergedd.data.chat.ChatCartoonsModel;
import com.lorvevia.ergedd.data.chat.ChatErrorModel;
import com.lorvevia.ergedd.data.chat.ChatLanguageModel;
import com.lorvevia.ergedd.data.chat.ChatMsgModel;
import com.lorvevia.ergedd.data.chat.ChatMsgRequest;
import com.lorvevia.ergedd.data.chat.ChatRemainModel;
import com.lorvevia.ergedd.data.chat.ChatRequest;
import com.lorvevia.ergedd.data.chat.ChatTtsAttModel;
import com.lorvevia.ergedd.router.RouterHelper;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.AiChatAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.ChatLanguageAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.WrapContentLinearLayoutManager;
import com.lorvevia.ergedd.ui.phone.adapter.listener.AiChatActionListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickListener;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemSelectListener;
import com.lorvevia.ergedd.util.AesCrypto;
import com.lorvevia.ergedd.util.ArkChatClient;
import com.lorvevia.ergedd.util.ChannelUtils;
import com.lorvevia.ergedd.util.ConfigUtils;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.FileUtils;
import com.lorvevia.ergedd.util.GsonHelper;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.permission.utils.IPermissionListener;
import com.lorvevia.ergedd.util.permission.utils.PermissionManager2;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.MessageDialog;
import com.lorvevia.ergedd.view.chat.ChatHelper;
import com.lorvevia.ergedd.view.chat.ChatSignManager;
import com.lorvevia.ergedd.view.dialog.ChatComplianceDialog;
import com.lorvevia.ergedd.view.dialog.ChatSenceDialog;
import com.lorvevia.ergedd.view.dialog.ChatTipsVipDialog;
import com.lorvevia.ergedd.util.DisplayUtils;
import com.lorvevia.ergedd.view.record.AudioRecorder;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

@Route(path = "/home/ai/onechat")
public class AiChatActivity extends UIBaseActivity {
    /**
     * Static, so every instance of this screen shares it. reportChatRecord increments it before
     * each upload, which numbers records 1, 2, 3 within a session, and onDestroy resets it to 0 so
     * the next screen counts from 1 again.
     */
    public static final AtomicInteger requestCounter = new AtomicInteger();

    /**
     * Filled from the "id" extra by the ARouter injector during onCreate. It is then overridden by
     * the character id from the intent model, and finally by the stored preference. loadCartoon
     * fetches the character config for this id.
     */
    @Autowired(name = "id")
    String languageId;

    /**
     * Obtained in setupListeners. requestAudioFocus does nothing while it is null, and onDestroy
     * abandons focus and clears it.
     */
    AudioManager audioManager = null;

    AudioManager.OnAudioFocusChangeListener audioFocusListener = null;

    /**
     * Speech-recognition engine. initAsrEngine creates it lazily and reuses it on later calls,
     * such as after a language switch; onDestroy destroys it.
     */
    SpeechEngine asrEngine = null;

    SpeechEngine.SpeechListener asrListener = null;

    /**
     * Bound to the thread that constructs the activity, and used only to delay and cancel the ASR
     * start task.
     */
    final Handler handler = new Handler();

    /**
     * Holds the start task posted by startAsrEngineDelayed. stopSpeaking removes it when the
     * finger lifts before it runs, and onDestroy removes it so it cannot fire after teardown.
     */
    Runnable pendingStartRunnable = null;

    /**
     * Becomes true when the delayed start task actually runs. stopSpeaking reads it to choose
     * between finishing recognition and cancelling. While it is set, onTtsPlaybackStart stops
     * speech output so a reply does not play during recording.
     */
    boolean asrStartPending = false;

    /**
     * Text-to-speech engine, created lazily in initTtsEngine and reused when it is reconfigured.
     */
    SpeechEngine ttsEngine = null;

    SpeechEngine.SpeechListener ttsListener = null;

    /**
     * Set by requestAudioFocus and cleared on a permanent focus loss; speakText refuses to start
     * playback while it is false.
     */
    boolean hasAudioFocus = false;

    /**
     * True while the finger is at or below the top edge of the recording panel, and false once it
     * is dragged above. stopSpeaking sends the finish directive only when this is true; otherwise
     * a release cancels.
     */
    boolean sendMode = true;

    /**
     * Mirrors onPause/onResume. A playback-start event that arrives while paused stops the speech
     * immediately.
     */
    boolean paused;

    /**
     * Tracks the TTS engine's start and close events; only the log line in speakText reads it.
     */
    boolean ttsReady;

    /**
     * Text of the latest recognition result. It is cleared on each ASR start event and passed to
     * uploadRecordScore when the recorded file is ready, so grading uses this turn's text.
     */
    String recognizedText = "";

    /**
     * The most recent user message saved by onAsrResult. uploadRecordScore writes the score and
     * audio path back into it and persists it.
     */
    ChatMsgModel userMessage = null;

    AiChatAdapter chatAdapter;

    ChatComplianceDialog complianceDialog = null;

    /**
     * Index of the chosen scene. It tags new messages and filters the history sent to the LLM;
     * onDestroy resets it to 0.
     */
    int topicIndex = 0;

    /**
     * Description of the chosen scene, which requestTopicReply adds as an extra system message.
     */
    String topicText = "";

    @BindView(R.id.aichat_container)
    View containerView;

    @BindView(R.id.aichat_sence_layout)
    LinearLayout senceLayout;

    @BindView(R.id.aichat_topic_layout)
    LinearLayout topicLayout;

    @BindView(R.id.aichat_bg_img)
    ImageView topBgImgView;

    @BindView(R.id.aichat_ivBgBack)
    ImageView titleImg;

    @BindView(R.id.aichat_lyTopBgBar)
    View titleBarView;

    @BindView(R.id.aichat_title)
    TextView titleView;

    @BindView(R.id.aichat_languages_text)
    TextView languageText;

    @BindView(R.id.aichat_recyclerView)
    RecyclerView recyclerView;

    @BindView(R.id.child_aichat_recyclerView)
    RecyclerView childRecyclerView;

    @BindView(R.id.aichat_bottom_lay)
    View bottomLay;

    @BindView(R.id.aichat_speek_lay)
    View speekLayView;

    @BindView(R.id.child_aichat_speek_lay)
    View childSpeekLayView;

    @BindView(R.id.aichat_tips_txt)
    TextView tips;

    @BindView(R.id.child_aichat_tips_txt)
    TextView childTips;

    @BindView(R.id.aichat_recoder_bottom_lay)
    View recoderBottomLay;

    @BindView(R.id.aichat_recoder_svgaimage)
    SVGAImageView svgaImageView;

    @BindView(R.id.aichat_recoder_cancel_img)
    ImageView cancelImageView;

    @BindView(R.id.aichat_recoder_send_tips)
    View sendTipsView;

    @BindView(R.id.aichat_recoder_cancel_tips)
    View cancelTipsView;

    @BindView(R.id.chat_recoder_lay)
    View recoderLay;

    @BindView(R.id.pbar_network_error_loading)
    ProgressBar loadingView;

    @BindView(R.id.img_network_error_default)
    ImageView networkErrorImgView;

    @BindView(R.id.text_network_error)
    TextView networkErrorTxtView;

    @BindView(R.id.img_network_error_layout)
    LinearLayout networkErrorLayout;

    @BindView(R.id.permission_notification_tip)
    CommonTextView pnTip;

    @BindView(R.id.permission_notification_title)
    CommonTextView pnTitle;

    @BindView(R.id.permission_notification_layout)
    LinearLayout permissionNotification;

    @BindView(R.id.chat_language_more)
    LinearLayout languageMore;

    @BindView(R.id.chat_language_bg)
    ConstraintLayout languageBg;

    @BindView(R.id.rcy_chat_language)
    RecyclerView languageList;

    @BindView(R.id.aichat_bg_left)
    ImageView aichatBgLeft;

    @BindView(R.id.aichat_bg_right)
    ImageView aichatBgRight;

    /**
     * Created in setupListeners, so loadLanguages can fill it as soon as the list arrives.
     */
    private ChatLanguageAdapter languageAdapter;

    /**
     * Quota model; ChatHelper.canChat and canMakeCall use it to gate the talk and call buttons.
     */
    ChatRemainModel remainModel;

    ChatCartoonsModel cartoonModel;

    /**
     * This field and the next three prompt/model fields are set only in loadChatSign, from the
     * sign response. They stay null when the screen starts directly from intent models with an
     * existing token.
     */
    String polishPrompt;

    String modelName;

    String pointPrompt;

    String translatePrompt;

    /**
     * Also taken from the sign response; onTopicClicked does nothing while it is empty.
     */
    String topicPrompt;

    Vibrator vibrator;

    /**
     * Cached screen Y of the top edge of the recording bottom panel, measured lazily in
     * updateCancelState. 0 means not measured yet, which is why touch-down and stopSpeaking reset
     * it.
     */
    int recordBottomY;

    /**
     * Random UUID created once per onCreate and sent with every chat record, so this screen's
     * records share one session.
     */
    private String sessionId;

    /**
     * History paging: the query offset is pageIndex * pageSize. For example, the third page
     * (pageIndex 2) starts at row 200.
     */
    int pageSize = 100;

    int pageIndex = 0;

    /**
     * Adapter position whose playing indicator TTS events and local playback toggle. It moves to
     * the newest item whenever a message is appended, or to the tapped item when a play action
     * runs.
     */
    private int lastMessagePosition = 0;

    /**
     * Stops scroll events from starting a second history query while one is running.
     */
    private boolean historyLoading;

    /**
     * Set once a page comes back shorter than pageSize; after that the scroll listeners stop
     * requesting older pages.
     */
    private boolean noMoreHistory;

    /**
     * Clears the TTS playing indicator on the tracked message. It runs on the UI thread when the
     * TTS engine reports that it has closed.
     */
    private void stopLocalAudioPlaying() {
        if (chatAdapter != null) {
            chatAdapter.setSystemAudioPlaying(false, lastMessagePosition);
        }
    }

    /**
     * Runs on a TTS error so the generated reply still appears as text even though it was not
     * spoken.
     */
    private void flushPendingReplyOnError() {
        try {
            if (!TextUtils.isEmpty(pendingReply)) {
                ChatMsgModel msgModel = ChatHelper.createGreetingMsg(
                        cartoonModel.id,
                        "assistant",
                        pendingReply,
                        replyInterrupted,
                        topicIndex);
                // Cleared before the add so that a later playback-start event for the same reply
                // cannot add it a second time.
                pendingReply = null;
                chatAdapter.addMessage(msgModel);
                lastMessagePosition = chatAdapter.getItemCount() - 1;
                recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                if (isChildMode()) {
                    childRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                }

                if (chatAdapter != null) {
                    chatAdapter.setSystemAudioPlaying(true, lastMessagePosition);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread when speech output begins. It moves the buffered reply into the list
     * at that moment, so the text and the voice appear together.
     */
    private void onTtsPlaybackStart() {
        try {
            // Speech must not continue in the background or over an active recording, so it is
            // stopped here; the reply text is still added below.
            if (paused || asrStartPending) {
                stopTtsPlayback();
            }
            if (!TextUtils.isEmpty(pendingReply)) {
                ChatMsgModel aiModel = ChatHelper.createGreetingMsg(
                        cartoonModel.id,
                        "assistant",
                        pendingReply,
                        replyInterrupted,
                        topicIndex);
                pendingReply = null;
                chatAdapter.addMessage(aiModel);
                lastMessagePosition = chatAdapter.getItemCount() - 1;
                recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                if (isChildMode()) {
                    childRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                }
            }

            if (chatAdapter != null) {
                chatAdapter.setSystemAudioPlaying(true, lastMessagePosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a final recognition result on the UI thread: it closes the recording UI, saves the
     * text as a user message, reports it, and asks the LLM for a reply.
     */
    private void onAsrResult(String message) {
        try {
            // Ends the press state first, so the recording panel is hidden even when the result
            // turns out to be empty.
            stopSpeaking();
            ChatAsrModel model = GsonHelper.fromJson2(message, ChatAsrModel.class);
            // A missing level anywhere in the parsed result is logged and dropped, and nothing is
            // saved or sent. That covers no model, no list, an empty list, a null first item or
            // blank text.
            if (model == null || model.result == null
                    || model.result.size() == 0 || model.result.get(0) == null
                    || TextUtils.isEmpty(model.result.get(0).text)) {
                LogUtil.logWarning("dev_log_ai", "asr:error:" + message);
                return;
            }
            String text = model.result.get(0).text;
            LogUtil.logWarning("dev_log_ai", "asr:" + text);
            recognizedText = text;
            // Saved with score 0 and an empty audio path; uploadRecordScore fills in both if
            // grading succeeds.
            userMessage = ChatHelper.saveChatMsg(
                    cartoonModel.id,
                    "user",
                    text,
                    false,
                    "",
                    0.0F,
                    topicIndex);
            chatAdapter.addMessage(userMessage);
            lastMessagePosition = chatAdapter.getItemCount() - 1;
            recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
            if (isChildMode()) {
                childRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
            // Reports with answer id "1" for recognized user text; speakText reports spoken text
            // with "2".
            reportChatRecord(text, "1");
            // Passing false marks a normal turn. The same value is copied into replyInterrupted
            // when the reply completes.
            requestChatReply(false);
        } catch (Exception e) {
            LogUtil.logWarning("dev_log_ai", "asr:" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Only error codes "4000" and "4003" produce the network-check toast. Other codes, unparsable
     * JSON and parse exceptions pass silently.
     */
    private static void showErrorToastFromJson(String jsonData) {
        try {
            ChatErrorModel errorModel = GsonHelper.fromJson2(jsonData, ChatErrorModel.class);
            if (errorModel != null) {
                if ("4000".equals(errorModel.err_code) || "4003".equals(errorModel.err_code)) {
                    ToastUtils.showShort("请检查网络");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the list only while it is hidden, and loadLanguages shows it after a non-empty result,
     * so a tap while the list is open does nothing here.
     */
    @OnClick(R.id.aichat_languages_text)
    public void onLanguagesClicked(View v) {
        Utility.guardClick(v);

        String tier = TrackParams.instance.getUserTier();
        if (cartoonModel != null) {
            TrackSdk.onEvent("aichat", "aichat.page.click", cartoonModel.id + "", "language", tier);
        }
        if (languageMore.getVisibility() == View.GONE) {
            loadLanguages();
        }
    }

    /**
     * Tapping the dimmed background closes the language list.
     */
    @OnClick(R.id.chat_language_bg)
    public void onLanguageBgClicked(View v) {
        Utility.guardClick(v);
        setLanguageVisible(false);
    }

    @OnClick(R.id.aichat_sence_layout)
    public void onSenceClicked(View v) {
        Utility.guardClick(v);

        String tier = TrackParams.instance.getUserTier();
        if (cartoonModel != null) {
            TrackSdk.onEvent("aichat", "aichat.page.click", cartoonModel.id + "", "scene", tier);
        }

        showSceneDialog();
    }

    /**
     * The topic request needs topicPrompt, which only the sign response supplies.
     */
    @OnClick(R.id.aichat_topic_layout)
    public void onTopicClicked(View v) {
        Utility.guardClick(v);

        String tier = TrackParams.instance.getUserTier();
        if (cartoonModel != null) {
            TrackSdk.onEvent("aichat", "aichat.page.click", cartoonModel.id + "", "topic", tier);
        }
        if (!TextUtils.isEmpty(topicPrompt)) {
            requestTopicReply(topicText, topicPrompt);
        }
    }

    /**
     * Needs both the character and the quota models. It stops any speech, then either checks the
     * call quota or asks for the microphone. It passes true so that a granted permission resumes
     * the call flow.
     */
    @OnClick(R.id.aichat_tel_img)
    public void onTelClicked(View v) {
        Utility.guardPageClick(v);
        if (cartoonModel != null && remainModel != null) {
            String tier = TrackParams.instance.getUserTier();
            stopTtsPlayback();
            if (PermissionManager2.getInstance().hasRecordPermission(this)) {
                if (ChatHelper.canMakeCall(remainModel)) {
                    AiChatTelActivity.start(mActivity, cartoonModel, remainModel);
                    // The suffix tells the tracking event whether the user was within the call
                    // quota.
                    tier = tier + "_nolimited";
                } else {
                    tier = tier + "_limited";
                    showVipTips("小朋友，打电话免费时间用完啦！开通VIP会员，可以无限畅聊哦！", "ai_call_vip.MP3");
                }
                if (cartoonModel != null) {
                    TrackSdk.onEvent("aichat", "aichat.page.click", cartoonModel.id + "", "call", tier);
                }
            } else {
                requestRecordPermission(true);
            }
        }
    }

    @OnClick(R.id.aichat_ivBgBack)
    public void onBackClicked(View v) {
        Utility.guardPageClick(v);
        finish();
    }

    boolean replyInterrupted;

    String pendingReply;

    /**
     * The order matters. Injection must come before languageId is read, and views must be bound
     * before setupListeners touches them. setupListeners must also create the engine listeners
     * before initAsrEngine and initTtsEngine attach them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RouterHelper.getInstance().inject(this);
        if (DeviceUtils.isLargeScreen(mActivity)) {
            setContentView(R.layout.activity_ai_chat_horizontal);
        } else {
            setContentView(R.layout.activity_ai_chat);
        }

        ButterKnife.bind(this);
        cartoonModel = (ChatCartoonsModel) getIntent().getSerializableExtra("intent_model");
        remainModel = (ChatRemainModel) getIntent().getSerializableExtra("intent_remain_model");
        // With a model missing, the screen can still start if an id was routed in, because
        // initChatSession fetches both models. Without an id there is nothing to load.
        if (cartoonModel == null || remainModel == null) {
            if (TextUtils.isEmpty(languageId)) {
                finish();
                return;
            }
        }
        // Precedence for languageId: the stored preference, then the intent character's id, then
        // the routed extra. Example: extra "7", intent character 12 and an empty preference give
        // "12". That value is stored and wins on the next launch.
        if (cartoonModel != null) {
            languageId = "" + cartoonModel.id;
        }
        String language = Preferences.getInstance(this).getAiLanguageRoleId();
        if (!TextUtils.isEmpty(language)) {
            languageId = language;
        } else {
            Preferences.getInstance(this).setAiLanguageRoleId(languageId);
        }
        sessionId = "" + UUID.randomUUID();
        // Prepares the speech SDK before startChatSession creates any engine.
        SpeechEngineGenerator.PrepareEnvironment(getApplicationContext(), getApplication());
        setupListeners();
        setStatusBarForImageAndHideNavigation();
        // The direct path needs both intent models and an existing sign token; otherwise the full
        // fetch chain runs (sign, quota, character config).
        if (cartoonModel == null || remainModel == null || !ChatSignManager.getInstance().hasToken()) {
            initChatSession();
        } else {
            startChatSession();
        }
        TrackSdk.onEvent("aichat", "app.voice.volume", DisplayUtils.getVolumeLevel(), null, null);
        // The compliance dialog appears only when the configured channel list contains this
        // build's channel and the user has not accepted it before. Otherwise Utility's dismiss
        // dialog is shown, and dismissing it finishes the screen.
        String limit = ConfigUtils.INSTANCE.getStringConfig("android_ai_alert_channels", "");
        boolean hasLimit = false;
        if (!TextUtils.isEmpty(limit)) {
            String channel = ChannelUtils.getChannel();
            if (!Preferences.getInstance(this).getBooleanPreference("key_ai_limit") && limit.contains(channel)) {
                hasLimit = true;
                showComplianceDialog();
            }
        }
        if (!hasLimit) {
            Utility.showDismissDialog(mActivity, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * Stops speech when the screen leaves the foreground; paused also makes a late playback-start
     * event stop itself.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        stopTtsPlayback();
    }

    @Override
    protected void onDestroy() {
        // Teardown is wrapped so one failing release cannot skip super.onDestroy; any exception
        // here is dropped.
        try {
            topicIndex = 0;
            topicText = "";
            if (complianceDialog != null) {
                complianceDialog.onDestroy();
                complianceDialog = null;
            }
            if (requestCounter != null) {
                requestCounter.set(0);
            }
            if (asrEngine != null) {
                asrEngine.destroyEngine();
            }
            asrEngine = null;
            if (ttsEngine != null) {
                ttsEngine.destroyEngine();
            }
            ttsEngine = null;
            // Removing the pending start keeps it from being posted to run after the ASR engine
            // has been destroyed and cleared.
            if (pendingStartRunnable != null) {
                handler.removeCallbacks(pendingStartRunnable);
            }
            pendingStartRunnable = null;
            if (audioManager != null) {
                if (audioFocusListener != null) {
                    audioManager.abandonAudioFocus(audioFocusListener);
                }
            }
            audioManager = null;
            if (vibrator != null) {
                vibrator.cancel();
            }
            stopRecordingPlayback();
            AudioRecorder.getInstance().release();
        } catch (Exception e) {

        }
        super.onDestroy();
    }

    /**
     * Fire-and-forget upload of one chat line; both callbacks ignore the outcome. Nothing is sent
     * without a character model, or when the question or answer id is empty.
     */
    private void reportChatRecord(String question, String answerId) {
        if (cartoonModel == null || TextUtils.isEmpty(question) || TextUtils.isEmpty(answerId)) {
            return;
        }
        // The counter increments per call, so user text followed by its spoken reply get record
        // numbers "1" and "2".
        Api.getChatService().postChatRecord(
                cartoonModel.id + "",
                sessionId,
                requestCounter.incrementAndGet() + "",
                question,
                answerId,
                Utility.getDeviceTag(mActivity)).enqueue(new BaseApiListener<Object>() {
            @Override
            public void onApiSuccess(Object o) {

            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {

            }
        });
    }

    /**
     * Updates hasAudioFocus only on a granted or failed result. Any other result, or a null
     * audioManager, leaves the flag as it was (false before the first grant).
     */
    private void requestAudioFocus() {
        if (audioManager != null) {
            int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (result == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                hasAudioFocus = false;
            } else if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = true;
            }
        }
    }

    /**
     * Read from preferences on each call, so the layout choice follows the current setting.
     */
    private boolean isChildMode() {
        return Preferences.getInstance(this).isMainPageShowChildMode();
    }

    /**
     * Fetches the character config for languageId. On success it replaces cartoonModel and runs
     * startChatSession again; both the startup chain and a language switch reach a working chat
     * this way.
     */
    private void loadCartoon() {
        Api.getChatService().getChatAvatarById(languageId).enqueue(new BaseApiListener<ChatCartoonsModel>() {
            @Override
            public void onApiSuccess(ChatCartoonsModel cartoonsModel) {
                showLoading(false);
                if (cartoonsModel != null) {
                    cartoonModel = cartoonsModel;
                    startChatSession();
                } else {
                    showNetworkError();
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                showLoading(false);
                showNetworkError();
            }
        });
    }

    /**
     * Second step of the startup chain: it stores the quota, clears ChatHelper's chat preferences,
     * then loads the character.
     */
    private void loadRemainCount() {
        Api.getChatService().getChatRemain().enqueue(new BaseApiListener<ChatRemainModel>() {
            @Override
            public void onApiSuccess(ChatRemainModel chatRemainModel) {
                if (chatRemainModel != null) {
                    remainModel = chatRemainModel;
                    ChatHelper.clearChatPreferences();
                    loadCartoon();
                } else {
                    showLoading(false);
                    showNetworkError();
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                showLoading(false);
                showNetworkError();
            }
        });
    }

    /**
     * A null or empty list leaves the panel hidden. A failure shows the server message or a
     * fallback string and hides the panel.
     */
    private void loadLanguages() {
        Api.getChatService().getChatAvatars().enqueue(new BaseApiListener<List<ChatLanguageModel>>() {
            @Override
            public void onApiSuccess(List<ChatLanguageModel> chatLanguageModels) {
                if (chatLanguageModels != null && chatLanguageModels.size() > 0) {
                    if (languageAdapter != null) {
                        languageAdapter.setItems(chatLanguageModels);
                    }
                    setLanguageVisible(true);
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                ToastUtil.showCenterToast(error != null ? error.getMessage() : getString(R.string.paint_load_svg_fail));
                setLanguageVisible(false);
            }
        });
    }

    /**
     * The background and the list are toggled together, so the background tap target exists
     * exactly while the list is shown.
     */
    private void setLanguageVisible(Boolean visible) {
        if (visible) {
            languageBg.setVisibility(View.VISIBLE);
            languageMore.setVisibility(View.VISIBLE);
        } else {
            languageBg.setVisibility(View.GONE);
            languageMore.setVisibility(View.GONE);
        }
    }

    private void openVipPurchase() {
        Utility.openPageByTag(this, "", "aichat", "", "aichat");
    }

    /**
     * Finishes the screen if any required config is missing (ASR, TTS, LLM or quota). Views are
     * built first because loadChatHistory writes into the adapter created there. Exceptions are
     * printed and otherwise ignored.
     */
    private void startChatSession() {
        if (cartoonModel == null || cartoonModel.attributes == null
                || cartoonModel.attributes.asr == null || cartoonModel.attributes.tts == null
                || cartoonModel.attributes.llm == null || remainModel == null) {
            finish();
            return;
        }
        try {
            setupChatViews();
            initAsrEngine(cartoonModel.attributes.asr);
            initTtsEngine(cartoonModel.attributes.tts);
            loadChatHistory(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Engine failures end the screen after a toast.
     */
    private void showEngineInitFailed() {
        ToastUtils.showShort("引擎初始化失败");
        finish();
    }

    private void hidePermissionNotification() {
        permissionNotification.setVisibility(View.GONE);
    }

    /**
     * Reuses an existing engine and only reconfigures and reinitialises it. The listener is
     * attached only after initEngine returns 0; a non-zero result finishes the screen without
     * attaching it.
     */
    private void initAsrEngine(ChatAsrAttModel attModel) {
        if (asrEngine == null) {
            LogUtil.logWarning("dev_log_ai", "ASR:创建引擎.");
            asrEngine = SpeechEngineGenerator.getInstance();
            asrEngine.createEngine();
            asrEngine.setContext(getApplicationContext());
        }
        LogUtil.logWarning("dev_log_ai", "ASR:配置初始化参数.");
        ChatHelper.configureAsr(asrEngine, attModel);
        LogUtil.logWarning("dev_log_ai", "ASR:引擎初始化.");
        if (asrEngine.initEngine() != 0) {
            LogUtil.logWarning("dev_log_ai", "ASR:引擎初始化失败");
            showEngineInitFailed();
            return;
        }
        LogUtil.logWarning("dev_log_ai", "ASR:引擎初始化成功，设置消息监听");
        asrEngine.setListener(asrListener);
    }

    /**
     * Follows the same pattern as initAsrEngine for the speech-output engine.
     */
    private void initTtsEngine(ChatTtsAttModel attModel) {
        if (ttsEngine == null) {
            LogUtil.logWarning("dev_log_ai", "tts:创建引擎.");
            ttsEngine = SpeechEngineGenerator.getInstance();
            ttsEngine.createEngine();
            ttsEngine.setContext(getApplicationContext());
        }

        LogUtil.logWarning("dev_log_ai", "tts:配置初始化参数.");
        ChatHelper.configureTts(ttsEngine, attModel);

        LogUtil.logWarning("dev_log_ai", "tts:引擎初始化.");
        if (ttsEngine.initEngine() != 0) {
            LogUtil.logWarning("dev_log_ai", "tts:引擎初始化失败");
            showEngineInitFailed();
            return;
        }

        LogUtil.logWarning("dev_log_ai", "tts:引擎初始化成功，设置消息监听");

        ttsEngine.setListener(ttsListener);
    }

    /**
     * Chooses between the child and the normal layout: only one of the two recycler views, tip
     * texts and talk buttons is visible. The bottom panel's height is derived from its width
     * through a ConstraintLayout ratio.
     */
    private void setupChatViews() {
        topBgImgView.setVisibility(View.VISIBLE);
        // A height of 0 lets the dimension ratio set the height from the width.
        ConstraintLayout.LayoutParams bottomLayParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, 0);
        bottomLayParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        // The 154 dp square recording animation is centred horizontally and pinned to the top.
        // Child mode then anchors its bottom above the cancel image, and normal mode anchors it to
        // the parent bottom.
        ConstraintLayout.LayoutParams recordParams = new ConstraintLayout.LayoutParams(Utility.dpToPx(154), Utility.dpToPx(154));
        recordParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        recordParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        recordParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        if (isChildMode()) {
            titleImg.setImageResource(R.drawable.child_category_back);
            bottomLay.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            topBgImgView.setBackgroundResource(DeviceUtils.isLargeScreen(mActivity) ? R.drawable.main_child_ai_bg_horizontal : R.drawable.main_child_ai_bg);
            aichatBgLeft.setVisibility(View.VISIBLE);
            aichatBgRight.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            tips.setVisibility(View.GONE);
            childRecyclerView.setVisibility(View.VISIBLE);
            childSpeekLayView.setVisibility(View.VISIBLE);
            childTips.setVisibility(View.VISIBLE);
            // "h,960:100" sets height = width × 100 / 960, so a 1080 px wide panel gets 112.5 px.
            // The phone ratio "h,360:140" gives 420 px for the same width.
            bottomLayParams.dimensionRatio = "h,960:100";
            recordParams.bottomToTop = R.id.aichat_recoder_cancel_img;
        } else {
            titleImg.setImageResource(R.drawable.chat_back_background);
            bottomLay.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            ImageLoader.loadImageWithPlaceholder(DeviceUtils.isLargeScreen(mActivity) ? cartoonModel.pad_bg_image : cartoonModel.bg_image, topBgImgView, false);
            aichatBgLeft.setVisibility(View.GONE);
            aichatBgRight.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            tips.setVisibility(View.VISIBLE);
            childRecyclerView.setVisibility(View.GONE);
            childSpeekLayView.setVisibility(View.GONE);
            childTips.setVisibility(View.GONE);
            bottomLayParams.dimensionRatio = DeviceUtils.isLargeScreen(mActivity) ? "h,960:100" : "h,360:140";
            recordParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        recoderBottomLay.setLayoutParams(bottomLayParams);
        svgaImageView.setLayoutParams(recordParams);
        titleView.setText(cartoonModel.name);
        languageText.setText(cartoonModel.name);
        // Kept final so the scroll listener below can ask it for the first visible position.
        final LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        if (isChildMode()) {
            WrapContentLinearLayoutManager childLayoutManager = new WrapContentLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
            childRecyclerView.setLayoutManager(childLayoutManager);
        }
        // One adapter backs both recycler views and only the visible one is seen; in child mode,
        // appends scroll the child list as well.
        chatAdapter = new AiChatAdapter(this, cartoonModel.avatar);
        // Play actions move lastMessagePosition to the tapped item before speaking, so the
        // indicator follows it. Translate, polish and explain actions call requestTranslation with
        // the matching prompt, and isPolish decides whether the result is stored as an
        // interpretation or a translation.
        chatAdapter.setOnChatClickListener(new AiChatActionListener() {
            @Override
            public void onRightTranslate(String msg, int position) {
                if (cartoonModel != null) {
                    TrackSdk.onEvent("aichat", "aichat.page.click", cartoonModel.id + "", "correct", TrackParams.instance.getUserTier());
                }
                if (!TextUtils.isEmpty(msg)) {
                    lastMessagePosition = position;

                    speakText(msg);
                }
            }

            @Override
            public void onLeftAudioPlay(String msg, int position) {
                if (cartoonModel != null) {
                    TrackSdk.onEvent("aichat", "aichat.page.click", cartoonModel.id + "", "repeatcoach", TrackParams.instance.getUserTier());
                }
                if (!TextUtils.isEmpty(msg)) {
                    lastMessagePosition = position;
                    speakText(msg);
                }
            }

            @Override
            public void onLeftTranslate(String msg, int position) {
                if (cartoonModel != null) {
                    TrackSdk.onEvent("aichat", "aichat.page.click", cartoonModel.id + "", "translate", TrackParams.instance.getUserTier());
                }
                if (!TextUtils.isEmpty(msg)) {
                    requestTranslation(translatePrompt, msg, modelName, false, position);
                }
            }

            @Override
            public void onRightInterpret(String msg, int position) {
                if (cartoonModel != null) {
                    TrackSdk.onEvent("aichat", "aichat.page.click", cartoonModel.id + "", "polish", TrackParams.instance.getUserTier());
                }
                if (!TextUtils.isEmpty(msg)) {
                    requestTranslation(polishPrompt, msg, modelName, true, position);
                }
            }

            @Override
            public void onLeftInterpret(String msg, int position) {
                if (cartoonModel != null) {
                    TrackSdk.onEvent("aichat", "aichat.page.click", cartoonModel.id + "", "point", TrackParams.instance.getUserTier());
                }
                if (!TextUtils.isEmpty(msg)) {
                    requestTranslation(pointPrompt, msg, modelName, true, position);
                }
            }

            // Here msg is a recorded file path, which is played locally instead of through TTS.
            @Override
            public void onRightAudioPlay(String msg, int position) {
                if (cartoonModel != null) {
                    TrackSdk.onEvent("aichat", "aichat.page.click", cartoonModel.id + "", "repeatuser", TrackParams.instance.getUserTier());
                }
                if (!TextUtils.isEmpty(msg)) {
                    lastMessagePosition = position;
                    playRecordedFile(msg);
                }
            }
        });
        recyclerView.setAdapter(chatAdapter);
        // Pages in older history when the user scrolls up (dy < 0) near the top. Example: first
        // visible position 2 with dy -15 moves pageIndex from 0 to 1 and queries offset 100.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (chatAdapter.getItemCount() == 0) {
                    return;
                }

                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                if (!noMoreHistory && !historyLoading &&
                        (firstVisibleItemPosition < 4) && dy < 0) {
                    pageIndex++;
                    loadChatHistory(false);
                }
            }
        });
        childRecyclerView.setAdapter(chatAdapter);
        childRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (chatAdapter.getItemCount() == 0) {
                    return;
                }

                // Reads the layout manager from the view, because the child manager is created
                // only in child mode.
                int firstVisibleItemPosition = ((LinearLayoutManager) childRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (!noMoreHistory && !historyLoading &&
                        (firstVisibleItemPosition < 4) && dy < 0) {
                    pageIndex++;
                    loadChatHistory(false);
                }
            }
        });
    }

    /**
     * historyLoading lets only one query run at a time. An initial load resets the page to 0,
     * while later pages were already advanced by the scroll listener.
     */
    private void loadChatHistory(boolean init) {
        if (historyLoading) {
            return;
        }
        historyLoading = true;
        if (init) {
            pageIndex = 0;
        }
        ChatHelper.loadChatHistory(pageIndex * pageSize, pageSize, new ChatHelper.HistoryCallback() {
            @Override
            public void onHistoryLoaded(List msgList) {
                historyLoading = false;
                boolean needGreet = false;
                boolean llmRequest = false;
                String greetText = null;
                // A short page ends paging, for example 37 rows when pageSize is 100.
                if (msgList == null || msgList.size() == 0 || msgList.size() < pageSize) {
                    noMoreHistory = true;
                }
                // On an empty first load, the character's welcome message is added as a greeting
                // and spoken, and the method returns. An empty later page falls through to
                // prependMessages.
                if (msgList == null || msgList.size() == 0) {
                    if (chatAdapter.getItemCount() == 0) {
                        if (cartoonModel != null && cartoonModel.attributes != null
                                && cartoonModel.attributes.llm != null
                                && !TextUtils.isEmpty(cartoonModel.attributes.llm.welcome_message)) {
                            greetText = cartoonModel.attributes.llm.welcome_message;
                            ChatMsgModel msgModel = ChatHelper.createGreetingMsg(
                                    cartoonModel.id,
                                    "assistant",
                                    greetText,
                                    true,
                                    topicIndex);
                            chatAdapter.addMessage(msgModel);
                            lastMessagePosition = chatAdapter.getItemCount() - 1;
                            recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                            if (isChildMode()) {
                                childRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                            }
                            speakText(greetText);
                        }
                        return;
                    }
                } else {
                    // On the first non-empty load, the last element (shown at the bottom) decides
                    // what follows. A stored greeting is spoken again; anything else asks the LLM
                    // to continue, with llmRequest true.
                    if (chatAdapter.getItemCount() == 0) {
                        ChatMsgModel lastItem = (ChatMsgModel) msgList.get(msgList.size() - 1);
                        if (lastItem != null && lastItem.isGreet() && !TextUtils.isEmpty(lastItem.getMsg())) {
                            greetText = lastItem.getMsg();
                            needGreet = true;
                        } else {
                            llmRequest = true;
                        }
                    }
                }
                // An empty adapter means this is the first load, so the list is replaced and
                // scrolled to the bottom. Later pages go above the existing messages without
                // moving the scroll.
                if (chatAdapter.getItemCount() == 0) {
                    chatAdapter.setMessages(msgList);
                    lastMessagePosition = chatAdapter.getItemCount() - 1;
                    recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                    if (isChildMode()) {
                        childRecyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                    }
                } else {
                    chatAdapter.prependMessages(msgList);
                }
                if (needGreet && !TextUtils.isEmpty(greetText)) {
                    speakText(greetText);
                } else if (llmRequest) {
                    requestChatReply(true);
                }
            }

            // Rolls back the page the scroll listener advanced, so the next upward scroll retries
            // the same page.
            @Override
            public void onFail() {
                historyLoading = false;
                if (!init) {
                    pageIndex--;
                }
            }
        });
    }

    /**
     * Entry to the fetch chain. It shows the network error at once when offline; otherwise it
     * shows loading and requests the sign.
     */
    private void initChatSession() {
        if (Utility.isNetworkUnavailable(this)) {
            showLoading(false);
            showNetworkError();
            ToastUtils.showShort(getString(R.string.network_error));
            return;
        }
        showLoading(true);
        loadChatSign();
    }

    /**
     * The callback posts its UI updates to the UI thread. On success it stores response fields as
     * prompts and model name before loading the quota: channel to polishPrompt, model to
     * modelName, osVersion to pointPrompt, packageName to translatePrompt, token to topicPrompt.
     */
    private void loadChatSign() {
        ChatSignManager.getInstance().fetchSign(new ChatSignManager.Callback2() {
            @Override
            public void onSignLoaded(AesCrypto.CommonParams params) {
                if (params == null || TextUtils.isEmpty(params.sign)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showLoading(false);
                            showNetworkError();
                        }
                    });
                    return;
                }
                polishPrompt = params.channel;
                modelName = params.model;
                pointPrompt = params.osVersion;
                translatePrompt = params.packageName;
                topicPrompt = params.token;
                loadRemainCount();
            }
        });
    }

    private void showPermissionNotification() {
        pnTitle.setText(R.string.record_permission_title);
        pnTip.setText(R.string.record_permission_chat_tips);
        permissionNotification.setVisibility(View.VISIBLE);
    }

    /**
     * Stops speech first, then starts recognition if permission is granted and the chat quota
     * allows it. Without permission it asks with false, so the user must press again once
     * permission is granted.
     */
    private void onSpeakClicked() {
        String tier = TrackParams.instance.getUserTier();
        stopTtsPlayback();
        if (PermissionManager2.getInstance().hasRecordPermission(this)) {
            if (ChatHelper.canChat(remainModel)) {
                startAsrEngineDelayed();
                tier = tier + "_nolimited";
            } else {
                tier = tier + "_limited";
                showVipTips("小朋友，聊天次数用完啦！开通VIP会员，可以无限畅聊哦！", "ai_chat_vip.MP3");
            }
        } else {
            requestRecordPermission(false);
        }
        if (cartoonModel != null) {
            TrackSdk.onEvent("aichat", "aichat.page.click", cartoonModel.id + "", "talk", tier);
        }
    }

    /**
     * Switches between send and cancel while the finger moves over the recording panel. Example:
     * with the panel top at y 1700, a finger at 1500 enters cancel mode and one at 1750 returns to
     * send mode. The views change only on a transition.
     */
    private void updateCancelState(MotionEvent event) {
        try {
            if (recoderLay.getVisibility() == View.VISIBLE) {
                float ev1Y = event.getRawY();
                // Measured lazily, once the recording layer is visible.
                if (recordBottomY == 0) {
                    int[] loc = new int[2];
                    recoderBottomLay.getLocationOnScreen(loc);
                    recordBottomY = loc[1];
                }
                if (ev1Y < recordBottomY) {
                    if (sendMode) {
                        recoderBottomLay.setEnabled(false);
                        sendTipsView.setVisibility(View.INVISIBLE);
                        cancelImageView.setVisibility(View.VISIBLE);
                        cancelImageView.setEnabled(false);
                        cancelTipsView.setVisibility(View.VISIBLE);
                    }
                    sendMode = false;
                } else {
                    if (!sendMode) {
                        recoderBottomLay.setEnabled(true);
                        sendTipsView.setVisibility(View.VISIBLE);
                        cancelImageView.setVisibility(View.VISIBLE);
                        cancelImageView.setEnabled(true);
                        cancelTipsView.setVisibility(View.INVISIBLE);
                    }
                    sendMode = true;
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Finger-up handler. If recognition has started and the finger is in send mode, it sends
     * directive 1100, which is logged as the finish step. Otherwise, if a start task exists
     * (released within the 100 ms delay, or released in cancel mode), it removes the task and
     * sends 2001. Either way the panel is hidden.
     */
    private void stopSpeaking() {
        if (asrEngine != null) {
            if (asrStartPending && sendMode) {
                asrStartPending = false;
                LogUtil.logWarning("dev_log_ai", "asr:AsrTouch: Finish");
                asrEngine.sendDirective(1100, "");
            } else if (pendingStartRunnable != null) {
                LogUtil.logWarning("dev_log_ai", "Asr:Touch: Cancel");
                asrStartPending = false;
                handler.removeCallbacks(pendingStartRunnable);
                pendingStartRunnable = null;
                asrEngine.sendDirective(2001, "");
            }
            recordBottomY = 0;
            LogUtil.logWarning("dev_log_aaa", "recordBtnTouchUp mRecoderBottomY:" + recordBottomY);
            recoderLay.setVisibility(View.GONE);
        }
    }

    /**
     * Shows an explanation banner while the system dialog is up. A denial offers a dialog that
     * links to app settings; a grant repeats the call flow only when startCallOrNot is true.
     */
    private void requestRecordPermission(boolean startCallOrNot) {
        showPermissionNotification();
        PermissionManager2.getInstance().startRequestPermission(this, PermissionManager2.record_perms, new IPermissionListener() {
            @Override
            public void requestOtherPerFailure() {
                hidePermissionNotification();
                new MessageDialog.Builder().setLayoutId(R.layout.dialog_content).setTitle("请求权限").setMessage("此功能需要麦克风权限，请在设置-权限中打开此权限")
                        .setCancelMessage("稍后处理").setOkMessage("去授权").setOkListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utility.openAppPermissionSettings(mActivity);
                    }
                }).setCancelListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).create(mActivity).show();
            }

            @Override
            public void requestOtherPerSuccess() {
                hidePermissionNotification();
                try {
                    // The screen may have finished while the system permission dialog was showing.
                    if (isFinished()) {
                        return;
                    }
                    if (startCallOrNot && PermissionManager2.getInstance().hasRecordPermission(AiChatActivity.this)) {
                        String tier = TrackParams.instance.getUserTier();
                        if (ChatHelper.canMakeCall(remainModel)) {
                            AiChatTelActivity.start(mActivity, cartoonModel, remainModel);
                            tier = tier + "_nolimited";
                        } else {
                            tier = tier + "_limited";
                            showVipTips("小朋友，打电话免费时间用完啦！开通VIP会员，可以无限畅聊哦！", "ai_call_vip.MP3");
                        }
                        if (cartoonModel != null) {
                            TrackSdk.onEvent("aichat", "aichat.page.click", cartoonModel.id + "", "call", tier);
                        }
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Accepting stores key_ai_limit so onCreate does not show this dialog again, then shows the
     * same dismiss dialog as the normal path. Cancelling finishes the screen.
     */
    private void showComplianceDialog() {
        complianceDialog = ChatComplianceDialog.newInstance(false);
        complianceDialog.setmOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.guardClick(v);
                Preferences.getInstance(AiChatActivity.this).setBooleanPreference("key_ai_limit", true);
                Utility.showDismissDialog(mActivity, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
            }
        });
        complianceDialog.setmCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        complianceDialog.show(getSupportFragmentManager(), "ChatComplianceDialog");
    }

    /**
     * Toggles the progress bar and its parent together. Network callbacks can call it, so when it
     * is called off the main thread it posts the change to the UI thread.
     */
    private void showLoading(final boolean show) {
        if (ThreadUtils.isMainThread()) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
            ((View) loadingView.getParent()).setVisibility(show ? View.VISIBLE : View.GONE);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
                    ((View) loadingView.getParent()).setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    /**
     * Shows the network error layer, using the same thread handling as showLoading.
     */
    private void showNetworkError() {
        if (ThreadUtils.isMainThread()) {
            networkErrorLayout.setVisibility(View.VISIBLE);
            networkErrorImgView.setVisibility(View.VISIBLE);
            networkErrorImgView.setImageResource(R.drawable.error_network);
            networkErrorTxtView.setText(R.string.network_error);
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    networkErrorLayout.setVisibility(View.VISIBLE);
                    networkErrorImgView.setVisibility(View.VISIBLE);
                    networkErrorImgView.setImageResource(R.drawable.error_network);
                    networkErrorTxtView.setText(R.string.network_error);
                }
            });
        }
    }

    /**
     * Called after the ASR engine starts successfully. It resets the panel to send mode, vibrates
     * for 200 ms, and starts recording the microphone to a file for later grading.
     */
    private void startRecording() {
        recoderLay.setVisibility(View.VISIBLE);
        recoderBottomLay.setEnabled(true);
        sendTipsView.setVisibility(View.VISIBLE);
        cancelImageView.setVisibility(View.VISIBLE);
        cancelImageView.setEnabled(true);
        cancelTipsView.setVisibility(View.INVISIBLE);
        sendMode = true;
        if (vibrator == null) {
            vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        }
        if (vibrator != null) {
            vibrator.vibrate(200L);
        }
        startTtsRecordListener();
    }

    /**
     * Selecting a non-empty scene switches topicIndex, so later LLM requests see only messages
     * from the new scene. An end marker is saved and shown before the scene intro is sent.
     */
    private void showSceneDialog() {
        ChatSenceDialog dialog = new ChatSenceDialog();
        dialog.setOnChatSenceClickListener(new ItemSelectListener() {
            @Override
            public void onSelected(int position, String name, String desc) {
                if (!TextUtils.isEmpty(desc)) {
                    if (cartoonModel != null) {
                        TrackSdk.onEvent("aichat", "aichat.change.click", cartoonModel.id + "", "topic", position + "_" + name);
                    }
                    topicText = desc;
                    topicIndex = position;
                    ChatMsgModel msgModel = new ChatMsgModel();
                    msgModel.setEnd_desc(getString(R.string.chat_end));
                    msgModel.setIs_end(true);
                    LocalDatabaseHelper.getHelper().getChatDao().createOrUpdate(msgModel);
                    if (chatAdapter != null) {
                        chatAdapter.addMessage(msgModel);
                    }
                    sendSceneIntro(desc);
                }
            }
        });
        dialog.show(getSupportFragmentManager(), "ChatSenceDialog");
    }

    /**
     * OK opens the VIP purchase page; cancel only closes the dialog.
     */
    private void showVipTips(String tips, String tipsUrl) {
        ChatTipsVipDialog tipsVipDialog = ChatTipsVipDialog.newInstance(tips, tipsUrl);
        tipsVipDialog.setmOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.guardClick(v);
                openVipPurchase();
            }
        });
        tipsVipDialog.setmCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tipsVipDialog.show(getSupportFragmentManager(), "ChatTipsVipDialog");
    }

    /**
     * Clears ChatHelper's chat timer, then handles the result on the UI thread, because
     * onAsrResult touches views.
     */
    public void onAsrFinalResult(String message, boolean last) {
        ChatHelper.clearChatTime();
        runOnUiThread(() -> onAsrResult(message));
    }

    /**
     * Dispatches ASR engine callbacks. The handled codes are the ones whose log lines name start,
     * close, final result and error; all other codes are ignored.
     */
    private void handleAsrEvent(int message, byte[] data, int len) {
        String asrInfo = new String(data);
        switch (message) {
            case 1001:
                LogUtil.logWarning("dev_log_ai", "asr:Callback: 引擎启动成功: data: " + asrInfo);
                // Cleared at each start, so grading never reuses text from an earlier turn.
                recognizedText = "";
                break;
            case 1002:
                LogUtil.logWarning("dev_log_ai", "asr:Callback: 引擎关闭: data: " + asrInfo);
                // Closing the recognizer also stops the file recorder that startRecording started.
                stopRecordingPlayback();
                break;
            case 1204:
                LogUtil.logWarning("dev_log_ai", "asr:Callback: ASR 当前请求最终结果");
                onAsrFinalResult(asrInfo, true);
                break;
            case 1003:
                LogUtil.logWarning("dev_log_ai", "asr:Callback: 错误信息: " + asrInfo);
                onEngineError(asrInfo);
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches TTS callbacks. Playback start and errors are moved to the UI thread because they
     * update the list.
     */
    private void handleTtsEvent(int message, byte[] data, int len) {
        String ttsInfo = new String(data);
        switch (message) {
            case 1001:
                LogUtil.logWarning("dev_log_ai", "tts:Callback: 引擎启动成功: data: " + ttsInfo);
                ttsReady = true;
                break;
            case 1002:
                LogUtil.logWarning("dev_log_ai", "tts:Callback: 引擎关闭: data: " + ttsInfo);
                ttsReady = false;
                runOnUiThread(this::stopLocalAudioPlaying);
                break;
            case 1401:
                LogUtil.logWarning("dev_log_ai", "tts:Callback: 播放开始: " + ttsInfo);
                runOnUiThread(this::onTtsPlaybackStart);
                break;
            case 1003:
                LogUtil.logWarning("dev_log_ai", "tts:Callback: 错误信息: " + ttsInfo);
                onEngineError(ttsInfo);
                // After the error toast, the buffered reply is still shown as text.
                runOnUiThread(this::flushPendingReplyOnError);
                break;
            default:
                break;
        }
    }

    public void onEngineError(String msg) {
        runOnUiThread(() -> {
            showErrorToastFromJson(msg);
        });
    }

    /**
     * Runs before any chat data exists. It hides the chat views until setupChatViews shows them,
     * wires both talk buttons, and creates the engine listeners that initAsrEngine and
     * initTtsEngine attach.
     */
    private void setupListeners() {
        topBgImgView.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        bottomLay.setVisibility(View.GONE);
        recoderLay.setVisibility(View.GONE);
        speekLayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN keeps the following move and up events coming to
                // this listener. Touch-down also resets the measured panel position and send mode
                // before starting.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    recordBottomY = 0;
                    sendMode = true;
                    onSpeakClicked();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    stopSpeaking();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopSpeaking();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    updateCancelState(event);
                }
                return false;
            }
        });
        // The same press-to-talk handling, for the child-mode button.
        childSpeekLayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    recordBottomY = 0;
                    sendMode = true;
                    onSpeakClicked();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    stopSpeaking();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    stopSpeaking();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    updateCancelState(event);
                }
                return false;
            }
        });

        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // A permanent loss stops speech and clears the focus flag; a transient loss only
                // stops speech and keeps the flag.
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                        LogUtil.logWarning("dev_log_ai", "tts:onAudioFocusChange: AUDIOFOCUS_GAIN, ");
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        LogUtil.logWarning("dev_log_ai", "tts:onAudioFocusChange: AUDIOFOCUS_LOSS");
                        stopTtsPlayback();
                        hasAudioFocus = false;
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        LogUtil.logWarning("dev_log_ai", "tts:onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT");
                        stopTtsPlayback();
                        break;
                }
            }
        };
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Both listeners delegate to the event handlers and are attached once the engines
        // initialise.
        ttsListener = new SpeechEngine.SpeechListener() {
            @Override
            public void onSpeechMessage(int message, byte[] data, int len) {
                handleTtsEvent(message, data, len);
            }
        };
        asrListener = new SpeechEngine.SpeechListener() {
            @Override
            public void onSpeechMessage(int message, byte[] data, int len) {
                handleAsrEvent(message, data, len);
            }
        };
        // Loads the recording animation from assets; a parse failure leaves the view without
        // animation.
        try {
            SVGAParser svgaParser = new SVGAParser(getApplicationContext());
            svgaParser.decodeFromAssets("ai_chat_record.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    drawable.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    svgaImageView.setImageDrawable(drawable);
                    svgaImageView.startAnimation();
                }

                @Override
                public void onError() {

                }
            });
        } catch (Exception e) {

        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        languageAdapter = new ChatLanguageAdapter();
        languageList.setAdapter(languageAdapter);
        languageList.setLayoutManager(linearLayoutManager);
        languageAdapter.setListener(new ItemClickListener() {
            @Override
            public void onItemClick(View v, Object object, int position, int type) {
                // Picking a language stores it as the role id, hides the list, and saves an end
                // marker naming the new language. It then reloads the character, which rebuilds
                // the chat through startChatSession.
                ChatLanguageModel item = (ChatLanguageModel) object;
                languageId = item.id;
                Preferences.getInstance(AppContext.getApplication()).setAiLanguageRoleId(languageId);
                setLanguageVisible(false);
                ChatMsgModel msgModel = new ChatMsgModel();
                msgModel.setEnd_desc(getString(R.string.chat_ent_prefix, item.name));
                msgModel.setIs_end(true);
                LocalDatabaseHelper.getHelper().getChatDao().createOrUpdate(msgModel);
                if (chatAdapter != null) {
                    chatAdapter.addMessage(msgModel);
                }
                loadCartoon();
                TrackSdk.onEvent("aichat", "aichat.change.click", languageId + "", "language", languageId + "_" + item.name);
            }
        });
    }

    /**
     * Sends directive 1500 and then 2001, the stop that speakText also uses. With no engine it
     * only logs, and exceptions are ignored, so callers can invoke it whether or not the engine
     * exists.
     */
    private void stopTtsPlayback() {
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
     * Reports the text first, then requires audio focus. The engine is stopped synchronously; only
     * a 0 result leads to configuring the text and starting it. The playback-start event then adds
     * pendingReply to the list.
     */
    private void speakText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The record is sent even if playback is refused below for lack of focus.
        reportChatRecord(text, "2");
        LogUtil.logWarning("dev_log_ai", "tts:Start engine, current status: " + ttsReady);
        requestAudioFocus();
        if (!hasAudioFocus) {
            LogUtil.logWarning("dev_log_ai", "tts:Acquire audio focus failed, can't play audio");
            return;
        }
        if (ttsEngine != null) {
            LogUtil.logWarning("dev_log_ai", "tts:关闭引擎（同步）");
            // 2001: synchronous stop, 1000: start engine
            int stopResult = ttsEngine.sendDirective(2001, "");
            if (stopResult == 0) {
                ChatHelper.configureTtsText(ttsEngine, text);
                LogUtil.logWarning("dev_log_ai", "tts:启动引擎");
                ttsEngine.sendDirective(1000, "");
            }
        }
    }

    /**
     * Stops speech and marks the tracked item as playing on the UI thread, then plays the file on
     * a new thread. Completion and error both clear the indicator at whatever lastMessagePosition
     * holds by then.
     */
    private void playRecordedFile(String path) {
        try {
            if (TextUtils.isEmpty(path)) {
                return;
            }
            stopTtsPlayback();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (chatAdapter != null) {
                        chatAdapter.setLocalAudioPlaying(true, lastMessagePosition);
                    }
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File audioFile = new File(path);
                    AudioRecorder.getInstance().playFile(audioFile, new AudioRecorder.PlaybackListener() {
                        @Override
                        public void onComplete() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (chatAdapter != null) {
                                        chatAdapter.setLocalAudioPlaying(false, lastMessagePosition);
                                    }
                                }
                            });

                        }

                        @Override
                        public void onError() {
                            runOnUiThread(() -> {
                                if (chatAdapter != null) {
                                    chatAdapter.setLocalAudioPlaying(false, lastMessagePosition);
                                }
                            });
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the microphone to a file alongside recognition. When the file is ready, it is graded
     * against recognizedText as it stands at that moment.
     */
    private void startTtsRecordListener() {
        AudioRecorder.getInstance().startRecording2(new AudioRecorder.RecordCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String path) {
                uploadRecordScore(path, recognizedText);
            }
        });
    }

    /**
     * Press handler. The 100 ms delay lets stopSpeaking cancel a quick tap before the engine
     * starts. Any earlier pending start is removed first, so only one start task is queued.
     */
    private void startAsrEngineDelayed() {
        asrStartPending = false;
        if (pendingStartRunnable != null) {
            handler.removeCallbacks(pendingStartRunnable);
            pendingStartRunnable = null;
        }
        pendingStartRunnable = new Runnable() {

            @Override
            public void run() {
                if (asrEngine == null) {
                    return;
                }

                // Set before the directives, so a release during start-up takes the finish branch
                // in stopSpeaking.
                asrStartPending = true;

                LogUtil.logWarning("dev_log_ai", "asr:配置启动参数.");
                ChatHelper.disableAsrAutoStop(asrEngine);

                LogUtil.logWarning("dev_log_ai", "asr:关闭引擎（同步）：Directive: DIRECTIVE_SYNC_STOP_ENGINE");
                if (asrEngine.sendDirective(2001, "") == 0) {

                    LogUtil.logWarning("dev_log_ai", "asr:启动引擎：DIRECTIVE_START_ENGINE");
                    int ret = asrEngine.sendDirective(1000, "");
                    // A start result of -700 is handled as a missing microphone permission. Other
                    // non-zero results end the screen, and 0 shows the recording panel.
                    if (ret == -700) {
                        requestRecordPermission(false);
                    } else if (ret != 0) {
                        LogUtil.logWarning("dev_log_ai", "asr:启动引擎失败");
                        showEngineInitFailed();
                    } else {
                        startRecording();
                    }
                } else {
                    LogUtil.logWarning("dev_log_ai", "asr:关闭引擎（同步）失败");
                    showEngineInitFailed();
                }
            }
        };
        handler.postDelayed(pendingStartRunnable, 100L);
    }

    /**
     * Stops the shared recorder; called on the ASR close event and in onDestroy.
     */
    private void stopRecordingPlayback() {
        AudioRecorder.getInstance().stopRecording();
    }

    /**
     * A missing file is ignored, and a file with no recognized text is deleted. Otherwise the
     * audio is posted with the text for grading.
     */
    private void uploadRecordScore(String path, String text) {
        File audio = new File(path);
        if (!audio.exists()) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            audio.delete();
            return;
        }
        RequestBody requestFile = RequestBody.create(MediaType.parse("application/octet-stream"), audio);
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("audio", FileUtils.getFileName(audio), requestFile);
        MultipartBody multipartBody = builder.build();
        Api.getChatService().analyseGrammar(text, multipartBody).enqueue(new BaseApiListener<ChatScoreBean>() {
            @Override
            public void onApiSuccess(ChatScoreBean bean) {
                if (bean == null) {
                    return;
                }
                float score = bean.getScore();
                if (chatAdapter != null) {
                    // The score goes to the adapter's last item. That is the user message only if
                    // nothing was appended after it before the response arrived; the stored
                    // userMessage is updated separately.
                    chatAdapter.setRecordResult(path, score, chatAdapter.getItemCount() - 1);
                }
                if (userMessage != null) {
                    userMessage.setScore(score);
                    userMessage.setMy_audio_path(path);
                    LocalDatabaseHelper.getHelper().getChatDao().createOrUpdate(userMessage);
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {

            }
        });
    }

    /**
     * Sends the scene description as the only system message and speaks the streamed reply;
     * replyInterrupted false marks it as a normal reply.
     */
    public void sendSceneIntro(String topic) {
        if (cartoonModel == null || cartoonModel.attributes == null || cartoonModel.attributes.llm == null) {
            return;
        }
        String token = ChatSignManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        List<ChatMsgRequest> msgRequests = new ArrayList<>();
        ChatMsgRequest introRequest = new ChatMsgRequest();
        introRequest.role = "system";
        introRequest.content = topic;
        msgRequests.add(introRequest);
        ChatRequest chatRequest = ChatHelper.buildChatRequest(msgRequests, cartoonModel.attributes.llm.model);
        ArkChatClient.getInstance().streamChat(chatRequest, token, new ArkChatClient.StreamCallback() {
            private final StringBuffer replyBuffer = new StringBuffer();

            @Override
            public void onToken(String token) {
                if (!TextUtils.isEmpty(token)) {
                    replyBuffer.append(token);
                }
            }

            @Override
            public void onError() {
                LogUtil.logWarning("dev_log_ai", "tts:callBackFail ");
                // Emptying the buffer means that if onComplete still follows, the partial reply is
                // dropped as empty.
                replyBuffer.setLength(0);
            }

            @Override
            public void onComplete() {
                LogUtil.logWarning("dev_log_ai", "tts:callBackFinish");
                String aiReply = replyBuffer.toString();
                if (!TextUtils.isEmpty(aiReply)) {
                    pendingReply = aiReply;
                    replyInterrupted = false;
                    speakText(aiReply);
                }
            }
        });
    }

    /**
     * Sends the prompt as a system message and the message text as a user message, using the given
     * model. The result is written into the item at position and is not spoken.
     */
    public void requestTranslation(String prompt, String content, String model, boolean isPolish, int position) {
        if (cartoonModel == null || cartoonModel.attributes == null || cartoonModel.attributes.llm == null) {
            return;
        }
        String token = ChatSignManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        List<ChatMsgRequest> msgRequests = new ArrayList<>();
        ChatMsgRequest promptRequest = new ChatMsgRequest();
        promptRequest.role = "system";
        promptRequest.content = prompt;
        msgRequests.add(promptRequest);
        ChatMsgRequest contentRequest = new ChatMsgRequest();
        contentRequest.role = "user";
        contentRequest.content = content;
        msgRequests.add(contentRequest);
        ChatRequest chatRequest = ChatHelper.buildChatRequest(msgRequests, model);
        ArkChatClient.getInstance().streamChat(chatRequest, token, new ArkChatClient.StreamCallback() {
            private final StringBuffer replyBuffer = new StringBuffer();

            @Override
            public void onToken(String token) {
                if (!TextUtils.isEmpty(token)) {
                    replyBuffer.append(token);
                }
            }

            @Override
            public void onError() {
                LogUtil.logWarning("dev_log_ai", "tts:callBackFail ");
                replyBuffer.setLength(0);
            }

            @Override
            public void onComplete() {
                LogUtil.logWarning("dev_log_ai", "tts:callBackFinish");
                String aiReply = replyBuffer.toString();
                if (!TextUtils.isEmpty(aiReply) && chatAdapter != null) {
                    if (isPolish) {
                        chatAdapter.setInterpretation(aiReply, position);
                    } else {
                        chatAdapter.setTranslation(aiReply, position);
                    }
                }
            }
        });
    }

    /**
     * Shows loading and sends this character's history for the current scene through
     * buildLlmRequest. On completion it hides loading, stores the reply as pendingReply and speaks
     * it. llmRequest is copied into replyInterrupted for the greeting message built on playback.
     */
    public void requestChatReply(boolean llmRequest) {
        if (cartoonModel == null || cartoonModel.attributes == null || cartoonModel.attributes.llm == null) {
            return;
        }
        String token = ChatSignManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        showLoading(true);
        // Only messages matching this character and topicIndex are sent, so a scene switch starts
        // a fresh context.
        List<ChatMsgModel> msgModels = chatAdapter.getMessagesByRoleAndScene(cartoonModel.id, topicIndex);
        ChatRequest chatRequest = ChatHelper.buildLlmRequest(llmRequest, cartoonModel.attributes.llm, msgModels, "");
        ArkChatClient.getInstance().streamChat(chatRequest, token, new ArkChatClient.StreamCallback() {
            private final StringBuffer replyBuffer = new StringBuffer();

            @Override
            public void onToken(String token) {
                if (!TextUtils.isEmpty(token)) {
                    replyBuffer.append(token);
                }
            }

            @Override
            public void onError() {
                LogUtil.logWarning("dev_log_ai", "tts:callBackFail ");
                replyBuffer.setLength(0);
            }

            @Override
            public void onComplete() {
                LogUtil.logWarning("dev_log_ai", "tts:callBackFinish");
                showLoading(false);
                String aiReply = replyBuffer.toString();
                if (TextUtils.isEmpty(aiReply)) {
                    return;
                }
                pendingReply = aiReply;
                replyInterrupted = llmRequest;
                speakText(aiReply);
            }
        });
    }

    /**
     * Message order: the character's system message, the scene text if set, this scene's stored
     * history, then the topic prompt last. Example: scene text plus 3 history messages gives 6
     * messages.
     */
    public void requestTopicReply(String text, String topic) {
        if (cartoonModel == null || cartoonModel.attributes == null || cartoonModel.attributes.llm == null) {
            return;
        }
        String token = ChatSignManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        List<ChatMsgRequest> msgRequests = new ArrayList<>();
        ChatMsgRequest systemRequest = new ChatMsgRequest();
        systemRequest.role = "system";
        systemRequest.content = cartoonModel.attributes.llm.system_message;
        msgRequests.add(systemRequest);
        if (!TextUtils.isEmpty(text)) {
            ChatMsgRequest topicRequest = new ChatMsgRequest();
            topicRequest.role = "system";
            topicRequest.content = text;
            msgRequests.add(topicRequest);
        }
        List<ChatMsgModel> msgModels = chatAdapter.getMessagesByRoleAndScene(cartoonModel.id, topicIndex);
        if (msgModels != null) {
            for (ChatMsgModel msgModel : msgModels) {
                if (!TextUtils.isEmpty(msgModel.getRole()) && !TextUtils.isEmpty(msgModel.getMsg())) {
                    ChatMsgRequest msgRequest = new ChatMsgRequest();
                    msgRequest.role = msgModel.getRole();
                    msgRequest.content = msgModel.getMsg();
                    msgRequests.add(msgRequest);
                }
            }
        }
        ChatMsgRequest topicPrompt = new ChatMsgRequest();
        topicPrompt.role = "system";
        topicPrompt.content = topic;
        msgRequests.add(topicPrompt);
        ChatRequest chatRequest = ChatHelper.buildChatRequest(msgRequests, cartoonModel.attributes.llm.model);
        ArkChatClient.getInstance().streamChat(chatRequest, token, new ArkChatClient.StreamCallback() {
            private final StringBuffer replyBuffer = new StringBuffer();

            @Override
            public void onToken(String token) {
                if (!TextUtils.isEmpty(token)) {
                    replyBuffer.append(token);
                }
            }

            @Override
            public void onError() {
                LogUtil.logWarning("dev_log_ai", "tts:callBackFail ");
                replyBuffer.setLength(0);
            }

            @Override
            public void onComplete() {
                LogUtil.logWarning("dev_log_ai", "tts:callBackFinish");
                String aiReply = replyBuffer.toString();
                if (!TextUtils.isEmpty(aiReply)) {
                    pendingReply = aiReply;
                    replyInterrupted = false;
                    speakText(aiReply);
                }
            }
        });
    }


}
