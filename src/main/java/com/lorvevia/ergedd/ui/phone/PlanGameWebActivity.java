/*
 * Runs a web game page in full screen. A 5-second progress bar fills across the top, and a back
 * button asks for confirmation before leaving. onCreate reads the routed extras, checks the URL,
 * builds the progress UI and starts the timer. It then registers the page's dialog callbacks,
 * falls back to launch()'s extras, tracks the show and loads the page. onDestroy releases the exit
 * dialog and the timer, the two objects that can outlive the page.
 */
package com.lorvevia.ergedd.ui.phone;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.event.CloseEvent;
import com.lorvevia.ergedd.event.ExitEvent2;
import com.lorvevia.ergedd.router.RouterHelper;
import com.lorvevia.ergedd.util.ViewAnimUtils;
import com.lorvevia.ergedd.view.dialog.GameExitDialog;
import com.lorvevia.ergedd.view.listener.ClickCallbacks;
import com.lorvevia.track.TrackSdk;

import de.greenrobot.event.EventBus;

@Route(path = "/home/planGameWebView")
public class PlanGameWebActivity extends BaseWebActivity {

    public Context hostContext;
    /**
     * Null once the countdown has finished or the activity is destroyed, so later cleanup skips
     * it.
     */
    public CountDownTimer progressTimer;
    /**
     * Filled from the routed "url" extra. launch() writes "LAUNCH_URL" instead, so for those
     * starts this field stays empty until onCreate's fallback.
     */
    @Autowired(name = "url")
    public String launchUrl;
    @Autowired(name = "small_lesson")
    public boolean smallLessonEnter;
    public GameExitDialog exitDialog;

    /**
     * A context that is not an Activity has no task to join, so the intent gets
     * FLAG_ACTIVITY_NEW_TASK. A null context starts nothing.
     */
    public static void launch(Context context,
                              String url,
                              boolean isSmallLessonEnter) {
        if (context != null) {
            Intent intent = new Intent(context, PlanGameWebActivity.class);
            intent.putExtra("LAUNCH_URL", url);
            intent.putExtra("IS_SMALL_LESSON_ENTER", isSmallLessonEnter);
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostContext = this;
        // Must run before the URL check and the fallback below, which both test whether launchUrl
        // came from routing.
        RouterHelper.getInstance().inject(this);
        // The check sees the URL that will be loaded: the routed one, else launch()'s. When it
        // fails, onCreate stops here: no progress bar, timer, dialog listener, tracking or page
        // load.
        if (!shouldInterceptScheme(TextUtils.isEmpty(launchUrl) && getIntent() != null ? getIntent().getStringExtra("LAUNCH_URL") : launchUrl)) {
            return;
        }
        setFullscreenImmersive();
        setTopBarHidden(true);

        RelativeLayout layout = (RelativeLayout) findViewById(R.id.game_progress_layout);
        layout.setVisibility(View.VISIBLE);
        ImageView backImage = (ImageView) findViewById(R.id.game_progress_back);
        backImage.setImageResource(R.drawable.follow_up_read_back_icon);
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });
        SeekBar progressBar = (SeekBar) findViewById(R.id.game_progress);
        // The max equals the 5000 ms countdown, so one progress unit is one elapsed millisecond.
        progressBar.setMax(5000);
        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The progress bar only displays the countdown; user touches are swallowed.
        progressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Ticks every 50 ms, and progress is the elapsed time. For example, 3200 ms left gives
        // progress 1800.
        progressTimer = new CountDownTimer(5000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                progressBar.setProgress((int) (5000 - millisUntilFinished));
            }

            @Override
            public void onFinish() {
                // The last tick can land short of the end, so the bar is set to full here.
                progressBar.setProgress(5000);
                if (progressTimer != null) {
                    progressTimer.cancel();
                    progressTimer = null;
                }
            }
        };
        progressTimer.start();
        // The three callbacks close the page after posting CloseEvent, open the exit dialog, or
        // fade out the progress bar.
        setDialogListener(new ClickCallbacks() {
            @Override
            public void onFirstAction() {
                EventBus.getDefault().post(new CloseEvent());
                PlanGameWebActivity.this.finish();
            }

            @Override
            public void onSecondAction() {
                showExitDialog();
            }

            @Override
            public void onThirdAction() {
                // Fades the progress layout over 500 ms. Setting it to GONE at the end stops it
                // taking space or touches.
                ViewAnimUtils.animateOut(layout, 500, new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        layout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });

            }
        });
        // This applies only when no URL was routed. The small-lesson flag then also comes from
        // launch()'s extra, defaulting to false and replacing any routed value.
        if (getIntent() != null && TextUtils.isEmpty(launchUrl)) {
            launchUrl = getIntent().getStringExtra("LAUNCH_URL");
            smallLessonEnter = getIntent().getBooleanExtra("IS_SMALL_LESSON_ENTER",false);
        }
        // Small-lesson entries are tracked with the "interactLT"/"courseLT" labels, all others
        // with "interact"/"course".
        if(smallLessonEnter){
            TrackSdk.onEvent("course","course_show","interactLT","courseLT",null);
        }else {
            TrackSdk.onEvent("course","course_show","interact","course",null);
        }
        loadPage(launchUrl, null);
    }

    /**
     * Builds a new dialog on every call. The field keeps the latest one so onDestroy can dismiss
     * it.
     */
    public final void showExitDialog() {
        exitDialog = new GameExitDialog(mActivity);
        exitDialog.setListener(new GameExitDialog.ExitCallback() {
            @Override
            public void onLeftClick() {
                // The confirm button posts ExitEvent2 before finishing, so listeners hear of the
                // exit while this page still exists. No cancel action is set here.
                EventBus.getDefault().post(new ExitEvent2());
                mActivity.finish();
            }
        });

        exitDialog.setRightButtonText(R.string.cancel);
        exitDialog.setLeftButtonText(R.string.confirm);
        exitDialog.setTag("game.exit.dialog");
        exitDialog.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing the dialog and cancelling the timer stop either from acting on the destroyed
        // page.
        if (exitDialog != null) {
            exitDialog.dismiss();
            exitDialog = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * Only delegates, so the back key gets the base behaviour rather than the exit dialog shown by
     * the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
