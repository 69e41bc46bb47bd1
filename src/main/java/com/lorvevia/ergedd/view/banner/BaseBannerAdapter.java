package com.lorvevia.ergedd.view.banner;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Page adapter for BannerViewPager. When looping, it reports a very large page count and maps
 * every page to data position page % size, so the pager can be swiped on forever in both
 * directions.
 */
public abstract class BaseBannerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnPageClickListener {
        /**
         * position is the index in the data list, not the pager page.
         */
        void onPageClick(int position);
    }

    public static final int LOOP_PAGE_COUNT = 100000;

    public List<T> data = new ArrayList<>();
    public boolean canLoop;
    public OnPageClickListener onPageClickListener;

    public abstract int getLayoutId(int viewType);

    public abstract VH createViewHolder(@NonNull ViewGroup parent, @NonNull View itemView, int viewType);

    public abstract void bindData(VH holder, T data, int position, int pageSize);

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        notifyDataSetChanged();
    }

    public int getListSize() {
        return data.size();
    }

    public int getRealPosition(int page) {
        return data.isEmpty() ? 0 : page % data.size();
    }

    @Override
    public int getItemCount() {
        return canLoop && data.size() > 1 ? LOOP_PAGE_COUNT : data.size();
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
        // ViewPager2 accepts only pages that fill it.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return createViewHolder(parent, itemView, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int page) {
        int position = getRealPosition(page);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onPageClickListener != null) {
                    onPageClickListener.onPageClick(position);
                }
            }
        });
        bindData(holder, data.get(position), position, data.size());
    }
}
