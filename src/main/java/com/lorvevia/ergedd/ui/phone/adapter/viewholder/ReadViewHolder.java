/*
 * Fills one card of a day-by-day follow-read list from a ReadDataBean: day label, cover, title,
 * name, joined keywords and read count. It then sizes and places a pay button that only the last
 * card shows. bind needs the item's position and the list size. Item clicks go to the caller's
 * listener, while the pay button opens the pay page and sends a tracking event itself.
 */
package com.lorvevia.ergedd.ui.phone.adapter.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.ReadDataBean;
import com.lorvevia.ergedd.ui.phone.adapter.listener.ItemClickedListener;
import com.lorvevia.ergedd.util.ImageLoader;
import com.lorvevia.ergedd.util.Utility;
import com.lorvevia.ergedd.view.CommonTextView;
import com.lorvevia.ergedd.util.DisplayUtils;
import com.lorvevia.track.TrackSdk;

public class ReadViewHolder extends RecyclerView.ViewHolder {

    public final RoundedImageView imageView;
    public final TextView titleView;
    public final TextView schemeView;
    public final CommonTextView wordView;
    public final TextView countView;
    public final CommonTextView warnView;
    public final ImageView vipButton;
    public CommonTextView dayView;
    public ItemClickedListener listener;

    public ReadViewHolder(View itemView) {
        super(itemView);

        imageView = itemView.findViewById(R.id.read_img);
        titleView = itemView.findViewById(R.id.read_title);
        schemeView = itemView.findViewById(R.id.read_scheme);
        wordView = itemView.findViewById(R.id.read_word);
        countView = itemView.findViewById(R.id.read_count);
        warnView = itemView.findViewById(R.id.read_word_warn);
        vipButton = itemView.findViewById(R.id.read_vip_btn);
        dayView = itemView.findViewById(R.id.flow_day_tv);
    }

    public void bind(ReadDataBean readDataBean, int position, ItemClickedListener listener, int size) {
        this.listener = listener;
        // Days are numbered from one, so position 0 shows day 1.
        dayView.setText(itemView.getContext().getString(R.string.follow_day, position + 1));
        String icon = readDataBean.icon;
        // An empty or null icon skips the loader and shows the vertical placeholder directly.
        if (!TextUtils.isEmpty(icon)) {
            ImageLoader.loadImageWithPlaceholderRes(icon, imageView, true, R.drawable.default_image_vertical);
        } else {
            imageView.setImageResource(R.drawable.default_image_vertical);
        }

        titleView.setText(readDataBean.video_title);
        schemeView.setText(readDataBean.name);
        String[] keywords = readDataBean.keywords;
        // Empty keywords are skipped and the rest are joined with a comma and a space, so {"a",
        // "", "b"} gives "a, b". If all keywords are empty, only the label prefix remains.
        if (keywords != null && keywords.length > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < keywords.length; i++) {
                String keyword = keywords[i];
                if (!TextUtils.isEmpty(keyword)) {
                    if (sb.length() > 0) {
                        sb.append(", ");
                    }
                    sb.append(keyword);
                }
            }
            wordView.setText("学习内容: " + sb.toString());
        } else {
            wordView.setText("");
        }
        countView.setText("跟读: " + readDataBean.talk_count + " 次");

        // 按钮高度按 332:178 的宽高比计算
        int w = 332;
        int h = 178;
        // Using the smaller screen side keeps the button the same size in either orientation.
        // Multiplying before dividing keeps integer precision. On a 1080 px short side with 14dp
        // as 42 px, the width is 1080 - 84 = 996 and the height is 996 * 178 / 332 = 534.
        int screenW = Math.min(DisplayUtils.getScreenWidth(itemView.getContext()), DisplayUtils.getScreenHeight(itemView.getContext()));
        int wd = (int) ((screenW - Utility.dipToPx(14) * 2));
        int hd = (wd * h / w);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, hd);
        // The side margins repeat the 14dp inset subtracted from the width, and the rule keeps the
        // button below the content layout.
        layoutParams.setMargins(Utility.dipToPx(14), Utility.dipToPx(25), Utility.dipToPx(14), Utility.dipToPx(20));
        layoutParams.addRule(RelativeLayout.BELOW, R.id.read_content_layout);
        vipButton.setLayoutParams(layoutParams);
        // Only the last position shows the button; with size 0, no position matches.
        if (position == size - 1) {
            vipButton.setVisibility(View.VISIBLE);
        } else {
            vipButton.setVisibility(View.GONE);
        }


        // Both listeners are replaced on every bind, so a recycled card reports the item and
        // position of its latest bind.
        vipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.startPayPage(itemView.getContext(), "", "course", "course", "course");
                TrackSdk.onEvent("course", "course_click", null, "0", "pay", null, null);
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    listener.onItemClicked(itemView, readDataBean, position);
                }
            }
        });
    }
}
