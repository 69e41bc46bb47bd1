/*
 * Runs a dictation round: it fetches word cards from a randomly chosen category and keeps at most
 * ten. For each card it plays a prompt sound and a question clip, then after a pause shows the
 * word and plays the card's own clip before moving on. The chain runs on video completion or error
 * callbacks and on delayed steps from postStep, with waitingForVideo telling which clip just
 * ended. The paused and resumed flags gate each step; onPause drops posted steps and onResume
 * reposts the one kept in pendingStep. A camera preview can be toggled beside the round after a
 * permission request.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.blankj.utilcode.util.ScreenUtils;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.MyWordCard;
import com.lorvevia.ergedd.data.RequestUIState;
import com.lorvevia.ergedd.event.PracticeExitEvent;
import com.lorvevia.ergedd.event.PracticeRestartEvent;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.player.ProxyCacheServerUtils;
import com.lorvevia.ergedd.ui.phone.player.VerticalAliVideoView;
import com.lorvevia.ergedd.ui.phone.player.VideoViewListener;
import com.lorvevia.ergedd.util.AudioPlaybackHelper;
import com.lorvevia.ergedd.util.CameraPreviewHelper;
import com.lorvevia.ergedd.util.DisplayUtils;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.VibrateUtil;
import com.lorvevia.ergedd.util.SoundPlayer;
import com.lorvevia.ergedd.util.ViewAnimUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.permission.utils.IPermissionListener;
import com.lorvevia.ergedd.util.permission.utils.PermissionManager2;
import com.lorvevia.ergedd.view.AutoFitTextureView;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.dialog.PermissionDialog;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 语文听写 页面
 *
 */
@Route(path = "/home/practice")
public class WordPracticeActivity extends UIBaseActivity {

    @BindView(R.id.title_back)
    ImageView backBtn; //title back btn
    @BindView(R.id.videoView)
    VerticalAliVideoView videoView; //视频播放器
    @BindView(R.id.practice_textureView)
    AutoFitTextureView recordTextureView; //摄像机 视图
    @BindView(R.id.practice_cardview)
    CardView recordTextureCardView; //摄像机 外层卡片
    @BindView(R.id.record_btn)
    ImageView recordBtn; //录像按钮
    @BindView(R.id.practice_image)
    ImageView practiceImage; //word 配图
    @BindView(R.id.practice_question)
    CommonTextView practiceQuestion; //问题文字
    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar; //当前是否加载中 进度条

    @BindView(R.id.img_network_error_layout)
    LinearLayout mErrorView; // 断网视图

    @BindView(R.id.practice_content_layout)
    LinearLayout contentLayout; // 内容区域

    @BindView(R.id.video_image)
    ImageView videoImage; //视频池 占位图

    @BindView(R.id.permission_notification_layout)
    LinearLayout permissionNotification; //权限提醒 内容区域
    @BindView(R.id.permission_notification_title)
    CommonTextView pnTitle; //权限提醒标题
    @BindView(R.id.permission_notification_tip)
    CommonTextView pnTip; //权限申请 描述

    /**
     * Explains the camera need after the system request is refused; openCameraDialog makes a new
     * one each time and onDestroy dismisses it.
     */
    public PermissionDialog permissionDialog;
    /**
     * Camera preview on recordTextureView; startRecording makes a new one each time, and its
     * camera is released when the card is hidden or the page is destroyed.
     */
    public CameraPreviewHelper videoRecorder;
    /**
     * Gates the round: onCompletion, showQuestion and advanceToNextCard return early and
     * showNextCard only waits while it is true. onPause and the playback listener's pause set it;
     * onResume and the listener's stop or resume clear it.
     */
    public boolean paused = false;
    /**
     * True from onResume to onPause; postStep posts only while it is true, and the playback
     * listener restarts the video only then.
     */
    public boolean resumed = false;
    /**
     * Its listener pauses, resumes or stops videoView and keeps paused in step with it.
     */
    public AudioPlaybackHelper cameraHelper;
    /**
     * Makes loadWords return while a request is in flight; loaded becomes true only after a
     * non-empty reply.
     */
    public RequestUIState loadState = new RequestUIState();
    /**
     * Passed to getReadCards; nothing here changes it from 1.
     */
    public int pageNum = 1;
    /**
     * Cards of this round, at most ten, filled by selectCards and cast to MyWordCard on read; a
     * null entry is skipped by showNextCard.
     */
    public List cards = new ArrayList<MyWordCard>();
    /**
     * Only grows; reaching cards.size() ends the round.
     */
    public int cardIndex = 0;//当前记录的index

