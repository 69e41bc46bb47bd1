/*
 * Shows one word card at a time from a list passed in the launching Intent, plays its prompt
 * audio, records the child reading it, uploads the recording for a star score and animates one to
 * three stars. Binding a card through bindCurrentCard tears down any recording, restores the saved
 * stars and saved user recording, and then plays the prompt. When the prompt completes and the
 * auto-reading preference is on, a three-second countdown leads into recording. Recording runs
 * through the shared AudioRecorder instance and a RecordCountdownTimer, which writes the remaining
 * time into recordElapsed and calls stopRecording at the end; the recorder callback then uploads
 * the file. The flags paused, resumed and navigated, together with card identity checks, drop
 * results that arrive after the user leaves a card or the screen, while the visibility of the
 * countdown layout and the record animation doubles as state that isIdle reads to gate taps.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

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
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.base.MediaPlayerListener;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.MyWordCard;
import com.lorvevia.ergedd.data.ReadScoreBean;
import com.lorvevia.ergedd.data.WordCardScoreBean;
import com.lorvevia.ergedd.download.OKDownloadUtil;
import com.lorvevia.ergedd.event.RecordScoredEvent;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.adapter.listener.AnimationEndListener;
import com.lorvevia.ergedd.ui.phone.player.ProxyCacheServerUtils;
import com.lorvevia.ergedd.util.AudioPlaybackHelper;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.SoundPlayer;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.permission.utils.IPermissionListener;
import com.lorvevia.ergedd.util.permission.utils.PermissionManager2;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.dialog.PermissionDialog;
import com.lorvevia.ergedd.view.record.AudioRecorder;
import com.lorvevia.ergedd.view.togglebutton.ToggleButton;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Implements AudioPlaybackHelper.AudioPlaybackListener so that the helper created in setupViews,
 * which is handed this activity on every requestAudioFocus call, can stop, pause or resume the
 * prompt player.
 */
public class ChildWordCardDetailActivity extends UIBaseActivity implements AudioPlaybackHelper.AudioPlaybackListener {

    /**
     * Starting value of the auto-record countdown; cancelAutoCountdown puts autoCountdown back to
     * it each time it runs.
     */
    private static final int AUTO_COUNTDOWN_START = 3;

    @BindView(R.id.child_reading_img)
    RoundedImageView readImg;

    @BindView(R.id.record_btn)
    ImageView recordBtn;

    @BindView(R.id.auto_reading_switch)
    ToggleButton autoReading;

    @BindView(R.id.read_voice_start1)
    LottieAnimationView star1;

    @BindView(R.id.read_voice_start2)
    LottieAnimationView star2;

    @BindView(R.id.read_voice_start3)
    LottieAnimationView star3;

    @BindView(R.id.permission_notification_layout)
    LinearLayout permissionNotification;

    @BindView(R.id.permission_notification_tip)
    CommonTextView pnTip;

    @BindView(R.id.permission_notification_title)
    CommonTextView pnTitle;

    @BindView(R.id.child_read_sence)
    ImageView senceBtn;

    @BindView(R.id.child_read_next)
    ImageView nextBtn;

    @BindView(R.id.child_read_pre)
    ImageView preBtn;

    @BindView(R.id.child_read_record)
    ImageView playMyVoice;

    /**
     * Speaker animation that runs while the prompt loads and plays; resetAudioPlayback rewinds it
     * to its first frame.
     */
    @BindView(R.id.child_read_voice_anim)
    LottieAnimationView audioVoice;

    /**
     * Visible from the start cue until recording stops; record_btn and isIdle read this visibility
     * as the recording state.
     */
    @BindView(R.id.word_card_record_view)
    LottieAnimationView recordAnima;

    /**
     * Visible while the auto-record countdown runs; onResume reads it to decide whether a
     * countdown stopped by onPause must restart.
     */
    @BindView(R.id.auto_layout)
    LinearLayout autoLayout;

    @BindView(R.id.auto_countdown_timer)
    TextView autoTimerText;

    @BindView(R.id.child_read_word)
    TextView readWord;

    @BindView(R.id.pbar_network_error_loading)
    ProgressBar progressBar;

