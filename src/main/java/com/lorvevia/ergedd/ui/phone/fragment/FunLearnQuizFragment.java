/*
 * Runs the quiz step of a lesson. The course model comes from the fragment arguments, and an intro
 * view plays first. Only when the intro calls back does setupRecycler build a horizontal list that
 * shows one question per page. The adapter reports plays and right or wrong answers back to this
 * fragment. A correct answer locks input behind a mask, waits one second, then either finishes the
 * quiz or scrolls to the next question, and a scroll listener removes the lock once that scroll
 * settles. One AliPlayer plays word audio, and a StudyTimer counts time between onResume and
 * onPause, which is posted as a LabelSpeedEvent when the quiz is left.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.source.UrlSource;
import com.danikula.videocache.HttpProxyCacheServer;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.funlearn.FunLearnModel;
import com.lorvevia.ergedd.data.funlearn.FunLearnSource;
import com.lorvevia.ergedd.event.LabelSpeedEvent;
import com.lorvevia.ergedd.ui.base.UIBaseFragment;
import com.lorvevia.ergedd.ui.phone.activity.FunLearnActivity;
import com.lorvevia.ergedd.ui.phone.adapter.funlearn.FunLearnQuizAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.funlearn.listener.FunLearnQuizListener;
import com.lorvevia.ergedd.ui.phone.player.ProxyCacheServerUtils;
import com.lorvevia.ergedd.ui.phone.player.StudyTimer;
import com.lorvevia.ergedd.util.SoundPlayer;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.dialog.FunLearnBackDialog;
import com.lorvevia.ergedd.view.funlearn.FunLearnLoadingView;
import com.lorvevia.ergedd.view.funlearn.FunLearnType;
import com.lorvevia.ergedd.view.funlearn.listener.FunLearnRefreshListener;
import com.lorvevia.ergedd.view.recyclerview.RecyclerViewDisabler;
import com.lorvevia.ergedd.view.recyclerview.layoutManager.ScrollLinearLayoutManager;

import de.greenrobot.event.EventBus;

public class FunLearnQuizFragment extends UIBaseFragment {

    /**
     * Stores the model under "intent_course", the same key initData reads it back from, so the
     * model type has to stay Serializable.
     */
    public static FunLearnQuizFragment newInstance(FunLearnModel model) {
        Bundle args = new Bundle();
        args.putSerializable("intent_course", model);
        FunLearnQuizFragment fragment = new FunLearnQuizFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Background image whose frame animation is restarted each time the quiz moves on to another
     * question.
     */
    @BindView(R.id.funlearnquiz_bg)
    ImageView simpleDraweeView;
    @BindView(R.id.funlearnquiz_recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.funlearnquiz_introduce)
    FunLearnLoadingView introduceView;
    /**
     * Overlay shown after a correct answer and hidden again when the scroll to the next question
     * goes idle.
     */
    @BindView(R.id.funlearnquiz_mask)
    View maskView;
    public FunLearnQuizAdapter adapter;
    public FunLearnModel model;
    /**
     * Touch blocker attached to the recycler only while the programmatic scroll to the next
     * question is running.
     */
    public RecyclerViewDisabler touchDisabler = new RecyclerViewDisabler();
    /**
     * Runs the one-second pause between a correct answer and moving on.
     */
    public Handler handler = new Handler();
    /**
     * Index of the current question; it is set before the smooth scroll so the idle callback can
     * pass it to the adapter.
     */
    public int currentPosition = 0;
    /**
     * Kept as a field so scrolling can be switched on just for the programmatic advance and off
     * again afterwards; user swipes stay disabled otherwise.
     */
    public ScrollLinearLayoutManager layoutManager;
    /**
     * Created in bindViews and set to null by releasePlayer, so each use either checks for null or
     * runs inside a try block.
     */
    public AliPlayer player;
    /**
     * Adds up time while the fragment is resumed; saveStudyTime reads the total and resets it.
     */
    public StudyTimer studyTimer = new StudyTimer();

    /**
     * Leaves the quiz without completing it: the player is stopped and the study time is posted
     * before the host removes this fragment, and the time is posted even when the host is not a
     * FunLearnActivity.
     */
    public final void exitQuiz() {
        stopPlayer();
        saveStudyTime();
        FragmentActivity activity = hostActivity;
        if (activity instanceof FunLearnActivity) {
            ((FunLearnActivity) activity).removeFragment();
        }
    }

    /**
     * Same teardown as exitQuiz, but asks the host for the next step of the lesson; it is reached
     * from the last correct answer and from the next-step dialog.
     */
    public final void completeQuiz() {
        stopPlayer();
        saveStudyTime();
        FragmentActivity activity = hostActivity;
        if (activity instanceof FunLearnActivity) {
            ((FunLearnActivity) activity).showNextStep();
        }
    }

    /**
     * Restarts the frame animation from its first frame; AnimationDrawable.start() has no effect
     * on an animation that is already running, so stop() comes first. The drawable must be an
     * AnimationDrawable or the cast throws.
     */
    public final void playAnimation(ImageView imageView) {
        AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
        if (drawable != null) {
            drawable.stop();
            drawable.start();
        }
    }

    /**
     * Ignored while the intro view is visible; otherwise asks for confirmation, and only the
     * dialog's left action, exit, does anything here.
     */
    @OnClick(R.id.funlearn_bar_back)
    public void onBackClicked() {
        if (introduceView.getVisibility() == View.VISIBLE) {
            return;
        }
        new FunLearnBackDialog(hostActivity, R.drawable.ic_funlearn_back_title, R.drawable.ic_funlearn_back_exit, R.drawable.ic_funlearn_back_continue, new FunLearnBackDialog.ActionListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onLeftClick() {
                exitQuiz();
            }

            @Override
            public void onRightClick() {

            }
        }).show();
    }

    @Override
    public void onDestroyView() {
        // Releasing here pairs with creating the player in bindViews, so each new view gets its
        // own player; after this the field is null and stopPlayer does nothing.
        releasePlayer();
        super.onDestroyView();
    }

    @OnClick(R.id.funlearn_bar_next)
    public void onNextCourseClicked() {
        // Unlike the back button, this dialog opens even while the intro is visible; its left
        // action completes the quiz.
        new FunLearnBackDialog(hostActivity, R.drawable.ic_funlearn_next_title, R.drawable.ic_funlearn_next_next, R.drawable.ic_funlearn_back_continue, new FunLearnBackDialog.ActionListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public void onLeftClick() {
                completeQuiz();
            }

            @Override
            public void onRightClick() {

            }
        }).show();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing here and starting in onResume means only time spent in the foreground is
        // counted.
        studyTimer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        studyTimer.start();
    }

    /**
     * Stops any word audio still playing, routes the word's audio URL through the shared proxy
     * cache server and prepares it; because autoplay was set in bindViews, playback starts once
     * the audio is prepared. Any exception in these steps is caught and ignored.
     */
    public final void playAudio(FunLearnSource source) {
        try {
            stopPlayer();
            HttpProxyCacheServer server = ProxyCacheServerUtils.INSTANCE.getHappyStudyServer();
            String path = source.word_audio;
            String url = server.getProxyUrl(path);
            UrlSource urlSource = new UrlSource();
            urlSource.setUri(url);
            player.setDataSource(urlSource);
            player.prepare();
        } catch (Exception e) {

        }
    }

    public final void showIntro() {
        showIntroDialog();
    }

    /**
     * Pauses the timer, converts its elapsed milliseconds to seconds (4500 ms is posted as 4.5f)
     * and posts the value with the course label. Nothing is posted when the timer is not running
     * or reads zero, and the timer is then reset whether or not anything was posted.
     */
    public final void saveStudyTime() {
        try {
            if (studyTimer.isRunning()) {
                studyTimer.pause();
                long time = studyTimer.getElapsedTime();
                if (time > 0) {
                    float studyTime = (float) time / 1000f;
                    if (studyTime < 0) {
                        studyTime = 0f;
                    }
                    EventBus.getDefault().post(new LabelSpeedEvent(model.label, studyTime));
                }
            }
            studyTimer.reset();
        } catch (Exception e) {

        }

    }

    /**
     * Stops and frees the player and clears the field; a second call finds null and does nothing.
     */
    public final void releasePlayer() {
        try {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {

        }

    }

    /**
     * Stops playback but keeps the player so playAudio can reuse it.
     */
    public final void stopPlayer() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {

        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_funlearn_quiz;
    }

    @Override
    public void initData() {

        // The model needs a non-empty slot list and a label, because the label is later posted
        // with the study time. If either is missing, a toast is shown and the fragment asks to be
        // removed instead of showing the intro.
        model = (FunLearnModel) getArguments().getSerializable("intent_course");
        if (model == null || model.slots == null || model.slots.size() == 0 || TextUtils.isEmpty(model.label)) {
            ToastUtil.showCenterToastRes(R.string.funlearn_page_common_error_msg);
            exitQuiz();
        } else {
            showIntro();
        }
    }

    @Override
    public void bindViews(View view) {
        // Views must be bound before introduceView or mRecyclerView is used; the player is built
        // from the application context, not from the activity.
        ButterKnife.bind(this, view);
        player = AliPlayerFactory.createAliPlayer(requireContext().getApplicationContext());
        player.setAutoPlay(true);
    }

    public final void showIntroDialog() {
        // The question list is built only from the intro's refresh callback, so no questions
        // appear until the intro view calls back.
        introduceView.startLoadingDefault(FunLearnType.quiz, model.prelude, new FunLearnRefreshListener() {
            @Override
            public void onRefresh() {
                setupRecycler();
            }
        });
    }

    /**
     * Builds the question pager. The adapter's callbacks drive audio, answer feedback and moving
     * on. The layout manager starts with scrolling off so the child cannot swipe ahead, and
     * PagerSnapHelper makes each scroll stop on a single question.
     */
    public final void setupRecycler() {
        adapter = new FunLearnQuizAdapter(hostActivity, model.slots, new FunLearnQuizListener() {
            @Override
            public void onPlay(FunLearnSource source) {
                playAudio(source);
            }

            @Override
            public void onCorrect(FunLearnSource source, int position) {
                // Any earlier feedback sound is cut off before the praise plays, and the word
                // audio is stopped so the two sounds do not overlap.
                SoundPlayer.stop();
                SoundPlayer.play(SoundPlayer.randomPraiseSound());
                stopPlayer();
                // The mask covers the page during the one-second pause and the scroll that follows
                // it.
                maskView.setVisibility(View.VISIBLE);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // With 3 slots the item count is 3: a correct answer at position 2
                        // completes the quiz, while one at position 0 scrolls to position 1.
                        if (position == adapter.getItemCount() - 1) {
                            completeQuiz();
                        } else {
                            // block touches while scrolling to the next question
                            mRecyclerView.addOnItemTouchListener(touchDisabler);
                            // Scrolling is switched on only for this programmatic move; the idle
                            // listener switches it off again.
                            layoutManager.setScrollEnabled(true);
                            currentPosition = position + 1;
                            mRecyclerView.smoothScrollToPosition(currentPosition);
                            playAnimation(simpleDraweeView);
                        }
                    }
                }, 1000);

            }

            @Override
            public void onWrong(FunLearnSource model) {
                // A wrong answer only plays a sound; the question stays where it is.
                SoundPlayer.stop();
                SoundPlayer.play(R.raw.wrong);
            }

        });
        layoutManager = new ScrollLinearLayoutManager(hostActivity, RecyclerView.HORIZONTAL, false);
        layoutManager.setScrollEnabled(false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // When the scroll settles, the temporary state from onCorrect is undone: the mask
                // is hidden, scrolling is locked again, touches are let through again, and the
                // adapter learns which question is now current.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    maskView.setVisibility(View.GONE);
                    layoutManager.setScrollEnabled(false);
                    mRecyclerView.removeOnItemTouchListener(touchDisabler);
                    adapter.setSelectedPosition(currentPosition);
                }

            }
        });
        // Snaps to whole pages so smoothScrollToPosition ends with exactly one question centered.
        PagerSnapHelper pagerSnapHelper = new PagerSnapHelper();
        pagerSnapHelper.attachToRecyclerView(mRecyclerView);
    }
}
