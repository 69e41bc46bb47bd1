/*
 * Shows the score of a follow-along reading session and lets the user claim a small-lesson reward.
 * onCreate reads the extras written by start, sets the reward button or day label, then requests
 * the session score. A successful score fills the title, image, star animation, theme, talk count,
 * keywords and sentences, while a null result or a failure shows the error view. The reward button
 * either exits (posting CloseEvent2 and deleting the Records cache) or fetches the lesson, marks
 * it owned on the current User and opens a dialog that starts the lesson video. topicId,
 * sessionId, position and smallLessonId feed both requests and every tracking event.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.animation.Animator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.api.ApiErrorMessage;
import com.lorvevia.ergedd.api.BaseApiListener;
import com.lorvevia.ergedd.data.ReadResultBean;
import com.lorvevia.ergedd.data.SmallLessonBean;
import com.lorvevia.ergedd.data.User;
import com.lorvevia.ergedd.event.CloseEvent2;
import com.lorvevia.ergedd.track.TrackParams;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.ui.phone.player.VideoPlayerActivityRead;
import com.lorvevia.ergedd.util.FileUtils;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.SoundPlayer;
import com.lorvevia.ergedd.util.StorageUtils;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.view.SmallLessonRewardDialog;
import com.lorvevia.track.TrackSdk;
import com.brironix.ergedd.api.Api;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FollowUpReadingResultActivity extends UIBaseActivity {
    @BindView(R.id.main_layout)
    LinearLayout contentLayout;
    @BindView(R.id.read_result_title)
    TextView titleText;
    @BindView(R.id.read_result_start1)
    LottieAnimationView star1;
    @BindView(R.id.read_result_start2)
    LottieAnimationView star2;
    @BindView(R.id.read_result_start3)
    LottieAnimationView star3;
    @BindView(R.id.read_result_theme)
    TextView themeText;
    @BindView(R.id.read_result_talk_count)
    TextView talkCountText;
    @BindView(R.id.read_result_key_word)
    CommonTextView keyWordText;
    @BindView(R.id.read_result_key_word_warn)
    CommonTextView keyWordWarn;
    @BindView(R.id.read_result_key_sentence)
    CommonTextView keySentenceText;
    @BindView(R.id.title_back)
    ImageView backButton;
    @BindView(R.id.pbar_network_error_loading)
    public ProgressBar progressBar;
    @BindView(R.id.img_network_error_layout)
    LinearLayout mErrorView;
    @BindView(R.id.read_result_start_layout)
    LinearLayout startLayout;
    @BindView(R.id.read_result_key_sentence_warn)
    CommonTextView sentenceWarn;
    @BindView(R.id.read_result_img)
    RoundedImageView resultImg;
    @BindView(R.id.follow_day_tv)
    CommonTextView followDayTv;
    @BindView(R.id.grown_plan_get_reward)
    CommonTextView getReward;
    /**
     * These defaults hold until onCreate overwrites them from the intent; sessionId and videoTitle
     * become null when their extra is absent, since getStringExtra has no default.
     */
    public int topicId = 0;
    public String sessionId = "";
    public boolean isLastItem = false;
    public int position = 0; // 跟读第几天
    public String videoTitle;
    /**
     * bindResult overwrites this with the result's video id; handleLessonReward uses the lesson's
     * own video id instead.
     */
    public int videoId = 0;
    public int smallLessonId = 0;

    /**
     * The extra keys here must match the getExtra calls in onCreate; the lesson id travels under
     * "small_less_id", and passing position -1 makes the screen show the reward button.
     */
    public static void start(Context context, boolean isLastItem, int topicId, String sessionId, int position, String videoTitle,
                             int smallLessonId) {
        Intent intent = new Intent(context, FollowUpReadingResultActivity.class);
        intent.putExtra("isLastItem", isLastItem);
        intent.putExtra("topicId", topicId);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("position", position);
        intent.putExtra("videoTitle", videoTitle);
        intent.putExtra("small_less_id", smallLessonId);
        context.startActivity(intent);
    }

    /**
     * Deletes the Records directory under the app cache, resolved from the application context;
     * nothing happens when the path comes back empty.
     */
    private void clearRecordCache() {
        String recordCachePath = StorageUtils.getCacheDir(AppContext.getApplication(), "Records");
        if (!TextUtils.isEmpty(recordCachePath)) {
            FileUtils.deleteFile(recordCachePath);
        }
    }

    /**
     * Called from onDestroy so no star keeps animating once the screen is gone.
     */
    private void stopStarAnimations() {
        star1.cancelAnimation();
        star2.cancelAnimation();
        star3.cancelAnimation();
    }

    /**
     * Shared exit for the back arrow and the continue action: posts CloseEvent2 on the default
     * EventBus for any subscribers, removes the Records cache, then finishes.
     */
    private void exitPage() {
        EventBus.getDefault().post(new CloseEvent2());
        clearRecordCache();
        finish();
    }

    /**
     * Fetches lesson smallLessonId with the spinner shown; a non-null bean goes to
     * handleLessonReward, while a null bean or a failed call only hides the spinner and toasts, so
     * the button still offers the reward and can be tapped again.
     */
    private void requestSmallLesson() {
        showProgress();
        Api.getReadService().getSmallLesson(smallLessonId).enqueue(new BaseApiListener<SmallLessonBean>() {
            @Override
            public void onApiSuccess(SmallLessonBean data) {
                onSmallLessonLoaded(data);
            }

            private void onSmallLessonLoaded(SmallLessonBean bean) {
                hideProgress();
                // Exceptions raised while updating the UI are printed and swallowed rather than
                // crashing the callback.
                try {
                    if (bean != null) {
                        handleLessonReward(bean);
                    } else {
                        ToastUtil.showCenterToast("领取失败，请重试！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                hideProgress();
                try {
                    ToastUtil.showCenterToast(errorMessage.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void showError() {
        contentLayout.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the spinner together with its parent container, so the parent must be a View;
     * showProgress reverses both.
     */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
        ((View) progressBar.getParent()).setVisibility(View.GONE);
    }

    private void loadResult() {
        showProgress();
        requestReadResult();
    }

    /**
     * Picks the reward button or the day label from position alone; it runs before the score
     * arrives, so it depends only on the intent extras and the cached User.
     */
    private void updateRewardButton() {
        hideProgress();
        // Position -1 is reward mode: the button reads continue when there is no lesson (id <= 0)
        // or the user already owns it, otherwise get reward. E.g. smallLessonId 7 with owned [3,
        // 7] gives continue; owned [] or null gives get reward.
        if (position == -1) {
            User user = User.getCurrent();
            List<Integer> ownedLessons = new ArrayList<>();
            if (user != null) {
                ownedLessons = user.own_small_lesson;
            }
            if (smallLessonId <= 0) {
                getReward.setText(R.string.grown_plan_continue);
            } else {
                if (ownedLessons != null && ownedLessons.size() > 0) {
                    if (ownedLessons.contains(smallLessonId)) {
                        getReward.setText(R.string.grown_plan_continue);
                    } else {
                        getReward.setText(R.string.grown_plan_get_reward);
                    }
                } else {
                    getReward.setText(R.string.grown_plan_get_reward);
                }
            }
            getReward.setVisibility(View.VISIBLE);
            followDayTv.setVisibility(View.GONE);
        } else {
            getReward.setVisibility(View.GONE);
            followDayTv.setVisibility(View.VISIBLE);
        }
        // The label is 1-based, so position 0 shows day 1; in reward mode it is still set but
        // stays hidden.
        followDayTv.setText(getResources().getString(R.string.follow_day, position + 1));
    }

    /**
     * Loads the score for this session and topic; loadResult shows the spinner before calling it,
     * and both outcomes hide it.
     */
    private void requestReadResult() {
        Api.getReadService().getSessionAudioScore(sessionId, topicId).enqueue(new BaseApiListener<ReadResultBean>() {

            @Override
            public void onApiSuccess(ReadResultBean data) {
                onReadResultLoaded(data);
            }

            private void onReadResultLoaded(ReadResultBean bean) {
                hideProgress();
                try {
                    // A null body is handled like a failed call: the error view replaces the
                    // content.
                    if (bean != null) {
                        bindResult(bean);
                        showContent();
                    } else {
                        showError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onApiFailure(ApiErrorMessage errorMessage) {
                hideProgress();
                try {
                    ToastUtil.showCenterToast(errorMessage.getMessage());
                    showError();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fills the result views from the bean; videoTitle is overwritten here, so later click
     * tracking uses the server title rather than the one from the intent.
     */
    private void bindResult(ReadResultBean bean) {
        videoTitle = bean.getVideo_title();
        videoId = bean.getVideo_id();
        titleText.setText(videoTitle);
        String thumbnail = bean.getIcon();
        // With no icon the layout's image is left unchanged; with one, the loader shows
        // follow_up_read_result_img until the remote image arrives.
        if (!TextUtils.isEmpty(thumbnail)) {
            ImageLoader.loadImageWithPlaceholderRes(thumbnail, resultImg, true,R.drawable.follow_up_read_result_img);
        }
        int stars = bean.getStar();
        // Zero or negative stars hide the row but keep its space (INVISIBLE, not GONE); more than
        // 3 shows the row without starting any animation.
        if (stars <= 0) {
            startLayout.setVisibility(View.INVISIBLE);
        } else {
            startLayout.setVisibility(View.VISIBLE);
        }
        // Three stars chain star1, star2, star3 through end listeners; two chain star1 and star2
        // and hide star3; one shows only star1.
        switch (stars) {
            case 3:
                playThreeStars();
                break;
            case 2:
                playTwoStars();
                break;
            case 1:
                showOneStar();
                break;
            default:
                break;
        }
        String theme = bean.getName();
        if (TextUtils.isEmpty(theme)) {
            themeText.setVisibility(View.GONE);
        } else {
            themeText.setText(theme);
            themeText.setVisibility(View.VISIBLE);
        }
        int talkCount = bean.getTalk_count();
        // Negative counts are clamped, e.g. -2 is shown as "0次".
        if (talkCount < 0) {
            talkCount = 0;
        }
        talkCountText.setText(talkCount + "次");
        String[] keyWords = bean.getKeywords();
        // A null or empty keyword array hides keyWordWarn and leaves keyWordText untouched;
        // sentences below follow the same rule.
        if (keyWords == null || keyWords.length == 0) {
            keyWordWarn.setVisibility(View.GONE);
        } else {
            setKeyWords(keyWords);
            keyWordWarn.setVisibility(View.VISIBLE);
        }
        String[] sentences = bean.getSentence();
        if (sentences == null || sentences.length == 0) {
            sentenceWarn.setVisibility(View.GONE);
        } else {
            setKeySentences(sentences);
            sentenceWarn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Joins the non-empty sentences one per line: ["Hi", "", "Bye"] gives "Hi" and "\n" at i=0,
     * skips i=1, and adds "Bye" without a separator at the last index, giving "Hi\nBye".
     */
    private void setKeySentences(String[] keys) {
        if (keys == null || keys.length == 0) {
            return;
        }
        int length = keys.length;
        if (length > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < length; i++) {
                String sentence = keys[i];
                if (!TextUtils.isEmpty(sentence)) {
                    sb.append(sentence);
                    if (i != length - 1) {
                        sb.append("\n");
                    }
                }
            }
            keySentenceText.setText(sb.toString());
        }
    }

    /**
     * Same joining as setKeySentences but with ", ": ["a", "", "b"] becomes "a, b".
     */
    private void setKeyWords(String[] keys) {
        if (keys == null || keys.length == 0) {
            return;
        }
        int length = keys.length;
        if (length > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < length; i++) {
                String key = keys[i];
                if (!TextUtils.isEmpty(key)) {
                    sb.append(key);
                    if (i != length - 1) {
                        sb.append(", ");
                    }
                }
            }
            keyWordText.setText(sb.toString());
        }
    }

    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
    }

    /**
     * The other two stars are hidden outright, and star1 plays once with the read_star sound.
     */
    private void showOneStar() {
        star2.setVisibility(View.GONE);
        star3.setVisibility(View.GONE);
        star1.setVisibility(View.VISIBLE);
        star1.playAnimation();
        SoundPlayer.play(R.raw.read_star);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
        ((View) progressBar.getParent()).setVisibility(View.VISIBLE);
    }


    /**
     * Adds smallLessonId to the current User's owned list, creating the list if it is null, and
     * stores the User back with setCurrent. updateRewardButton and onHornClicked then treat the
     * lesson as owned, and the button switches to continue.
     */
    private void handleLessonReward(SmallLessonBean bean) {
        User user = User.getCurrent();
        if (user != null) {
            List<Integer> ownedLessons = user.own_small_lesson;
            if (ownedLessons == null) {
                ownedLessons = new ArrayList<>();
            }
            ownedLessons.add(smallLessonId);
            user.own_small_lesson = ownedLessons;
            User.setCurrent(user);
        }
        getReward.setText(R.string.grown_plan_continue);
        String icon = bean.image;
        // This local shadows the videoId field, so the player gets the lesson's video, not the
        // result's.
        int videoId = bean.video_id;
        String videoName = bean.name;
        List games = bean.games;
        // The dialog's click repeats the exit steps (CloseEvent2 and cache removal) but first
        // opens the lesson video with its games and the current position, then finishes.
        SmallLessonRewardDialog dialog = new SmallLessonRewardDialog(mActivity, icon, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                EventBus.getDefault().post(new CloseEvent2());
                clearRecordCache();
                VideoPlayerActivityRead.startFromPlanGames(FollowUpReadingResultActivity.this, videoId, smallLessonId, videoName, position, games);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Starts star1 now; its end listener starts star2, whose end listener starts star3, so the
     * three play one after another, each with the sound.
     */
    private void playThreeStars() {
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
        star1.setVisibility(View.VISIBLE);
        star1.playAnimation();
        SoundPlayer.play(R.raw.read_star);
    }

    /**
     * Like playThreeStars without the last link: star3 is hidden, and star2 starts when star1
     * ends.
     */
    private void playTwoStars() {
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
        star1.setVisibility(View.VISIBLE);
        star1.playAnimation();
        SoundPlayer.play(R.raw.read_star);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_up_reading_result);
        // Hides the system bars so the result page is full screen.
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
        // Binding must happen before any view field is used, and the extras below must be read
        // before updateRewardButton and loadResult, which depend on them.
        ButterKnife.bind(this);
        topicId = getIntent().getIntExtra("topicId", 0);
        sessionId = getIntent().getStringExtra("sessionId");
        isLastItem = getIntent().getBooleanExtra("isLastItem", false);
        position = getIntent().getIntExtra("position", 0);
        videoTitle = getIntent().getStringExtra("videoTitle");
        smallLessonId = getIntent().getIntExtra("small_less_id",0);

        updateRewardButton();
        loadResult();

        // Tracks the course end view with the intent's title, because the result title has not
        // arrived yet.
        TrackSdk.onEvent("course", "course_show", "end", null, null, "course_{" + topicId + "}_{name:" + TrackParams.instance.formatName(videoTitle) + "}", null);

    }

    /**
     * Stops the stars and removes the Records cache even when the page is left without exitPage,
     * such as through system back.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        stopStarAnimations();
        clearRecordCache();
    }

    /**
     * Receives both taps through the binding's debouncing listeners, and Utility.preventFastClick
     * is applied to the tapped view first.
     */
    @OnClick({ R.id.title_back, R.id.grown_plan_get_reward })
    public void onHornClicked(View view) {
        Utility.preventFastClick(view);
        switch ((view.getId())){
            case R.id.title_back:
                TrackSdk.onEvent("function_click", "page_return", "end", "course", null, "course_{" + topicId + "}_{name:" + TrackParams.instance.formatName(videoTitle) + "}",  null);
                exitPage();
                break;
            case R.id.grown_plan_get_reward:
                User currentUser = User.getCurrent();
                List<Integer> ownedLessons = new ArrayList<>();
                if (currentUser != null) {
                    ownedLessons = currentUser.own_small_lesson;
                }
                // Uses the same ownership test as updateRewardButton, so the action matches the
                // label; keep the two in step. E.g. id 7 with owned [7] tracks continue and exits,
                // while owned [3] tracks get and fetches the lesson.
                if (smallLessonId <= 0) {
                    TrackSdk.onEvent("course", "end_click", "continue", "course", null, "course_{" + topicId + "}_{name:" + TrackParams.instance.formatName(videoTitle) + "}", null);
                    exitPage();
                } else {
                    if (ownedLessons != null && ownedLessons.size() > 0) {
                        if (ownedLessons.contains(smallLessonId)) {
                            TrackSdk.onEvent("course", "end_click", "continue", "course", null, "course_{" + topicId + "}_{name:" + TrackParams.instance.formatName(videoTitle) + "}", null);
                            exitPage();
                        } else {
                            TrackSdk.onEvent("course", "end_click", "get", "course", null, "course_{" + topicId + "}_{name:" + TrackParams.instance.formatName(videoTitle) + "}", null);
                            requestSmallLesson();
                        }
                    } else {
                        TrackSdk.onEvent("course", "end_click", "get", "course", null, "course_{" + topicId + "}_{name:" + TrackParams.instance.formatName(videoTitle) + "}", null);
                        requestSmallLesson();
                    }
                }
                break;
            default:
                break;
        }
    }
}
