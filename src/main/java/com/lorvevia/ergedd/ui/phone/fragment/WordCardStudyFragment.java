/*
 * Shows one word card page, with its image, word, translation and earned stars, and lets the user
 * hear the card audio, record their own reading, have it scored and replay it. A record tap checks
 * the record permission and plays a start cue; 500 ms later it starts a RecordCountdownTimer and
 * the AudioRecorder. Either the timer or a stop tap then calls onRecordStopped, and the recorder's
 * success callback uploads the file, whose returned star count plays chained Lottie star
 * animations. The flags paused, resumed and recordInterrupted are shared by the lifecycle methods,
 * the EventBus handlers and the async callbacks, so results that arrive after a pause or page
 * scroll are dropped. Card audio plays through an autoplaying AliPlayer behind a proxy cache URL,
 * while the user's voice plays through AudioRecorder, from the fresh recording or from a cached or
 * downloaded copy of the server audio.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.animation.Animator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.source.UrlSource;
import com.blankj.utilcode.util.FileUtils;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.base.MediaPlayerListener;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.MyWordCard;
import com.lorvevia.ergedd.data.ReadScoreBean;
import com.lorvevia.ergedd.data.WordCardScoreBean;
import com.lorvevia.ergedd.download.OKDownloadUtil;
import com.lorvevia.ergedd.event.ReloadEvent2;
import com.lorvevia.ergedd.event.PageScrollEvent;
import com.lorvevia.ergedd.event.TimestampEvent;
import com.lorvevia.ergedd.ui.base.UIBaseFragment;
import com.lorvevia.ergedd.ui.phone.activity.SceneActivity;
import com.lorvevia.ergedd.ui.phone.adapter.listener.AnimationEndListener;
import com.lorvevia.ergedd.ui.phone.player.ProxyCacheServerUtils;
import com.lorvevia.ergedd.util.AudioPlaybackHelper;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.SoundPlayer;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.permission.utils.IPermissionListener;
import com.lorvevia.ergedd.util.permission.utils.PermissionManager2;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.dialog.PermissionDialog;
import com.lorvevia.ergedd.util.DisplayUtils;
import com.lorvevia.ergedd.view.gradientextview.GradienTextView;
import com.lorvevia.ergedd.view.gradientextview.Orientation;
import com.lorvevia.ergedd.view.record.AudioRecorder;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Implements AudioPlaybackListener so that the helper registered in bindViews can pause, stop and
 * resume the card-audio player.
 */
public class WordCardStudyFragment extends UIBaseFragment implements AudioPlaybackHelper.AudioPlaybackListener {

    private AudioPlaybackHelper audioHelper;
    private LinearLayout contentLayout;
    private ImageView flashImage;
    private RoundedImageView cardImage;
    private GradienTextView wordText;
    private TextView translateText;
    private RelativeLayout controlBar;
    private ImageView recordButton;
    private ImageView playMyVoiceButton;
    private RelativeLayout recordLayout;
    private LinearLayout permissionLayout;
    private CommonTextView permissionTitle;
    private CommonTextView permissionTip;
    private LottieAnimationView starAnimationOne;
    private LottieAnimationView starAnimationTwo;
    private LottieAnimationView starAnimationThree;
    /**
     * Card-audio player created in bindViews with autoplay on; releasePlayer sets it to null in
     * onDestroyView, so every use checks for null.
     */
    private AliPlayer player;
    /**
     * Card id sent with the score upload; stays -1 until bindCard runs.
     */
    private int cardId = -1;
    /**
     * Server copy of the user's earlier recording, taken from the card's score data; when it is
     * empty, the replay thread has no remote file to fall back on.
     */
    private String userAudioUrl = "";
    //语音播放地址
    private String audioUrl = "";

    private PermissionDialog confirmDialog;
    private MyWordCard wordCard;

    //-----------运行状态判断的变量----------------------------
    //Fragment 是否暂停过
    private boolean paused = false;
    //Fragment 是否处于前台
    private boolean resumed = false;

    //录音的文件地址
    private String recordPath = "";

    //录音需要的剩余时间， = 限制时间 - 已录制时间
    long remainingMillis = 0L;

    //录音状态的管理-录音是否被中断了
    private boolean recordInterrupted = false;

    //录音结束-定时器
    private CountDownTimer recordTimer;

