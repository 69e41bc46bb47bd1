/*
 * Base for RecyclerView view holders. One constructor inflates a layout into the parent without
 * attaching it; both constructors then store the root view's context and call initViews.
 */
package com.lorvevia.ergedd.ui.phone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public abstract void initViews(View itemView);

    public Context context;

    public BaseViewHolder(Context context, int resource, ViewGroup parent) {
        this(LayoutInflater.from(context).inflate(resource, parent, false));
    }

    public BaseViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        // Runs before the subclass constructor body and field initializers, so a field set here
        // must have no initializer, which would overwrite it.
        initViews(itemView);
    }
}