    //当前记录的每轮所需展示的数据
    public String questionText = "";
    /**
     * Both are set by showCard from the current card and read by showQuestion once the question
     * clip has finished.
     */
    public String videoUrl = "";

    //判断当前视频播完后需要播问题还是走向下一轮
    public boolean waitingForVideo = false;
    /**
     * Set when the last card is passed; onDestroy reports it as status 1, otherwise 2.
     */
    public boolean practiceFinished = false;
    /**
     * Wall-clock time at onCreate, from which onDestroy reports how many seconds the page was
     * open.
     */
    public long startTime = 0;

    //video播放相关限定值
    public static int[] categoryIds = {
            13, 17, 20
    };
    /**
     * Picked from by randomVideoUrl; the server base comes from the ergedd.server system property,
     * with a built-in default when it is unset.
     */
    public static String[] questionVideoUrls = {
            System.getProperty("ergedd.server", "https://cdn.example") + "/video/question1.mp4"
    };

    public boolean dialogResultPending = true; //弹框未点击按钮而消失时需要统计

    /**
     * Posts the delayed steps of the round. onPause takes them off; onResume posts pendingStep,
     * the step still to run, again.
     */
    private final Handler stepHandler = new Handler(Looper.getMainLooper());
    /**
     * The wrapped step from the latest postStep; it becomes null once the step starts running, so
     * onResume reposts only a step that has not run yet.
     */
    private Runnable pendingStep;

    /**
     * 启动 听写页
     */
    public static void start(Context context) {
        // A null context starts nothing.
        if (context != null) {
            Intent intent = new Intent(context, WordPracticeActivity.class);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_practice);
        setStatusBarAndHideNavigation(R.color.white);
        ButterKnife.bind(this);
        startTime = System.currentTimeMillis();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // setupLayout must run before initPractice: it builds cameraHelper and hides the progress
        // bar, which initPractice then shows until the load answers.
        setupLayout();
        initPractice();
        // The last argument reports, as 1 or 0, whether camera permission was already held when
        // the page opened.
        TrackSdk.onEvent("function_show", "testword.home.show", hasCameraPermission2() ? "1" : "0");
    }

    /**
     * 初始化布局
     */
    public final void setupLayout() {
        hideProgressBar();
        //视频池layout更新
        int width = ScreenUtils.getScreenWidth();
        // Gives the placeholder a 720:1280 portrait shape from the screen width; a 1080 px wide
        // screen gives 1080 * 1280 / 720 = 1920 px, and multiplying first keeps integer precision.
        int height = width * 1280 / 720;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        videoImage.setLayoutParams(layoutParams);
        // Stays visible until the first frame renders; onRenderingStart hides it.
        videoImage.setVisibility(View.VISIBLE);

        //视频播放器配置
        videoView.setCacheServer(ProxyCacheServerUtils.INSTANCE.getVideoServer()); //视频缓存服务
        //摄像机视图外层card配置
        int screenWidth = DisplayUtils.getDefaultScreenWidth();
        int screenHeight = DisplayUtils.getDefaultScreenHeight();
        // The divisions are integer ones done before the multiply by 2.5: a 1080 x 2340 screen
        // gives 1080 / 9 = 120, times 2.5 = 300 wide, and 2340 / 16 = 146, times 2.5 = 365 high.
        int cardWidth = (int) (screenWidth / 9 * 2.5);
        int cardHeight = (int) (screenHeight / 16 * 2.5);
        RelativeLayout.LayoutParams cardParam = new RelativeLayout.LayoutParams(cardWidth, cardHeight);
        cardParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        cardParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cardParam.rightMargin = Utility.dpToPx(10);
        cardParam.bottomMargin = Utility.dpToPx(20);
        recordTextureCardView.setLayoutParams(cardParam);

        //播放状态助手配置
        cameraHelper = new AudioPlaybackHelper(this);
        cameraHelper.setListener(new AudioPlaybackHelper.AudioPlaybackListener() {
            @Override
            public void onPlaybackStopped() {
                // Stopping also clears paused, so the round's steps are no longer held back.
                paused = false;
                if (videoView != null) {
                    videoView.stop();
                }
            }

            @Override
            public void onPlaybackResumed() {
                // Restarts playback only while the page is in the foreground; in the background
                // paused stays as onPause set it.
                if (resumed) {
                    paused = false;
                    if (videoView != null) {
                        videoView.start();
                    }
                }
            }

            @Override
            public void onPlaybackPaused() {
                // Setting paused makes the completion callback and the posted steps skip, holding
                // the round until a stop or resume clears it.
                paused = true;
                if (videoView != null) {
                    videoView.pause();
                }
            }
        });
    }