    /**
     * Main-looper handler that holds the delayed countdown start; every stop path clears all its
     * callbacks so a pending start cannot fire after the recording was abandoned.
     */
    private final Handler recordStartHandler = new Handler(Looper.getMainLooper());

    /**
     * EventBus main-thread handler: a positive timestamp becomes the duration of the left-to-right
     * gradient sweep across the word.
     */
    public void onEventMainThread(TimestampEvent timestampEvent) {
        updateProgressFromMillis(timestampEvent.timestamp);
    }

    /**
     * On a page scroll, aborts everything in flight on this page and restores the control bar,
     * without playing the stop cue that onRecordStopped plays. Every registered instance receives
     * the event, so all pages reset, not only the one leaving view.
     */
    public void onEventMainThread(PageScrollEvent event) {
        // Set first, so that a recorder or upload callback arriving after this point drops its
        // result once instead of saving or scoring it.
        recordInterrupted = true;
        recordStartHandler.removeCallbacksAndMessages(null);
        stopPlayer();
        AudioRecorder.getInstance().stopPlayback();
        AudioRecorder.getInstance().stopRecording();
        controlBar.setVisibility(View.VISIBLE);
        recordLayout.setVisibility(View.GONE);
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    /**
     * Picks the horizontal layout for tablets or when DeviceUtils reports the mode enabled;
     * bindViews repeats the same check to choose its sizing branch, so the two must stay in step.
     */
    @Override
    public int getLayoutId() {
        // 平板或强制横屏时使用横向布局
        if (DeviceUtils.isTabletOrEnabled(getContext())) {
            return R.layout.fragment_word_card_study_horizontal;
        } else {
            return R.layout.fragment_word_card_study;
        }
    }

    @Override
    public void initListeners() {
    }

    /**
     * Finds the views, sizes them from the screen's longer side, creates the player and the audio
     * helper, and then wires the clicks.
     */
    @Override
    public void bindViews(View rootView) {

        contentLayout = rootView.findViewById(R.id.content_layout);
        starAnimationOne = rootView.findViewById(R.id.word_card_voice_start1);
        starAnimationTwo  = rootView.findViewById(R.id.word_card_voice_start2);
        starAnimationThree = rootView.findViewById(R.id.word_card_voice_start3);
        controlBar = rootView.findViewById(R.id.word_card_control_bar);
        recordButton = rootView.findViewById(R.id.word_card_record_audio);
        flashImage = rootView.findViewById(R.id.word_card_flash);
        playMyVoiceButton = rootView.findViewById(R.id.word_card_play_my_voice);
        recordLayout = rootView.findViewById(R.id.word_card_record_layout);
        cardImage = rootView.findViewById(R.id.riv_word_card);
        wordText = rootView.findViewById(R.id.tv_word_card);
        translateText = rootView.findViewById(R.id.tv_word_card_translate);

        permissionLayout = rootView.findViewById(R.id.permission_notification_layout);
        permissionTitle = rootView.findViewById(R.id.permission_notification_title);
        permissionTip = rootView.findViewById(R.id.permission_notification_tip);

        wordText.setTypeface(Utility.getCustomTypeface(hostActivity));
        wordText.setIncludeFontPadding(false);
        // 非平板且未强制横屏
        if (!DeviceUtils.isTabletOrEnabled(getContext())) {
            // Phone branch: the card image is a square scaled from the longer screen side. For a
            // 1920 px side, trueMax is 1920*450/780 = 1107 and width is 144*1107/450 = 354 px.
            int max = Math.max(DisplayUtils.getScreenWidth(hostActivity), DisplayUtils.getScreenHeight(hostActivity));
            int trueMax = max * 450/780;
            int width = 144 * trueMax / 450;
            // Only a negative result falls back to 120 dp; a zero width is kept.
            if (width < 0) {
                width = Utility.dp2px(120);
            }
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            params.gravity = Gravity.CENTER;
            cardImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cardImage.setLayoutParams(params);
        } else {
            // Tablet branch: the main card is centred, with side margins of 270/1837 of the longer
            // side and a 737:387 aspect ratio. For a 2560 px side, sideMargin is 376, contentWidth
            // is 1808 and height is 387*1808/737 = 949 px.
            RelativeLayout mainLayout = rootView.findViewById(R.id.main_layout);
            int max = Math.max(DisplayUtils.getScreenWidth(hostActivity), DisplayUtils.getScreenHeight(hostActivity));
            int sideMargin = max*270/1837;
            //整体的宽度
            int contentWidth = (max - sideMargin * 2);
            int height = 387*contentWidth/737;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.leftMargin = sideMargin;
            params.rightMargin = sideMargin;
            mainLayout.setLayoutParams(params);

            // The image width equals the card height minus the 20 dp top and bottom margins, and
            // its MATCH_PARENT height loses the same margins, so the image stays square inside the
            // card.
            int imageWidth = height - Utility.dp2px(20)*2;
            RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(imageWidth, ViewGroup.LayoutParams.MATCH_PARENT);
            params1.addRule(RelativeLayout.CENTER_VERTICAL);
            params1.leftMargin = Utility.dp2px(20);
            params1.topMargin =Utility.dp2px(20);
            params1.rightMargin = Utility.dp2px(20);
            params1.bottomMargin =Utility.dp2px(20);
            cardImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cardImage.setLayoutParams(params1);

            // The word's top margin scales with card height: for a height of 949 it is 45*949/681
            // = 62 px, and the bottom layout reuses it.
            int wordTextTopMargin = 45*height/681;

            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.gravity = Gravity.CENTER;
            params2.leftMargin = Utility.dp2px(14);
            params2.rightMargin = Utility.dp2px(14);
            params2.topMargin = wordTextTopMargin;
            wordText.setLayoutParams(params2);

            FrameLayout bottom = rootView.findViewById(R.id.bottom_layout);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = wordTextTopMargin;
            bottom.setLayoutParams(layoutParams);

            // Each star is 144/681 of the card height, 200 px for a height of 949; all three stars
            // share the same LayoutParams object.
            int voice = 144 * height / 681;
            LinearLayout.LayoutParams voiceLp = new LinearLayout.LayoutParams(voice, voice);
            starAnimationOne.setLayoutParams(voiceLp);
            starAnimationTwo.setLayoutParams(voiceLp);
            starAnimationThree.setLayoutParams(voiceLp);
        }

        // With autoplay on, each prepare() starts playback as soon as the source is ready, so
        // preparePlayback never calls start itself.
        player = AliPlayerFactory.createAliPlayer(getContext());
        player.setAutoPlay(true);
        // The helper calls back onAudioPause, onAudioStop and onAudioResume; it is registered
        // again before each card playback, recording and replay.
        audioHelper = new AudioPlaybackHelper(getContext());
        audioHelper.register(this);

        bindClickListeners();
    }

    /**
     * All five click handlers run Utility.handleViewClick first. Every handler except the flash
     * image and the stop overlay also refuses to act without a network and shows a toast instead.
     */
    private void bindClickListeners() {
        contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.handleViewClick(view);
                if (Utility.isNetworkUnavailable(hostActivity)) {
                    ToastUtil.showNonEmptyCenterToastMsg(getString(R.string.message_network_error));
                    return;
                }
                // The network check above applies to card audio because it streams through the
                // proxy URL.
                playCardAudio();
            }
        });

        flashImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.handleViewClick(view);
                TrackSdk.onEvent("mine", "vcard.function.click", "cardvideo",
                        "parent.mode", null, wordText.getText().toString(),
                        null);
                // SceneActivity needs the card object, so taps before a card is bound do nothing.
                if (wordCard != null) {
                    SceneActivity.start(hostActivity, wordCard);
                }
            }
        });

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.handleViewClick(view);
                if (Utility.isNetworkUnavailable(hostActivity)) {
                    ToastUtil.showNonEmptyCenterToastMsg(getString(R.string.message_network_error));
                    return;
                }

                TrackSdk.onEvent("mine", "vcard.function.click", "recording",
                        null, null, wordText.getText().toString(),
                        null);

                // Silences both the user's replay and the card audio before the permission check
                // can start a recording.
                AudioRecorder.getInstance().stopPlayback();
                stopPlayer();
                checkRecordPermission();
            }
        });

        playMyVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.handleViewClick(view);
                if (Utility.isNetworkUnavailable(hostActivity)) {
                    ToastUtil.showNonEmptyCenterToastMsg(getString(R.string.message_network_error));
                    return;
                }
                TrackSdk.onEvent("mine", "vcard.function.click", "playback",
                        "parent.mode", null, wordText.getText().toString(),
                        null);

                // 播放录音-放在子线程中处理播放逻辑
                stopPlayer();
                AudioRecorder.getInstance().release();
                // The file checks, URL parsing and cache lookup run on a worker thread, so
                // playRecordedFile and downloadRecording are entered from that thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // 有本次录音，就播放本地录音文件
                        if (!TextUtils.isEmpty(recordPath)) {
                            File file = new File(recordPath);
                            if (file.exists()) {
                                playRecordedFile(recordPath);
                            }
                            return;
                        }
                        // 没有实时录音，就播放接口得到的音频
                        if (!TextUtils.isEmpty(userAudioUrl)) {
                            try {
                                // The cache name is the last path segment: a URL whose path ends
                                // in /a/b/rec.mp3 gives rec.mp3 under Records_CACHE. getFile keeps
                                // any query string, so the query becomes part of the name, and an
                                // empty segment falls back to OKDownloadUtil's name for the URL.
                                String fileName = new URL(userAudioUrl).getFile();
                                if (fileName.lastIndexOf('/') >= 0)
                                    fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                                if (fileName.trim().isEmpty() || fileName.equals("/"))
                                    fileName = OKDownloadUtil.getFileName(userAudioUrl);
                                String filePath = OKDownloadUtil.getParentFile("Records_CACHE") + File.separator + fileName;
                                // A cached copy plays directly; otherwise the file is downloaded
                                // under the same folder key and name, so later taps find it in the
                                // cache.
                                if (FileUtils.isFileExists(filePath))
                                    playRecordedFile(filePath);
                                else
                                    downloadRecording(userAudioUrl, fileName);
                            } catch (Exception e) {
                                // A malformed URL or any other error is only printed, and the tap
                                // then has no visible effect.
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
        });

        // The overlay shown while recording also serves as the stop button.
        recordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.handleViewClick(view);
                // Rejects a stop tap until enough has been recorded. remainingMillis counts down
                // from recordSeconds*1000, so with recordSeconds 10 and minRecordSeconds 1 the cut-off is
                // 9000 ms. A tap at 9500 ms remaining means only 0.5 s was recorded, so it just
                // shows the too-short toast.
                if (remainingMillis > (AppConfig.recordSeconds - AppConfig.minRecordSeconds) * 1000L) {
                    ToastUtil.showCenterToastResSafe(R.string.word_card_record_too_short);
                    return;
                }
                TrackSdk.onEvent("mine", "vcard.function.click", "stoprecord",
                        null, null, wordText.getText().toString(),
                        null);
                // A tap that passes the minimum-length check ends the recording the same way the
                // timer's finish does.
                onRecordStopped();
            }
        });
    }

    @Override
    public void lazyLoad() {
        super.lazyLoad();
    }

    @Override
    public void initData() {
        // requireArguments throws if the fragment was created without arguments; a missing card
        // leaves the views in their layout state.
        Bundle arguments = requireArguments();
        Serializable serializable = arguments.getSerializable("param_data");
        Boolean isPlayAudio = arguments.getBoolean("param_is_play_audio");
        if (serializable != null) {
            bindCard((MyWordCard) serializable, isPlayAudio);
        }
    }

    /**
     * Resets the recorder state and then fills the views from the card: stars and the replay
     * button from score_data, flash image visibility, the image, the word, the translation and the
     * card audio URL.
     */
    private void bindCard(MyWordCard card, boolean isPlayAudio) {
        cancelRecording();

        cardId = card.getId();
        this.wordCard = card;
        // Without score data, the stars, the replay button and userAudioUrl keep whatever values
        // they had before.
        WordCardScoreBean scoreBean = card.getScore_data();
        if (scoreBean != null) {
            int star = scoreBean.getStar();
            userAudioUrl = scoreBean.getUser_audio_url();
            if (!TextUtils.isEmpty(userAudioUrl)) {
                playMyVoiceButton.setVisibility(View.VISIBLE);
            } else {
                playMyVoiceButton.setVisibility(View.GONE);
            }
            // Clears listeners left by earlier score animations. Stored stars are then shown by
            // jumping the Lottie progress to the end, with no animation or sound; a star count of
            // 0 or above 3 leaves every progress unchanged.
            resetVoiceAnimations();
            switch (star) {
                case 1:
                    starAnimationOne.setProgress(1f);
                    break;
                case 2:
                    starAnimationOne.setProgress(1f);
                    starAnimationTwo.setProgress(1f);
                    break;
                case 3:
                    starAnimationOne.setProgress(1f);
                    starAnimationTwo.setProgress(1f);
                    starAnimationThree.setProgress(1f);
                    break;
            }
        }

        String imageUrl = card.getImage();
        card.getHas();
        boolean hasFlash = card.getAdd_flash();
        if (hasFlash) {
            flashImage.setVisibility(View.VISIBLE);
        } else {
            flashImage.setVisibility(View.GONE);
        }
        // The default square image shows until the load completes or if it fails.
        ImageLoader.loadImageWithPlaceholderRes(imageUrl, cardImage, true, R.drawable.default_image_square);

        wordText.setText(card.getText());
        translateText.setText(card.getTranslate_text());

        // Kept for playCardAudio; an empty URL makes card taps do nothing after the network check.
        audioUrl = card.getAudio_url();
    }

    /**
     * Stops the replay and any card audio, then prepares the card URL. Because autoplay is on,
     * onPrepared marks playback start and begins the word's gradient sweep over the audio's
     * duration.
     */
    private void playCardAudio() {
        TrackSdk.onEvent("mine", "vcard.function.click", "listen",
                null, null, wordText.getText().toString(),
                null);
        AudioRecorder.getInstance().stopPlayback();
        stopPlayer();
        if (!TextUtils.isEmpty(audioUrl)) {
            if (audioHelper != null) {
                audioHelper.register(this);
            }
            // preparePlayback wires this listener's onStart to completion, and here it does
            // nothing.
            preparePlayback(audioUrl, new MediaPlayerListener() {

                @Override
                public void onStart() {
                }

                @Override
                public void onPrepared() {
                    // 初始化进度
                    updateProgressBar();
                }
            });
        }
    }

    /**
     * The null check covers calls made after releasePlayer has cleared the player.
     */
    private void stopPlayer() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Routes the URL through the local proxy cache server, replaces the data source and listeners
     * on the shared player, and then prepares it. The listener's onStart fires on completion, not
     * at start. Errors are not passed to the listener, and any exception thrown here stops the
     * player.
     */
    private void preparePlayback(String vodPath, MediaPlayerListener listener) {
        if (!TextUtils.isEmpty(vodPath)) {
            try {
                // Stops any SoundPlayer effect so that it does not play together with the card
                // audio.
                SoundPlayer.stop();
                String url = ProxyCacheServerUtils.INSTANCE.getHappyStudyServer().getProxyUrl(vodPath);
                UrlSource urlSource = new UrlSource();
                urlSource.setUri(url);
                player.setDataSource(urlSource);
                player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion() {
                        if (listener != null) {
                            listener.onStart();
                        }
                    }
                });
                player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared() {
                        if (listener != null) {
                            listener.onPrepared();
                        }
                    }
                });
                player.setOnErrorListener(new IPlayer.OnErrorListener() {
                    @Override
                    public void onError(ErrorInfo errorInfo) {
                        if (errorInfo != null) {
                            errorInfo.getMsg();
                        }
                    }
                });
                player.prepare();
            } catch (Exception e) {
                stopPlayer();
            }
        }
    }

    /**
     * With permission already granted, recording starts at once. Otherwise the notice banner shows
     * during the system request, and a denial replaces it with a dialog that leads to settings.
     */
    private void checkRecordPermission() {
        if (PermissionManager2.getInstance().hasRecordPermission(getContext())) {
            startRecording();
        } else {
            showPermissionNotice();
            PermissionManager2.getInstance().startRequestPermission(getContext(), PermissionManager2.record_perms, new IPermissionListener() {
                @Override
                public void requestOtherPerFailure() {
                    hidePermissionNotice();
                    showConfirmDialog();
                }

                @Override
                public void requestOtherPerSuccess() {
                    hidePermissionNotice();
                    startRecording();
                }
            });
        }
    }

    /**
     * 开始录音
     */
    private void startRecording() {
        if (audioHelper != null) {
            audioHelper.register(this);
        }
        // The start cue plays and the overlay replaces the control bar immediately, while the
        // timer and the recorder start 500 ms later through recordStartHandler; the page-scroll
        // handler, onRecordStopped, onPause and onDestroyView all clear that pending start.
        SoundPlayer.play(R.raw.record_start);

        controlBar.setVisibility(View.GONE);
        recordLayout.setVisibility(View.VISIBLE);

        recordStartHandler.postDelayed(() -> {
            startCountdown();
        }, 500L);
    }

    /**
     * The timer ticks every 100 ms into remainingMillis and calls onRecordStopped when the full
     * recordSeconds limit runs out.
     */
    private void startCountdown() {
        // With recordSeconds 10, the timer runs for 10000 ms and writes remainingMillis every 100
        // ms.
        long totalMillis = AppConfig.recordSeconds * 1000L;

        // The timer starts before the recorder, so remainingMillis is already counting down while
        // the recorder opens.
        recordTimer = new RecordCountdownTimer(this, totalMillis, 100);// 每100毫秒更新一次
        recordTimer.start();

        registerRecordCallback();
    }

    /**
     * Shared end of a recording, reached from the stop tap or from the timer's onFinish. It is
     * protected, which also gives RecordCountdownTimer package access. The stop cue is skipped
     * while paused so no sound plays behind a paused page.
     */
    protected void onRecordStopped() {
        recordStartHandler.removeCallbacksAndMessages(null);
        AudioRecorder.getInstance().stopRecording();
        if (!paused) {
            SoundPlayer.play(R.raw.record_stop);
        }
        // The replay button comes back only from the score animation's end action, so a failed
        // upload leaves it hidden.
        playMyVoiceButton.setVisibility(View.GONE);
        controlBar.setVisibility(View.VISIBLE);
        recordLayout.setVisibility(View.GONE);
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    /**
     * 开启录音
     */
    private void registerRecordCallback() {
        // Clears any interruption left from before this recording. onSuccess drops the file while
        // paused or when one interruption is pending; otherwise it keeps the file as recordPath
        // for replay and uploads it.
        recordInterrupted = false;
        AudioRecorder.getInstance().startRecording2(new AudioRecorder.RecordCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String filePath) {
                // A paused fragment drops the file without updating recordPath, so replay still
                // uses the previous recording or the server copy.
                if (paused) return;
                if (recordInterrupted) {
                    recordInterrupted = false;
                    return;
                }
                recordPath = filePath;
                uploadRecording(filePath);
            }
        });
    }

    /**
     * 上传录音
     * @param filePath
     */
    private void uploadRecording(String filePath) {
        // Posts the file as the multipart field audio together with the card id. The star count in
        // the response picks a one-, two- or three-star animation, and any other count runs the
        // end actions at once.
        if (Utility.isNetworkUnavailable(hostActivity)) {
            ToastUtil.showNonEmptyCenterToastMsg(getString(R.string.message_network_error));
            return;
        }
        File audioFile = new File(filePath);
        if (!audioFile.exists()) {
            // A missing file is dropped silently, with no toast and no score.
            return;
        }
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("audio", audioFile.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), audioFile))
                .build();
        // The callback runs after the request completes, so handleScore checks paused and
        // recordInterrupted again, because the page may have been paused or scrolled during the
        // upload.
        Api.getReadService().postWordCardScore(cardId, multipartBody).enqueue(new BaseApiListener(){
            @Override
            public void onApiSuccess(Object response) {
                ReadScoreBean scoreBean = (ReadScoreBean) response;
                handleScore(scoreBean);
            }

            private void handleScore(ReadScoreBean scoreBean) {
                if (paused) return;
                if (recordInterrupted) {
                    recordInterrupted = false;
                    return;
                }
                // Zeroes all three stars so the earned ones replay from the first.
                starAnimationOne.setProgress(0);
                starAnimationTwo.setProgress(0);
                starAnimationThree.setProgress(0);
                // End actions, run after the last earned star finishes: show the replay button and
                // post ReloadEvent2 on EventBus.
                AnimationEndListener animationEndListener = new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd() {
                        playMyVoiceButton.setVisibility(View.VISIBLE);
                        EventBus.getDefault().post(new ReloadEvent2());
                    }
                };
                // A null score leaves the stars at zero and runs no end action.
                if (scoreBean != null) {
                    int star = scoreBean.getStar();
                    resetVoiceAnimations();
                    switch (star) {
                        case 1:
                            showOneStar(animationEndListener);
                            break;
                        case 2:
                            showTwoStar(animationEndListener);
                            break;
                        case 3:
                            showThreeStar(animationEndListener);
                            break;
                        default:
                            animationEndListener.onAnimationEnd();
                            break;
                    }
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                // Only a toast; onRecordStopped has already restored the control bar.
                ToastUtil.showCenterToast(errorMessage.getMessage());
            }
        });
    }

    /**
     * Removes every animator listener from the three stars so that chains from an earlier score
     * cannot start the next star or repeat the end actions. It neither stops nor rewinds the
     * animations.
     */
    private void resetVoiceAnimations() {
        starAnimationOne.removeAllAnimatorListeners();
        starAnimationTwo.removeAllAnimatorListeners();
        starAnimationThree.removeAllAnimatorListeners();
    }

    /**
     * Chains the stars: the end of star one plays star two, the end of star two plays star three,
     * and the end of star three runs the listener. The excellent sound starts together with star
     * one. Callers clear old listeners first, as handleScore does through resetVoiceAnimations.
     */
    private void showThreeStar(AnimationEndListener listener) {
        starAnimationOne.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                starAnimationTwo.playAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        starAnimationTwo.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                starAnimationThree.playAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        starAnimationThree.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        starAnimationOne.playAnimation();
        SoundPlayer.play(R.raw.excellent);
    }


    /**
     * The same chain as showThreeStar but stopping after star two, with the goodjob sound; star
     * three stays at progress 0.
     */
    private void showTwoStar(AnimationEndListener listener) {
        starAnimationOne.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                starAnimationTwo.playAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        starAnimationTwo.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        starAnimationOne.playAnimation();
        SoundPlayer.play(R.raw.goodjob);
    }

    /**
     * Plays only star one, with the keeptrying sound, and runs the listener when it ends.
     */
    private void showOneStar(AnimationEndListener listener) {
        starAnimationOne.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        starAnimationOne.playAnimation();
        SoundPlayer.play(R.raw.keeptrying);
    }

    /**
     * Plays a local file through AudioRecorder after registering the audio helper again. It is
     * called from the replay worker thread or from a download callback. An empty path shows a
     * toast, completion and errors are ignored, and any exception is printed.
     */
    private void playRecordedFile(String filePath) {
        try {
            if (TextUtils.isEmpty(filePath)) {
                ToastUtil.showCenterToastResOnce(R.string.word_card_record_path_empty);
                return;
            }

            if (audioHelper != null) {
                audioHelper.register(this);
            }
            File file = new File(filePath);
            AudioRecorder.getInstance().playFile(file, new AudioRecorder.PlaybackListener() {
                @Override
                public void onComplete() {
                }

                @Override
                public void onError() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Most recent replay download, kept so that onDestroyView can cancel it.
     */
    private DownloadTask downloadTask;

    /**
     * Downloads the server recording into Records_CACHE under fileName and plays it once it
     * completes. A task that ends any other way deletes its file, so the replay's cache check will
     * not treat a partial file as a finished recording.
     */
    private void downloadRecording(String fileUrl, String fileName) {
        downloadTask = OKDownloadUtil.createDownloadTask(fileUrl, "Records_CACHE", fileName);
        if (downloadTask == null) {
            ToastUtil.showCenterToastResSafe(R.string.word_card_record_init_failed);
            return;
        }
        downloadTask.enqueue(new com.liulishuo.okdownload.core.listener.DownloadListener1() {
            @Override
            public void connected(DownloadTask task, int blockIndex, long currentOffset, long totalLength) {

            }

            @Override
            public void progress(DownloadTask task, long currentOffset, long totalLength) {

            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, com.liulishuo.okdownload.core.listener.assist.Listener1Assist.Listener1Model model) {
                if (EndCause.COMPLETED == cause) {
                    File file = task.getFile();
                    if (file == null) {
                        ToastUtil.showCenterToastResOnce(R.string.word_card_record_download_failed);
                        // A completed task without a file finishes the whole host activity, not
                        // just this page.
                        hostActivity.finish();
                        return;
                    }
                    String filePath = file.getAbsolutePath();
                    playRecordedFile(filePath);
                } else {
                    ToastUtil.showCenterToastResOnce(R.string.word_card_record_download_failed);
                    File file = task.getFile();
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }
            }

            @Override
            public void retry(DownloadTask task, ResumeFailedCause cause) {

            }

            @Override
            public void taskStart(DownloadTask task, com.liulishuo.okdownload.core.listener.assist.Listener1Assist.Listener1Model model) {

            }
        });
    }

    /**
     * Shown after a denied request: confirming opens the app's permission settings, and cancelling
     * does nothing. Each call builds a new dialog and replaces the stored reference, which
     * onDestroyView dismisses.
     */
    public void showConfirmDialog() {
        confirmDialog = new PermissionDialog(hostActivity, false);
        confirmDialog.setCallback(new PermissionDialog.PermissionCallback() {
            @Override
            public void onConfirm() {
                Utility.openPermissionSettings(hostActivity);
            }

            @Override
            public void cancel() {
            }
        });
        if (confirmDialog != null) {
            confirmDialog.show();
        }
    }

    /**
     * Banner explaining why the microphone is needed, shown while the system permission request is
     * pending.
     */
    public void showPermissionNotice() {
        permissionTitle.setText(R.string.record_permission_title);
        permissionTip.setText(R.string.record_permission_tips);
        permissionLayout.setVisibility(View.VISIBLE);
    }

    public void hidePermissionNotice() {
        permissionLayout.setVisibility(View.GONE);
    }

    private void updateProgressFromMillis(long millis) {
        // Zero or negative timestamps leave the word's gradient as it is.
        if (millis > 0) {
            wordText.animateGradient(Orientation.LEFT_TO_RIGHT, millis);
        }
    }
    /**
     * Called from onPrepared, once the duration is known; a duration of 0 or less skips the sweep.
     */
    private void updateProgressBar() {
        long duration = player.getDuration();
        if (duration > 0) {
            wordText.animateGradient(Orientation.LEFT_TO_RIGHT, duration);
        }
    }

    /**
     * Used by bindCard before showing a card: it releases the recorder, stops replay and cancels
     * the timer. It leaves the pending start, the overlay and recordPath as they are.
     */
    private void cancelRecording() {
        AudioRecorder.getInstance().release();
        AudioRecorder.getInstance().stopPlayback();
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    /**
     * AudioPlaybackHelper's callbacks act only on the card-audio player, not on the user's replay
     * through AudioRecorder.
     */
    @Override
    public void onAudioPause() {
        //暂停--播放器暂停
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void onAudioStop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void onAudioResume() {
        // Resumes only while the fragment is in the foreground, so a resume signal received during
        // a pause does not restart audio.
        if (resumed) {
            if (player != null) {
                player.start();
            }
        }
    }

    @Override
    public boolean needNetworkListener() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so events arrive for the fragment's
        // whole lifetime, not just while its view exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Tears down everything tied to the view: the player, the helper registration, the star
        // listeners, the timer, the pending start, the recorder, the dialog and the replay
        // download. An error from cancelling the download is ignored.
        super.onDestroyView();
        releasePlayer();
        if (audioHelper != null) {
            audioHelper.unregister();
        }
        resetVoiceAnimations();
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        recordStartHandler.removeCallbacksAndMessages(null);
        AudioRecorder.getInstance().release();
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        try {
            if (downloadTask != null) {
                downloadTask.cancel();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Stops, releases and clears the player; a second call returns early.
     */
    private void releasePlayer() {
        if (player == null) {
            return;
        }
        stopPlayer();
        player.release();
        player = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        //现在这里仅仅是音频的播放
        resumed = true;
        // Restarts the card audio only when returning from a pause. Clearing paused afterwards
        // lets recorder and upload results and the stop cue through again.
        if (paused) {
            if (player != null) {
                player.start();
            }
        }
        paused = false;
    }

    @Override
    public void onPause() {
        // Pausing abandons any recording. paused makes the recorder and upload callbacks drop
        // their results, the recorder is released, the pending start and the timer are cancelled,
        // and the control bar returns. No stop cue plays, because onRecordStopped is not called.
        super.onPause();
        paused = true;
        resumed = false;

        if (player != null) {
            player.pause();
        }
        AudioRecorder.getInstance().release();
        recordStartHandler.removeCallbacksAndMessages(null);
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        controlBar.setVisibility(View.VISIBLE);
        recordLayout.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Checks registration first, so unregister runs only for a fragment that onCreate
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

}
