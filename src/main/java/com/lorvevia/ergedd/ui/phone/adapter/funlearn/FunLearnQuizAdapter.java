/*
 * Shows learning items as quiz choices in one row layout, with one position flagged as selected.
 * The list and listener come from the constructor. Each holder gets the listener when it is
 * created, and on every bind it gets the item, whether its position is the selected one, and the
 * position. setSelectedPosition moves the selection and redraws every row.
 */
package com.lorvevia.ergedd.ui.phone.adapter.funlearn;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.data.funlearn.FunLearnSource;
import com.lorvevia.ergedd.ui.phone.adapter.funlearn.listener.FunLearnQuizListener;
import com.lorvevia.ergedd.ui.phone.adapter.funlearn.viewholder.FunLearnQuizHolder;

import java.util.ArrayList;
import java.util.List;

public class FunLearnQuizAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;
    public List items = new ArrayList();
    public FunLearnQuizListener listener;
    /**
     * Left at Java's default of 0, so the first row counts as selected until setSelectedPosition
     * is called.
     */
    public int selectedPosition;

    public FunLearnQuizAdapter(Context context, List items, FunLearnQuizListener listener) {
        this.inflater = LayoutInflater.from(context);
        // The caller's list replaces the initial empty one and is kept by reference, so later
        // changes to it appear after the next notify.
        this.items = items;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_funlearn_quiz_item, parent, false);
        return new FunLearnQuizHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((FunLearnQuizHolder) holder).bind((FunLearnSource) items.get(position), selectedPosition == position, position);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
