/*
 * Backs a RecyclerView list of speed items, each labelled with an "x" suffix, and highlights the
 * row at selectedIndex. setSpeeds replaces the whole list and clamps the selection into range. A
 * tap on a different row first asks the optional listener, which may reject it. Only after that
 * does the highlight move, and every row is rebound.
 */
package com.lorvevia.ergedd.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.TripeSpeed;

import java.util.ArrayList;
import java.util.List;

public class SpeedPopupAdapter extends RecyclerView.Adapter<SpeedPopupAdapter.SpeedViewHolder> {

    public final List<TripeSpeed> speeds = new ArrayList<>();
    /**
     * Index into speeds of the highlighted row; after setSpeeds it lies in range, or is -1 when
     * the list is empty.
     */
    public int selectedIndex = 0;
    public SpeedSelectListener listener;

    @Override
    public SpeedPopupAdapter.SpeedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SpeedViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_speed_popup, parent, false));
    }

    @Override
    public void onBindViewHolder(SpeedPopupAdapter.SpeedViewHolder holder, int position) {
        TripeSpeed speed = speeds.get(position);
        // The label is getName() plus "x", so a name of "1.5" shows as "1.5x".
        holder.speedText.setText(speed.getName() + "x");
        boolean isSelected = position == selectedIndex;
        // Both branches set the background, color and typeface, because a recycled holder keeps
        // the styling of the row it showed before.
        if (isSelected) {
            holder.rootLayout.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.bg_speed_popup_item_selected));
            holder.speedText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.color_333333));
            holder.speedText.setTypeface(null, Typeface.BOLD);
        } else {
            holder.rootLayout.setBackgroundColor(Color.TRANSPARENT);
            holder.speedText.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.color_B2333333));
            holder.speedText.setTypeface(null, Typeface.NORMAL);
        }
        // The listener captures the position at bind time; this stays correct because every change
        // here calls notifyDataSetChanged, which rebinds all rows.
        holder.itemView.setOnClickListener((view) -> selectItem(position, view));
    }

    public void setSpeeds(List<TripeSpeed> newSpeeds, int newSelectedIndex) {
        speeds.clear();
        if (newSpeeds != null) {
            speeds.addAll(newSpeeds);
        }
        // An out-of-range index selects the last item, so 5 with three speeds becomes 2; an empty
        // list gives -1, and no row is highlighted.
        if (newSelectedIndex < 0 || newSelectedIndex >= speeds.size()) {
            newSelectedIndex = speeds.size() - 1;
        }
        this.selectedIndex = newSelectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return speeds.size();
    }

    public static class SpeedViewHolder extends RecyclerView.ViewHolder {

        public final TextView speedText;
        public final FrameLayout rootLayout;

        public SpeedViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.fl_speed_item_root);
            speedText = itemView.findViewById(R.id.tv_speed_item);
        }
    }

    private void selectItem(int newSelectedIndex, View view) {
        // Tapping the row that is already selected neither asks the listener nor rebinds.
        if (newSelectedIndex == selectedIndex) {
            return;
        }
        boolean result = true;
        // With no listener set, the change is accepted.
        if (listener != null) {
            // the listener may veto the selection by returning false
            result = listener.onSpeedSelect(speeds.get(newSelectedIndex), newSelectedIndex);
        }
        if (result) {
            selectedIndex = newSelectedIndex;
            notifyDataSetChanged();
        }
    }

    public void setOnSpeedItemClickListener(SpeedSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Called before the selection moves; the returned boolean decides whether the highlight
     * follows the tap.
     */
    public interface SpeedSelectListener {

        boolean onSpeedSelect(TripeSpeed item, int index);

    }
}
