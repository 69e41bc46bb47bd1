/*
 * Runs a voice lesson in which a cartoon assistant asks questions from a supplied list and the
 * child answers by holding a button, with speech recognition, an LLM and speech synthesis carrying
 * each turn. After a sign and the avatar config load, startChat builds the message list and both
 * speech engines and speaks the first question. A press starts recognition and audio capture, and
 * a release asks for the final text; that text is added as a user row and sent with the visible
 * history to a streaming chat call. The streamed reply is spoken and added as an assistant row
 * when playback starts. When playback stops, the reply is checked for keywords that advance the
 * question index, count correct answers or end the lesson. Fields such as pendingAiText,
 * pendingTtsText, messagePosition and recording carry state between engine callbacks, whose UI
 * work is posted with runOnUiThread.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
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
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.AiQuestionData;
import com.lorvevia.ergedd.data.ChatScoreBean;
import com.lorvevia.ergedd.data.chat.ChatAsrAttModel;
import com.lorvevia.ergedd.data.chat.ChatAsrModel;
import com.lorvevia.ergedd.data.chat.ChatCartoonsModel;
import com.lorvevia.ergedd.data.chat.ChatErrorModel;
import com.lorvevia.ergedd.data.chat.ChatMsgModel;
import com.lorvevia.ergedd.data.chat.ChatMsgRequest;
import com.lorvevia.ergedd.data.chat.ChatRequest;
import com.lorvevia.ergedd.data.chat.ChatTtsAttModel;
import com.lorvevia.ergedd.event.IndexEvent;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.router.RouterHelper;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.AiChatAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.WrapContentLinearLayoutManager;
import com.lorvevia.ergedd.ui.phone.adapter.listener.AiChatActionListener;
import com.lorvevia.ergedd.util.AesCrypto;
import com.lorvevia.ergedd.util.ArkChatClient;
import com.lorvevia.ergedd.util.ChannelUtils;
import com.lorvevia.ergedd.util.ConfigUtils;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.FileUtils;
import com.lorvevia.ergedd.util.GsonHelper;
import com.lorvevia.ergedd.util.LogUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.permission.utils.IPermissionListener;
import com.lorvevia.ergedd.util.permission.utils.PermissionManager2;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.MessageDialog;
import com.lorvevia.ergedd.view.chat.ChatHelper;
import com.lorvevia.ergedd.view.chat.ChatSignManager;
import com.lorvevia.ergedd.view.dialog.ChatComplianceDialog;
import com.lorvevia.ergedd.util.DisplayUtils;
import com.lorvevia.ergedd.view.record.AudioRecorder;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;
import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * 儿童AI聊天
 */
@Route(path = "/home/ai/child/onechat")
public class ChildAiChatActivity extends UIBaseActivity {

    /**
     * Static, so every instance shares it; onDestroy resets it to zero.
     */
    private static final AtomicInteger sessionCounter = new AtomicInteger();
    @BindView(R.id.aichat_container)
    View containerView;
    @BindView(R.id.pbar_network_error_loading)
    ProgressBar loadingView;
    @BindView(R.id.img_network_error_layout)
    LinearLayout networkErrorLayout;
    @BindView(R.id.img_network_error_default)
    ImageView networkErrorImgView;
    @BindView(R.id.text_network_error)
    TextView networkErrorTxtView;
    @BindView(R.id.permission_notification_title)
    CommonTextView pnTitle;
    @BindView(R.id.permission_notification_tip)
    CommonTextView pnTip;
    @BindView(R.id.permission_notification_layout)
    LinearLayout permissionNotification;
    /**
     * Router injection fills this from the "id" extra; onCreate overwrites it only when the
     * "roleId" extra is present, so the launch extra wins.
     */
    @Autowired(name = "id")
    public String roleId;
    /**
     * Filled by router injection from the "lessionId" extra and read again in onCreate; it is sent
     * in the lesson-completion call and carried by the posted IndexEvent.
     */
    @Autowired(name = "lessionId")
    public int lessonId;
    @BindView(R.id.aichat_recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.chat_recoder_lay)
    View recoderLay;
    @BindView(R.id.aichat_recoder_bottom_lay)
    View recoderBottomLay;
    @BindView(R.id.aichat_speek_lay)
    View speekLayView;
    @BindView(R.id.aichat_recoder_send_tips)
    View sendTipsView;
    @BindView(R.id.aichat_recoder_cancel_img)
    ImageView cancelImageView;
    @BindView(R.id.aichat_recoder_cancel_tips)
    View cancelTipsView;
    @BindView(R.id.aichat_recoder_svgaimage)
    SVGAImageView svgaImageView;
    /**
     * True between onPause and onResume; onTtsPlayStart reads it to stop speech that begins while
     * the screen is not in front.
     */
    private boolean paused;
    private AudioManager audioManager = null;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener = null;
    private SpeechEngine asrEngine = null;
    private SpeechEngine.SpeechListener asrListener = null;
    /**
     * A no-argument Handler binds to the looper of the constructing thread, the main thread for an
     * activity, so the delayed recording start runs there.
     */
    private final Handler mainHandler = new Handler();
    private Vibrator vibrator;
    /**
     * Screen Y of the bottom bar's top edge, measured on the first move of a press; 0 means not
     * yet measured, and each press and each release sets it back to 0.
     */
    private int recoderBottomY;
    /**
     * The start scheduled by startAsrEngine. It is not cleared after it runs, so onRecordReleased
     * treats any non-null value as a take that can still be cancelled.
     */
    private Runnable startRecordRunnable = null;
    /**
     * Set when the delayed start runs; onRecordReleased needs it together with sendMode to finish
     * a take rather than cancel it.
     */
    private boolean recording = false;
    private ChatCartoonsModel cartoonModel;
    private SpeechEngine ttsEngine = null;
    private SpeechEngine.SpeechListener ttsListener = null;
    /**
     * Changed only when a focus request returns failed or granted, or cleared on a permanent focus
     * loss; speakText refuses to speak while it is false.
     */
    private boolean audioFocusGranted = false;
    /**
     * True while the finger stays on or below the bottom bar. Moving above the bar switches to
     * cancel mode, and a release in cancel mode drops the take instead of finishing it.
     */
    private boolean sendMode = true;
    /**
     * Cleared when the ASR engine reports it has started and set from each final result; the
     * capture callback sends it with the recorded file for scoring.
     */
    private String lastAsrText = "";
    private ChatMsgModel currentUserMsg = null;
    private ChatComplianceDialog complianceDialog = null;
    private AiChatAdapter chatAdapter;
    private String sessionId;
    private boolean ttsRunning;
    /**
     * These prompt and model fields are filled together in loadChatSession and are read only by
     * the row feedback buttons through requestLlmFeedback.
     */
    private String polishPrompt;
    private String modelName;
    private String tipsPrompt;
    private String translatePrompt;
    /**
     * Adapter row that the playing indicators refer to: the newest row after a message is added,
     * or the clicked row when a row is replayed.
     */
    private int messagePosition = 0;
    private String extraConfig;
    /**
     * Index into questionList of the current question, starting at 0; only handleUserSpeech
     * advances it.
     */
    private int questionIndex = 0;
    /**
     * Once true, presses no longer record, and releasing the speak button closes the screen.
     */
    private boolean sessionEnded = false;
    /**
     * Replaced in onCreate by the "questionList" extra, which may be null; every item is cast to
     * AiQuestionData when read.
     */
    private List questionList = new ArrayList();
    /**
     * Reply text waiting for its row. The first onTtsPlayStart or onTtsError that finds it
     * consumes it, so the reply is added only once.
     */
    private String pendingAiText;
    /**
     * Latest streamed reply. When speech stops, onTtsStopped hands it to handleUserSpeech, which
     * empties it on every non-empty path, so replaying an older row does not advance the lesson
     * again.
     */
    private String pendingTtsText = "";
    /**
     * Number of replies containing "awesome". Once it reaches 3, the next handled reply ends the
     * lesson; completeSession resets it.
     */
    private int correctCount = 0;

