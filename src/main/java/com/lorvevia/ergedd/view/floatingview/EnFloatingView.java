/*
 * A floating panel built on FloatingMagnetView that inflates a layout holding a text, a close
 * icon, a return image, a logo and a background container, then exposes setters to fill and toggle
 * each of them. A tap on the close icon is forwarded to the CloseListener, so the owner decides
 * what closing does. The visibility setters switch between VISIBLE and GONE, so a hidden part also
 * gives up its space in the layout.
 */
package com.lorvevia.ergedd.view.floatingview;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorvevia.ergedd.R;

public class EnFloatingView extends FloatingMagnetView {

    public TextView contentText;
    public ImageView closeIcon;
    public CloseListener closeListener;
    public LinearLayout mainLayout;
    public ImageView ksLogo;
    public ImageView returnImage;

    public interface CloseListener {
        void onClose();
    }

    public EnFloatingView(@NonNull Context context) {
        this(context, R.layout.view_float_deeplink);
    }

    /**
     * The given layout must contain every id looked up here, because the setters below dereference
     * these fields without null checks.
     */
    public EnFloatingView(Context context, int layoutId) {
        super(context, null);
        View.inflate(context, layoutId, this);
        contentText = findViewById(R.id.deeplink_folat_text);
        closeIcon = findViewById(R.id.deeplink_folat_close_icon);
        // The listener is read at click time rather than captured, so it can be set after
        // construction; while it is null a tap on the icon does nothing.
        closeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
        returnImage = findViewById(R.id.deeplink_return_img);
        ksLogo = findViewById(R.id.deeplink_ks_logo);
        mainLayout = findViewById(R.id.deeplink_main_layout);
    }

    public CloseListener getCloseListener() {
        return closeListener;
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    /**
     * GONE rather than INVISIBLE, so the text and other children move into the freed space.
     */
    public void setCloseImage(boolean visible) {
        if (visible) {
            closeIcon.setVisibility(VISIBLE);
        } else {
            closeIcon.setVisibility(GONE);
        }
    }

    public void setKsLogo(boolean visible) {
        if (visible) {
            ksLogo.setVisibility(VISIBLE);
        } else {
            ksLogo.setVisibility(GONE);
        }
    }

    public void setReturnImage(boolean visible) {
        if (visible) {
            returnImage.setVisibility(VISIBLE);
        } else {
            returnImage.setVisibility(GONE);
        }
    }

    /**
     * Takes a drawable resource id; FloatingViewManager swaps between two backgrounds through
     * this.
     */
    public void setLayoutBackground(int id) {
        mainLayout.setBackgroundResource(id);
    }

}
