/*
 * A loading screen that inflates a portrait or landscape layout depending on `orientation`. It
 * holds on to the progress bar and status text, and forwards back-icon taps to an optional
 * listener.
 */
package com.lorvevia.ergedd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorvevia.ergedd.R;

public class GameLoadingView extends FrameLayout {
    public SeekBarProgress progressBar;
    public Context context;
    public OnBackClickListener backListener;
    public TextView statusText;
    public String orientation;

    public GameLoadingView(@NonNull Context context) {
        this(context, null);
    }

    public GameLoadingView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * This constructor ignores `attrs` and stores `orientation` before `initView`, since the
     * layout choice is made there.
     */
    public GameLoadingView(Context context, AttributeSet attrs, String orientation) {
        super(context);
        this.context = context;
        this.orientation = orientation;
        initView();
    }
    /**
     * This path leaves `orientation` null, so the landscape layout is used; the one- and
     * two-argument constructors end here too.
     */
    public GameLoadingView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public final void initView() {

        View view = null;
        // Only the exact string "portrait" picks the portrait layout.
        if ("portrait".equals(orientation)) { //竖屏
            // Inflating with this view as root returns this view, so the lookups below search the
            // inflated children.
            view = inflate(context, R.layout.view_game_loading_layout, this);
        } else {                                     //横屏
            view = inflate(context, R.layout.view_game_loading_layout_h, this);
        }
        progressBar = view.findViewById(R.id.seek_bar);
        statusText = view.findViewById(R.id.tv_status_tips);
        view.findViewById(R.id.back_icon).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, back taps are ignored.
                if (backListener != null) {
                    backListener.onBackClick();
                }
            }
        });
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.backListener = onBackClickListener;
    }

    public interface OnBackClickListener {
        void onBackClick();
    }
}
