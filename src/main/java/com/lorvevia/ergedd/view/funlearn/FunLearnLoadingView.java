/*
 * A loading screen that shows an animated image chosen by FunLearnType, fills a progress bar over
 * a set duration with a CountDownTimer, and plays a clip through an AliPlayer using a local proxy
 * URL. startLoading is the entry point: it stores the listener, shows the view, picks the visuals,
 * starts playback and starts the timer. Finishing means stopping playback, notifying the listener
 * and hiding. It runs one second after the clip completes, or when the timer ends if the player
 * never reported prepared. The player is created in the constructor and released on detach.
 */
package com.lorvevia.ergedd.view.funlearn;

import android.content.Context;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.source.UrlSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.player.ProxyCacheServerUtils;
import com.lorvevia.ergedd.util.SoundPlayer;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.funlearn.listener.FunLearnRefreshListener;

import org.jetbrains.annotations.NotNull;

public class FunLearnLoadingView extends FrameLayout {

    /**
     * Milliseconds; also used when startLoading gets a duration of 0.
     */
    public final long defaultDuration = 2000L;
    public CountDownTimer progressTimer;
    public AliPlayer player;
    /**
     * Set by the player's prepared callback and reset by stopPlayback; it decides whether the
     * timer's end finishes the loading or leaves that to the clip's completion.
     */
    public boolean prepared;
    public FunLearnRefreshListener listener;
    @BindView(R.id.funlearn_loading_img)
    SimpleDraweeView loadingImg;
    @BindView(R.id.funlearn_loading_progress)
    FunLearnSeekBarProgress seekBarProgress;

    public FunLearnLoadingView(@NonNull @NotNull Context context) {
        this(context, null);
    }

    public FunLearnLoadingView(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunLearnLoadingView(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer();
    }

    public final void hide() {
        setVisibility(GONE);
        stopPlayback();
    }

    /**
     * Handler() binds to the looper of the thread constructing the view, so both finish paths run
     * on that thread.
     */
    public Handler handler = new Handler();

    private void scheduleFinish() {
        handler.postDelayed(finishRunnable, 1000);
    }

    /**
     * Stops first so the timer cannot fire again while the listener runs; hide then calls
     * stopPlayback a second time, which only repeats the stop and the cancel.
     */
    public Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            stopPlayback();
            if (listener != null) {
                listener.onRefresh();
            }
            hide();
        }
    };

    private void markPrepared() {
        prepared = true;
    }

    /**
     * Inflates into this view before binding, so the bound fields exist when applyLoadingType
     * runs; with autoplay on, prepare alone starts playback.
     */
    public final void initPlayer() {
        View layout = inflate(getContext(), R.layout.view_funlearn_loading_layout, this);
        ButterKnife.bind(this, layout);
        player = AliPlayerFactory.createAliPlayer(getContext().getApplicationContext());
        player.setAutoPlay(true);
    }

    /**
     * A null or empty url plays nothing and leaves prepared false, so the timer's end triggers the
     * finish; any exception during setup stops playback and the timer.
     */
    public final void startPlayback(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                SoundPlayer.stop();
                String localUrl = ProxyCacheServerUtils.INSTANCE.getHappyStudyServer().getProxyUrl(url);

                UrlSource urlSource = new UrlSource();
                urlSource.setUri(localUrl);

                player.setDataSource(urlSource);

                // Both listeners are registered before prepare, so an early prepared callback is
                // not missed.
                player.setOnCompletionListener(() -> {
                    scheduleFinish();
                });
                player.setOnPreparedListener(this::markPrepared);

                player.prepare();
            } catch (Exception e) {
                stopPlayback();
            }
        }
    }

    public void startLoadingDefault(FunLearnType type, String playUrl, final FunLearnRefreshListener listener) {
        startLoading(type, playUrl, defaultDuration, listener);
    }

    public void startLoading(FunLearnType loadingType, String playUrl, long duration, final FunLearnRefreshListener listener) {
        this.listener = listener;
        setVisibility(VISIBLE);
        applyLoadingType(loadingType);

        startPlayback(playUrl);

        if (duration == 0) {
            duration = defaultDuration;
        }
        final long totalDuration = duration;
        // Cancels the previous timer so two timers do not drive the same bar.
        if (progressTimer != null) {
            progressTimer.cancel();
        }
        // Ticks every 50 ms.
        progressTimer = new CountDownTimer(totalDuration, 50) {

            @Override
            public void onFinish() {
                seekBarProgress.setProgress(100);
                // When prepared is true, the completion callback finishes the loading later
                // instead, so the bar can sit at 100 until the clip ends.
                if (!prepared) {
                    handler.post(finishRunnable);
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {

                // The elapsed time is multiplied before dividing in long arithmetic. Example:
                // total 2000 ms with 500 ms left gives 1500*100/2000 = 75.
                int pro = (int) ((totalDuration - millisUntilFinished) * 100 / totalDuration);
                if (pro < 0) {
                    pro = 0;
                }
                seekBarProgress.setProgress(pro);

            }
        };
        progressTimer.start();
    }

    /**
     * A finishRunnable that is already posted is not removed here; only onDetachedFromWindow
     * removes it.
     */
    public final void stopPlayback() {
        prepared = false;
        if (player != null) {
            player.stop();
        }

        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * The view is discarded with its fragment's view, so its timer and pending finish are dropped,
     * and its native player is released here.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopPlayback();
        handler.removeCallbacks(finishRunnable);
        if (player != null) {
            player.release();
            // Nulled so a later stopPlayback skips the player; startPlayback's exception handler
            // then ends in stopPlayback.
            player = null;
        }
    }

    /**
     * Types without their own case fall into default, which uses the hi image with the video
     * cover; a null type throws from the switch.
     */
    public final void applyLoadingType(FunLearnType loadingType) {
        String uri = null;
        switch (loadingType) {
            default:
                uri = Utility.getDrawableUri(getContext(), R.drawable.ic_funlearn_hi_load);
                seekBarProgress.setCoverImageResource(R.drawable.ic_funlearn_loading_ps_video);
                break;
            case video:
                uri = Utility.getDrawableUri(getContext(), R.drawable.ic_funlearn_video_load);
                seekBarProgress.setCoverImageResource(R.drawable.ic_funlearn_loading_ps_video);
                break;
            case speak:
                uri = Utility.getDrawableUri(getContext(), R.drawable.ic_funlearn_speaking_load);
                seekBarProgress.setCoverImageResource(R.drawable.ic_funlearn_loading_ps_speak);
                break;
            case quiz:
                uri = Utility.getDrawableUri(getContext(), R.drawable.ic_funlearn_quiz_load);
                seekBarProgress.setCoverImageResource(R.drawable.ic_funlearn_loading_ps_quiz);
                break;
            case review:
                uri = Utility.getDrawableUri(getContext(), R.drawable.ic_funlearn_review_load);
                seekBarProgress.setCoverImageResource(R.drawable.ic_funlearn_loading_ps_review);
                break;
        }

        // Every branch assigns uri, so parsing always gets a value.
        Uri resUri = Uri.parse(uri);
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setUri(resUri).setAutoPlayAnimations(true).build();
        loadingImg.setController(controller);
    }

}
