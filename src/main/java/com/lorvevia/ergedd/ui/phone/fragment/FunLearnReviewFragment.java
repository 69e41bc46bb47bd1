/*
 * Runs the review step of a lesson. The course model comes from the fragment arguments, and once
 * it passes validation the intro view and the card list start together. Tapping a card marks it as
 * selected in the adapter and plays its word audio through one AliPlayer created in bindViews. The
 * back, complete and again buttons each stop audio and post the study time measured between
 * onResume and onPause. Control then passes to FunLearnActivity, which either removes this
 * fragment or restarts the lesson.
 */
package com.lorvevia.ergedd.ui.phone.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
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
import com.lorvevia.ergedd.ui.phone.adapter.funlearn.FunLearnReviewAdapter;
import com.lorvevia.ergedd.ui.phone.adapter.funlearn.listener.FunLearnReviewListener;
import com.lorvevia.ergedd.ui.phone.player.ProxyCacheServerUtils;
import com.lorvevia.ergedd.ui.phone.player.StudyTimer;
import com.lorvevia.ergedd.util.ToastUtil;
import com.lorvevia.ergedd.view.dialog.FunLearnBackDialog;
import com.lorvevia.ergedd.view.funlearn.FunLearnLoadingView;
import com.lorvevia.ergedd.view.funlearn.FunLearnType;
import com.lorvevia.ergedd.view.funlearn.listener.FunLearnRefreshListener;
import com.lorvevia.ergedd.view.recyclerview.layoutManager.ScrollLinearLayoutManager;

import de.greenrobot.event.EventBus;

public class FunLearnReviewFragment extends UIBaseFragment {

    /**
     * Uses the same "intent_course" key that initData reads back.
     */
    public static FunLearnReviewFragment newInstance(FunLearnModel model) {
        Bundle args = new Bundle();
        args.putSerializable("intent_course", model);
        FunLearnReviewFragment fragment = new FunLearnReviewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The shared next button, which bindViews hides so this step shows none.
     */
    @BindView(R.id.funlearn_bar_next)
    View barNextView;
    @BindView(R.id.funlearnreview_recycler)
    RecyclerView mRecyclerView;
    @BindView(R.id.funlearnreview_introduce)
    FunLearnLoadingView introduceView;
    public FunLearnReviewAdapter adapter;
    public FunLearnModel model;
    /**
     * Unlike in the quiz, this class does not toggle scrolling, so the layout manager keeps its
     * default setting.
     */
    public ScrollLinearLayoutManager layoutManager;
    /**
     * Created in bindViews and set to null by releasePlayer.
     */
    public AliPlayer player;
    public StudyTimer studyTimer = new StudyTimer();

    @OnClick(R.id.funlearnreview_btn_again)
    public void onAgainClicked() {
        completeReview();
    }

    /**
     * Leaves the lesson: stops audio and posts the study time, then asks the host to remove this
     * fragment; the time is posted even when the host is another kind of activity.
     */
    public final void exitReview() {
        stopPlayer();
        saveStudyTime();
        FragmentActivity activity = hostActivity;
        if (activity instanceof FunLearnActivity) {
            ((FunLearnActivity) activity).removeFragment();
        }
    }

    /**
     * Same teardown as exitReview, but asks FunLearnActivity to restart the lesson.
     */
    public final void completeReview() {
        stopPlayer();
        saveStudyTime();
        FragmentActivity activity = hostActivity;
        if (activity instanceof FunLearnActivity) {
            ((FunLearnActivity) activity).restart();
        }
    }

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
                exitReview();
            }

            @Override
            public void onRightClick() {

            }
        }).show();
    }

    @OnClick(R.id.funlearnreview_btn_complete)
    public void onCompleteBackClicked() {
        if (introduceView.getVisibility() == View.VISIBLE) {
            return;
        }
        exitReview();
    }

    @Override
    public void onDestroyView() {
        // Releasing here pairs with creating the player in bindViews; afterwards stopPlayer finds
        // null and does nothing.
        releasePlayer();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only foreground time is counted: the timer is paused here and started in onResume.
        studyTimer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        studyTimer.start();
    }

    /**
     * Stops the current word, routes the new audio URL through the shared proxy cache server and
     * prepares it; autoplay from bindViews starts playback. Any exception is caught and ignored.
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

    /**
     * Converts elapsed milliseconds to seconds (1200 ms is posted as 1.2f) and posts them with the
     * course label. Nothing is posted when the timer is not running or reads zero, and the timer
     * is reset afterwards either way.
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
        return R.layout.fragment_funlearn_review;
    }

    @Override
    public void initData() {

        // A missing model, an empty slot list or an empty label shows a toast and leaves the step;
        // the label is required because it is posted with the study time.
        model = (FunLearnModel) getArguments().getSerializable("intent_course");
        if (model == null || model.slots == null || model.slots.size() == 0 || TextUtils.isEmpty(model.label)) {
            ToastUtil.showCenterToastRes(R.string.funlearn_page_common_error_msg);
            exitReview();
        } else {
            setupRecycler();
        }
    }

    @Override
    public void bindViews(View view) {
        ButterKnife.bind(this, view);
        // INVISIBLE rather than GONE keeps the button's space in the bar layout.
        barNextView.setVisibility(View.INVISIBLE);
        // Built from the application context; with autoplay on, prepare() in playAudio is enough
        // to start sound.
        player = AliPlayerFactory.createAliPlayer(requireContext().getApplicationContext());
        player.setAutoPlay(true);
    }

    public final void showIntroDialog() {
        // Nothing waits on this callback, because setupRecycler builds the list right after
        // starting the intro.
        introduceView.startLoadingDefault(FunLearnType.review, model.prelude, new FunLearnRefreshListener() {
            @Override
            public void onRefresh() {

            }
        });
    }

    /**
     * Unlike in the quiz, the intro and the card list start together, and no snap helper is
     * attached.
     */
    public final void setupRecycler() {
        showIntroDialog();
        adapter = new FunLearnReviewAdapter(hostActivity, model.slots, new FunLearnReviewListener() {
            @Override
            public void onCardClick(FunLearnSource source, int position) {
                // The selection is updated before the audio starts, so the highlighted card
                // matches the word being played.
                adapter.setSelectedPosition(position);
                playAudio(source);
            }
        });
        layoutManager = new ScrollLinearLayoutManager(hostActivity, RecyclerView.HORIZONTAL, false);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
    }
}
