/*
 * Binds AiChatTelActivity's call-screen views to its fields and connects two clickable views, stop
 * and back, through debouncing listeners. All lookups happen in the constructor and fail with an
 * exception if an id is missing. unbind can run only once: it nulls the activity's fields and
 * detaches both listeners.
 */
package com.lorvevia.ergedd.ui.phone.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.CircleImageView;
import com.opensource.svgaplayer.SVGAImageView;

public class AiChatTelActivity_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and set to null on the first unbind. A null value means the bindings
     * were already cleared.
     */
    public AiChatTelActivity target;

    public View stopLayView;

    public View backView;

    @UiThread
    public AiChatTelActivity_ViewBinding(final AiChatTelActivity target, View source) {
        this.target = target;

        View view;
        target.centerImgView = Utils.findRequiredViewAsType(source, R.id.aichattel_center_img, "field 'centerImgView'", CircleImageView.class);
        target.callingTxtView = Utils.findRequiredViewAsType(source, R.id.aichattel_center_calling_txt, "field 'callingTxtView'", TextView.class);
        target.callingSpeakSvgaView = Utils.findRequiredViewAsType(source, R.id.aichattel_center_calling_speak, "field 'callingSpeakSvgaView'", SVGAImageView.class);
        target.callingPlaySvgaView = Utils.findRequiredViewAsType(source, R.id.aichattel_center_calling_play, "field 'callingPlaySvgaView'", SVGAImageView.class);
        target.callingTimeView = Utils.findRequiredViewAsType(source, R.id.aichattel_center_calling_time, "field 'callingTimeView'", TextView.class);
        target.titleView = Utils.findRequiredViewAsType(source, R.id.aichat_title, "field 'titleView'", TextView.class);
        target.topBgImgView = Utils.findRequiredViewAsType(source, R.id.aichat_bg_img, "field 'topBgImgView'", ImageView.class);
        // The stop layout is both stored as mStopLayView on the activity and wired to
        // onTelStopClicked. The same view is also kept here for unbind.
        view = Utils.findRequiredView(source, R.id.aichattel_stop_lay, "field 'mStopLayView' and method 'onTelStopClicked'");
        target.mStopLayView = view;
        stopLayView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onTelStopClicked(clicked);
            }
        });
        // The back view has no activity field. It is kept here only so that unbind can remove its
        // listener.
        view = Utils.findRequiredView(source, R.id.aichat_ivBgBack, "method 'onBackClicked'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onBackClicked(clicked);
            }
        });
    }

    @Override
    public void unbind() {
        AiChatTelActivity target = this.target;
        // Calling unbind a second time throws, because target was already cleared by the first
        // call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.centerImgView = null;
        target.callingTxtView = null;
        target.callingSpeakSvgaView = null;
        target.callingPlaySvgaView = null;
        target.callingTimeView = null;
        target.titleView = null;
        target.topBgImgView = null;
        target.mStopLayView = null;

        // Both listeners are removed and their views dropped after the activity fields are
        // cleared.
        stopLayView.setOnClickListener(null);
        stopLayView = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
