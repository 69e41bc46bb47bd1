/*
 * Shows learning items as review rows where picking a row also reveals the answer. Each holder
 * gets the listener when it is created, and on every bind it gets the item, whether the row is
 * selected, its position and the reveal flag. setSelectedPosition sets the selection, turns the
 * reveal flag on and redraws every row, so all rows switch to the revealed state together.
 */
package com.lorvevia.ergedd.ui.phone.adapter.funlearn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.funlearn.FunLearnSource;
import com.lorvevia.ergedd.ui.phone.adapter.funlearn.listener.FunLearnReviewListener;
import com.lorvevia.ergedd.ui.phone.adapter.funlearn.viewholder.FunLearnReviewHolder;

import java.util.ArrayList;
import java.util.List;

public class FunLearnReviewAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;
    public List items = new ArrayList();
    public FunLearnReviewListener listener;
    /**
     * -1 matches no row, so nothing is selected before the first call.
     */
    public int selectedPosition = -1;
    /**
     * Starts false; once setSelectedPosition sets it, nothing in this class clears it.
     */
    public boolean answerRevealed;

    public FunLearnReviewAdapter(Context context, List items, FunLearnReviewListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_funlearn_review_item, parent, false);
        return new FunLearnReviewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((FunLearnReviewHolder) holder).bind((FunLearnSource) this.items.get(position), this.selectedPosition == position, position, this.answerRevealed);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Every row is revealed, not just the chosen one, because each bind passes this same flag.
        this.answerRevealed = true;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
