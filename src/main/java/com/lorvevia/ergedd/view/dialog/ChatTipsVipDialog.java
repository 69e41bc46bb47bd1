/*
 * A bottom sheet tip with a title, a VIP button and a cancel icon, which plays an audio clip from
 * the app's assets when it opens. newInstance puts the title and the audio path into the
 * arguments. onCreateView sizes the window before inflating. onViewCreated, through bindViews,
 * reads the arguments, sets the title, creates a MediaPlayer and starts asynchronous preparation,
 * and playback begins once preparation completes. onDestroy releases the player. Each button stops
 * SoundPlayer, dismisses the dialog, then calls its optional listener.
 */
package com.lorvevia.ergedd.view.dialog;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.AppContext;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.util.DeviceUtils;
import com.lorvevia.ergedd.util.DisplayUtils;
import com.lorvevia.ergedd.util.SoundPlayer;

import java.io.FileDescriptor;
import java.io.IOException;

public class ChatTipsVipDialog extends BaseDialogFragment {

    public View.OnClickListener okListener = null;
    public View.OnClickListener cancelListener = null;
    /**
     * Created in bindViews and released and nulled in releaseAudio; null means there is no active
     * player.
     */
    public MediaPlayer mediaPlayer = null;
    public String title;
    /**
     * Asset path opened with openFd; when it is null or empty, no sound is prepared.
     */
    public String audio;

    public static ChatTipsVipDialog newInstance(String title, String audio) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("audio", audio);
        ChatTipsVipDialog dialog = new ChatTipsVipDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The back key follows the BaseDialogFragment default here, because backCancelable is not
        // changed.
        configureWindow();
        View view = inflater.inflate(R.layout.dialog_chat_vip_tips_logout, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        // The player is released whenever the fragment is destroyed, including after either button
        // dismisses the dialog.
        releaseAudio();
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);

    }


    public final void bindViews(View view) {
        // Both fields must be set before prepareAudio, which checks audio.
        title = getArguments().getString("title");
        audio = getArguments().getString("audio");
        TextView tvTitle = view.findViewById(R.id.dialog_title);
        // A missing or empty title keeps the layout's own text.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setText(title);
        }
        mediaPlayer = new MediaPlayer();
        prepareAudio();

        ImageView btnCancel = view.findViewById(R.id.button_cancel);
        ConstraintLayout btnVip = view.findViewById(R.id.button_vip);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This dialog's mediaPlayer is stopped only by releaseAudio from onDestroy.
                SoundPlayer.stop();
                dismiss();
                if (cancelListener != null)
                    cancelListener.onClick(v);
            }
        });

        btnVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundPlayer.stop();
                dismiss();
                if (okListener != null)
                    okListener.onClick(v);
            }
        });

    }

    public final void prepareAudio() {
        // Returns without doing anything if the player was already released or no audio was given.
        if (mediaPlayer == null || TextUtils.isEmpty(audio))
            return;

        // Puts the player back in the idle state so that setDataSource is allowed.
        mediaPlayer.reset();
        // If the asset cannot be opened, the IOException is dropped and the dialog shows without
        // sound.
        try {
            AssetFileDescriptor afd = getContext().getAssets().openFd(audio);
            FileDescriptor fileDescriptor = afd.getFileDescriptor();
            // An asset can sit at an offset inside a larger file, so the start offset and length
            // bound the clip.
            mediaPlayer.setDataSource(fileDescriptor, afd.getStartOffset(), afd.getLength());
            afd.close();
            // prepareAsync returns at once, and its callbacks are delivered later on the calling
            // thread's looper, so the listeners set just after it are already in place.
            mediaPlayer.prepareAsync();
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();
                }
            });
            // Returning false marks the error as unhandled, and MediaPlayer then calls the
            // completion listener.
            mediaPlayer.setOnErrorListener((mediaPlayer, what, extra) -> {
                return false;
            });
            mediaPlayer.setOnCompletionListener(mediaPlayer -> {
            });
        } catch (IOException e) {
        }
    }

    public final void releaseAudio() {
        if (mediaPlayer != null) {
            try {
                // pause throws IllegalStateException in states such as idle or preparing; that
                // exception is ignored so that release still runs.
                mediaPlayer.pause();
            } catch (IllegalStateException e) {
            }
            mediaPlayer.release();
        }
        // Nulling the field makes later releaseAudio calls do nothing and makes prepareAudio
        // return early.
        mediaPlayer = null;
    }

    public final void configureWindow() {
        Window window = getDialog().getWindow();
        window.setWindowAnimations(R.style.CacheClearDialogAnimStyle);
        WindowManager.LayoutParams params = window.getAttributes();
        window.getDecorView().setPadding(0, 0, 0, 0);

        // Large screens get a 360dp-wide sheet at 84.4% of the screen height; other screens get
        // full width at 58.6%. On a 2000px screen that gives 1688px versus 1172px.
        if (DeviceUtils.isLargeScreen(AppContext.getApplication())) {
            params.width = Utility.dp2px(360);
            params.height = (int) (DisplayUtils.getDefaultScreenHeight() * 0.844);
        } else {
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = (int) (DisplayUtils.getDefaultScreenHeight() * 0.586);
        }
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);

        // Hides the navigation bar the same way ChatComplianceDialog does, branching on API 30.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            final WindowInsetsController insetsController = window.getDecorView().getWindowInsetsController();
            insetsController.hide(WindowInsets.Type.navigationBars());
        } else {
            final int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            window.getDecorView().setSystemUiVisibility(uiOptions);
        }
    }

    public void setmOkListener(View.OnClickListener listener) {
        this.okListener = listener;
    }

    public void setmCancelListener(View.OnClickListener listener) {
        this.cancelListener = listener;
    }
}
