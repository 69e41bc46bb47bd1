/*
 * Shows a full-screen rest or sleep screen chosen by the mode extra, plays a matching sound and
 * ignores the back key, so the screen is left only through the unlock dialog. start launches it
 * with the mode, onCreate reads the mode and applies it, and tapping the background replays the
 * sound. Leaving through finishRest undoes the mode, posts a RestEvent on EventBus and finishes.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.gyf.immersionbar.BarHide;
import com.gyf.immersionbar.ImmersionBar;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.event.RestEvent;
import com.lorvevia.ergedd.ui.base.UIBaseActivity;
import com.lorvevia.ergedd.util.PlayTimer;
import com.lorvevia.ergedd.util.SoundPlayer;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.UnlockDialog;
import com.lorvevia.track.TrackSdk;

import de.greenrobot.event.EventBus;

public class RestActivity extends UIBaseActivity {

    @BindView(R.id.bg)
    public ImageView bg;

    @BindView(R.id.button)
    public ImageView button;

    // 1 = rest mode, 2 = sleep mode
    public int mode = 0;

    public static void start(Context context, int mode) {
        // A null context is ignored instead of launching anything.
        if (context != null) {
            Intent intent = new Intent(context, RestActivity.class);
            intent.putExtra("mode", mode);
            context.startActivity(intent);
        }
    }

    @OnClick(R.id.bg)
    public void clickBg() {
        switch (mode) {
            case 1:
                SoundPlayer.play(R.raw.rest);
                break;
            case 2:
                SoundPlayer.play(R.raw.sleep);
                break;
        }

    }

    @OnClick(R.id.button)
    public void clickUnlickBtn() {
        // Both the click listener passed here and onAutoUnlocked end the screen the same way,
        // through finishRest.
        new UnlockDialog(mActivity, "请确认您是家长", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitFromActivity(RestActivity.this);
            }
        }, new UnlockDialog.UnlockListener() {
            @Override
            public void onAutoUnlocked() {
                exitFromActivity(RestActivity.this);
            }

            @Override
            public void onShown() {
                TrackSdk.onEvent("function_show", "calculator.show", null, null, "timelocker");
            }
        }, "timelocker");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_rest);
        // Keeps the screen on while this activity's window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ButterKnife.bind(this);

        // A missing extra gives 0, which matches neither case in applyMode or clickBg, so no
        // background image or sound is set.
        mode = getIntent().getIntExtra("mode", 0);

        applyMode();
        ImmersionBar.with(this).hideBar(BarHide.FLAG_HIDE_BAR).init();
    }

    public static void exitFromActivity(RestActivity activity) {
        activity.finishRest();
    }

    public final void finishRest() {
        // Each mode undoes only its own state: sleep mode is ended through Utility, and rest mode
        // resets the shared PlayTimer. The RestEvent is posted for every mode before finish.
        if (mode == 2) {
            Utility.endSleepMode(mActivity);
        }

        if(1 == mode) {
            PlayTimer.getInstance().reset();
        }

        EventBus.getDefault().post(new RestEvent());
        finish();
    }

    @Override
    public void onBackPressed() {
        //back key not work
    }

    public final void applyMode() {
        switch (mode) {
            case 1:
                bg.setImageResource(R.drawable.bg_rest);
                SoundPlayer.play(R.raw.rest);
                break;
            case 2:
                bg.setImageResource(R.drawable.bg_sleep);
                SoundPlayer.play(R.raw.sleep);
                break;
        }
    }
}
