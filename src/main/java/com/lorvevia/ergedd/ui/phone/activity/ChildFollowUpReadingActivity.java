/*
 * Runs a word-by-word read-aloud session. Cards come from the launching intent, and their earlier
 * star ratings are merged in from the server before the first card shows. Each card is shown and
 * its audio is played. When the audio ends, an optional three-second countdown starts recording.
 * The recording is uploaded for scoring, and the earned stars are animated. Shared state
 * (position, currentCard, audioUrl, wordId) and the visibility of autoLayout and recordAnima act
 * as the session's mode flags. The paused, resumed and navigated flags drop callbacks that arrive
 * after the screen is paused or the card has changed. isPractise changes the look, sends mode code
 * 2 instead of 1 to the server, and disables auto-reading.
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
import android.widget.RelativeLayout;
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
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvevia.ergedd.Preferences;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.base.MediaPlayerListener;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.LessionWordCardDataBean;
import com.lorvevia.ergedd.data.ReadScoreBean;
import com.lorvevia.ergedd.data.WordCard;
import com.lorvevia.ergedd.event.PositionEvent;
import com.lorvevia.ergedd.event.ProgressEvent;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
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
import com.lorvevia.ergedd.view.record.AudioRecorder;
import com.lorvevia.ergedd.view.togglebutton.ToggleButton;
import com.brironix.ergedd.api.Api;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class ChildFollowUpReadingActivity extends UIBaseActivity implements AudioPlaybackHelper.AudioPlaybackListener {
    @BindView(R.id.child_reading_img)
    public RoundedImageView readImg;
    @BindView(R.id.child_read_word)
    public TextView readWord;
    @BindView(R.id.child_read_pre)
    public ImageView preBtn;
    @BindView(R.id.child_read_next)
    public ImageView nextBtn;
    @BindView(R.id.child_read_voice_anim)
    public LottieAnimationView audioVoice;
    @BindView(R.id.read_voice_start1)
    public LottieAnimationView star1;
    @BindView(R.id.read_voice_start2)
    public LottieAnimationView star2;
    @BindView(R.id.read_voice_start3)
    public LottieAnimationView star3;
    @BindView(R.id.main_bg)
    public ImageView mainBg;
    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;
    @BindView(R.id.record_btn)
    public ImageView recordBtn;
    @BindView(R.id.word_card_record_view)
    public LottieAnimationView recordAnima;
    @BindView(R.id.auto_layout)
    public LinearLayout autoLayout;
    @BindView(R.id.auto_countdown_timer)
    public TextView autoTimerText;
    @BindView(R.id.permission_notification_tip)
    public CommonTextView pnTip;
    @BindView(R.id.permission_notification_title)
    public CommonTextView pnTitle;
    @BindView(R.id.permission_notification_layout)
    public LinearLayout permissionNotification;
    @BindView(R.id.auto_reading_switch)
    public ToggleButton autoReading;
    @BindView(R.id.auto_reading_switch_layout)
    public LinearLayout autoSwitchLayout;

    @BindView(R.id.rl_read_pre)
    public RelativeLayout rl_read_pre;
    @BindView(R.id.rl_read_next)
    public RelativeLayout rl_read_next;

    @BindView(R.id.child_read_complete)
    public TextView completeBtn;

    public AudioPlaybackHelper audioHelper;
    public WordCard currentCard;

    /**
     * Raw list of WordCard objects, replaced by the intent extra in loadIntentData; each element
     * is cast to WordCard when read.
     */
    public List wordCards = new ArrayList();
    /**
     * Index of the shown card, clamped to the range 0 to size - 1 by showCurrentCard and by the
     * previous/next handlers.
     */
    public int position = 0;
    public String audioUrl = "";
    /**
     * Set by onPause and cleared by onResume; late recorder and scoring callbacks check it so
     * nothing plays or animates in the background.
     */
    public boolean paused = false;
    public boolean resumed = false;
    /**
     * Non-null only while a recording countdown runs; onResume uses null here to tell that the
     * delayed start never happened.
     */
    public CountDownTimer recordTimer;
    /**
     * Remaining milliseconds of the recording window, written by RecordTimer on each tick, not
     * elapsed time.
     */
    public long recordDuration = 0;
    /**
     * Word id of the current card, copied in showCurrentCard and used by both the upload and
     * submitScore.
     */
    public int wordId = 0;
    public int lessionId = 0;
    public boolean isPractise = false;

    public CountDownTimer autoTimer;
    /**
     * Digit shown in the auto-reading countdown; resetAutoCountdown puts it back to 3.
     */
    public int autoCountdown = 3;
    public PermissionDialog dialog;
    public AliPlayer player;
    /**
     * Runs recordStartTask 500 ms after the start sound; every path that leaves recording mode
     * removes the pending task so a stale start can't fire.
     */
    private final Handler recordStartHandler = new Handler(Looper.getMainLooper());
    private final Runnable recordStartTask = this::startRecordTimer;

    /**
     * Passes the list as a Serializable extra, so the runtime list must be serializable or the
     * cast fails; a null context makes this a no-op.
     */
    public static void launch(Context context, List wordCardList, int lessionIdArg, boolean isPractiseArg) {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, ChildFollowUpReadingActivity.class);
        intent.putExtra("wordCardList", (Serializable) wordCardList);
        intent.putExtra("lessionId", lessionIdArg);
        intent.putExtra("isPractise", isPractiseArg);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (DeviceUtils.isLargeScreen(this)) {
            setContentView(R.layout.activity_child_follow_up_reading_horizontal);
        } else {
            setContentView(R.layout.activity_child_follow_up_reading);
        }
        setFullScreen();
        ButterKnife.bind(this);
        setupViews();
        loadIntentData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releasePlayer();
        if (audioHelper != null) {
            audioHelper.abandonAudioFocus();
        }
        resetAutoCountdown();
        cancelStarAnimations();
        recordStartHandler.removeCallbacks(recordStartTask);
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        AudioRecorder.getInstance().release();

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The auto-reading toggle starts from the stored preference, and each click flips it and
     * stores the inverse of the state it had before the click. The player is created with autoplay
     * on because playAudio only calls prepare(), never start().
     */
    public final void setupViews() {
        hideLoading();
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        if(Preferences.getInstance(mActivity).isAutoReading()) {
            autoReading.setToggleOn();
        } else {
            autoReading.setToggleOff();
        }
        autoReading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isOn = autoReading.getToggleOn();
                if(isOn) {
                    autoReading.setToggleOff();
                } else {
                    autoReading.setToggleOn();
                }
                Preferences.getInstance(mActivity).setAutoReading(!isOn);
            }
        });

        player = AliPlayerFactory.createAliPlayer(getApplicationContext());

        player.setAutoPlay(true);

        audioHelper = new AudioPlaybackHelper(this);
        audioHelper.requestAudioFocus(this);
    }

    /**
     * Practice mode hides the auto-reading switch, matching startAutoCountdown, which never counts
     * down in practice mode. The loading view stays up until either loadLessionCards callback
     * hides it.
     */
    public final void loadIntentData() {
        wordCards = (List) getIntent().getSerializableExtra("wordCardList");
        lessionId = getIntent().getIntExtra("lessionId", 0);
        isPractise = getIntent().getBooleanExtra("isPractise", false);
        if(isPractise) {
            autoSwitchLayout.setVisibility(View.GONE);
        } else {
            autoSwitchLayout.setVisibility(View.VISIBLE);
        }
        showLoading();
        loadLessionCards(lessionId);

    }

    /**
     * Clears any recording, pending star chains, stars and countdown left from the previous card
     * before showing the new one. Position is clamped first at 0 and then at size - 1. On the last
     * card, for example position 4 of 5, the complete button replaces next. Finally audioUrl and
     * wordId are copied and the audio plays.
     */
    public final void showCurrentCard() {
        resetRecordState();
        cancelStarAnimations();
        hideStars();
        resetAutoLayout();

        if (position < 0) {
            position = 0;
        }
        if (position == 0) {
            preBtn.setVisibility(View.INVISIBLE);
        } else {
            preBtn.setVisibility(View.VISIBLE);
        }

        if (position >= wordCards.size()) {
            position = wordCards.size() - 1;
        }
        if (position == wordCards.size() - 1) {
            nextBtn.setVisibility(View.GONE);
            completeBtn.setVisibility(View.VISIBLE);
        } else {
            nextBtn.setVisibility(View.VISIBLE);
            completeBtn.setVisibility(View.GONE);
        }

        currentCard = (WordCard) wordCards.get(position);
        if (currentCard == null) {
            ToastUtil.showCenterToastResSafe(R.string.word_card_empty);
            return;
        }
        // Practice cards use the card's full image as the whole background and hide the small
        // picture. Normal cards keep the fixed background and show the card image, with a default
        // square image when the URL is empty.
        if(isPractise) {
            String bgUrl = currentCard.getFull_image();
            if (TextUtils.isEmpty(bgUrl)) {
                mainBg.setImageResource(R.drawable.main_child_bg);
            } else {
                ImageLoader.loadImageWithPlaceholderRes(bgUrl, mainBg, true, R.drawable.main_child_bg);
            }
            rl_read_pre.setBackgroundColor(getResources().getColor(R.color.color_B32E2E2E));
            rl_read_next.setBackgroundColor(getResources().getColor(R.color.color_B32E2E2E));
            if(DeviceUtils.isLargeScreen(this)) {
                recordBtn.setImageResource(R.drawable.child_read_record_translate_horizontal);
            } else {
                recordBtn.setImageResource(R.drawable.child_read_record_translate);
            }
            readImg.setVisibility(View.GONE);
        } else {
            mainBg.setImageResource(R.drawable.main_child_bg);
            rl_read_pre.setBackgroundColor(getResources().getColor(R.color.color_0050EC));
            rl_read_next.setBackgroundColor(getResources().getColor(R.color.color_0050EC));
            if(DeviceUtils.isLargeScreen(this)) {
                recordBtn.setImageResource(R.drawable.child_read_record_horizontal);
            } else {
                recordBtn.setImageResource(R.drawable.child_read_record);
            }
            String imgUrl = currentCard.getImage();
            if (TextUtils.isEmpty(imgUrl)) {
                readImg.setImageResource(R.drawable.default_image_square);
            } else {
                ImageLoader.loadImageWithPlaceholderRes(imgUrl, readImg, true, R.drawable.default_image_square);
            }
            readImg.setVisibility(View.VISIBLE);
        }

        String txt = currentCard.getText();
        readWord.setText(txt);

        // Stored ratings of 1 to 3 are drawn fully at progress 1 without animating; 0 or any other
        // value leaves all stars hidden by hideStars.
        int star = currentCard.getStar();
        switch (star) {
            case 0:
                break;
            case 1:
                star1.setProgress(1);
                star1.setVisibility(View.VISIBLE);
                break;
            case 2:
                star1.setProgress(1);
                star2.setProgress(1);
                star1.setVisibility(View.VISIBLE);
                star2.setVisibility(View.VISIBLE);
                break;
            case 3:
                star1.setProgress(1);
                star2.setProgress(1);
                star3.setProgress(1);
                star1.setVisibility(View.VISIBLE);
                star2.setVisibility(View.VISIBLE);
                star3.setVisibility(View.VISIBLE);
                break;
        }

        audioUrl = currentCard.getAudio_url();
        wordId = currentCard.getWord_id();
        playCurrentAudio();
    }

    public final void hideStars() {
        star1.setVisibility(View.INVISIBLE);
        star2.setVisibility(View.INVISIBLE);
        star3.setVisibility(View.INVISIBLE);
    }

    /**
     * Fetches saved scores for the lesson, with mode 2 for practice and 1 otherwise. Each returned
     * card_id is matched against every WordCard's word id, so duplicate ids all receive the star
     * and a later entry overwrites an earlier one. On failure the cards still show with whatever
     * star they carried in the intent.
     */
    public final void loadLessionCards(int lessionId) {
        Api.getGrowthPlanService().getStudyUnitScores(lessionId, isPractise ? 2 : 1).enqueue(new BaseApiListener<List<LessionWordCardDataBean>>() {
            @Override
            public void onApiSuccess(List<LessionWordCardDataBean> cardList) {
                hideLoading();
                if(cardList != null && cardList.size() > 0) {
                    for (int i = 0; i < cardList.size(); i++) {
                        LessionWordCardDataBean card = cardList.get(i);
                        if (card != null) {
                            int wordId = card.getCard_id();
                            int star = card.getStar();
                            if(wordCards != null && wordCards.size() > 0) {
                                for (int j = 0; j < wordCards.size(); j++) {
                                    WordCard wordCard = (WordCard) wordCards.get(j);
                                    if (wordCard != null && wordId == wordCard.getWord_id()) {
                                        wordCard.setStar(star);
                                    }
                                }
                            }
                        }
                    }
                }
                showCurrentCard();
            }

            @Override
            public void onApiFailure(ApiErrorMessage err) {
                hideLoading();
                showCurrentCard();
            }
        });
    }

    /**
     * Clicks pass through Utility.preventRepeatedClick first. Previous/next set navigated, so a
     * scoring response still in flight for the old card is ignored. Tapping the picture, word or
     * voice icon replays the audio unless a countdown or recording is in progress.
     */
    @OnClick({R.id.child_read_pre, R.id.child_read_next, R.id.child_read_voice_anim, R.id.child_reading_img, R.id.child_read_word, R.id.record_btn, R.id.child_read_complete})
    public void onClick(View v) {
        Utility.preventRepeatedClick(v);
        switch (v.getId()) {
            case R.id.child_read_pre:
                position--;
                if (position < 0) {
                    position = 0;
                }
                navigated = true;
                showCurrentCard();
                break;
            case R.id.child_read_next:
                position++;
                if (position >= wordCards.size()) {
                    position = wordCards.size() - 1;
                }
                navigated = true;
                showCurrentCard();
                break;
            case R.id.child_read_voice_anim:
            case R.id.child_reading_img:
            case R.id.child_read_word: {
                if (!canStartRecording()) {
                    return;
                }
                playCurrentAudio();
            }
            break;
            case R.id.child_read_complete:
                // The completion call is only enqueued, so the screen finishes or the completion
                // screen launches without waiting for it.
                markLessionComplete();
                if(isPractise) {
                    finish();
                } else {
                    ChildReadCompleteActivity.launch(mActivity, wordCards, lessionId);
                }
                break;
            case R.id.record_btn: {
                // Recording is refused offline because the result can only be scored by uploading
                // it.
                if (Utility.isNetworkUnavailable(mActivity)) {
                    ToastUtil.showNonEmptyCenterToastMsg(getString(R.string.message_network_error));
                    return;
                }

                // 录音时点击相当于完成录制操作
                if (recordAnima.getVisibility() == View.VISIBLE) {
                    // 录音时间过短
                    if (recordDuration > (AppConfig.recordSeconds - AppConfig.minRecordSeconds)*1000L) {
                        // recordDuration is the time remaining, so a value above (recordSeconds −
                        // minRecordSeconds) × 1000 means fewer than minRecordSeconds seconds were recorded. For
                        // example, with a 10 s timeout and minRecordSeconds of 2, 8500 ms left means only
                        // 1.5 s recorded.
                        ToastUtil.showCenterToastResSafe(R.string.word_card_record_too_short);
                        return;
                    }
                    // Stopping is the only way the button ends a recording early; otherwise
                    // RecordTimer ends it when the window runs out.
                    stopRecording();
                } else {
                    if (!canStartRecording()) {
                        return;
                    }
                    beginRecording();
                }
            }
            break;
        }
    }

    /**
     * Any recorder playback and current word audio are stopped first, so two sources never
     * overlap. With an empty URL nothing plays, the listener never fires and the auto countdown
     * never starts.
     */
    public final void playCurrentAudio() {
        AudioRecorder.getInstance().stopPlayback();
        stopAudioPlayback();
        if(!TextUtils.isEmpty(audioUrl)) {
            if (audioHelper != null) {
                audioHelper.requestAudioFocus(this);
            }
            playAudio(audioUrl, new MediaPlayerListener() {
                @Override
                public void onStart() {
                    // playAudio wires completion and errors to onStart, so this runs after the
                    // word audio finishes or fails and only then starts the auto countdown.
                    audioVoice.cancelAnimation();
                    audioVoice.setProgress(0);
                    navigated = false;
                    startAutoCountdown();
                }

                @Override
                public void onPrepared() {
                    //播放准备
                    audioVoice.playAnimation();
                    navigated = false;
                }
            });
        }
    }

    /**
     * A visible autoLayout means a countdown is pending and a visible recordAnima means recording
     * is active; either blocks replay and a new recording.
     */
    public final boolean canStartRecording() {
        if (autoLayout.getVisibility() == View.VISIBLE || recordAnima.getVisibility() == View.VISIBLE) {
            return false;
        }
        return true;
    }

    /**
     * The player restarts only if onPause paused it. onPause reset the countdown to 3, so a
     * countdown still on screen restarts from 3. If the screen left during the 500 ms before the
     * timer started, recordTimer is still null and the delayed start is posted again.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (player != null && paused) {
            player.start();
        }
        if (autoLayout.getVisibility() == View.VISIBLE && autoTimer == null) {
            startAutoCountdownTimer();
        }
        if (recordAnima.getVisibility() == View.VISIBLE && recordTimer == null) {
            recordStartHandler.removeCallbacks(recordStartTask);
            recordStartHandler.postDelayed(recordStartTask, 500);
        }
        paused = false;
    }

    /**
     * The countdown is cancelled and the pending record start is dropped, but recordAnima stays
     * visible so onResume can tell that recording was in progress.
     */
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
        resumed = false;
        if (player != null) {
            player.pause();
        }
        resetAutoCountdown();
        recordStartHandler.removeCallbacks(recordStartTask);
        AudioRecorder.getInstance().release();
    }

    /**
     * Set by previous/next and cleared when the new card's audio prepares or finishes, or when a
     * dropped scoring response sees it. The upload also compares cards, because the flag may
     * already be cleared by then.
     */
    public boolean navigated = false;

    /**
     * Short sound effects are stopped first, and the URL is routed through the proxy cache server.
     * All three listeners are replaced on each call, so only the latest card's callbacks fire.
     * Completion and error both call listener.onStart, and an error also toasts its message. Any
     * exception while setting up stops playback instead of propagating.
     */
    public final void playAudio(String uri, MediaPlayerListener listener) {
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        try {
            SoundPlayer.stop();

            String url = ProxyCacheServerUtils.INSTANCE.getHappyStudyServer().getProxyUrl(uri);
            UrlSource mUrlSource = new UrlSource();
            mUrlSource.setUri(url);
            player.setDataSource(mUrlSource);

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
                        ToastUtil.showNonEmptyCenterToastMsg(errorInfo.getMsg());
                    }
                    if (listener != null) {
                        listener.onStart();
                    }
                }
            });
            player.prepare();


        } catch (Exception e) {
            stopAudioPlayback();
        }
    }

    /**
     * Audio-focus callbacks from AudioPlaybackHelper. Resuming is ignored unless the activity is
     * resumed, so regaining focus in the background never starts sound.
     */
    @Override
    public void pausePlayback() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void resumePlayback() {
        if (player != null && resumed) {
            player.start();
        }
    }

    @Override
    public void stopPlayback() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * The start sound plays and the recording animation appears immediately. This already blocks
     * canStartRecording, but the recorder itself only starts with the timer, 500 ms later, via
     * recordStartTask.
     */
    public final void startRecordingSession() {
        if (audioHelper != null) {
            audioHelper.requestAudioFocus(this);
        }
        SoundPlayer.play(R.raw.record_start);
        recordAnima.setVisibility(View.VISIBLE);
        recordStartHandler.postDelayed(recordStartTask, 500);
    }

    /**
     * The null check and reset make repeated calls harmless; after release, playAudio would have
     * no player.
     */
    public final void releasePlayer() {
        if (player == null) {
            return;
        }

        stopAudioPlayback();

        player.release();
        player = null;
    }

    /**
     * The voice animation is reset even without a player, so the icon never keeps pulsing after
     * playback stops.
     */
    public final void stopAudioPlayback() {
        if (player != null) {
            player.stop();
        }
        audioVoice.cancelAnimation();
        audioVoice.setProgress(0);
    }

    /**
     * Playback is stopped before asking for permission, so the word audio is silent before
     * recording starts.
     */
    public final void beginRecording() {
        AudioRecorder.getInstance().stopPlayback();
        stopAudioPlayback();
        requestRecordPermission();
    }

    /**
     * With recordSeconds of 10 this gives a 10000 ms window ticking every 100 ms. The recorder is
     * started only after the timer, so recordDuration is being updated from the start.
     */
    public final void startRecordTimer() {
        long ms = AppConfig.recordSeconds * 1000L;
        recordTimer = new RecordTimer(this, ms, 100);
        recordTimer.start();

        registerRecordListener();
    }

    /**
     * Used for both manual stops and timeout. The stop sound is skipped while paused. Hiding
     * recordAnima returns the screen to the idle state that canStartRecording expects.
     */
    public final void stopRecording() {
        recordStartHandler.removeCallbacks(recordStartTask);
        AudioRecorder.getInstance().stopRecording();
        if (!paused) {
            SoundPlayer.play(R.raw.record_stop);
        }
        recordAnima.setVisibility(View.GONE);
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    /**
     * Silent teardown used when the card changes, with no stop sound; showCurrentCard hides
     * recordAnima right after through resetAutoLayout.
     */
    public final void resetRecordState() {
        recordStartHandler.removeCallbacks(recordStartTask);
        AudioRecorder.getInstance().stopRecording();
        AudioRecorder.getInstance().release();
        AudioRecorder.getInstance().stopPlayback();
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    /**
     * Uploads the recorded file as the multipart field "audio" for the current wordId. A "scoring"
     * toast appears only in auto-reading normal mode. The card is captured so the response can be
     * checked against the card shown when it returns.
     */
    public final void uploadRecording(String path) {
        if (!Utility.isNetworkUnavailable(mActivity)) {
            File audioFile = new File(path);
            if (!audioFile.exists()) {
                ToastUtil.showNonEmptyCenterToastMsg(getString(R.string.main_child_file_error));
                return;
            }
            String msg = getString(R.string.main_child_scoring);
            if (Preferences.getInstance(mActivity).isAutoReading() && !isPractise) {
                ToastUtil.showNonEmptyCenterToast(msg);
            }
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("audio", audioFile.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), audioFile))
                    .build();
            final WordCard uploadCard = currentCard;
            Api.getReadService().postWordCardScore(wordId, requestBody).enqueue(new BaseApiListener<ReadScoreBean>() {
                @Override
                public void onApiSuccess(ReadScoreBean readScoreBean) {
                    // Drops a result that belongs to a card the child has left, and clears
                    // navigated so the next result for the new card is accepted.
                    if (navigated || uploadCard != currentCard) {
                        navigated = false;
                        return;
                    }
                    if (paused) {
                        return;
                    }

                    // Star progress is reset so the earned stars animate from empty rather than
                    // appearing already drawn from the stored rating.
                    star1.setProgress(0);
                    star2.setProgress(0);
                    star3.setProgress(0);
                    if (readScoreBean != null) {
                        // The score is forwarded to the growth plan, and the star is stored on the
                        // card so revisiting it later shows the same rating.
                        float score = readScoreBean.getScore();
                        submitScore(score);
                        int star = readScoreBean.getStar();
                        setCurrentCardStar(star);
                        cancelStarAnimations();
                        switch (star) {
                            case 0:
                                break;
                            case 1:
                                playOneStarAnimationOnce();
                                break;
                            case 2:
                                playTwoStarChain();
                                break;
                            case 3:
                                playThreeStarChain();
                                break;
                        }
                    }
                }

                @Override
                public void onApiFailure(ApiErrorMessage err) {
                    ToastUtil.showCenterToast(err.getMessage());
                }
            });
        } else {
            ToastUtil.showNonEmptyCenterToastMsg(getString(R.string.message_network_error));
        }
    }

    /**
     * Only listeners are removed, not running animations, so chained follow-up stars and sounds
     * from an earlier result can't fire over a new card.
     */
    public final void cancelStarAnimations() {
        star1.removeAllAnimatorListeners();
        star2.removeAllAnimatorListeners();
        star3.removeAllAnimatorListeners();
    }

    /**
     * A single star animates with the try-again sound, and the other two are hidden in case a
     * previous rating left them visible.
     */
    public final void playOneStarAnimationOnce() {
        star2.setVisibility(View.INVISIBLE);
        star3.setVisibility(View.INVISIBLE);
        star1.setVisibility(View.VISIBLE);
        star1.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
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
     * Star one animates with the star sound; its end listener then reveals star two with the
     * good-job sound, while star three stays hidden.
     */
    public final void playTwoStarChain() {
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

    /**
     * Each star's end listener starts the next one: one, then two with the star sound, then three
     * with the excellent sound.
     */
    public final void playThreeStarChain() {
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

    /**
     * Shown after a permission denial; confirm opens the app settings, and cancel does nothing, so
     * recording simply doesn't start.
     */
    public final void showPermissionDialog() {
        dialog = new PermissionDialog(mActivity, false);
        dialog.setCallback(new PermissionDialog.PermissionCallback() {
            @Override
            public void onConfirm() {
                Utility.openAppSettings(mActivity);
            }

            @Override
            public void cancel() {
            }
        });
        if (dialog != null) {
            dialog.show();
        }
    }

    /**
     * With permission already granted, recording starts at once. Otherwise a notice explains the
     * request while the system prompt is up and is hidden on either outcome.
     */
    public final void requestRecordPermission() {
        if (PermissionManager2.getInstance().hasRecordPermission(mActivity)) {
            startRecordingSession();
        } else {
            showPermissionNotice();
            PermissionManager2.getInstance().startRequestPermission(mActivity, PermissionManager2.record_perms, new IPermissionListener() {
                @Override
                public void requestOtherPerFailure() {
                    hidePermissionNotice();
                    showPermissionDialog();
                }

                @Override
                public void requestOtherPerSuccess() {
                    hidePermissionNotice();
                    startRecordingSession();
                }
            });
        }
    }

    public final void showPermissionNotice() {
        pnTitle.setText(R.string.record_permission_title);
        pnTip.setText(R.string.record_permission_tips);
        permissionNotification.setVisibility(View.VISIBLE);
    }


    public final void hidePermissionNotice() {
        permissionNotification.setVisibility(View.GONE);
    }

    /**
     * The result is ignored, and the wordId field is read at call time, which is right after the
     * scoring response for the current card.
     */
    public final void submitScore(float score) {
        Api.getGrowthPlanService().submitStudyUnitScore(lessionId, wordId, score, isPractise ? 2 : 1).enqueue(new BaseApiListener<Void>() {
            @Override
            public void onApiSuccess(Void aVoid) {
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
            }
        });
    }

    /**
     * Puts the screen back in the idle state, with no countdown or recording shown and the
     * countdown timer cancelled and reset to 3.
     */
    public final void resetAutoLayout() {
        autoLayout.setVisibility(View.GONE);
        recordAnima.setVisibility(View.GONE);
        resetAutoCountdown();
    }

    public final void resetAutoCountdown() {
        autoCountdown = 3;
        if (autoTimer != null) {
            autoTimer.cancel();
            autoTimer = null;
        }
    }

    /**
     * Only auto-reading normal mode counts down to recording; otherwise the child must press the
     * record button.
     */
    public final void startAutoCountdown() {
        if(Preferences.getInstance(mActivity).isAutoReading() && !isPractise) {
            autoLayout.setVisibility(View.VISIBLE);
            resetAutoCountdown();
            startAutoCountdownTimer();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Any PositionEvent delivered here closes the reading screen.
     */
    public void onEventMainThread(PositionEvent positionEvent) {
        finish();
    }

    /**
     * Practice mode passes true as the last argument and posts a ProgressEvent for the lesson on
     * success; normal mode passes true as the third argument. Both results are otherwise ignored.
     */
    public final void markLessionComplete() {
        if(isPractise) {
            Api.getGrowthPlanService().finishStudyUnitLesson(lessionId, null, null, null, true).enqueue(new BaseApiListener<Void>() {
                @Override
                public void onApiSuccess(Void aVoid) {
                    EventBus.getDefault().post(new ProgressEvent(lessionId));
                }

                @Override
                public void onApiFailure(ApiErrorMessage errorMessage) {
                }
            });
        } else {
            Api.getGrowthPlanService().finishStudyUnitLesson(lessionId, null, true, null, null).enqueue(new BaseApiListener<Void>() {
                @Override
                public void onApiSuccess(Void aVoid) {
                }

                @Override
                public void onApiFailure(ApiErrorMessage errorMessage) {
                }
            });
        }
    }

    /**
     * Runs 3000 ms with 1000 ms ticks. Each tick shows the current digit and then decrements it,
     * so the display runs down from 3. When it finishes the countdown layout hides, the digit
     * resets, and recording begins through the normal permission path.
     */
    public final void startAutoCountdownTimer() {
        autoTimerText.setText(String.valueOf(autoCountdown));
        autoTimer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                autoTimerText.setText(String.valueOf(autoCountdown));
                autoCountdown--;
            }

            @Override
            public void onFinish() {
                autoLayout.setVisibility(View.GONE);
                resetAutoCountdown();
                beginRecording();
            }
        };
        autoTimer.start();
    }

    /**
     * The recorder reports the finished file path, which is uploaded unless the screen is paused.
     */
    public final void registerRecordListener() {
        AudioRecorder.getInstance().startRecording2(new AudioRecorder.RecordCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String path) {
                if (paused) {
                    return;
                }
                uploadRecording(path);
            }
        });
    }

    public final void setCurrentCardStar(int star) {
        if(currentCard != null) {
            currentCard.setStar(star);
        }
    }

    /**
     * The bar's parent container is shown and hidden along with the bar, so the whole loading
     * overlay toggles.
     */
    public final void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        ((View) progressBar.getParent()).setVisibility(View.VISIBLE);
    }

    public final void hideLoading() {
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }
}
