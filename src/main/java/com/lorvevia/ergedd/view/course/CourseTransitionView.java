/*
 * Shows a transition overlay with a message and a frame animation while a media URL plays through
 * an AliPlayer, then hides itself and calls the listener. showWithDuration starts the overlay,
 * playUrl points the player at a proxy-cache URL and prepares it, and a CountDownTimer is started.
 * The shared finishTask ends everything: 1000 ms after playback completes, at once on a player
 * error, or when the timer expires while prepared is still false. prepared is set by the prepared
 * callback and cleared by stopPlayer. The player is created at construction, released on detach
 * and created again on the next attach.
 */
package com.lorvevia.ergedd.view.course;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aliyun.player.AliPlayer;
import com.aliyun.player.AliPlayerFactory;
import com.aliyun.player.source.UrlSource;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.player.ProxyCacheServerUtils;
import com.lorvevia.ergedd.util.SoundPlayer;

import org.jetbrains.annotations.NotNull;

public class CourseTransitionView extends FrameLayout {

    @BindView(R.id.coursetransition_loading_msg)
    TextView loadingViewMsg;

    @BindView(R.id.coursetransition_loading_animation)
    ImageView loadingAnimationView;

    public OnTransitionEndListener listener;

    public AliPlayer player;

    public boolean prepared;

    public final long duration = 2000;
    public CountDownTimer timer;

    /**
     * new Handler() uses the Looper of the thread that constructs the view, so finishTask runs
     * there.
     */
    public Handler handler = new Handler();
    /**
     * Stops playback and cancels the timer before hiding, then tells the listener the transition
     * is over.
     */
    public Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            stopPlayer();
            hideAndStop();

            if (listener != null) {
                listener.onFinish();
            }
        }
    };


    private void scheduleFinish() {
        handler.postDelayed(finishTask, 1000);
    }

    private void onPrepared() {
        prepared = true;

    }

    public CourseTransitionView(@NonNull @NotNull Context context) {
        this(context, null);
    }

    public CourseTransitionView(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CourseTransitionView(@NonNull @NotNull Context context, @Nullable @org.jetbrains.annotations.Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer();

    }

    public final void hideAndStop() {
        setVisibility(View.GONE);

        AnimationDrawable animationDrawable = (AnimationDrawable)loadingAnimationView.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.stop();
        }

        stopPlayer();
    }

    public final void initPlayer() {
        View view = View.inflate(getContext(), R.layout.view_course_transition_layout, this);
        ButterKnife.bind(this, view);

        player = AliPlayerFactory.createAliPlayer(getContext().getApplicationContext());
        player.setAutoPlay(true);

    }

    /**
     * 播放URL数据
     */
    public final void playUrl(String url) {
        // A null or empty url leaves the player untouched, so with prepared false the timer alone
        // ends the transition.
        if (!TextUtils.isEmpty(url)
        ) {
            try {
                SoundPlayer.stop();


                // The player gets the proxy server's address for url, not url itself.
                String proxyUrl = ProxyCacheServerUtils.INSTANCE
                        .getHappyStudyServer().getProxyUrl(url);

                UrlSource urlSource = new UrlSource();
                urlSource.setUri(proxyUrl);
                player.setDataSource(urlSource);


                //播放完毕
                player.setOnCompletionListener(() -> scheduleFinish());

                // 播放出错
                player.setOnErrorListener(errorInfo -> {
                    // Removing first drops a finish already scheduled by completion before posting
                    // a fresh one.
                    handler.removeCallbacks(finishTask);
                    handler.post(finishTask);
                });

                //准备好的监听
                player.setOnPreparedListener(() -> onPrepared());

                player.prepare();
            } catch (Exception ex) {
                stopPlayer();
            }
        }
    }

    public void showWithDuration(String text, String url, long duration, OnTransitionEndListener listener) {
        this.listener = listener;

        setVisibility(View.VISIBLE);
        loadingViewMsg.setText(text);

        AnimationDrawable animationDrawable = (AnimationDrawable)loadingAnimationView.getDrawable();
        if (animationDrawable != null) {
            animationDrawable.start();
        }

        playUrl(url);


        // A duration of 0 means the default: showWithDuration(text, url, 0, l) waits 2000 ms.
        if (duration == 0) {
            duration = 2000;
        }

        // Clears a finish or timer left from an earlier show so it cannot close this one.
        handler.removeCallbacks(finishTask);
        if (timer != null) {
            timer.cancel();
        }

        // finishes when the time is up unless the player got prepared
        timer = new CountDownTimer(duration, 200) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Once prepared, only completion or an error ends the overlay. For example, if the
                // player is prepared at 800 ms of a 2000 ms timer, expiry does nothing.
                if (!prepared) {
                    handler.post(finishTask);
                }

            }
        };

        timer.start();

    }

    public void showWithDefaultDuration(String text, String url, OnTransitionEndListener listener) {
        showWithDuration(text, url, 2000, listener);
    }

    /**
     * Besides stopping playback, resets prepared and cancels the timer; a posted finishTask stays
     * queued.
     */
    public final void stopPlayer() {
        prepared = false;

        if (player != null) {
            player.stop();
        }


        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (player == null) {
            player = AliPlayerFactory.createAliPlayer(getContext().getApplicationContext());
            player.setAutoPlay(true);
        }
    }

    /**
     * Removing the pending finishTask keeps the listener from being called after detach. The
     * released player is nulled so onAttachedToWindow builds a new one.
     */
    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(finishTask);
        stopPlayer();
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDetachedFromWindow();
    }
}
