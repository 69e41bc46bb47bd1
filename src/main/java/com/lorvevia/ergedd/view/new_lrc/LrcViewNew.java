package com.lorvevia.ergedd.view.new_lrc;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lyric list with one 30dp row per line. updateTime highlights the latest line whose time has
 * been reached and scrolls it to the middle of the view; empty padding rows are never highlighted.
 */
public class LrcViewNew extends RecyclerView {

    public static final int NORMAL_COLOR = 0x99FFFFFF;
    public static final int CURRENT_COLOR = 0xFFFFFFFF;

    public List<LrcLine> lines = new ArrayList<>();
    public int currentIndex = -1;
    public int lineHeight;
    public LinearLayoutManager layoutManager;

    public LrcViewNew(@NonNull Context context) {
        this(context, null);
    }

    public LrcViewNew(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LrcViewNew(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        lineHeight = (int) (30 * getResources().getDisplayMetrics().density);
        layoutManager = new LinearLayoutManager(context);
        setLayoutManager(layoutManager);
        setAdapter(new LineAdapter());
    }

    public void setLrc(List<LrcLine> lines) {
        this.lines = lines == null ? new ArrayList<>() : lines;
        currentIndex = -1;
        getAdapter().notifyDataSetChanged();
        layoutManager.scrollToPosition(0);
    }

    /**
     * time is the playback position in seconds. Nothing moves while the current line stays the
     * same unless force is set; smooth animates the scroll.
     */
    public void updateTime(int time, boolean force, boolean smooth) {
        int index = -1;
        for (int i = 0; i < lines.size() && lines.get(i).time <= time; i++) {
            // Of several lines with one time stamp the first counts, so untimed text stays on top.
            if (lines.get(i).text.length() > 0 && (index < 0 || lines.get(i).time > lines.get(index).time)) {
                index = i;
            }
        }
        if (index == currentIndex && !force) {
            return;
        }
        int old = currentIndex;
        currentIndex = index;
        if (old >= 0) {
            getAdapter().notifyItemChanged(old);
        }
        if (index < 0) {
            return;
        }
        getAdapter().notifyItemChanged(index);
        int offset = (getHeight() - lineHeight) / 2;
        View row = layoutManager.findViewByPosition(index);
        if (smooth && row != null) {
            smoothScrollBy(0, row.getTop() - offset);
        } else {
            layoutManager.scrollToPositionWithOffset(index, offset);
        }
    }

    public class LineAdapter extends Adapter<ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            textView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lineHeight));
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            return new ViewHolder(textView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            TextView textView = (TextView) holder.itemView;
            textView.setText(lines.get(position).text);
            textView.setTextColor(position == currentIndex ? CURRENT_COLOR : NORMAL_COLOR);
        }

        @Override
        public int getItemCount() {
            return lines.size();
        }
    }
}
