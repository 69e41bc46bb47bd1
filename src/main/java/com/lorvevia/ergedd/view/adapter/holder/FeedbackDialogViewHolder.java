/*
 * Binds one feedback picture cell: a file with a path shows its image and takes no clicks, while a
 * null or path-less entry shows an add-picture icon that reports clicks.
 */
package com.lorvevia.ergedd.view.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickedListener;
import com.lorvevia.ergedd.util.ImageLoader;

import java.io.File;

/**
 * 意见反馈holder
 */
public class FeedbackDialogViewHolder extends RecyclerView.ViewHolder {

    public final ImageView imageView;

    public FeedbackDialogViewHolder(View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.iv_image);
    }

    public void bind(final File file, final int position, final ItemClickedListener listener) {
        if (file != null && !TextUtils.isEmpty(file.getPath())) {
            ImageLoader.loadImageFromAny(imageView, file);
            // Holders are reused, so a holder last bound as the add cell would keep its click
            // handler if it were not cleared here.
            itemView.setOnClickListener(null);
        } else {
            // 加图标
            imageView.setImageResource(R.drawable.icon_feedback_add_picture);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the bound entry, either null or a file with an empty path,
                        // together with the position captured at bind time.
                        listener.onItemClicked(itemView, file, position);
                    }
                }
            });
        }
    }
}