    @OnClick(R.id.act_base_back)
    public void onBackClicked(View view) {
        Utility.onBackButtonClick(view);
        finish();
    }

    /**
     * Does nothing for a null context. The list is cast to Serializable for the extra, so it must
     * be a serializable implementation such as ArrayList or the cast throws; onCreate reads back
     * the same three keys.
     */
    public static void launch(Context context, String roleId, int lessonId, List questionList) {
        if (context != null) {
            Intent intent = new Intent(context, ChildAiChatActivity.class);
            intent.putExtra("lessionId", lessonId);
            intent.putExtra("roleId", roleId);
            intent.putExtra("questionList", (Serializable) questionList);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection runs before the explicit intent reads below, so those reads override injected
        // values when their extras are present.
        RouterHelper.getInstance().inject(this);
        // Large screens get the horizontal layout. ButterKnife binding has to follow
        // setContentView, because only then do the bound views exist.
        if (DeviceUtils.isLargeScreen(this)) {
            setContentView(R.layout.activity_child_ai_chat_horizontal);
        } else {
            setContentView(R.layout.activity_child_ai_chat);
        }
        ButterKnife.bind(this);
        // questionList is replaced even when its extra is absent, which leaves it null; startChat
        // and handleUserSpeech both check for that.
        if (getIntent() != null) {
            if (getIntent().hasExtra("roleId")) {
                roleId = getIntent().getStringExtra("roleId");
            }
            lessonId = getIntent().getIntExtra("lessionId", lessonId);
            questionList = (List) getIntent().getSerializableExtra("questionList");
        }
        // fetchCartoon needs roleId, so without one the screen closes before any engine or network
        // work starts.
        if (TextUtils.isEmpty(roleId)) {
            finish();
            return;
        }
        if (cartoonModel != null) {
            roleId = cartoonModel.id + "";
        }
        sessionId = UUID.randomUUID() + "";
        // Prepares the speech SDK environment before startChat creates either engine.
        SpeechEngineGenerator.PrepareEnvironment(getApplicationContext(), getApplication());
        // initListeners creates the ASR and TTS listener objects that initAsrEngine and
        // initTtsEngine attach later, so it must run before startChat.
        initListeners();
        setStatusBarForImageAndHideNavigation();
        // Goes straight to startChat only when an avatar config is already held and a sign token
        // exists; otherwise the network path fetches the sign and then the avatar.
        if (cartoonModel != null && ChatSignManager.getInstance().hasToken()) {
            startChat();
        } else {
            checkNetworkAndLoad();
        }
        TrackSdk.onEvent("aichat", "app.voice.volume", DisplayUtils.getVolumeLevel(), null, null);
        // The compliance dialog appears when the configured channel list is non-empty, contains
        // the current channel as a substring and key_ai_limit is not yet set. For example, a list
        // "a,b" with channel "b" shows the dialog until its OK button stores the preference.
        String alertChannels = ConfigUtils.INSTANCE.getStringConfig("android_ai_alert_channels", "");
        if (!TextUtils.isEmpty(alertChannels)) {
            String channel = ChannelUtils.getChannel();
            boolean checked = Preferences.getInstance(ChildAiChatActivity.this).getBooleanPreference("key_ai_limit");
            if (!checked && alertChannels.contains(channel)) {
                showComplianceDialog();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Each release step is guarded, and any exception is swallowed so super.onDestroy still
        // runs. Both engines are destroyed, the pending start is dropped, audio focus is
        // abandoned, vibration is cancelled and the recorder is stopped and released.
        try {
            sessionEnded = false;
            if (complianceDialog != null) {
                complianceDialog.onDestroy();
                complianceDialog = null;
            }
            if (sessionCounter != null) {
                sessionCounter.set(0);
            }
            if (asrEngine != null) {
                asrEngine.destroyEngine();
                asrEngine = null;
            }
            if (ttsEngine != null) {
                ttsEngine.destroyEngine();
                ttsEngine = null;
            }
            // Removing the scheduled start keeps it from running after the activity is gone.
            if (startRecordRunnable != null)
                mainHandler.removeCallbacks(startRecordRunnable);
            startRecordRunnable = null;
            if (audioManager != null && audioFocusListener != null) {
                audioManager.abandonAudioFocus(audioFocusListener);
            }
            audioManager = null;
            if (vibrator != null) {
                vibrator.cancel();
            }
            stopRecorder();
            AudioRecorder.getInstance().release();
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    /**
     * When offline, it shows the error state with a toast and stops there. Otherwise it shows the
     * spinner and starts the chain of sign, then avatar, then startChat.
     */
    private void checkNetworkAndLoad() {
        if (Utility.isNetworkUnavailable(this)) {
            showLoading(false);
            showNetworkError();
            ToastUtils.showShort(getString(R.string.network_error));
        } else {
            showLoading(true);
            loadChatSession();
        }
    }

    private void loadChatSession() {
        ChatSignManager.getInstance().fetchSign(new ChatSignManager.Callback2() {
            @Override
            public void onSignLoaded(AesCrypto.CommonParams params) {
                // A null result or an empty sign ends loading in the error state; the view changes
                // are posted with runOnUiThread.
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
                // The feedback prompts come from the sign params: channel becomes the polish
                // prompt, model the model name, osVersion the tips prompt and packageName the
                // translate prompt, while token is kept in extraConfig.
                polishPrompt = params.channel;
                modelName = params.model;
                tipsPrompt = params.osVersion;
                translatePrompt = params.packageName;
                extraConfig = params.token;
                fetchCartoon();
            }
        });
    }

    private void fetchCartoon() {
        // Loads the avatar config for roleId. Success stores it and starts the chat, while a null
        // body or a failure ends in the error state.
        Api.getChatService().getChatAvatarById(roleId).enqueue(new BaseApiListener<ChatCartoonsModel>() {
            @Override
            public void onApiSuccess(ChatCartoonsModel data) {
                showLoading(false);
                if (data != null) {
                    cartoonModel = data;
                    startChat();
                } else {
                    showNetworkError();
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                showLoading(false);
                showNetworkError();
            }
        });
    }

    /**
     * Toggles both the spinner and its parent container, directly on the main thread or posted
     * from any other thread, because network callbacks call it.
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
     * Shows the error layout with the network image and text, using the same main-thread rule as
     * showLoading.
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

    private void startChat() {
        // The avatar must carry all three configs, asr, tts and llm; if any is missing the screen
        // closes.
        if (cartoonModel == null || cartoonModel.attributes == null || cartoonModel.attributes.asr == null || cartoonModel.attributes.tts == null || cartoonModel.attributes.llm == null) {
            finish();
            return;
        }
        try {
            // The adapter is created before the first question because showAssistantQuestion adds
            // a row to it, and the TTS engine must exist before speakText can play that question.
            initAdapter();
            initAsrEngine(cartoonModel.attributes.asr);
            initTtsEngine(cartoonModel.attributes.tts);
            // The lesson opens with a question only when the list is non-empty; the question is
            // taken at questionIndex, which is 0 on the first start.
            if (questionList != null && questionList.size() > 0) {
                AiQuestionData questionData = (AiQuestionData) questionList.get(questionIndex);
                if (questionData != null) {
                    showAssistantQuestion(questionData.getQuestion());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Speech stops when the screen leaves the foreground, and paused lets onTtsPlayStart stop any
     * playback that begins later.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        stopTts();
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    /**
     * Each row callback logs a click event when the avatar is loaded and ignores empty text. The
     * replay callbacks set messagePosition to the clicked row, so the playing indicator and its
     * later clearing target that row.
     */
    private void initAdapter() {
        recyclerView.setVisibility(View.VISIBLE);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        chatAdapter = new AiChatAdapter(this, cartoonModel.avatar);
        chatAdapter.setOnChatClickListener(new AiChatActionListener() {
            @Override
            public void onRightTranslate(String msg, int position) {
                if (cartoonModel != null)
                    TrackSdk.onEvent("aichat", "aichat.page.click", cartoonModel.id + "", "correct", TrackParams.instance.getUserTier());
                if (!TextUtils.isEmpty(msg)) {
                    messagePosition = position;
                    speakText(msg);
                }
            }

            @Override
            public void onLeftAudioPlay(String msg, int position) {
                if (cartoonModel != null)
                    TrackSdk.onEvent("aichat", "aichat.page.click", cartoonModel.id + "", "repeatcoach", TrackParams.instance.getUserTier());
                if (!TextUtils.isEmpty(msg)) {
                    messagePosition = position;
                    speakText(msg);
                }
            }

            // Asks the model with the translate prompt; passing isLeft false routes the answer to
            // setTranslation for the clicked row.
            @Override
            public void onLeftTranslate(String msg, int position) {
                if (cartoonModel != null)
                    TrackSdk.onEvent("aichat", "aichat.page.click", cartoonModel.id + "", "translate", TrackParams.instance.getUserTier());
                if (!TextUtils.isEmpty(msg)) {
                    requestLlmFeedback(translatePrompt, msg, modelName, false, position);
                }
            }

            // Uses the polish prompt, and the answer reaches the clicked row through
            // setInterpretation.
            @Override
            public void onRightInterpret(String msg, int position) {
                if (cartoonModel != null)
                    TrackSdk.onEvent("aichat", "aichat.page.click", cartoonModel.id + "", "polish", TrackParams.instance.getUserTier());
                if (!TextUtils.isEmpty(msg)) {
                    requestLlmFeedback(polishPrompt, msg, modelName, true, position);
                }
            }

            // If the row's text exactly equals a question in questionList, that question's stored
            // tips are shown without a network call; otherwise the model is asked with the tips
            // prompt. For example, a row holding the second question's text, where that question
            // has non-empty tips, shows those tips directly.
            @Override
            public void onLeftInterpret(String msg, int position) {
                if (cartoonModel != null)
                    TrackSdk.onEvent("aichat", "aichat.page.click", cartoonModel.id + "", "point", TrackParams.instance.getUserTier());
                if (!TextUtils.isEmpty(msg)) {
                    String tips = "";
                    for (int i = 0; questionList != null && i < questionList.size(); i++) {
                        AiQuestionData questionData = (AiQuestionData) questionList.get(i);
                        if (questionData != null && msg.equals(questionData.getQuestion())) {
                            tips = questionData.getTips();
                            break;
                        }
                    }
                    if (TextUtils.isEmpty(tips)) {
                        requestLlmFeedback(tipsPrompt, msg, modelName, true, position);
                    } else {
                        chatAdapter.setInterpretation(tips, position);
                    }
                }
            }

            // Plays the user's own recording from its file path through handleRecordedFile.
            @Override
            public void onRightAudioPlay(String filepath, int position) {
                if (cartoonModel != null)
                    TrackSdk.onEvent("aichat", "aichat.page.click", cartoonModel.id + "", "repeatuser", TrackParams.instance.getUserTier());
                if (!TextUtils.isEmpty(filepath)) {
                    messagePosition = position;
                    handleRecordedFile(filepath);
                }
            }
        });
        recyclerView.setAdapter(chatAdapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * The engine is created once and reused, but it is configured and initialised on every call. A
     * non-zero initEngine result shows a toast and closes the screen, and the listener is attached
     * only after a successful init.
     */
    private void initAsrEngine(ChatAsrAttModel asr) {
        if (asrEngine == null) {
            LogUtil.logWarning("zhz_log_ai", "ASR:创建引擎.");
            asrEngine = SpeechEngineGenerator.getInstance();
            asrEngine.createEngine();
            asrEngine.setContext(getApplicationContext());
        }
        LogUtil.logWarning("zhz_log_ai", "ASR:配置初始化参数.");
        ChatHelper.configureAsr(asrEngine, asr);
        LogUtil.logWarning("zhz_log_ai", "ASR:引擎初始化.");
        if (asrEngine.initEngine() != 0) {
            LogUtil.logWarning("zhz_log_ai", "ASR:引擎初始化失败");
            onEngineInitFailed();
        } else {
            LogUtil.logWarning("zhz_log_ai", "ASR:引擎初始化成功，设置消息监听");
            asrEngine.setListener(asrListener);
        }
    }

    /**
     * Follows the same steps as initAsrEngine, using the TTS config and the TTS listener.
     */
    private void initTtsEngine(ChatTtsAttModel tts) {
        if (ttsEngine == null) {
            LogUtil.logWarning("zhz_log_ai", "tts:创建引擎.");
            ttsEngine = SpeechEngineGenerator.getInstance();
            ttsEngine.createEngine();
            ttsEngine.setContext(getApplicationContext());
        }
        LogUtil.logWarning("zhz_log_ai", "tts:配置初始化参数.");
        ChatHelper.configureTts(ttsEngine, tts);
        LogUtil.logWarning("zhz_log_ai", "tts:引擎初始化.");
        if (ttsEngine.initEngine() != 0) {
            LogUtil.logWarning("zhz_log_ai", "tts:引擎初始化失败");
            onEngineInitFailed();
        } else {
            LogUtil.logWarning("zhz_log_ai", "tts:引擎初始化成功，设置消息监听");
            ttsEngine.setListener(ttsListener);
        }
    }

    private void initListeners() {
        // Both views start hidden: initAdapter shows the list, and startRecordingUi shows the
        // recorder overlay once recording has started.
        recyclerView.setVisibility(View.GONE);
        recoderLay.setVisibility(View.GONE);
        // The speak button drives recording: down starts a press in send mode, move switches
        // between send and cancel, and up or cancel ends the take. Returning true on down is what
        // lets the view receive the later move and up events. After the session ends, only an up
        // event acts, and it closes the screen.
        speekLayView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!sessionEnded) {
                        recoderBottomY = 0;
                        sendMode = true;
                        onRecordPressed();
                    }
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!sessionEnded) {
                        onRecordReleased();
                    } else {
                        finish();
                    }
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (!sessionEnded) {
                        onRecordReleased();
                    }
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (!sessionEnded) {
                        onRecordMove(event);
                    }
                }
                return false;
            }
        });

        // Any focus loss stops speech, but only a permanent loss clears audioFocusGranted. Gaining
        // focus changes nothing here, and speakText asks for focus again on each call.
        audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS:
                        LogUtil.logWarning("zhz_log_ai", "tts:onAudioFocusChange: AUDIOFOCUS_LOSS");
                        stopTts();
                        audioFocusGranted = false;
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        LogUtil.logWarning("zhz_log_ai", "tts:onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT");
                        stopTts();
                        break;
                    case AudioManager.AUDIOFOCUS_GAIN:
                        LogUtil.logWarning("zhz_log_ai", "tts:onAudioFocusChange: AUDIOFOCUS_GAIN, ");
                        break;
                    default:
                        break;
                }
            }
        };
        audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Both listeners only forward to onTtsMessage and onAsrMessage; the init methods attach
        // them after a successful init.
        ttsListener = new SpeechEngine.SpeechListener() {
            @Override
            public void onSpeechMessage(int type, byte[] data, int len) {
                onTtsMessage(type, data, len);
            }
        };