    /**
     * Created once in setupViews and set to null by releasePlayer in onDestroy; every other use
     * checks it for null first.
     */
    AliPlayer player;
    /**
     * Raw list of MyWordCard taken from the Intent; bindCurrentCard casts each element it reads.
     */
    private List wordCards = new ArrayList();
    private int currentIndex = 0;
    /**
     * An empty value means a tap plays nothing and no auto countdown begins, because the countdown
     * is started from the prompt's completion.
     */
    private String audioUrl = "";//音频地址
    /**
     * Server id of the current card, sent as the first argument of the score upload.
     */
    private int wordId = 0;
    /**
     * True from onPause until the end of onResume; while it is set, recorder results and scores
     * are dropped and the stop cue stays silent.
     */
    private boolean paused = false;
    /**
     * True only between onResume and onPause, so a focus callback that arrives while the screen is
     * in the background does not restart the player.
     */
    private boolean resumed = false;
    private CountDownTimer autoReadTimer;
    private CountDownTimer recordTimer;
    /**
     * Main-thread handler that holds only the delayed start of recording; removing all its
     * callbacks cancels a start that has not yet run.
     */
    private final Handler recordStartHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by RecordCountdownTimer on each tick with the milliseconds still left, not the time
     * spent; record_btn compares it against the minimum length to allow or refuse a manual stop.
     */
    long recordElapsed = 0;

    /**
     * 音频焦点监听
     */
    private AudioPlaybackHelper audioFocusHelper;
    /**
     * The card on screen; asynchronous callbacks compare their captured card against it by
     * reference to detect that the user has moved on.
     */
    private MyWordCard currentWordCard;
    /**
     * Set to the same object as currentWordCard at the end of bindCurrentCard, and read only to
     * open the scene screen.
     */
    private MyWordCard currentCard;
    /**
     * Saved recording URL from the card's score data, used for replay when no recording has been
     * made during this visit.
     */
    private String userAudioUrl = "";
    /**
     * Path of the recording made on this card during this visit; replay prefers it over
     * userAudioUrl.
     */
    private String recordedFilePath = "";
    private int autoCountdown = AUTO_COUNTDOWN_START;
    private PermissionDialog confirmDialog;
    /**
     * Kept so that onDestroy can cancel a replay download that is still running.
     */
    private DownloadTask recordDownloadTask;

    /**
     * 录音倒计时完成后，停止录音
     */
    private void startRecordCountdown() {
        // With recordSeconds 10 this gives a 10000 ms timer that ticks every 100 ms, so
        // recordElapsed runs from about 10000 down towards 0.
        long millisInFuture = AppConfig.recordSeconds * 1000L;
        long countDownInterval = 100L;
        this.recordTimer = new RecordCountdownTimer(this, millisInFuture, countDownInterval);
        this.recordTimer.start();
        // The recorder starts right after the timer; the timer's finish calls stopRecording, and
        // the recorded file comes back through the callback registered here.
        registerRecordCallback();
    }

