/*
 * Runs one word-practice step of a fun-learn course. The course model arrives in the fragment
 * arguments, and its slots feed a horizontal, snap-paged list. The list's adapter calls back to
 * play word audio, show or hide a recording animation, and page forward or back. The user cannot
 * swipe: each page change briefly enables scrolling and blocks touches with a mask until the
 * scroll goes idle. A study timer runs between resume and pause. Leaving the course and moving to
 * the next step both stop audio, post the elapsed seconds with the course label, and then ask the
 * host activity to switch.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.source.UrlSource;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.funlearn.FunLearnModel;
import com.lorvevia.ergedd.data.funlearn.FunLearnSource;
import com.lorvevia.ergedd.event.LabelSpeedEvent;
import com.lorvevia.ergedd.ui.base.UIBaseFragment;
import com.lorvevia.ergedd.ui.phone.activity.FunLearnActivity;
import com.lorvevia.ergedd.ui.phone.adapter.funlearn.FunLearnWordAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.funlearn.listener.FunLearnWordListener;
import com.lorvevia.ergedd.ui.phone.player.ProxyCacheServerUtils;
import com.lorvevia.ergedd.ui.phone.player.StudyTimer;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.dialog.FunLearnBackDialog;
import com.lorvevia.ergedd.view.funlearn.FunLearnLoadingView;
import com.lorvevia.ergedd.view.funlearn.FunLearnType;
import com.lorvevia.ergedd.view.funlearn.listener.FunLearnRefreshListener;
import com.lorvevia.ergedd.view.recyclerview.RecyclerViewDisabler;
import com.lorvevia.ergedd.view.recyclerview.layoutManager.ScrollLinearLayoutManager;

import de.greenrobot.event.EventBus;

public class FunLearnWordFragment extends UIBaseFragment {
    @BindView(R.id.funlearnword_bg)
    ImageView simpleDraweeView;
    @BindView(R.id.funlearnword_recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.funlearnword_introduce)
    FunLearnLoadingView introduceView;
    @BindView(R.id.funlearnword_record_animation)
    ImageView recordAnimationView;
    @BindView(R.id.funlearnword_mask)
    View maskView;

    /**
     * Course read back in initData. Its slots become the pages, its label tags the posted
     * study-time event, and its prelude is shown in the introduction.
     */
    private FunLearnModel model;
    private FunLearnWordAdapter adapter;
    private ScrollLinearLayoutManager layoutManager;
    /**
     * Attached as an item touch listener only while a programmatic page scroll runs, and detached
     * again when the scroll goes idle.
     */
    private final RecyclerViewDisabler recyclerDisabler = new RecyclerViewDisabler();
    /**
     * Created in bindViews and reused for every word. It is stopped between words, and released
     * and set to null in onDestroyView.
     */
    private AliPlayer player;
    /**
     * Started on each resume and paused on each pause; recordStudyTime reads it and resets it.
     */
    private final StudyTimer durationTracker = new StudyTimer();
    private Unbinder unbinder;

    /**
     * Stores the model under "intent_course", the same key initData reads back, so the model must
     * be Serializable.
     */
    public static FunLearnWordFragment newInstance(FunLearnModel model) {
        Bundle args = new Bundle();
        args.putSerializable("intent_course", model);
        FunLearnWordFragment fragment = new FunLearnWordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_funlearn_word;
    }

    @Override
    public void initData() {
        model = (FunLearnModel) getArguments().getSerializable("intent_course");
        // The page needs at least one slot and a non-empty label. Otherwise it shows an error
        // toast and leaves before any adapter is built.
        if (model == null || model.slots == null || model.slots.size() == 0 || (TextUtils.isEmpty(model.label))) {
            ToastUtil.showCenterToastRes(R.string.funlearn_page_common_error_msg);
            leaveCourse();
            return;
        }

        // setupAdapter uses mRecyclerView and introduceView, so the views bound in bindViews must
        // already exist.
        setupAdapter();
    }

    @Override
    public void bindViews(View view) {
        unbinder = ButterKnife.bind(this, view);

        // Built on the application context, so the player holds no reference to the activity.
        player = AliPlayerFactory.createAliPlayer(requireContext().getApplicationContext());
        // Autoplay lets the prepare call in playWordAudio start playback as soon as the source is
        // ready, without a separate start call.
        player.setAutoPlay(true);
    }

    private void startFrameAnimation(ImageView imageView) {
        // Casts the view's drawable, so the image must hold an AnimationDrawable. A null drawable
        // is skipped.
        AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
        if (frameAnimation != null) {
            // Stopping first makes start replay from the first frame, because start has no effect
            // on an AnimationDrawable that is already running.
            frameAnimation.stop();
            frameAnimation.start();
        }
    }

    private void stopFrameAnimation(ImageView imageView) {
        AnimationDrawable frameAnimation = (AnimationDrawable) imageView.getDrawable();
        if (frameAnimation != null) {
            frameAnimation.stop();
        }
    }

    private void playWordAudio(FunLearnSource item) {
        try {
            // Stops the current sound so a new tap replaces the word being played instead of
            // overlapping it.
            stopPlayer();
            // The word's audio address is passed through the proxy server's getProxyUrl, and the
            // returned address is what gets played.
            String url = ProxyCacheServerUtils.INSTANCE.getHappyStudyServer().getProxyUrl(item.word_audio);
            UrlSource urlSource = new UrlSource();
            urlSource.setUri(url);
            player.setDataSource(urlSource);
            // Any failure in these steps is swallowed, so a bad address just leaves the word
            // silent.
            player.prepare();
        } catch (Exception e) {
        }
    }

    private void setupAdapter() {
        // The introduction is shown before the list is built. onBackClicked ignores presses while
        // it is visible.
        showIntroduce();

        adapter = new FunLearnWordAdapter(
                hostActivity,
                model.slots,
                new FunLearnWordListener() {
                    @Override
                    public void onPlay(FunLearnSource item) {
                        playWordAudio(item);
                    }

                    @Override
                    public void onRecordStart() {
                        recordAnimationView.setVisibility(View.VISIBLE);
                        startFrameAnimation(recordAnimationView);
                    }

                    @Override
                    public void onRecordStop() {
                        recordAnimationView.setVisibility(View.GONE);
                        stopFrameAnimation(recordAnimationView);
                    }

                    @Override
                    public void onPrevious(int current) {
                        // Mask, touch blocker and enabled scrolling together allow only this
                        // programmatic scroll. The idle handler in the scroll listener undoes all
                        // three. For example, current 2 scrolls to page 1.
                        maskView.setVisibility(View.VISIBLE);
                        mRecyclerView.addOnItemTouchListener(recyclerDisabler);
                        layoutManager.setScrollEnabled(true);
                        mRecyclerView.smoothScrollToPosition(current - 1);
                        startFrameAnimation(simpleDraweeView);
                    }

                    @Override
                    public void onNext(int current) {
                        // On the last page nothing is scrolled and the course advances instead.
                        // For example, with 5 slots, current 4 calls goToNextCourse.
                        if (current == adapter.getItemCount() - 1) {
                            goToNextCourse();
                        } else {
                            maskView.setVisibility(View.VISIBLE);
                            mRecyclerView.addOnItemTouchListener(recyclerDisabler);
                            layoutManager.setScrollEnabled(true);
                            mRecyclerView.smoothScrollToPosition(current + 1);
                            startFrameAnimation(simpleDraweeView);
                        }
                    }
                }
        );
        // The listener methods above read layoutManager only when the adapter invokes them, which
        // is after this assignment has run.
        layoutManager = new ScrollLinearLayoutManager(hostActivity, RecyclerView.HORIZONTAL, false);
        // Disabled at rest so the user cannot swipe between words; only onPrevious and onNext turn
        // scrolling on.
        layoutManager.setScrollEnabled(false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once the scroll settles, the page is interactive again and swiping is locked.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    maskView.setVisibility(View.GONE);
                    layoutManager.setScrollEnabled(false);
                    mRecyclerView.removeOnItemTouchListener(recyclerDisabler);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Makes each scroll settle on exactly one word page.
        final PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mRecyclerView);
    }

    /**
     * Stops audio and records study time before removing this fragment. The removal happens only
     * when the host is a FunLearnActivity.
     */
    private void leaveCourse() {
        stopPlayer();
        recordStudyTime();
        if (hostActivity instanceof FunLearnActivity) {
            ((FunLearnActivity) hostActivity).removeFragment();
        }
    }

    /**
     * Same cleanup as leaveCourse, but it asks the host to show the next step instead.
     */
    private void goToNextCourse() {
        stopPlayer();
        recordStudyTime();
        if (hostActivity instanceof FunLearnActivity) {
            ((FunLearnActivity) hostActivity).showNextStep();
        }
    }

    @OnClick(R.id.funlearn_bar_back)
    public void onBackClicked() {
        // Back is ignored while the introduction is still showing.
        if (introduceView.getVisibility() == View.VISIBLE) {
            return;
        }

        // Exit confirmation: the right button leaves the course, while the left button and
        // dismissal do nothing, so the user stays on the page.
        FunLearnBackDialog dialogFragment = new FunLearnBackDialog(
                hostActivity,
                R.drawable.ic_funlearn_back_title,
                R.drawable.ic_funlearn_back_exit,
                R.drawable.ic_funlearn_back_continue,
                new FunLearnBackDialog.ActionListener() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {
                        leaveCourse();
                    }

                    @Override
                    public void onDismiss() {

                    }
                }
        );
        dialogFragment.show();
    }

    @Override
    public void onDestroyView() {
        // The player is released before the views are unbound and the base class tears down.
        releasePlayer();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    private void releasePlayer() {
        try {
            // The null check makes a repeat call a no-op, because release also clears the field.
            if (player != null) {
                player.stop();
                player.release();
                player = null;
            }
        } catch (Exception e) {
        }
    }

    private void stopPlayer() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }

    @OnClick(R.id.funlearn_bar_next)
    public void onNextCourseClicked() {
        // Next-step confirmation: the right button moves to the next course step, and the other
        // actions keep the user here.
        FunLearnBackDialog dialogFragment = new FunLearnBackDialog(
                hostActivity,
                R.drawable.ic_funlearn_next_title,
                R.drawable.ic_funlearn_next_next,
                R.drawable.ic_funlearn_back_continue,
                new FunLearnBackDialog.ActionListener() {
                    @Override
                    public void onLeftClick() {

                    }

                    @Override
                    public void onRightClick() {
                        goToNextCourse();
                    }

                    @Override
                    public void onDismiss() {

                    }
                }
        );
        dialogFragment.show();
    }

    private void showIntroduce() {
        // Plays the course prelude as a speak-type introduction; the refresh callback does
        // nothing.
        introduceView.startLoadingDefault(
                FunLearnType.speak,
                model.prelude,
                new FunLearnRefreshListener() {
                    @Override
                    public void onRefresh() {

                    }
                }
        );
    }

    @Override
    public void onPause() {
        super.onPause();
        durationTracker.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        durationTracker.start();
    }

    private void recordStudyTime() {
        try {
            // Only a running timer is measured. For example, 4500 ms elapsed becomes 4.5 seconds,
            // posted with model.label. The reset runs whether or not anything was posted.
            if (durationTracker.isRunning()) {
                durationTracker.pause();
                long duration = durationTracker.getElapsedTime();
                if (duration > 0) {
                    float seconds = duration / 1000F;
                    if (seconds < 0) {
                        seconds = 0;
                    }

                    EventBus.getDefault().post(new LabelSpeedEvent(model.label, seconds));
                }
            }

            durationTracker.reset();
        } catch (Exception e) {
        }
    }
}