    /**
     * 判断当前是否拥有相机权限（2.0）
     */
    public final boolean hasCameraPermission2() {
        return PermissionManager2.getInstance().hasCameraPermission(this);
    }

    /**
     * 初始化 word练习
     */
    public final void initPractice() {
        // The listener is set before loading so that callbacks from the first clip are handled.
        showProgressBar();
        setupVideoListener();
        loadWords();
    }

    /**
     * 视频播放控制监听
     */
    public final void setupVideoListener() {
        videoView.setVideoViewListener(new VideoViewListener() {
            @Override
            public void onPrepared() {

            }

            @Override
            public void onError(ErrorInfo info) {
                // Once the page is finishing, no further step is scheduled.
                if (isFinishing()) {
                    return;
                }
                // Stops playback, clears the frame and turns caching off, then moves on as a
                // finished clip would.
                stopAndReleaseVideo();
                // Unlike onCompletion this does not check paused; if the page is not resumed,
                // postStep only keeps the step for onResume.
                if (waitingForVideo) {
                    scheduleQuestion();
                } else {
                    scheduleNextCard();
                }
            }

            @Override
            public void onCompletion() {
                // A clip that ends while paused schedules no step.
                if (paused) {
                    return;
                }
                // 提问视频播完后展示问题，否则进入下一个word
                if (waitingForVideo) {
                    scheduleQuestion();
                } else {
                    scheduleNextCard();
                }
            }

            @Override
            public void onPositionUpdate(long pos) {

            }

            @Override
            public void onStateChanged(int i) {

            }

            @Override
            public void onLoadingBegin() {

            }

            @Override
            public void onLoadingEnd() {

            }

            @Override
            public void onInfo(InfoBean infoBean) {

            }

            @Override
            public void onCacheComplete(File file, String url) {

            }

            @Override
            public void onCacheProgress(File file, String url, int progress) {

            }

            @Override
            public void onRenderingStart() {
                // Hides the placeholder as soon as a frame is drawn.
                videoImage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * post 延迟播放下一个提问
     */
    public final void scheduleQuestion() {
        // The word appears 3 s after the question clip ends. A pause takes the post off, and a
        // clip failing while paused only keeps the step; onResume posts it again.
        postStep(this::showQuestion, 3000);
    }

    /**
     * post 延迟播放下一个Card
     */
    public final void scheduleNextCard() {
        // A 1 s gap after a word clip before the next card. A pause takes the post off, and a
        // clip failing while paused only keeps the step; onResume posts it again.
        postStep(this::advanceToNextCard, 1000);
    }

    /**
     * Keeps step as the one still to run and posts it after delayMillis while the page is resumed;
     * while paused it only waits, for onResume to post.
     */
    private void postStep(Runnable step, long delayMillis) {
        // pendingStep is cleared before the step runs because the step may call postStep again
        // (advanceToNextCard reaches showCard); clearing it afterwards would wipe the step just
        // kept.
        pendingStep = () -> {
            pendingStep = null;
            step.run();
        };
        // While not resumed the step is only kept; onResume then posts it with its own 1 s delay,
        // not with delayMillis.
        if (resumed) {
            stepHandler.postDelayed(pendingStep, delayMillis);
        }
    }

    /* *****************************  操作区 *********************************

       按钮点击事件、video相关操作、数据加载异常、activity事件等
     */


    @OnClick({R.id.title_back, R.id.record_btn})
    public void onClicked(View view) {
        // Guards against quick repeat taps on the same button.
        Utility.preventDoubleClick(view);
        switch (view.getId()) {
            case R.id.record_btn:
                // The card's visibility is the recording state: visible means the preview is on.
                if (recordTextureCardView.getVisibility() == View.VISIBLE) { //摄像机界面展示中，点击关闭
                    recordTextureCardView.setVisibility(View.GONE);
                    recordBtn.setImageResource(R.drawable.practice_record_start);
                    TrackSdk.onEvent("function_click", "testword.stop.record");
                    //close camera
                    if (videoRecorder != null) { //camera 释放
                        // Only the camera is released; videoRecorder keeps the old object until
                        // startRecording replaces it.
                        videoRecorder.releaseCamera();
                    }
                } else {
                    TrackSdk.onEvent("function_click", "testword.start.record",
                            hasCameraPermission2() ? "1" : "0");
                    startRecordingOrRequestPermission();
                }
                break;
            case R.id.title_back:
                // Only finishes; onDestroy then reports the status and releases the players.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the question and next-card chain; a step still waiting is posted again in onResume.
        paused = true;
        resumed = false;
        // Removes every message on this handler, including a step whose delay is still running;
        // pendingStep keeps that step for onResume.
        stepHandler.removeCallbacksAndMessages(null);
        videoView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (paused) {
            paused = false;
        }
        // A step that was waiting when the page paused runs 1 s after it comes back.
        if (null != pendingStep) {
            stepHandler.postDelayed(pendingStep, 1000);
        }
        // isCompleted is state 4, IPlayer.paused, so a clip paused in onPause plays on here.
        if (videoView.isCompleted()) {
            videoView.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StringBuffer desc = new StringBuffer();
        // Seconds the page was open, clamped to 0 if the clock went backwards; a visit of 95,400
        // ms reports 95.
        long during = (System.currentTimeMillis() - startTime) / 1000;
        if (during < 0) {
            during = 0L;
        }
        // Status 1 means cardIndex passed the last card, 2 means any earlier exit.
        TrackSdk.onEvent("function_show", "testword.finish.status",
                practiceFinished ?
                        "1" :
                        "2", desc.append(during).toString());
        practiceFinished = false;
        // cameraHelper exists only once setupLayout has run, and the dialog and recorder only
        // after a camera request or start, hence the null checks.
        if (cameraHelper != null) {
            cameraHelper.release();
        }
        if (videoView != null) {
            videoView.release();
        }

        if (permissionDialog != null) {
            permissionDialog.dismiss();
            permissionDialog = null;
        }
        if (videoRecorder != null) {
            videoRecorder.releaseCamera();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 再来一次 触发 退出事件
     */
    public void onEventMainThread(PracticeRestartEvent event) {
        // Posted by the completion page when a new round starts, so this earlier round page
        // closes.
        finish();
    }

    /**
     * message 触发 退出事件
     */
    public void onEventMainThread(PracticeExitEvent event) {
        // Posted when the completion page is left by back or by its title button, so this page
        // closes too.
        finish();
    }

    /**
     * 每轮最开始通过 老师提问的方式播放当前待听写的word视频
     */
    public final void showCard(MyWordCard word) {
        //提问音频播放
        SoundPlayer.play(R.raw.practice_next);
        //图片加载
        String imageUrl = word.getImage();
        // A card without an image keeps whatever practiceImage showed before.
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.loadImageWithPlaceholderRes(imageUrl, practiceImage, true, R.drawable.default_image_square);
        }
        //文字内容显示
        questionText = word.getText();
        // The word is held back and a fixed prompt is shown; showQuestion swaps in the word after
        // the question clip.
        practiceQuestion.setText(R.string.practice_question_text);
        // 视频处理
        videoUrl = word.getVideo_url(); //当前word的视频数据
        String cardUrl = randomVideoUrl(); //当前提问时老师提问的视频
        // Set before posting, so the question clip's completion leads to showQuestion rather than
        // to the next card.
        waitingForVideo = true;
        // The question clip starts 1 s after the prompt sound. A pause takes the post off and
        // onResume posts it again.
        postStep(() -> playQuestionVideo(cardUrl), 1000); //提问视频延迟1秒播放
    }

    /**
     * 提问视频播放完后，显示word文字并播放当前word视频
     */
    private void showQuestion() {
        // Runs from the handler, so pendingStep is already null when this check returns early.
        if (paused) {
            return;
        }
        practiceQuestion.setText(questionText);
        ViewAnimUtils.fadeIn(practiceQuestion, 500);
        // Cleared before play so the word clip's completion goes to scheduleNextCard.
        waitingForVideo = false;

        //播放当前word视频
        if (videoView != null) {
            // Caching is turned on again because stopAndReleaseVideo turns it off after an error.
            videoView.setCacheEnable(true);
            videoView.play(videoUrl);
        }
    }

    private void playQuestionVideo(String cardUrl) {
        // Stops a clip that is still playing, so the question clip replaces it.
        if (videoView.isPlaying()) {
            videoView.stop();
        }

        videoView.setCacheEnable(true);
        videoView.play(cardUrl);
    }

    /**
     * 数据加载逻辑
     */
    public final void loadWords() {
        if (loadState.isLoading()) {
            return;
        }

        if (loadState.isLoading()) {
            return;
        }

        // loading blocks any further call until the reply or the failure clears it.
        loadState.setLoading(true);
        loadState.setLoaded(false);

        // Each load draws one of categoryIds at random, so all of a round's words come from one
        // category.
        int categoryId = randomCategoryId();
        Api.getReadService().getReadCards(categoryId, pageNum, 999).enqueue(new BaseApiListener() {
            @Override
            public void onApiSuccess(Object data) {
                // The reply arrives as a raw List and is cast here; its elements are cast to
                // MyWordCard when read.
                List words = (List) data;
                handleWords(words);
            }

            public void handleWords(List words) {
                hideProgressBar();
                loadState.setLoading(false);
                // A null or empty list shows the network error page, as a failed request does, and
                // loaded stays false.
                if (words == null || words.size() == 0) {
                    showNetworkError();
                    return;
                }
                if (words.isEmpty()) {
                    return;
                }
                // selectCards must run before showNextCard, which reads cards at cardIndex.
                loadState.setLoaded(true);
                selectCards(words);
                showNextCard();
                showContent();
            }

            @Override
            public void onApiFailure(ApiErrorMessage error) {
                loadState.setLoading(false);
                hideProgressBar();
                // The toast and the error page are inside the try, so an exception from either,
                // such as calling getMessage on a null error, is only printed.
                try {
                    ToastUtil.showCenterToast(error.getMessage());
                    showNetworkError();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 每轮最多随机选取10个word
     */
    public final void selectCards(List words) {
        if (cards == null) {
            cards = new ArrayList<MyWordCard>();
        }
        // Cleared first so that a reload replaces the previous cards.
        cards.clear();
        // Ten or fewer words are all kept in order; with more, random draws repeat until ten
        // entries not already in cards (judged by contains) are held, so 25 words give 10
        // different cards in random order.
        if (words.size() <= 10) {
            cards.addAll(words);
        } else {
            while (cards.size() < 10) {

                Random rand = new Random();
                int selectIndex = rand.nextInt(words.size());
                MyWordCard myWord = (MyWordCard) words.get(selectIndex);
                if (!cards.contains(myWord)) {
                    cards.add(myWord);
                }
            }
        }
    }

    /**
     * 随机取category ids
     */
    public final int randomCategoryId() {
        Random rand = new Random();
        // nextInt(length) returns 0 to length - 1, here 0, 1 or 2.
        int selectIndex = rand.nextInt(categoryIds.length);
        return categoryIds[selectIndex];
    }

    /**
     * 随机选取老师提问视频url
     */
    public final String randomVideoUrl() {
        Random rand = new Random();
        // With one entry in questionVideoUrls this always returns that entry.
        int selectIndex = rand.nextInt(questionVideoUrls.length);
        return questionVideoUrls[selectIndex];
    }

    /**
     * 显示断网展示页
     */
    public final void showNetworkError() {
        // showContent does not show the camera card again; it stays hidden until recording starts
        // again.
        videoView.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        recordTextureCardView.setVisibility(View.GONE);
        recordBtn.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示内容页
     */
    public final void showContent() {
        videoView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.VISIBLE);
        recordBtn.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    /**
     * 申请相机权限说明弹框展示
     */
    public final void openCameraDialog() {
        permissionDialog = new PermissionDialog(mActivity, false, "camera");
        permissionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // confirm and cancel clear the flag, so a dismiss that follows either one skips
                // the no-choice event 3; the flag is then reset to true for the next dialog.
                if (dialogResultPending) {
                    //无选择返回
                    TrackSdk.onEvent("function_click", "camera.premission.result", "3", "2");
                }
                dialogResultPending = true;
            }
        });
        permissionDialog.setCallback(new PermissionDialog.PermissionCallback() {
            @Override
            public void onConfirm() {
                dialogResultPending = false;
                //设置跳转
                TrackSdk.onEvent("function_click", "camera.premission.result", "1", "2");
                // Opens the app's system settings so the camera can be granted by hand.
                Utility.openAppSettings(mActivity);
            }

            @Override
            public void cancel() {
                dialogResultPending = false;
                //取消请求
                TrackSdk.onEvent("function_click", "camera.premission.result", "2", "2");
            }
        });
        if (permissionDialog != null) {
            permissionDialog.show();
        }
    }

    /**
     * 显示进度框
     */
    public final void showProgressBar() {
        // The parent layout is shown as well, since the bar sits inside it.
        progressBar.setVisibility(View.VISIBLE);
        ((View) progressBar.getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏进度框
     */
    public final void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }


    /**
     * Starts the preview at once if permission is held, otherwise asks first.
     */
    public final void startRecordingOrRequestPermission() {
        if (hasCameraPermission2()) {
            startRecording();
        } else {
            requestCameraPermission();
        }
    }

    public final void requestCameraPermission() {
        // The notice stays up while the system prompt is open, and either outcome hides it.
        showPermissionNotice();
        PermissionManager2.getInstance().startRequestPermission(this, PermissionManager2.camera_perms,
                new IPermissionListener() {
                    @Override
                    public void requestOtherPerFailure() {
                        // On refusal the settings dialog takes the notice's place.
                        hidePermissionNotification();
                        openCameraDialog();
                        TrackSdk.onEvent("function_click", "camera.premission.result", "2", "1");
                    }

                    @Override
                    public void requestOtherPerSuccess() {
                        hidePermissionNotification();
                        startRecording();
                        TrackSdk.onEvent("function_click", "camera.premission.result", "1", "1");
                    }
                });
    }

    /**
     * 开始摄影
     */
    public final void startRecording() {
        TrackSdk.onEvent("function_show", "testword.record.show");
        // A 500 ms vibration marks the start.
        VibrateUtil.vibrate2(mActivity, 500);
        recordTextureCardView.setVisibility(View.VISIBLE);
        // A new helper each time; the earlier one's camera was released when the card was hidden.
        videoRecorder = new CameraPreviewHelper(mActivity, recordTextureView);
        // The button now shows stop, matching the visible card that onClicked checks.
        recordBtn.setImageResource(R.drawable.practice_record_stop);
    }

    public final void showPermissionNotice() {
        pnTitle.setText(R.string.camera_permission_notification_title);
        pnTip.setText(R.string.camera_permission_tips);
        permissionNotification.setVisibility(View.VISIBLE);
    }

    public final void hidePermissionNotification() {
        permissionNotification.setVisibility(View.GONE);
    }

    /**
     * showQuestion and playQuestionVideo turn caching on again for the next clip.
     */
    public final void stopAndReleaseVideo() {
        videoView.stop();
        videoView.clearScreen();
        disableVideoCache();
    }

    public final void disableVideoCache() {
        videoView.setCacheEnable(false);
    }

    /**
     * Entry point for every card. While paused it only keeps itself as the pending step, for
     * onResume to post, without changing cardIndex.
     */
    public final void showNextCard() {
        // If resumed is still true, as when paused came from the playback listener, postStep posts
        // this again at once and the check runs again.
        if (paused) {
            postStep(this::showNextCard, 0);
            return;
        }
        // A round with no cards at all shows the error page.
        if (cards == null || cards.size() == 0) {
            showNetworkError();
        } else {
            // cardIndex equal to the size means every card has been shown; with 3 cards the round
            // ends when it reaches 3.
            if (cardIndex >= cards.size()) { //读取到数据结尾，通知完成页
                practiceFinished = true; //修改流程完成状态
                // This page stays open beneath the completion page, which closes it by posting a
                // restart or exit event.
                WordPracticeCompleteActivity.start(mActivity);
            } else {
                MyWordCard word = (MyWordCard) cards.get(cardIndex);
                // A null card is skipped by recursion with no delay, so several nulls in a row are
                // passed in one call.
                if (word == null) { //当前元素出现问题（单个），继续读取后续
                    cardIndex++;
                    showNextCard();
                } else {
                    showCard(word); //开始循环
                }
            }
        }
    }

    /**
     * 按顺序读取数据，作为下一个展示的对象
     */
    private void advanceToNextCard() {
        if (paused) {
            return;
        }
        // cardIndex is raised only here and for null cards, so each card is shown once, in list
        // order.
        cardIndex++;
        showNextCard();
    }
}