    /**
     * Static entry point: the list travels as a Serializable extra, so the runtime list and its
     * cards must be serializable, and currentPosition is stored under the key currentIndex; a null
     * context does nothing.
     */
    public static void launch(Context context, List wordCards, int currentPosition) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, ChildWordCardDetailActivity.class);
        intent.putExtra("wordCardList", (Serializable) wordCards);
        intent.putExtra("currentIndex", currentPosition);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Large screens get the horizontal layout; both layouts must hold every id bound in this
        // class.
        if (DeviceUtils.isLargeScreen(this)) {
            setContentView(R.layout.activity_child_word_card_detail_horizontal);
        } else {
            setContentView(R.layout.activity_child_word_card_detail);
        }
        setFullScreen();
        // Views must be bound before setupViews runs and before the first card is shown, because
        // both touch the bound fields.
        ButterKnife.bind(this);
        setupViews();
        // Runs after setupViews because binding the first card plays its prompt through the player
        // created there.
        initFromIntent();
    }

    private void initFromIntent() {
        // bindCurrentCard, called next, expects this list to hold at least one card.
        wordCards = (List) getIntent().getSerializableExtra("wordCardList");
        currentIndex = getIntent().getIntExtra("currentIndex", 0);
        bindCurrentCard();
    }

    private void setupViews() {
        // Hides both the spinner and its parent container; nothing on this screen shows them
        // again.
        hideLoading();

        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if (Preferences.getInstance(mActivity).isAutoReading()) {
            autoReading.setToggleOn();
        } else {
            autoReading.setToggleOff();
        }

        autoReading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle is flipped by hand and the new state saved; startAutoCountdown reads
                // the preference each time it runs, so a change applies from the next prompt
                // completion.
                final boolean stateToSet = !ChildWordCardDetailActivity.this.autoReading.getToggleOn();
                if (stateToSet) {
                    ChildWordCardDetailActivity.this.autoReading.setToggleOn();
                } else {
                    ChildWordCardDetailActivity.this.autoReading.setToggleOff();
                }
                Preferences.getInstance(ChildWordCardDetailActivity.this.mActivity).setAutoReading(stateToSet);
            }
        });
        // 创建播放器
        player = AliPlayerFactory.createAliPlayer(getApplicationContext());
        // With auto play on, the prepare call in playAudioUrl is enough to start the sound once it
        // has loaded.
        player.setAutoPlay(true);

        //支持获得音频焦点
        audioFocusHelper = new AudioPlaybackHelper(this);
        // Focus is requested once here and again before each prompt, recording and replay that
        // actually plays.
        audioFocusHelper.requestAudioFocus(this);
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }

    /**
     * Stops the prompt player outright, unlike pausePlayback, which only pauses it.
     */
    @Override
    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void resumePlayback() {
        // Restarts the player only while the screen is in the foreground.
        if (resumed && player != null) {
            //如果是resume状态，直接开始播放
            player.start();
        }
    }

    @Override
    public void pausePlayback() {
        if (player != null) {
            player.pause();
        }
    }

    /**
     * Idle means neither the auto countdown nor a recording is under way; taps on the record
     * button and on the picture, word or speaker animation are ignored otherwise.
     */
    private boolean isIdle() {
        return autoLayout.getVisibility() != View.VISIBLE
                && recordAnima.getVisibility() != View.VISIBLE;
    }

    // 启动自动录音倒计时
    private void startAutoCountdown() {
        // With auto reading off nothing happens, so the child has to tap the record button to
        // record.
        if (!Preferences.getInstance(mActivity).isAutoReading()) return;
        autoLayout.setVisibility(View.VISIBLE);
        // Any earlier countdown is cancelled and the counter reset to 3 before a new one starts,
        // so repeated prompt completions never stack timers.
        cancelAutoCountdown();
        runAutoCountdown();
    }

    private void runAutoCountdown() {
        // Fixed at 3 s with 1 s ticks, independent of AUTO_COUNTDOWN_START.
        final long countdownMillis = 3000L;
        final long intervalMillis = 1000L;
        autoTimerText.setText(String.valueOf(autoCountdown));
        this.autoReadTimer = new CountDownTimer(countdownMillis, intervalMillis) {
            @Override
            public void onFinish() {
                // The layout is hidden and the counter reset to 3 before recording starts, so the
                // screen leaves the countdown state before it enters the recording state.
                autoLayout.setVisibility(View.GONE);
                cancelAutoCountdown();
                startRecording();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick shows the counter and then decrements it; the first tick arrives as
                // the timer starts, so 3 is shown twice before the count drops, and recording
                // begins at onFinish whatever value the counter has reached.
                autoTimerText.setText(String.valueOf(autoCountdown));
                autoCountdown--;
            }
        };
        this.autoReadTimer.start();
    }

    /**
     * 停止播放后申请录音权限并开始录音
     */
    private void startRecording() {
        // Any replay of a recording and the prompt are both stopped, so nothing is playing when
        // recording begins.
        AudioRecorder.getInstance().stopPlayback();
        resetAudioPlayback();
        requestRecordPermission();
    }

    /**
     * 检查录音权限，没有时显示提示并申请
     */
    private void requestRecordPermission() {
        // With permission, recording starts at once; otherwise a banner explains the request while
        // the system asks, and a refusal opens a dialog that leads to the app settings.
        if (PermissionManager2.getInstance().hasRecordPermission(mActivity)) {
            //已经有权限
            startRecordingNow();
        } else {
            showPermissionNotification();
            PermissionManager2.getInstance().startRequestPermission(mActivity,
                    PermissionManager2.record_perms, new IPermissionListener() {
                        @Override
                        public void requestOtherPerSuccess() {
                            hidePermissionNotification();
                            startRecordingNow();
                        }

                        @Override
                        public void requestOtherPerFailure() {
                            hidePermissionNotification();
                            showPermissionDialog();
                        }
                    });
        }
    }

    /**
     * 播放提示音并显示录音动画，500ms 后开始录音
     */
    private void startRecordingNow() {
        if (audioFocusHelper != null) {
            audioFocusHelper.requestAudioFocus(this);
        }
        SoundPlayer.play(R.raw.record_start);
        recordAnima.setVisibility(View.VISIBLE);
        // The 500 ms gap lets the start cue play before the timer and recorder begin; recordAnima
        // is already visible, so during this gap the screen counts as recording and a tap on
        // record_btn goes to the stop branch.
        recordStartHandler.postDelayed(this::startRecordCountdown, 500L);
    }

    /** * 释放播放器资源。 */
    private void releasePlayer() {
        if (player == null) {
            return;
        }
        // Playback is stopped and the animation reset before release; nulling the field afterwards
        // makes later focus callbacks and lifecycle calls skip the player.
        resetAudioPlayback();
        player.release();
        player = null;
    }

    private void resetAudioPlayback() {
        if (player != null) {
            player.stop();
        }
        audioVoice.cancelAnimation();
        audioVoice.setProgress(0);
    }

    private void playReadingAudio() {
        // A replay of the child's own recording is stopped before the prompt plays.
        AudioRecorder.getInstance().stopPlayback();
        resetAudioPlayback();
        if (!TextUtils.isEmpty(this.audioUrl)) {
            if (audioFocusHelper != null) {
                audioFocusHelper.requestAudioFocus(this);//申请音频焦点
            }
            // The onStart of this listener is called from the player's completion listener in
            // playAudioUrl, so it runs once the prompt has finished, and that is the point where
            // the auto countdown starts.
            this.playAudioUrl(this.audioUrl, new MediaPlayerListener() {
                @Override
                public void onStart() {
                    audioVoice.cancelAnimation();
                    audioVoice.setProgress(0f);
                    // Any finished or prepared prompt clears navigated, as does uploading a
                    // recording of the new card, so only a score that comes back before either is
                    // dropped.
                    navigated = false;
                    startAutoCountdown();
                }

                @Override
                public void onPrepared() {
                    // The speaker animation runs from load until completion, where onStart cancels
                    // it again.
                    audioVoice.playAnimation();
                    navigated = false;
                }
            });
        }
    }

    private void playAudioUrl(String audioUrl, MediaPlayerListener listener) {
        if (TextUtils.isEmpty(audioUrl)) {
            return;
        }
        try {
            // Sound effects are stopped so that they do not overlap the prompt.
            SoundPlayer.stop();
            // The player reads the address returned by the local caching proxy from
            // ProxyCacheServerUtils rather than the original URL.
            String proxyUrl = ProxyCacheServerUtils.INSTANCE.getHappyStudyServer().getProxyUrl(audioUrl);
            UrlSource source = new UrlSource();
            source.setUri(proxyUrl);
            player.setDataSource(source);
            // All three listeners are set anew on every call, replacing those of the previous
            // prompt, so only the latest caller's listener is notified.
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
            // Loading is asynchronous; with auto play on, the sound starts by itself once
            // preparation ends.
            player.prepare();
        } catch (Exception e) {
            // Any exception during setup stops the player and resets the animation; nothing is
            // reported to the user.
            resetAudioPlayback();
        }
    }

    // 停止录音并结束录音倒计时
    void stopRecording() {
        // Package-private so RecordCountdownTimer can call it. The pending start is removed first,
        // so a stop during the 500 ms lead-in also cancels the recording that was about to begin.
        recordStartHandler.removeCallbacksAndMessages(null);
        AudioRecorder.getInstance().stopRecording();
        // The stop cue plays only while the screen is in the foreground.
        if (!this.paused) {
            SoundPlayer.play(R.raw.record_stop);
        }
        recordAnima.setVisibility(View.GONE);
        // Cancelling the timer after a manual stop keeps its onFinish from calling this method a
        // second time.
        if (this.recordTimer != null) {
            this.recordTimer.cancel();
            this.recordTimer = null;
        }
    }

    /**
     * Used when a card is bound, so no countdown or recording state carries over from the previous
     * card.
     */
    private void hideAutoLayoutAndRecordAnim() {
        autoLayout.setVisibility(View.GONE);
        recordAnima.setVisibility(View.GONE);
        cancelAutoCountdown();
    }

    private void cancelAutoCountdown() {
        // The counter is reset even when no timer is running.
        autoCountdown = AUTO_COUNTDOWN_START;
        if (autoReadTimer != null) {
            autoReadTimer.cancel();
            autoReadTimer = null;
        }
    }

    /**
     * 注册录音回调
     */
    private void registerRecordCallback() {
        // The card is captured when recording begins; onSuccess compares it by reference with
        // currentWordCard to detect a change of card.
        final MyWordCard recordedCard = currentWordCard;
        AudioRecorder.getInstance().startRecording2(new AudioRecorder.RecordCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String filePath) {
                // A result that arrives while the activity is paused, or after the user has moved
                // to another card, is dropped: it is neither kept for replay nor uploaded.
                if (paused || recordedCard != currentWordCard) {
                    return;
                }
                // The path is stored before the upload, so replay still works when the upload is
                // skipped for lack of network or fails.
                recordedFilePath = filePath;
                //拿到录音文件，就上传，给出得分
                uploadRecordForScore(filePath);
            }
        });
    }

    private void uploadRecordForScore(String filePath) {
        // Checks run in order, network first and then the file; either failure shows a toast and
        // nothing is sent.
        if (Utility.isNetworkUnavailable(mActivity)) {
            ToastUtil.showNonEmptyCenterToastMsg(getString(R.string.message_network_error));
            return;
        }
        File audioFile = new File(filePath);
        if (!audioFile.exists()) {
            ToastUtil.showNonEmptyCenterToastMsg(getString(R.string.main_child_file_error));
            return;
        }
        // The scoring toast appears only in auto-reading mode.
        if (Preferences.getInstance(mActivity).isAutoReading()) {
            ToastUtil.showNonEmptyCenterToast(getString(R.string.main_child_scoring));
        }
        // A multipart form with a single part named audio, carrying the file's bytes under the
        // file's own name.
        MultipartBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("audio", audioFile.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), audioFile))
                .build();
        // wordId is read at the time of upload, so the score belongs to the card shown when
        // recording ended. A score that comes back after the user has moved to another card is
        // neither shown on nor stored into that card.
        final MyWordCard scoredCard = currentWordCard;
        // The score about to come back is this card's own, so it is not taken for the last card's.
        navigated = false;
        // The call is queued and its listener runs later, so the card identity and the navigated
        // flag are checked again when the score arrives.
        Api.getReadService().postWordCardScore(wordId, requestBody).enqueue(new BaseApiListener() {

            @Override
            public void onApiSuccess(Object response) {
                if (scoredCard != currentWordCard) {
                    return;
                }
                // The response is cast to ReadScoreBean before it is handled.
                handleReadScore((ReadScoreBean) response);
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                // A failure only shows the server's message; the stars and the replay button stay
                // as they were.
                ToastUtil.showCenterToast(errorMessage.getMessage());
            }
        });
    }

    /**
     * Set by the next and previous buttons and cleared by prompt callbacks or by a new upload;
     * while set, handleReadScore discards one score.
     */
    boolean navigated = false;

    private void handleReadScore(ReadScoreBean readBean) {
        // The first check clears the flag, so at most one score is discarded for each navigation.
        if (navigated) {
            navigated = false;
            return;
        }
        // While paused the score is dropped without clearing anything.
        if (paused) {
            return;
        }
        // Progress is reset so the star animations play from the start, even where saved stars
        // were shown at full progress.
        star1.setProgress(0f);
        star2.setProgress(0f);
        star3.setProgress(0f);
        // Runs after the last star's animation ends and reveals the replay button.
        final AnimationEndListener listener = new AnimationEndListener() {
            @Override
            public void onAnimationEnd() {
                playMyVoice.setVisibility(View.VISIBLE);
            }
        };
        // A null response, or a star value outside 1 to 3, starts no animation, so the replay
        // button is not revealed here.
        if (readBean != null) {
            readBean.getScore();
            final int star = readBean.getStar();
            // The event is posted for every non-null score, before any animation starts.
            EventBus.getDefault().post(new RecordScoredEvent());
            // The new star count is written into the card object held in wordCards, so returning
            // to this card shows it through bindCurrentCard.
            setStarScore(star);
            // Listeners left from an earlier score on this card are removed first, so an old chain
            // cannot fire alongside the new one.
            resetStarAnimations();
            switch (star) {
                case 3:
                    showThreeStar(listener);
                    break;
                case 2:
                    showTwoStar(listener);
                    break;
                case 1:
                    showOneStar(listener);
                    break;
            }
        }
    }

    private void resetStarAnimations() {
        star1.removeAllAnimatorListeners();
        star2.removeAllAnimatorListeners();
        star3.removeAllAnimatorListeners();
    }

    /**
     * Chained animations: the end of star1 plays star2 with the star sound, the end of star2 plays
     * star3 with the praise sound, and the end of star3 calls the listener. All listeners are
     * attached before star1 plays, so none of the ends is missed.
     */
    private void showThreeStar(final AnimationEndListener listener) {
        star1.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                star2.setVisibility(View.VISIBLE);
                star2.playAnimation();
                SoundPlayer.play(R.raw.read_star);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        star2.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                star3.setVisibility(View.VISIBLE);
                star3.playAnimation();
                SoundPlayer.play(R.raw.child_excellent);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        star3.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        star1.setVisibility(View.VISIBLE);
        star1.playAnimation();
        SoundPlayer.play(R.raw.read_star);
    }

    // 2星评价
    private void showTwoStar(final AnimationEndListener listener) {
        // star3 is hidden because only two stars are earned; the end of star2 plays the good-job
        // sound's follow-up and calls the listener.
        star3.setVisibility(View.INVISIBLE);
        star1.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                star2.setVisibility(View.VISIBLE);
                star2.playAnimation();
                SoundPlayer.play(R.raw.child_goodjob);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        star2.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        star1.setVisibility(View.VISIBLE);
        star1.playAnimation();
        SoundPlayer.play(R.raw.read_star);
    }

    // 1星评价
    private void showOneStar(final AnimationEndListener listener) {
        // Only star1 is shown; its end calls the listener, and the try-again sound plays as it
        // starts.
        star2.setVisibility(View.INVISIBLE);
        star3.setVisibility(View.INVISIBLE);
        star1.setVisibility(View.VISIBLE);
        star1.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        star1.playAnimation();
        SoundPlayer.play(R.raw.child_tryagain);
    }

    /**
     * The banner stays up only while the system permission request is open; both outcomes hide it.
     */
    public void showPermissionNotification() {
        pnTitle.setText(R.string.record_permission_title);
        pnTip.setText(R.string.record_permission_tips);
        permissionNotification.setVisibility(View.VISIBLE);
    }

    public void hidePermissionNotification() {
        permissionNotification.setVisibility(View.GONE);
    }

    /**
     * Shown after the permission is refused; confirming opens the app settings and cancelling does
     * nothing. A new dialog is built each time, and onDestroy dismisses only the latest one.
     */
    private void showPermissionDialog() {
        this.confirmDialog = new PermissionDialog(mActivity, false);
        if (this.confirmDialog != null) {
            this.confirmDialog.setCallback(new PermissionDialog.PermissionCallback() {
                @Override
                public void onConfirm() {
                    Utility.openAppSettings(ChildWordCardDetailActivity.this.mActivity);
                }

                @Override
                public void cancel() {
                }
            });
            this.confirmDialog.show();
        }
    }

    @OnClick({R.id.child_read_next, R.id.child_read_pre, R.id.child_read_record, R.id.child_read_sence,
            R.id.child_read_voice_anim, R.id.child_read_word, R.id.child_reading_img, R.id.record_btn
    })
    public void onClick(View v) {
        Utility.onViewClick(v);
        switch (v.getId()) {
            case R.id.child_read_next: {
                // Clamped to the last index; the next button is hidden on the last card in any
                // case.
                currentIndex++;
                if (currentIndex >= wordCards.size()) {
                    currentIndex = wordCards.size() - 1;
                }
                // Marks any score still in flight as belonging to the card being left.
                navigated = true;
                bindCurrentCard();
                break;
            }

            // Clamped at 0; the previous button is hidden on the first card.
            case R.id.child_read_pre: {
                currentIndex--;
                if (currentIndex < 0) {
                    currentIndex = 0;
                }
                navigated = true;
                bindCurrentCard();
                break;
            }

            case R.id.child_read_record: {
                // Replay is refused without network, even when the recording is a local file.
                if (Utility.isNetworkUnavailable(mActivity)) {
                    ToastUtil.showNonEmptyCenterToastMsg(getString(R.string.message_network_error));
                    return;
                }
                TrackSdk.onEvent("mine", "vcard.function.click", "playback", "child.mode", null, readWord.getText().toString(), null);//有埋点
                // The prompt is stopped and the recorder released before the replay starts.
                resetAudioPlayback();
                AudioRecorder.getInstance().release();
                // File checks, URL parsing and the cache lookup run on a new thread, and
                // playLocalRecording or downloadRecording is called from that thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A recording from this visit takes precedence; if its file has since
                        // gone, nothing plays and the saved URL is not tried.
                        if (!TextUtils.isEmpty(recordedFilePath)) {
                            File file = new File(recordedFilePath);
                            if (file.exists()) {
                                playLocalRecording(recordedFilePath);
                            }
                        } else if (!TextUtils.isEmpty(userAudioUrl)) {
                            try {
                                URL url = new URL(userAudioUrl);
                                // URL.getFile returns the path together with any query string, and
                                // the text after the last slash is taken as the name; for example,
                                // "/rec/u12.aac" gives "u12.aac".
                                String fileName = url.getFile();
                                if (fileName.lastIndexOf('/') >= 0) {
                                    fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                                }
                                // A path ending in "/" leaves an empty name, so
                                // OKDownloadUtil.getFileName derives one from the whole URL.
                                if (fileName.trim().isEmpty() || fileName.equals("/")) {
                                    fileName = OKDownloadUtil.getFileName(userAudioUrl);
                                }
                                // A file already in the Records_CACHE folder plays at once;
                                // otherwise the recording is downloaded into that folder under the
                                // same name and plays when the download finishes.
                                String cachedPath = OKDownloadUtil.getParentFile("Records_CACHE") + File.separator + fileName;
                                if (FileUtils.isFileExists(cachedPath)) {
                                    playLocalRecording(cachedPath);
                                } else {
                                    downloadRecording(userAudioUrl, fileName);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
                break;
            }

            case R.id.child_read_sence: {
                TrackSdk.onEvent("mine", "vcard.function.click", "cardvideo", "child.mode", null, readWord.getText().toString(), null);//有埋点
                // The scene screen opens only when a card is bound; the button itself is visible
                // only for cards with add_flash set.
                if (currentCard != null) {
                    SceneActivity.start(mActivity, currentCard);
                }
                break;
            }

            case R.id.record_btn: {
                // Recording needs network because its result is uploaded.
                if (Utility.isNetworkUnavailable(mActivity)) {
                    ToastUtil.showNonEmptyCenterToastMsg(getString(R.string.message_network_error));
                    return;
                }
                // A tap while recording stops it early. It is refused while fewer than minRecordSeconds
                // seconds have been recorded: with recordSeconds 10 and minRecordSeconds 2, remaining time
                // above 8000 ms counts as too short.
                if (recordAnima.getVisibility() == View.VISIBLE) {
                    if (recordElapsed > (AppConfig.recordSeconds - AppConfig.minRecordSeconds) * 1000L) {
                        ToastUtil.showCenterToastResSafe(R.string.word_card_record_too_short);
                        return;
                    }
                    // An early stop takes the same path as the timer's finish.
                    stopRecording();
                    return;
                }
                // Outside of recording, a running auto countdown also blocks a manual start.
                if (!isIdle()) {
                    return;
                }
                startRecording();
                break;
            }

            // Tapping the picture, the word or the speaker animation replays the prompt, but only
            // when the screen is idle.
            case R.id.child_reading_img:
            case R.id.child_read_voice_anim:
            case R.id.child_read_word: {
                if (!isIdle()) {
                    return;
                }
                playReadingAudio();
                break;
            }
            default:
                break;
        }
    }

    private void setStarScore(int score) {
        // Nothing is stored when no card is bound or when the card carries no score data.
        if (currentWordCard != null) {
            WordCardScoreBean scoreBean = currentWordCard.getScore_data();
            if (scoreBean != null) {
                scoreBean.setStar(score);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // The player is restarted only after a real pause; the first onResume follows no pause and
        // leaves the first prompt to bindCurrentCard.
        if (paused && player != null) {
            player.start();
        }
        // An auto-record countdown that onPause stopped (its layout still showing) starts over
        // from 3.
        if (paused && autoLayout.getVisibility() == View.VISIBLE) {
            runAutoCountdown();
        }
        // The flag is cleared last so the checks above still see the state left by onPause.
        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flags are set first, so focus callbacks and recorder results that arrive from here
        // on are ignored.
        paused = true;
        resumed = false;
        if (player != null) {
            player.pause();
        }
        // Releasing the recorder abandons any recording under way; its result would be dropped by
        // the paused check anyway.
        AudioRecorder.getInstance().release();
        recordStartHandler.removeCallbacksAndMessages(null);
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        // Hiding recordAnima leaves the screen idle, so after returning the record button starts a
        // fresh recording.
        recordAnima.setVisibility(View.GONE);
        // The auto-record countdown stops too, so its end cannot start recording in the
        // background; onResume starts it again.
        cancelAutoCountdown();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The player is released before focus is abandoned; after that come the star listeners,
        // the countdowns, the pending start, the recorder, the dialog and any replay download.
        releasePlayer();
        if (audioFocusHelper != null) {
            audioFocusHelper.abandonAudioFocus();
        }
        resetStarAnimations();
        cancelAutoCountdown();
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
        // Errors from cancelling the download are swallowed so that teardown always finishes.
        try {
            if (recordDownloadTask != null) {
                recordDownloadTask.cancel();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Keeps the default back behaviour; the title bar's back button calls it as well.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The recording is torn down and the stars and countdown hidden before the index is clamped
     * and the new card read, so nothing from the previous card survives; the prompt plays last.
     */
    private void bindCurrentCard() {
        releaseRecordingResources();
        hideAllStars();
        hideAutoLayoutAndRecordAnim();
        // The index is clamped to the range 0 to size-1 here as well as in onClick, which also
        // covers the index passed to launch.
        if (currentIndex < 0) {
            currentIndex = 0;
        }
        // The previous button becomes INVISIBLE on the first card and keeps its space, while the
        // next button becomes GONE on the last card.
        if (currentIndex == 0) {
            preBtn.setVisibility(View.INVISIBLE);
        } else {
            preBtn.setVisibility(View.VISIBLE);
        }
        if (currentIndex >= wordCards.size()) {
            currentIndex = wordCards.size() - 1;
        }
        if (currentIndex == wordCards.size() - 1) {
            nextBtn.setVisibility(View.GONE);
        } else {
            nextBtn.setVisibility(View.VISIBLE);
        }
        // A null entry shows a toast and returns before any image, text or audio is set.
        currentWordCard = (MyWordCard) wordCards.get(currentIndex);
        if (currentWordCard == null) {
            ToastUtil.showCenterToastResSafe(R.string.word_card_empty);
            return;
        }
        ImageLoader.loadImageWithPlaceholderRes(currentWordCard.getImage(),
                readImg,
                true,
                R.drawable.default_image_square);
        String text = currentWordCard.getText();
        readWord.setText(text);
        if (currentWordCard.getAdd_flash()) {
            senceBtn.setVisibility(View.VISIBLE);
        } else {
            senceBtn.setVisibility(View.GONE);
        }
        // Neither this session's recording nor the saved one of the card left carries over; a card
        // without score data has nothing to replay.
        recordedFilePath = "";
        userAudioUrl = "";
        playMyVoice.setVisibility(View.GONE);
        // Saved stars are drawn at full progress without animating; any other star value leaves
        // all stars hidden.
        WordCardScoreBean scoreBean = currentWordCard.getScore_data();
        if (scoreBean != null) {
            final int star = scoreBean.getStar();
            // The replay button shows whenever the saved data holds a user audio URL.
            userAudioUrl = scoreBean.getUser_audio_url();
            if (!TextUtils.isEmpty(this.userAudioUrl)) {
                playMyVoice.setVisibility(View.VISIBLE);
            } else {
                playMyVoice.setVisibility(View.GONE);
            }
            // Old animator listeners are removed so the static display cannot set off an earlier
            // chain.
            resetStarAnimations();
            switch (star) {
                case 3:
                    star1.setProgress(1.0f);
                    star2.setProgress(1.0f);
                    star3.setProgress(1.0f);
                    star1.setVisibility(View.VISIBLE);
                    star2.setVisibility(View.VISIBLE);
                    star3.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    star1.setProgress(1.0f);
                    star2.setProgress(1.0f);
                    star1.setVisibility(View.VISIBLE);
                    star2.setVisibility(View.VISIBLE);
                    break;
                case 1:
                    star1.setProgress(1.0f);
                    star1.setVisibility(View.VISIBLE);
                    break;
            }
        }
        //加载完图片，就要开始播放音频
        audioUrl = currentWordCard.getAudio_url();
        // wordId and currentCard are updated together with audioUrl, so the upload and the scene
        // button refer to this card.
        wordId = currentWordCard.getId();
        currentCard = currentWordCard;
        // Binding ends by playing the prompt, whose completion may start the auto countdown.
        playReadingAudio();
    }

    /**
     * Plays a file through the shared AudioRecorder after taking audio focus; an empty path shows
     * a toast instead, completion and errors are ignored, and exceptions are only printed.
     */
    private void playLocalRecording(String recordPath) {
        try {
            if (TextUtils.isEmpty(recordPath)) {
                ToastUtil.showCenterToastResOnce(R.string.word_card_record_path_empty);
                return;
            }
            if (audioFocusHelper != null) {
                audioFocusHelper.requestAudioFocus(this);//申请音频焦点
            }
            File recordedFile = new File(recordPath);
            AudioRecorder.getInstance().playFile(recordedFile, new AudioRecorder.PlaybackListener() {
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
     * Stops recording and replay and cancels the pending start and the timer without touching any
     * views; bindCurrentCard hides those separately.
     */
    private void releaseRecordingResources() {
        recordStartHandler.removeCallbacksAndMessages(null);
        AudioRecorder.getInstance().stopRecording();
        AudioRecorder.getInstance().release();
        AudioRecorder.getInstance().stopPlayback();
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    private void hideAllStars() {
        // INVISIBLE rather than GONE, so the stars keep their space in the layout.
        star1.setVisibility(View.INVISIBLE);
        star2.setVisibility(View.INVISIBLE);
        star3.setVisibility(View.INVISIBLE);
    }

    /**
     * Downloads the saved recording into Records_CACHE under audioName and plays it once the
     * download is complete.
     */
    private void downloadRecording(String audioUrl, String audioName) {
        final DownloadTask task = OKDownloadUtil.createDownloadTask(audioUrl, "Records_CACHE", audioName);
        // The task is stored before the null check, so a failed creation leaves null and onDestroy
        // has nothing to cancel.
        this.recordDownloadTask = task;
        if (task == null) {
            ToastUtil.showCenterToastResSafe(R.string.word_card_record_init_failed);
            return;
        }
        task.enqueue(new com.liulishuo.okdownload.core.listener.DownloadListener1() {


            @Override
            public void connected(DownloadTask task, int blockIndex, long currentOffset, long totalLength) {

            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, com.liulishuo.okdownload.core.listener.assist.Listener1Assist.Listener1Model model) {
                // On completion the file is played; a completed task without a file shows a toast
                // and closes the screen.
                if (EndCause.COMPLETED == cause) {
                    final File file = task.getFile();
                    if (file == null) {
                        ToastUtil.showCenterToastResOnce(R.string.word_card_record_download_failed);
                        mActivity.finish();
                        return;
                    }
                    final String recordingFilePath = file.getAbsolutePath();
                    playLocalRecording(recordingFilePath);
                } else {
                    // Any other end shows a toast and deletes whatever file the task has written,
                    // if one exists.
                    ToastUtil.showCenterToastResOnce(R.string.word_card_record_download_failed);
                    final File file = task.getFile();
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                }
            }

            @Override
            public void progress(DownloadTask task, long currentOffset, long totalLength) {

            }

            @Override
            public void retry(DownloadTask task, ResumeFailedCause cause) {

            }

            @Override
            public void taskStart(DownloadTask task, com.liulishuo.okdownload.core.listener.assist.Listener1Assist.Listener1Model info) {

            }
        });
    }
}
