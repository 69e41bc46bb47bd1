/*
 * Runs a read-aloud exercise over the list of questions passed in the launch intent. For each
 * question it shows the sentence and image, plays a warning clip (first question only) and then
 * the prompt audio, records the child for a fixed time, plays the take back, uploads it for a star
 * score and animates the stars before moving to the next question; after the last one it opens the
 * result screen. All of these steps run through callbacks that share the integer state, the
 * isPause flag and promptHandler. onPause drops pending delayed work, and onResume picks up again
 * from whatever state was current. Record permission must be granted before showQuestion runs for
 * the first time.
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

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.source.UrlSource;
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.base.SimpleCallback;
import com.lorvevia.ergedd.common.AppConfig;
import com.lorvevia.ergedd.data.QuestionBean;
import com.lorvevia.ergedd.data.ReadScoreBean;
import com.lorvevia.ergedd.event.CloseEvent2;
import com.lorvevia.ergedd.event.CoursePageEvent;
import com.lorvevia.ergedd.event.ExitEvent;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.player.ProxyCacheServerUtils;
import com.lorvevia.ergedd.util.AudioPlaybackHelper;
import com.lorvevia.ergedd.util.FileUtils;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.SoundPlayer;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.permission.utils.IPermissionListener;
import com.lorvevia.ergedd.util.permission.utils.PermissionManager2;
import com.lorvevia.ergedd.view.CircleProgressBar;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.gradientextview.GradienTextView;
import com.lorvevia.ergedd.view.gradientextview.Orientation;
import com.lorvevia.ergedd.view.record.AudioRecorder;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class FollowUpReadingVoiceActivity extends UIBaseActivity {

    @BindView(R.id.content_layout)
    RelativeLayout contentLayout;
    @BindView(R.id.img_network_error_layout)
    LinearLayout mErrorView;
    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;

    @BindView(R.id.read_voice_permission_set)
    CommonTextView permissionSet;
    @BindView(R.id.ll_no_permission)
    ConstraintLayout noPermissionLayout;

    @BindView(R.id.permission_notification_layout)
    LinearLayout permissionNotification;
    @BindView(R.id.permission_notification_title)
    CommonTextView pnTitle;
    @BindView(R.id.permission_notification_tip)
    CommonTextView pnTip;

    @BindView(R.id.read_voice_word_img)
    RoundedImageView wordImg;
    @BindView(R.id.read_voice_sentence)
    GradienTextView sentenceText;
    @BindView(R.id.read_voice_lav)
    LinearLayout voiceLayout;
    @BindView(R.id.read_voice_img)
    LottieAnimationView voiceImg;
    @BindView(R.id.read_voice_stop_img_layout)
    LinearLayout voiceStopImgLayout;
    @BindView(R.id.read_voice_stop_img)
    ImageView voiceStopImg;
    @BindView(R.id.read_voice_record)
    ImageView recordBtn;

    @BindView(R.id.read_voice_record_start)
    LinearLayout recordStartLayout;
    @BindView(R.id.read_voice_record_progress_img)
    LottieAnimationView recordProgressImg;
    @BindView(R.id.read_voice_record_progress)
    CircleProgressBar recordProgress;
    @BindView(R.id.read_voice_play)
    LinearLayout playBtnLayout;
    @BindView(R.id.read_voice_play_img)
    LottieAnimationView playBtn;
    @BindView(R.id.grown_plan_get_reward)
    CommonTextView nextBtnLayout;

    @BindView(R.id.read_voice_start_layout)
    LinearLayout startLayout;
    @BindView(R.id.read_voice_start1)
    LottieAnimationView star1;
    @BindView(R.id.read_voice_start2)
    LottieAnimationView star2;
    @BindView(R.id.read_voice_start3)
    LottieAnimationView star3;

    @BindView(R.id.read_voice_exit_layout)
    LinearLayout exitLayout;
    @BindView(R.id.read_voice_exit_cancel)
    ImageView exitCancel;
    @BindView(R.id.read_voice_exit_confirm)
    ImageView exitConfirm;


    /**
     * Holds QuestionBean items, which showQuestion casts back. It is replaced in onCreate by the
     * intent extra and can become null there.
     */
    private List questionList = new ArrayList<>();
    /**
     * Only advanceQuestion increments this. uploadRecording compares it with the value captured at
     * upload time so it can drop a score that belongs to an earlier question.
     */
    private int questionIndex = 0;
    /**
     * Only states 1, 3 and 7 resume the player in onResume; state 5 restarts recording and state
     * 10 schedules the next question again. States 5 and 7 get their own
     * cleanup in onPause. Many callbacks check isPause before changing state, so events that
     * arrive while paused are dropped.
     */
    int state = 1;// 1=playing warning, 2=warning played, 3=playing prompt, 4=prompt played, 5=recording, 6=recorded, 7=playing recording, 8=recording played, 9=uploading, 10=waiting for next
    private int topicId = 0;
    private String sessionId = "";
    private boolean isLastItem = false;
    private int questionId = 0;
    private String recordPath = "";
    private int position = 0;
    private int questionType = AppConfig.sentenceQuestionType;
    /**
     * Starts true and is cleared by playWarningAudio, so only the first question shown plays the
     * warning clip before its prompt.
     */
    private boolean voideFirst = true;
    /**
     * Set in onPause and cleared in onResume (or by the audio listener). Almost every asynchronous
     * callback returns early while it is true.
     */
    boolean isPause = false;
    /**
     * True only between onResume and onPause. It keeps onAudioResume from restarting the player
     * while the screen is in the background.
     */
    private boolean resumed = false;
    public String videoTitle = "";
    /**
     * Set when an upload returns at least one star and cleared in advanceQuestion. The back button
     * uses it to choose between the result and followup tracking labels.
     */
    private boolean scored = false;
    /**
     * Set by the next button and cleared in advanceQuestion. While it is true, a playback
     * completion or upload result that is still in flight is ignored, so no star animation starts
     * for a question that was skipped.
     */
    private boolean skipRequested = false;
    private int smallLessonId = 0;
    private boolean isDenied = false;

    private AliPlayer player;
    private AudioPlaybackHelper voiceRecorder;

    /**
     * The countdown for the current take. It is null whenever no recording is running;
     * resetUiState and onDestroy cancel it.
     */
    private CountDownTimer recordTimer;

    /**
     * Runs on the main looper. onPause removes everything posted here, both pending prompts and
     * the next-question step.
     */
    private final Handler promptHandler = new Handler(Looper.getMainLooper());
    /**
     * The delayed runnable that starts the warning or prompt audio. It sets the field to null when
     * it runs, so a non-null value means it was posted but has not run yet, and onResume posts it
     * again after onPause removed it.
     */
    private Runnable pendingPrompt;

    /**
     * Packs the arguments into intent extras that onCreate reads back. The list is cast to
     * Serializable, so it must be a serializable List. A null context does nothing.
     */
    public static void launch(Context context, List questionBeanList, int topicId, String sessionId, boolean isLastItem, int position, String videoTitle, int small_less_id) {
        if (context != null) {
            Intent starter = new Intent(context, FollowUpReadingVoiceActivity.class);
            starter.putExtra("questionBeanList", (Serializable) questionBeanList);
            starter.putExtra("topicId", topicId);
            starter.putExtra("sessionId", sessionId);
            starter.putExtra("isLastItem", isLastItem);
            starter.putExtra("position", position);
            starter.putExtra("videoTitle", videoTitle);
            starter.putExtra("small_less_id", small_less_id);
            context.startActivity(starter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views must be bound before initViews and before the extras are used, because
        // checkRecordPermission can call showQuestion right away.
        setContentView(R.layout.activity_follow_up_reading_voice);
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
        ButterKnife.bind(this);

        // Can return null when the extra is missing. showQuestion then shows the error view
        // instead of a question.
        questionList = (List) getIntent().getSerializableExtra("questionBeanList");
        topicId = getIntent().getIntExtra("topicId", 0);
        sessionId = getIntent().getStringExtra("sessionId");
        isLastItem = getIntent().getBooleanExtra("isLastItem", false);
        position = getIntent().getIntExtra("position", 0);
        videoTitle = getIntent().getStringExtra("videoTitle");
        smallLessonId = getIntent().getIntExtra("small_less_id", 0);

        initViews();
        checkRecordPermission();

        TrackSdk.onEvent("course", "course_show", "followup", null, null,
                "course_{" + topicId + "}_{name:" + TrackParams.instance.truncate(videoTitle) + "}", null);
    }

    /**
     * Hides the loading spinner, makes the back button open the exit panel, creates the audio
     * player and registers the listener that handles audio interruptions.
     */
    private void initViews() {
        hideProgressBar();

        ImageView backBtn = (ImageView) findViewById(R.id.title_back);
        backBtn.setImageResource(R.drawable.follow_up_read_back_icon);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scored) {
                    TrackSdk.onEvent("function_click", "page_return", "result", "course", null, "course_{" + topicId + "}_{name:" + TrackParams.instance.truncate(videoTitle) + "}", null);
                } else {
                    TrackSdk.onEvent("function_click", "page_return", "followup", "course", null, "course_{" + topicId + "}_{name:" + TrackParams.instance.truncate(videoTitle) + "}", null);
                }

                // During recording (state 5) the back button only sends the tracking event. In any
                // other state it opens the exit confirmation panel.
                if (state != 5) {
                    exitLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        sentenceText.setTypeface(Utility.getTypeface(FollowUpReadingVoiceActivity.this));
        sentenceText.setIncludeFontPadding(false);

        player = AliPlayerFactory.createAliPlayer(getApplicationContext());
        // With autoplay on, playAudio only has to call prepare; playback begins once the source is
        // prepared.
        player.setAutoPlay(true);

        voiceRecorder = new AudioPlaybackHelper(this);
        // When an interruption pauses playback, isPause is set so the completion callbacks ignore
        // it. On resume the player restarts only if the activity is in the foreground.
        voiceRecorder.setListener(new AudioPlaybackHelper.AudioPlaybackListener() {
            @Override
            public void onAudioPause() {
                isPause = true;
                if (null != player) {
                    player.pause();
                }
            }

            @Override
            public void onAudioStop() {
                isPause = false;
                if (null != player) {
                    player.stop();
                }
            }

            @Override
            public void onAudioResume() {
                if (resumed) {
                    isPause = false;
                    if (null != player) {
                        player.start();
                    }
                }
            }
        });
    }

    private void showContentLayout() {
        contentLayout.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    /**
     * Releases the player and the playback helper, then removes the star listeners so an animation
     * that is still running cannot schedule a question after destroy. It also stops playback of
     * the take and cancels any countdown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isDenied = false;
        releasePlayer();
        if (null != voiceRecorder) {
            voiceRecorder.release();
        }
        stopStarAnimations();
        AudioRecorder.getInstance().stopPlayback();
        if (null != recordTimer) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Marks the screen paused and removes all posted work. pendingPrompt keeps its runnable for
     * onResume, and state 10 tells onResume to schedule the next question again.
     */
    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        resumed = false;
        promptHandler.removeCallbacksAndMessages(null);

        // Paused while the warning or prompt plays: the player is paused. Paused while recording:
        // the take is thrown away and onResume starts a new one. Paused while the take plays back:
        // that playback is stopped.
        if (state == 1 || state == 3) {
            if (null != player) {
                player.pause();
            }
        } else if (state == 5) {
            resetUiState();
        } else if (state == 7) {
            AudioRecorder.getInstance().stopPlayback();
        }
    }

    /**
     * Posts any prompt that was pending again, then continues according to the state that was
     * current when the screen was paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (null != pendingPrompt) {
            promptHandler.postDelayed(pendingPrompt, 1000);
        }
        if (isPause) {
            // Covers returning from the system settings after permission was denied: if permission
            // is now granted, the current question starts from the beginning instead of resuming
            // by state.
            if (permissionDenied && hasRecordPermission2()) {
                showContent();
                isPause = false;
                return;
            }

            // Example: paused in state 5 → resetUiState ran in onPause → here startRecording
            // begins a full new countdown.
            if (state == 1 || state == 3 || state == 7) {
                if (null != player) {
                    player.start();
                }
            } else if (state == 5) {
                startRecording();
            } else if (state == 10) {
                isPause = false;
                scheduleNextQuestion();
            }
        }
        isPause = false;
    }

    private void stopStarAnimations() {
        star1.removeAllAnimatorListeners();
        star2.removeAllAnimatorListeners();
        star3.removeAllAnimatorListeners();
    }


    /**
     * Handles the settings link, the exit panel (its background, cancel and confirm) and the next
     * button.
     */
    @OnClick({2131297438, 2131297436, 2131297437, 2131297443, 2131297456, 2131296873, 2131297445, 2131297442})
    public void onHornClicked(View view) {
        Utility.preventRepeatClick(view);
        switch (view.getId()) {
            case R.id.read_voice_permission_set:
                Utility.openAppSettings(mActivity);
                break;
            // Tapping the panel background behaves like cancel and only hides the exit panel.
            case R.id.read_voice_exit_layout:
            case R.id.read_voice_exit_cancel:
                exitLayout.setVisibility(View.GONE);
                break;
            // Confirming exit closes the screen without opening the result screen.
            case R.id.read_voice_exit_confirm:
                FollowUpReadingVoiceActivity.this.finish();
                break;
            case R.id.grown_plan_get_reward:
                // Skipping is ignored while recording or once the next question is scheduled.
                // Otherwise the next question is loaded after the usual delay.
                if (state == 5 || state == 10) {
                    return;
                }
                // Stopping the star listeners first keeps an animation that is already running
                // from scheduling a second advance, and state 10 then blocks further taps on the
                // next button.
                skipRequested = true;
                stopStarAnimations();
                scheduleNextQuestion();
                break;
        }
    }

    private boolean hasRecordPermission2() {
        return PermissionManager2.getInstance().hasRecordPermission(this);
    }

    /**
     * With permission already granted the first question starts at once; otherwise the system
     * dialog is shown first.
     */
    private void checkRecordPermission() {
        if (hasRecordPermission2()) {
            // 有权限直接录音或播放
            showContent();
        } else {
            // 没有权限需要先获取权限，然后录音播放
            requestRecordPermission();
        }
    }

    /**
     * A banner explaining the request. It stays visible while the system dialog is open and is
     * hidden on either result.
     */
    private void showPermissionTip() {
        pnTitle.setText(R.string.record_permission_title);
        pnTip.setText(R.string.record_permission_tips);

        permissionNotification.setVisibility(View.VISIBLE);
    }

    private void hidePermissionNotification() {
        permissionNotification.setVisibility(View.GONE);
    }

    /**
     * Clears the denied flag and starts the question at questionIndex, then shows the content area
     * and hides the no-permission panel.
     */
    private void showContent() {
        permissionDenied = false;
        showQuestion();
        contentLayout.setVisibility(View.VISIBLE);
        noPermissionLayout.setVisibility(View.GONE);
    }

    /**
     * True after the user denies the permission. onResume uses it to notice that the permission
     * was granted later in the system settings.
     */
    private boolean permissionDenied = false;

    /**
     * Hides the content, shows the panel with the settings button and plays a voice clip
     * explaining that permission is needed.
     */
    private void showNoPermission(boolean isDenied) {
        this.isDenied = isDenied;
        permissionDenied = true;
        contentLayout.setVisibility(View.GONE);
        noPermissionLayout.setVisibility(View.VISIBLE);
        SoundPlayer.play(R.raw.follow_up_read_permission);
    }

    /**
     * Sends ask, agree and disagree tracking events around the system request. A grant starts the
     * question and a denial shows the no-permission panel.
     */
    private void requestRecordPermission() {
        if (PermissionManager2.getInstance().hasRecordPermission(this)) {
            showContent();
        } else {
            showPermissionTip();
            TrackSdk.onEvent("app", "authority", "voice", "ask", TrackParams.instance.getTitle());
            PermissionManager2.getInstance().startRequestPermission(this, PermissionManager2.record_perms, new IPermissionListener() {
                @Override
                public void requestOtherPerSuccess() {
                    TrackSdk.onEvent("app", "authority", "voice", "agree", TrackParams.instance.getTitle());
                    hidePermissionNotification();
                    showContent();
                }

                @Override
                public void requestOtherPerFailure() {
                    hidePermissionNotification();
                    TrackSdk.onEvent("app", "authority", "voice", "disagree", TrackParams.instance.getTitle());
                    showNoPermission(false);
                }
            });
        }
    }

    private void showQuestion() {
        // A null or empty list shows the error view, and no audio is scheduled.
        if (questionList == null || questionList.size() <= 0) {
            showErrorView();
            return;
        }

        // Protects against an index that is already past the end; the player is released and the
        // result screen opens.
        if (questionIndex >= questionList.size()) {
            releasePlayer();
            finishWithResult();
            return;
        }

        // If the element is null, the sentence is cleared and no audio URL is set. questionId and
        // questionType then keep their values from the previous question.
        QuestionBean questionBean = (QuestionBean) questionList.get(questionIndex);
        String word = "";
        String icon = "";
        String url = "";
        if (questionBean != null) {
            questionId = questionBean.id;
            questionType = questionBean.type;
            icon = questionBean.icon;
            word = questionBean.question;
            url = questionBean.url;
        }
        sentenceText.setText(word);

        // An empty icon leaves the image from the previous question in place.
        if (!TextUtils.isEmpty(icon)) {
            ImageLoader.loadImageWithPlaceholderRes(icon, wordImg, true, R.drawable.default_image_square);
        }

        // The first question waits 1 s and then plays the warning clip, whose listener schedules
        // the prompt; later questions go straight to the prompt after 1 s. Either way the runnable
        // is stored in pendingPrompt so it survives a pause.
        if (voideFirst) {
            final String finalUrl = url;

            pendingPrompt = () -> {
                pendingPrompt = null;
                playWarningAudio(finalUrl);
            };
            promptHandler.postDelayed(pendingPrompt, 1000);
        } else {
            schedulePrompt(url);
        }

        showContentLayout();
    }

    private void showErrorView() {
        contentLayout.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides both the spinner and the container it sits in.
     */
    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        View parent = (View) progressBar.getParent();
        parent.setVisibility(View.GONE);
    }

    /**
     * Replaces pendingPrompt with a runnable that plays the prompt after 1 s. It is
     * package-private so WarningAudioListener can call it.
     */
    void schedulePrompt(String url) {
        pendingPrompt = () -> {
            pendingPrompt = null;
            playPromptAudio(url);
        };
        promptHandler.postDelayed(pendingPrompt, 1000);
    }

    /**
     * While paused, nothing happens and the state stays as it was. Otherwise state 10 is set
     * before posting; that blocks the next button and lets onResume repost the step, since the
     * runnable itself is not stored.
     */
    private void scheduleNextQuestion() {
        if (isPause) {
            return;
        }

        state = 10;
        promptHandler.postDelayed(() -> advanceQuestionDelayed(), 1000);
    }

    private void advanceQuestionDelayed() {
        advanceQuestion();
    }

    /**
     * Package-private so PromptAudioListener can start it. It switches the controls into recording
     * mode, starts a countdown whose length depends on the question type, plays the start sound
     * and begins capture.
     */
    void startRecording() {
        state = 5;

        playBtnLayout.setVisibility(View.GONE);
        recordBtn.setVisibility(View.GONE);
        recordStartLayout.setVisibility(View.VISIBLE);
        recordProgressImg.playAnimation();
        recordProgress.setVisibility(View.VISIBLE);
        long currentDuration = 0;
        // Record length is AppConfig.wordRecordSeconds seconds for wordQuestionType, AppConfig.sentenceRecordSeconds seconds
        // for sentenceQuestionType, and 5 s otherwise.
        if (AppConfig.wordQuestionType == questionType) {
            currentDuration = AppConfig.wordRecordSeconds * 1000;
        } else if (AppConfig.sentenceQuestionType == questionType) {
            currentDuration = AppConfig.sentenceRecordSeconds * 1000;
        } else {
            currentDuration = 5000;
        }
        final long totalDuration = currentDuration;

        // The timer ticks every 100 ms for the whole take; onFinish ends the capture.
        recordTimer = new CountDownTimer(totalDuration, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The ring shows the share of time left: with a 5000 ms take and 2500 ms remaining
                // the progress is 100 * 2500 / 5000 = 50, so it runs down from close to 100 to 0.
                recordProgress.setProgress((int) (100 * millisUntilFinished / totalDuration));
            }

            @Override
            public void onFinish() {
                recordProgress.setProgress(0);

                // Ends the take that startRecognition began. The stop sound is skipped while
                // paused, but the controls are still restored.
                AudioRecorder.getInstance().stopRecording();

                if (!isPause) {
                    SoundPlayer.play(R.raw.record_stop);
                }

                recordBtn.setVisibility(View.VISIBLE);
                playBtnLayout.setVisibility(View.VISIBLE);
                recordStartLayout.setVisibility(View.GONE);
                recordProgressImg.cancelAnimation();
                recordProgress.setVisibility(View.GONE);

                if (null != recordTimer) {
                    recordTimer.cancel();
                    recordTimer = null;
                }
            }
        }.start();


        SoundPlayer.play(R.raw.record_start);
        startRecognition();
    }

    /**
     * Starts capture. A successful take is stored and played back unless the screen is paused, in
     * which case it is ignored.
     */
    private void startRecognition() {
        AudioRecorder.getInstance().startRecording2(new AudioRecorder.RecordCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(String recordPath) {
                if (isPause) {
                    return;
                }

                state = 6;
                // The parameter has the same name as the field, so the outer-class qualifier is
                // needed to store the path in the field.
                FollowUpReadingVoiceActivity.this.recordPath = recordPath;
                playRecordedAudio();
            }
        });
    }

    /**
     * Clears the recording controls and also stops the player that plays the warning and prompt
     * audio.
     */
    private void resetRecording() {
        resetUiState();
        stopPlayer();
    }

    /**
     * Hides all stars, stops playback of the take, clears the recorder's state, restores the
     * record button and cancels the countdown. It runs on pause during recording and again before
     * each new question.
     */
    private void resetUiState() {
        star1.setVisibility(View.GONE);
        star2.setVisibility(View.GONE);
        star3.setVisibility(View.GONE);
        startLayout.setVisibility(View.GONE);
        playBtnLayout.setVisibility(View.GONE);
        recordProgress.setProgress(0);
        AudioRecorder.getInstance().stopPlayback();
        AudioRecorder.getInstance().clearRecordState();
        recordBtn.setVisibility(View.VISIBLE);
        recordStartLayout.setVisibility(View.GONE);
        recordProgressImg.cancelAnimation();
        recordProgress.setVisibility(View.GONE);
        if (null != recordTimer) {
            recordTimer.cancel();
            recordTimer = null;
        }
    }

    /**
     * Three stars played in sequence: the end of star1 starts star2, the end of star2 starts
     * star3, and the end of star3 schedules the next question, with a sound for each star.
     * Listeners are added on every call, so stopStarAnimations must remove them before the next
     * score.
     */
    private void totalStar() {
        star1.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                star2.setVisibility(View.VISIBLE);
                star2.playAnimation();
                SoundPlayer.play(R.raw.read_star);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        star2.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                star3.setVisibility(View.VISIBLE);
                star3.playAnimation();
                SoundPlayer.play(R.raw.read_star);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        star3.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                scheduleNextQuestion();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        star1.setVisibility(View.VISIBLE);
        star1.playAnimation();
        SoundPlayer.play(R.raw.read_star);
    }

    /**
     * Shows only star1 and schedules the next question when its animation ends.
     */
    private void singleStar() {
        star3.setVisibility(View.GONE);
        star2.setVisibility(View.GONE);
        star1.setVisibility(View.VISIBLE);
        star1.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                scheduleNextQuestion();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        star1.playAnimation();
        SoundPlayer.play(R.raw.read_star);
    }

    /**
     * Plays star1 and then star2, keeping star3 hidden; the end of star2 schedules the next
     * question.
     */
    private void doubleStar() {
        star3.setVisibility(View.GONE);
        star1.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                star2.setVisibility(View.VISIBLE);
                star2.playAnimation();
                SoundPlayer.play(R.raw.read_star);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        star2.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                scheduleNextQuestion();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        star1.setVisibility(View.VISIBLE);
        star1.playAnimation();
        SoundPlayer.play(R.raw.read_star);
    }

    /**
     * Sends the take as a multipart form with a single audio part. If the file does not exist
     * nothing is sent.
     */
    private void uploadRecording(String recordPath, String sessionId, int questionId) {
        state = 9;
        // Captures the index so a response for a question that has since been skipped or passed
        // can be told apart from the current one.
        final int uploadIndex = questionIndex;

        File recordFile = new File(recordPath);
        if(!recordFile.exists()) {
            return;
        }
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("audio", FileUtils.getFileName(recordFile), RequestBody.create(MediaType.parse("application/octet-stream"), recordFile))
                .build();
        Api.getReadService().postRepeatTopicQuestionMark(sessionId, questionId, requestBody).enqueue(new BaseApiListener<ReadScoreBean>() {
            @Override
            public void onApiSuccess(ReadScoreBean data) {
                if (isPause) {
                    return;
                }

                // Drops the result if a skip was requested or the question changed while the
                // request was in flight.
                if (skipRequested || uploadIndex != questionIndex) {
                    return;
                }

                if (null != data) {
                    int stars = data.getStar();
                    // With zero stars or null data nothing is shown and no advance is scheduled
                    // from here, but the next button still works because state 9 does not block
                    // it. Positive values other than 1 to 3 show the star row without any
                    // animation.
                    if (stars > 0) {
                        startLayout.setVisibility(View.VISIBLE);

                        // The result-shown tracking event is sent only for the first question.
                        if (questionIndex == 0) {
                            TrackSdk.onEvent("course", "course_show", "result", null, null,
                                    "course_{" + topicId + "}_{name:" + TrackParams.instance.truncate(videoTitle) + "}", null);
                        }

                        switch (stars) {
                            case 1:
                                singleStar();
                                break;
                            case 2:
                                doubleStar();
                                break;
                            case 3:
                                totalStar();
                                break;
                        }

                        scored = true;
                    }
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                // Shows the failure message in a toast.
                ToastUtil.showCenterToast(errorMessage.getMessage());
            }
        });
    }

    /**
     * Plays the recorded take while animating the play button, then uploads it for scoring. An
     * empty path does nothing, and an exception is only printed.
     */
    private void playRecordedAudio() {
        try {
            if (TextUtils.isEmpty(recordPath)) {
                return;
            }

            File recordFile = new File(recordPath);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The animation calls go through runOnUiThread.
                    playBtn.playAnimation();
                }
            });
            state = 7;
            AudioRecorder.getInstance().playFile(recordFile, new AudioRecorder.PlaybackListener() {
                @Override
                public void onComplete() {
                    if (isPause) {
                        return;
                    }

                    // After a skip, the take that finished playing is not uploaded.
                    if (skipRequested) {
                        return;
                    }

                    state = 8;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playBtn.cancelAnimation();
                        }
                    });
                    // Uses the field values at the moment playback completes: the stored path, the
                    // session and the current questionId.
                    uploadRecording(recordPath, sessionId, questionId);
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
     * Sets state 3 and plays the prompt with the speaking animation and the sentence highlight;
     * completion or error is handled by PromptAudioListener.
     */
    private void playPromptAudio(String url) {
        state = 3;
        playAudio(url, true, new PromptAudioListener(this));
    }

    /**
     * Clearing voideFirst here means the warning clip plays once per screen. The clip's base
     * address comes from the ergedd.server system property, falling back to a default, and its
     * listener keeps the question URL to use for the prompt.
     */
    private void playWarningAudio(String url) {
        voideFirst = false;
        state = 1;
        playAudio(System.getProperty("ergedd.server", "https://downloads.example") + "/follow_up_read_audio/follow_up_read_warn.mp3", false, new WarningAudioListener(this, url));
    }

    /**
     * An empty URL returns before any listener is set, so no completion callback follows.
     * Otherwise it stops any sound effect, maps the URL through the proxy cache server, replaces
     * the player's listeners and prepares; autoplay starts playback once prepared.
     */
    private void playAudio(String audio, boolean showVoice, final SimpleCallback callback) {
        try {
            if (TextUtils.isEmpty(audio)) {
                return;
            }
            SoundPlayer.stop();

            String player_url = ProxyCacheServerUtils.INSTANCE.getHappyStudyServer().getProxyUrl(audio);
            UrlSource source = new UrlSource();
            source.setUri(player_url);

            player.setDataSource(source);
            player.setOnCompletionListener(new IPlayer.OnCompletionListener() {
                @Override
                public void onCompletion() {
                    if (callback != null) {
                        callback.onEvent();
                    }
                }
            });
            player.setOnPreparedListener(new IPlayer.OnPreparedListener() {
                @Override
                public void onPrepared() {
                    if (showVoice) {
                        voiceStopImgLayout.setVisibility(View.GONE);
                        voiceLayout.setVisibility(View.VISIBLE);
                        voiceImg.playAnimation();
                        // The duration is in milliseconds. If it is not positive, the voice
                        // animation still plays but the sentence highlight sweep is skipped.
                        long duration = player.getDuration();
                        if (duration > 0) {
                            // the highlight sweeps across the sentence slower than the audio plays
                            long realDuration = 0;
                            // Example: 2000 ms of audio gives an 8000 ms sweep for wordQuestionType, and
                            // 3000 ms otherwise.
                            if (AppConfig.wordQuestionType == questionType) {
                                realDuration = duration * 4;
                            } else {
                                realDuration = duration + duration / 2;
                            }
                            sentenceText.animateGradient(Orientation.LEFT_TO_RIGHT, realDuration);
                        }
                    }
                }
            });
            // A playback error runs the same callback as completion, so a clip that fails to load
            // still moves the flow forward.
            player.setOnErrorListener(new IPlayer.OnErrorListener() {
                @Override
                public void onError(ErrorInfo errorInfo) {
                    if (callback != null) {
                        callback.onEvent();
                    }
                }
            });
            player.prepare();
        } catch (Exception e) {
            stopPlayer();
        }
    }

    private void stopPlayer() {
        if (null != player) {
            player.stop();
        }
    }

    /**
     * Sets the field to null after release, so later stop calls become no-ops.
     */
    private void releasePlayer() {
        if (null == player) {
            return;
        }

        stopPlayer();
        player.release();
        player = null;
    }

    /**
     * While paused this returns and state 10 remains, so onResume calls scheduleNextQuestion
     * again. Otherwise it resets the controls and flags and moves to the next index, opening the
     * result screen after the last question.
     */
    private void advanceQuestion() {
        if (isPause) {
            return;
        }

        resetRecording();
        skipRequested = false;
        scored = false;
        stopStarAnimations();
        questionIndex++;
        if (questionIndex >= questionList.size()) {
            releasePlayer();
            finishWithResult();
            return;
        }
        showQuestion();
    }

    /**
     * Does nothing while paused. Otherwise it passes the session and course details on to the
     * result screen and closes this one.
     */
    private void finishWithResult() {
        if (isPause) {
            return;
        }

        FollowUpReadingResultActivity.start(FollowUpReadingVoiceActivity.this, isLastItem, topicId, sessionId, position, videoTitle, smallLessonId);
        finish();
    }

    /**
     * Each of these three event handlers closes the screen.
     */
    public void onEventMainThread(ExitEvent event) {
        finish();
    }

    public void onEventMainThread(CoursePageEvent event) {
        finish();
    }

    public void onEventMainThread(CloseEvent2 event) {
        finish();
    }
}