        asrListener = new SpeechEngine.SpeechListener() {
            @Override
            public void onSpeechMessage(int type, byte[] data, int len) {
                onAsrMessage(type, data, len);
            }
        };

        // The recording animation is decoded from assets and started once here; if decoding fails,
        // the image stays empty.
        try {
            SVGAParser parser = new SVGAParser(getApplicationContext());
            parser.decodeFromAssets("ai_chat_record.svga", new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity svgaVideoEntity) {
                    SVGADrawable drawable = new SVGADrawable(svgaVideoEntity);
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
    }

    /**
     * Every engine failure ends the screen after a short toast.
     */
    private void onEngineInitFailed() {
        ToastUtils.showShort("引擎初始化失败");
        finish();
    }

    /**
     * Decodes the payload with the platform default charset and dispatches on the type, as the log
     * lines describe. Engine start clears lastAsrText, engine stop stops the file recorder, the
     * final result goes to onAsrFinal and errors go to onAsrError.
     */
    private void onAsrMessage(int type, byte[] data, int len) {
        String msg = new String(data);
        switch (type) {
            case 1001:
                LogUtil.logWarning("zhz_log_ai", "asr:Callback: 引擎启动成功: data: " + msg);
                lastAsrText = "";
                break;
            case 1002:
                LogUtil.logWarning("zhz_log_ai", "asr:Callback: 引擎关闭: data: " + msg);
                stopRecorder();
                break;
            case 1204:
                LogUtil.logWarning("zhz_log_ai", "asr:Callback: ASR 当前请求最终结果");
                onAsrFinal(msg, true);
                break;
            case 1003:
                LogUtil.logWarning("zhz_log_ai", "asr:Callback: 错误信息: " + msg);
                onAsrError(msg);
                break;
            default:
                break;
        }
    }

    /**
     * ttsRunning follows engine start and stop. Stop, playback start and error are posted to the
     * UI thread because they change the adapter and the list.
     */
    private void onTtsMessage(int type, byte[] data, int len) {
        String msg = new String(data);
        switch (type) {
            case 1001:
                LogUtil.logWarning("zhz_log_ai", "tts:Callback: 引擎启动成功: data: " + msg);
                ttsRunning = true;
                break;
            case 1002:
                LogUtil.logWarning("zhz_log_ai", "tts:Callback: 引擎关闭: data: " + msg);
                ttsRunning = false;
                runOnUiThread(ChildAiChatActivity.this::onTtsStopped);
                break;
            case 1401:
                LogUtil.logWarning("zhz_log_ai", "tts:Callback: 播放开始: " + msg);
                runOnUiThread(ChildAiChatActivity.this::onTtsPlayStart);
                break;
            case 1003:
                LogUtil.logWarning("zhz_log_ai", "tts:Callback: 错误信息: " + msg);
                // TTS errors go through the same error parsing as ASR errors, so the network toast
                // applies to both.
                onAsrError(msg);
                runOnUiThread(ChildAiChatActivity.this::onTtsError);
                break;
            default:
                break;
        }
    }

    /**
     * Clears the speaking indicator on messagePosition and then lets handleUserSpeech check the
     * last reply. This is the point where the lesson advances, after the assistant has finished
     * speaking.
     */
    private void onTtsStopped() {
        if (chatAdapter != null) {
            chatAdapter.setSystemAudioPlaying(false, messagePosition);
        }
        if (!TextUtils.isEmpty(pendingTtsText)) {
            handleUserSpeech(pendingTtsText);
        }
    }

    /**
     * If speech fails, a reply that has not yet been shown is still added as an assistant row, so
     * its text is not lost.
     */
    private void onTtsError() {
        try {
            if (!TextUtils.isEmpty(pendingAiText)) {
                ChatMsgModel model = ChatHelper.buildChatMsg(cartoonModel.id, "assistant", pendingAiText, "", 0f);
                pendingAiText = null;
                chatAdapter.addMessage(model);
                messagePosition = chatAdapter.getItemCount() - 1;
                recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
                if (chatAdapter != null) {
                    chatAdapter.setSystemAudioPlaying(true, messagePosition);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A reply becomes a row only when playback begins, so text and audio appear together. When the
     * screen is paused or a take is recording, speech is stopped, but the row is still added.
     */
    private void onTtsPlayStart() {
        try {
            if (paused || recording) {
                stopTts();
            }
            if (!TextUtils.isEmpty(pendingAiText)) {
                ChatMsgModel model = ChatHelper.buildChatMsg(cartoonModel.id, "assistant", pendingAiText, "", 0f);
                pendingAiText = null;
                chatAdapter.addMessage(model);
                messagePosition = chatAdapter.getItemCount() - 1;
                recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
            }
            if (chatAdapter != null) {
                chatAdapter.setSystemAudioPlaying(true, messagePosition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends two directives to the TTS engine, the second being the same sync stop that speakText
     * sends before starting. Exceptions are swallowed, so callers such as onPause and the press
     * handler are not interrupted.
     */
    private void stopTts() {
        try {
            if (ttsEngine != null) {
                LogUtil.logWarning("zhz_log_ai", "tts:暂停播放，并停止");
                ttsEngine.sendDirective(1500, "");
                ttsEngine.sendDirective(2001, "");
            }
            LogUtil.logWarning("zhz_log_ai", "tts:暂停播放，并停止");
        } catch (Exception e) {
        }
    }

    /**
     * Posts the final recognition payload to handleAsrResult on the UI thread.
     */
    public void onAsrFinal(String msg, boolean isLastFrame) {
        runOnUiThread(() -> handleAsrResult(msg));
    }

    private void handleAsrResult(String msg) {
        try {
            // Closes the recorder overlay first, so the UI is reset even when the payload holds no
            // text.
            onRecordReleased();
            ChatAsrModel asr = GsonHelper.fromJson2(msg, ChatAsrModel.class);
            // Only the first result entry's text is used. A missing or empty text ends the turn
            // with just a log line, so nothing is added and no request is sent.
            if (asr == null || asr.result == null || asr.result.size() == 0 || asr.result.get(0) == null || TextUtils.isEmpty(asr.result.get(0).text)) {
                LogUtil.logWarning("zhz_log_ai", "asr:error:" + msg);
                return;
            }
            String text = asr.result.get(0).text;
            LogUtil.logWarning("zhz_log_ai", "asr:" + text);
            // Kept so the capture callback can send this text along with the recorded audio for
            // scoring.
            lastAsrText = text;
            ChatMsgModel msgModel = ChatHelper.buildChatMsg(cartoonModel.id, "user", text, "", 0f);
            currentUserMsg = msgModel;
            chatAdapter.addMessage(msgModel);
            messagePosition = chatAdapter.getItemCount() - 1;
            recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
            // The new user row is now part of the visible history that requestAiReply sends.
            requestAiReply();
        } catch (Exception e) {
            LogUtil.logWarning("zhz_log_ai", "asr:" + e.getMessage());
            e.printStackTrace();
        }
    }

    public void onAsrError(String msg) {
        runOnUiThread(() -> handleChatError(msg));
    }

    /**
     * Parses the error JSON and shows a network hint only for codes 4000 and 4003; other codes and
     * parse exceptions produce no toast.
     */
    public static void handleChatError(String msg) {
        try {
            ChatErrorModel errorModel = GsonHelper.fromJson2(msg, ChatErrorModel.class);
            if (errorModel != null && ("4000".equals(errorModel.err_code) || "4003".equals(errorModel.err_code))) {
                ToastUtils.showShort("请检查网络");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Speech stops before recording starts. Without record permission, the permission request
     * starts instead and this press records nothing.
     */
    private void onRecordPressed() {
        String tier = TrackParams.instance.getUserTier();
        stopTts();
        if (PermissionManager2.getInstance().hasRecordPermission(this)) {
            startAsrEngine();
        } else {
            requestRecordPermission();
        }
        if (cartoonModel != null)
            TrackSdk.onEvent("aichat", "aichat.page.click", cartoonModel.id + "", "talk", tier);
    }

    /**
     * Acts only while the overlay is shown, and the views change only when sendMode flips. For
     * example, with the bar's top edge at y 1600, a finger at raw y 1500 switches to cancel mode
     * and a finger at 1650 switches back.
     */
    private void onRecordMove(MotionEvent event) {
        try {
            if (recoderLay.getVisibility() == View.VISIBLE) {
                final float rawY = event.getRawY();
                if (recoderBottomY == 0) {
                    int location[] = new int[2];
                    recoderBottomLay.getLocationOnScreen(location);
                    recoderBottomY = location[1];
                }
                if (rawY < recoderBottomY) {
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
     * When a take is recording in send mode, the finish directive asks the engine for the final
     * result that later reaches handleAsrResult. Otherwise, if a start was scheduled, that start
     * is removed and the engine is sync-stopped, which cancels the take. In both cases the overlay
     * hides and the measured edge resets.
     */
    private void onRecordReleased() {
        if (asrEngine != null) {
            if (recording && sendMode) {
                recording = false;
                LogUtil.logWarning("zhz_log_ai", "asr:AsrTouch: Finish");
                asrEngine.sendDirective(1100, "");
            } else if (startRecordRunnable != null) { // 取消本次录音
                LogUtil.logWarning("zhz_log_ai", "Asr:Touch: Cancel");
                recording = false;
                mainHandler.removeCallbacks(startRecordRunnable);
                startRecordRunnable = null;
                asrEngine.sendDirective(2001, "");
            }
            recoderBottomY = 0;
            LogUtil.logWarning("zhz_log_aaa", "recordBtnTouchUp mRecoderBottomY:" + recoderBottomY);
            recoderLay.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the top tip while the system request runs and hides it on either outcome. On failure,
     * a dialog offers to open the app's permission settings; its cancel listener does nothing.
     */
    private void requestRecordPermission() {
        showRecordPermissionTip();
        PermissionManager2.getInstance().startRequestPermission(this, PermissionManager2.record_perms, new IPermissionListener() {
            @Override
            public void requestOtherPerFailure() {
                hidePermissionTip();
                new MessageDialog.Builder()
                        .setLayoutId(R.layout.dialog_content)
                        .setTitle("请求权限")
                        .setMessage("此功能需要麦克风权限，请在设置-权限中打开此权限")
                        .setCancelMessage("稍后处理")
                        .setOkMessage("去授权")
                        .setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utility.openPermissionSettings(mActivity);
                            }
                        })
                        .setCancelListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).create(mActivity).show();
            }

            @Override
            public void requestOtherPerSuccess() {
                hidePermissionTip();
            }
        });
    }

    private void showRecordPermissionTip() {
        pnTitle.setText(R.string.record_permission_title);
        pnTip.setText(R.string.record_permission_chat_tips);
        permissionNotification.setVisibility(View.VISIBLE);
    }

    private void hidePermissionTip() {
        permissionNotification.setVisibility(View.GONE);
    }

    /**
     * Adds the question as an assistant row at once, marks it as playing and speaks it, unlike a
     * streamed reply, which waits for playback to start before its row is added.
     */
    private void showAssistantQuestion(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            pendingAiText = msg;
            ChatMsgModel msgModel = ChatHelper.buildChatMsg(cartoonModel.id, "assistant", msg, "", 0f);
            pendingAiText = null;
            currentUserMsg = msgModel;
            chatAdapter.addMessage(msgModel);
            messagePosition = chatAdapter.getItemCount() - 1;
            recyclerView.scrollToPosition(chatAdapter.getItemCount() - 1);
            if (chatAdapter != null) {
                chatAdapter.setSystemAudioPlaying(true, messagePosition);
            }
            speakText(msg);
        }
    }

    /**
     * Requests audio focus on every call and returns silently if focus was not granted. The engine
     * is sync-stopped first, and the new text is configured and started only when that stop
     * returns 0, so a failed stop skips this utterance.
     */
    private void speakText(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        LogUtil.logWarning("zhz_log_ai", "tts:Start engine, current status: " + ttsRunning);
        requestAudioFocus();
        if (!audioFocusGranted) {
            LogUtil.logWarning("zhz_log_ai", "tts:Acquire audio focus failed, can't play audio");
            return;
        }
        if (ttsEngine != null) {
            LogUtil.logWarning("zhz_log_ai", "tts:关闭引擎（同步）");
            int ret = ttsEngine.sendDirective(2001, "");
            if (ret == 0) {
                ChatHelper.configureTtsText(ttsEngine, text);
                LogUtil.logWarning("zhz_log_ai", "tts:启动引擎");
                ttsEngine.sendDirective(1000, "");
            }
        }
    }

    /**
     * Runs once the ASR engine has started. It shows the overlay in send mode, vibrates for 200 ms
     * and starts the file recorder whose output is scored.
     */
    private void startRecordingUi() {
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
            vibrator.vibrate(200);
        }
        startAudioCapture();
    }

    private void stopRecorder() {
        AudioRecorder.getInstance().stopRecording();
    }

    /**
     * Nothing is sent without the llm config or a sign token. The whole visible history goes into
     * one streaming request, and tokens are appended to a per-request buffer. On completion, the
     * text is stored in both pending fields and spoken. An error clears the buffer, so a
     * completion after it finds the buffer empty and does nothing.
     */
    public void requestAiReply() {
        if (cartoonModel == null || cartoonModel.attributes == null || cartoonModel.attributes.llm == null) {
            return;
        }
        String token = ChatSignManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        List msgModels = chatAdapter.getVisibleMessages();
        final ChatRequest chatRequest = ChatHelper.buildLlmRequest(false, cartoonModel.attributes.llm, msgModels, "");

        ArkChatClient.getInstance().streamChat(chatRequest, token,
                new ArkChatClient.StreamCallback() {
                    private final StringBuffer buffer = new StringBuffer();

                    @Override
                    public void onToken(String token) {
                        if (!TextUtils.isEmpty(token)) {
                            buffer.append(token);
                        }
                    }

                    @Override
                    public void onError() {
                        LogUtil.logWarning("zhz_log_ai", "tts:callBackFail ");
                        buffer.setLength(0);
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.logWarning("zhz_log_ai", "tts:callBackFinish");
                        final String text = buffer.toString();
                        if (!TextUtils.isEmpty(text)) {
                            pendingAiText = text;
                            pendingTtsText = text;
                            speakText(text);
                        }
                    }
                }
        );

    }

    /**
     * Sends a one-shot request holding a system prompt and the row's text, separate from the chat
     * history. On completion, isLeft picks the target: true shows the answer as the row's
     * interpretation, false as its translation. For example, onLeftTranslate passes false, so its
     * answer reaches setTranslation at the clicked position.
     */
    public void requestLlmFeedback(String systemPrompt, String msg, String modelName, boolean isLeft, int position) {
        if (cartoonModel == null || cartoonModel.attributes == null || cartoonModel.attributes.llm == null) {
            return;
        }
        String token = ChatSignManager.getInstance().getToken();
        if (TextUtils.isEmpty(token)) {
            return;
        }
        List<ChatMsgRequest> requests = new ArrayList<>();
        ChatMsgRequest systemRequest = new ChatMsgRequest();
        systemRequest.role = "system";
        systemRequest.content = systemPrompt;
        requests.add(systemRequest);
        ChatMsgRequest userRequest = new ChatMsgRequest();
        userRequest.role = "user";
        userRequest.content = msg;
        requests.add(userRequest);
        final ChatRequest chatRequest = ChatHelper.buildChatRequest(requests, modelName);

        ArkChatClient.getInstance().streamChat(chatRequest, token,
                new ArkChatClient.StreamCallback() {
                    private final StringBuffer buffer = new StringBuffer();

                    @Override
                    public void onToken(String token) {
                        if (!TextUtils.isEmpty(token)) {
                            buffer.append(token);
                        }
                    }

                    @Override
                    public void onError() {
                        LogUtil.logWarning("zhz_log_ai", "tts:callBackFail ");
                        buffer.setLength(0);
                    }

                    @Override
                    public void onComplete() {
                        LogUtil.logWarning("zhz_log_ai", "tts:callBackFinish");
                        final String text = buffer.toString();
                        if (!TextUtils.isEmpty(text) && chatAdapter != null) {
                            if (isLeft) {
                                chatAdapter.setInterpretation(text, position);
                            } else {
                                chatAdapter.setTranslation(text, position);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Asks for full focus on the music stream through the shared listener; results other than
     * failed or granted leave audioFocusGranted unchanged.
     */
    private void requestAudioFocus() {
        if (audioManager != null) {
            int ret = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            if (ret == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
                audioFocusGranted = false;
            } else if (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocusGranted = true;
            }
        }
    }

    /**
     * Replaces any earlier scheduled start and runs the new one 100 ms later on the main thread.
     */
    private void startAsrEngine() {
        recording = false;
        if (startRecordRunnable != null) {
            mainHandler.removeCallbacks(startRecordRunnable);
            startRecordRunnable = null;
        }
        startRecordRunnable = new Runnable() {
            @Override
            public void run() {
                // Turns off automatic stopping through ChatHelper, then sync-stops and restarts
                // the engine. The code treats a start status of -700 as missing permission, and
                // any other non-zero status or a failed stop closes the screen; only a clean start
                // shows the overlay.
                if (asrEngine != null) {
                    recording = true;
                    LogUtil.logWarning("zhz_log_ai", "asr:配置启动参数.");
                    ChatHelper.disableAsrAutoStop(asrEngine);
                    LogUtil.logWarning("zhz_log_ai", "asr:关闭引擎（同步）：Directive: DIRECTIVE_SYNC_STOP_ENGINE");
                    int ret = asrEngine.sendDirective(2001, "");
                    if (ret == 0) {
                        LogUtil.logWarning("zhz_log_ai", "asr:启动引擎：DIRECTIVE_START_ENGINE");
                        int status = asrEngine.sendDirective(1000, "");
                        if (status == -700) {
                            requestRecordPermission();
                        } else if (status != 0) {
                            LogUtil.logWarning("zhz_log_ai", "asr:启动引擎失败");
                            onEngineInitFailed();
                        } else {
                            startRecordingUi();
                        }
                    } else {
                        LogUtil.logWarning("zhz_log_ai", "asr:关闭引擎（同步）失败");
                        onEngineInitFailed();
                    }
                }
            }
        };
        mainHandler.postDelayed(startRecordRunnable, 100);
    }


    /**
     * When the recorder reports a finished file, it is uploaded together with whatever lastAsrText
     * holds at that moment.
     */
    private void startAudioCapture() {
        AudioRecorder.getInstance().startRecording2(new AudioRecorder.RecordCallback() {
            @Override
            public void onSuccess(String filePath) {
                uploadAudioForScore(filePath, lastAsrText);
            }

            @Override
            public void onStart() {
            }
        });
    }

    /**
     * A missing file is ignored, and with empty text the file is deleted without uploading. The
     * score goes to whichever row is last when the upload starts.
     */
    private void uploadAudioForScore(String filePath, String recognizedText) {
        final File file = new File(filePath);
        if (!file.exists()) {
            return;
        }
        if (TextUtils.isEmpty(recognizedText)) {
            file.delete();
            return;
        }
        // The recording is sent as a form part named audio with a generic binary type, and the
        // recognised text goes as a separate argument.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("audio", FileUtils.getFileName(file), RequestBody.create(MediaType.parse("application/octet-stream"), file)).build();
        final int position = chatAdapter != null ? chatAdapter.getItemCount() - 1 : -1;
        Api.getChatService().analyseGrammar(recognizedText, body).enqueue(new BaseApiListener<ChatScoreBean>() {
            @Override
            public void onApiSuccess(ChatScoreBean data) {
                if (data == null) {
                    return;
                }
                float score = data.getScore();
                // A null body, a missing adapter or a position of -1 skips the score update;
                // failures are ignored.
                if (chatAdapter != null && position >= 0) {
                    chatAdapter.setRecordResult(filePath, score, position);
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {

            }
        });
    }


    /**
     * Reads the assistant's reply, not the user's words, and matches keywords ignoring case. Once
     * three replies have said awesome, the next handled reply ends the lesson. Otherwise, awesome
     * or next question moves to the next question, with awesome also counted as correct, and
     * that's all ends the lesson. For example, with five questions and questionIndex at 4, a reply
     * saying Awesome raises the index to 5, which equals the list size, so the lesson completes.
     */
    private void handleUserSpeech(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (correctCount >= 3) {
            pendingTtsText = "";
            completeSession();
            return;
        }
        if (text.toLowerCase().contains("awesome") || text.toLowerCase().contains("next question")) {
            if (text.toLowerCase().contains("awesome")) {
                correctCount++;
            }
            questionIndex++;
            if (questionList == null || questionIndex >= questionList.size()) {
                completeSession();
            } else {
                AiQuestionData questionData = (AiQuestionData) questionList.get(questionIndex);
                if (questionData != null) {
                    showAssistantQuestion(questionData.getQuestion());
                }
            }
        } else if (text.toLowerCase().contains("that's all")) {
            completeSession();
        }
        pendingTtsText = "";
    }

    /**
     * Marks the session as ended, so the next release of the speak button closes the screen; it
     * also resets the count and reports the lesson.
     */
    private void completeSession() {
        sessionEnded = true;
        correctCount = 0;
        reportLessonCompleted();
    }

    /**
     * Marks lessonId as finished with the growth plan service and, on success, posts an IndexEvent
     * for lessonId on the event bus; failures are ignored.
     */
    private void reportLessonCompleted() {
        Api.getGrowthPlanService().finishStudyUnitLesson(lessonId, null, null, Boolean.TRUE, null).enqueue(new BaseApiListener<Void>() {
            @Override
            public void onApiSuccess(Void data) {
                EventBus.getDefault().post(new IndexEvent(lessonId));
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
            }
        });
    }

    /**
     * Accepting stores key_ai_limit so onCreate skips the dialog from then on; declining closes
     * the screen.
     */
    private void showComplianceDialog() {
        complianceDialog = ChatComplianceDialog.newInstance(false);
        complianceDialog.setmOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.onDialogButtonClick(view);
                Preferences.getInstance(ChildAiChatActivity.this).setBooleanPreference("key_ai_limit", true);
            }
        });
        complianceDialog.setmCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        complianceDialog.show(getSupportFragmentManager(), "ChatComplianceDialog");
    }

    /**
     * Stops assistant speech and marks the row at messagePosition as playing on the UI thread. The
     * file then plays on a new thread, and when playback completes the mark is cleared on the UI
     * thread.
     */
    private void handleRecordedFile(final String filepath) {
        try {
            if (TextUtils.isEmpty(filepath)) {
                return;
            }
            stopTts();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (chatAdapter != null)
                        chatAdapter.setLocalAudioPlaying(true, messagePosition);
                }
            });
            new Thread(new Runnable() {
                @Override
                public void run() {
                    File file = new File(filepath);
                    AudioRecorder.getInstance().playFile(file, new AudioRecorder.PlaybackListener() {
                        @Override
                        public void onComplete() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (chatAdapter != null)
                                        chatAdapter.setLocalAudioPlaying(false, messagePosition);
                                }
                            });
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
