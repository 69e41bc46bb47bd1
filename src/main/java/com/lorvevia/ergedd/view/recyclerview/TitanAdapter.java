/*
 * A RecyclerView adapter base that surrounds a subclass's data rows with an optional header,
 * footer, load-more row and empty view. getItemViewType gives those rows reserved codes:
 * Integer.MIN_VALUE for the header, MAX_VALUE for load-more, MAX_VALUE-1 for the footer and
 * MAX_VALUE-2 for the empty view. onCreateViewHolder and onBindViewHolder switch on those codes
 * and pass every other type to the subclass's createDataViewHolder and bindDataViewHolder. Adapter
 * positions map to data positions by subtracting one when a header exists. The public fields are
 * read on each call, but among the setters only setLoadMoreEnabled refreshes the list.
 */
package com.lorvevia.ergedd.view.recyclerview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvevia.ergedd.R;
import com.lorvevia.ergedd.view.recyclerview.holder.EmptyViewHolder;
import com.lorvevia.ergedd.view.recyclerview.holder.HeaderViewHolder;
import com.lorvevia.ergedd.view.recyclerview.holder.LoadMoreViewHolder;
import com.lorvevia.ergedd.view.recyclerview.internal.ItemClickListener;

import java.util.List;

/**
 * Subclasses must keep getDataViewType clear of the four reserved codes, since any type equal to
 * one of them is created and bound as that special row instead of as data.
 */
public abstract class TitanAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnClickListener,View.OnLongClickListener{
    public View headerView;
    public View footerView;
    public View emptyView;
    public boolean headerShownWhenEmpty = false;
    public boolean footerShownWhenEmpty = false;
    public boolean hasHeader;
    public boolean hasFooter;
    public boolean loadMoreEnabled;
    public boolean emptyEnabled = false;
    public boolean showRetry = false;
    public int loadMoreLayoutRes;
    public View loadMoreView;
    /**
     * Only the list's size is read here, and a null list counts the same as an empty one.
     */
    public List dataList;

    public ItemClickListener itemClickListener;
    public ErrClickListener errClickListener;

    public String errorMessage = "网络连接异常";

    public static ErrClickListener getErrClickListener(TitanAdapter adapter) {
        return adapter.errClickListener;
    }

    public int getDataCount() {
        return dataList != null ? dataList.size() : 0;
    }

    public abstract void bindDataViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder createDataViewHolder(ViewGroup parent, int viewType);

    public int getDataViewType(int position) {
        return 0;
    }

    /**
     * Unlike getItemCount, this counts the load-more row even with no data. For example, with a
     * header, load-more and 5 data rows, it returns 2 while getItemCount returns 7, so the
     * load-more bind check 7 > 2 passes.
     */
    public final int getExtraCount() {
        int result = 0;
        if (hasFooter) result++;
        if (hasHeader) result++;
        if (loadMoreEnabled) result++;
        if ((dataList == null || dataList.size() == 0) && emptyEnabled) {
            result = 1;
            if (hasFooter && !footerShownWhenEmpty) result++;
            if (hasHeader && !headerShownWhenEmpty) result++;
        }
        return result;
    }

    public abstract long getDataItemId(int position);

    /**
     * Every header holder wraps the same headerView instance, so headerView must be set whenever
     * hasHeader is true.
     */
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent) {
        if(null == headerView.getLayoutParams()){
            setFullWidthLayoutParams(headerView);
        }
        return new HeaderViewHolder(headerView);
    }

    @Override
    public int getItemCount() {
        int extra = 0;
        // Load-more is added only when there is data, so an empty list never shows a load-more
        // row.
        if (loadMoreEnabled&&dataList!=null&&dataList.size()>0) extra++; //加载更多
        if (hasHeader) extra++; //添加头部
        if (hasFooter) extra++; //添加底部

        // In empty mode the count is reset: 1 for the empty row, plus one each for a header or
        // footer whose ShownWhenEmpty flag is false. For example, header only,
        // headerShownWhenEmpty false and no data gives 2 rows: a header at 0 and the empty view at
        // 1.
        if ((dataList == null || dataList.size() == 0) && emptyEnabled) {
            extra = 1;
            if (hasFooter && !footerShownWhenEmpty) extra++;
            if (hasHeader && !headerShownWhenEmpty) extra++;
        }
        return getDataCount() + extra;
    }

    @Override
    public long getItemId(int position) {
        // While load-more is enabled, the last row (unless it is position 0) gets id -1 whether or
        // not a footer follows. Other rows use the subclass's id with the header offset removed.
        if (loadMoreEnabled && position != 0 && getItemCount() - 1 == position) {
            return -1L;
        }

        return getDataItemId(hasHeader ? position - 1 : position);
    }


    @Override
    public int getItemViewType(int position) {
        boolean emptyType = dataList == null || dataList.size() == 0;
        if (emptyEnabled && emptyType) {
            // Header and footer keep their codes here only when their ShownWhenEmpty flag is
            // false. Every other row in empty mode is the empty view.
            if(!headerShownWhenEmpty && hasHeader && position == 0) return Integer.MIN_VALUE;
            if(!footerShownWhenEmpty && hasFooter && (getItemCount() - 1) == position) return Integer.MAX_VALUE - 1;
            return Integer.MAX_VALUE - 2;
        }
        if (hasHeader && position == 0 ) return Integer.MIN_VALUE;
        if (hasFooter && (getItemCount() - 1) == position) return Integer.MAX_VALUE - 1;
        // The load-more row is last, or just before the footer. For example, header, footer,
        // load-more and 3 data rows give 6 rows: 0 header, 1 to 3 data, 4 load-more, 5 footer.
        if(loadMoreEnabled&&emptyType==false){
            if(hasFooter==false&& getItemCount()-1==position)
                return Integer.MAX_VALUE;
            if(hasFooter&& getItemCount()-2==position)
                return Integer.MAX_VALUE;
        }
        return getDataViewType(hasHeader ? position - 1:position);
    }

    public RecyclerView.ViewHolder createLoadMoreViewHolder(ViewGroup parent) {
        // A View can have only one parent, so the preset loadMoreView is reused only while
        // detached. Otherwise each holder inflates a fresh layout.
        if (loadMoreView != null && loadMoreView.getParent() == null) {
            return new LoadMoreViewHolder(loadMoreView);
        }

        // A res of 0 means the default layout. Each holder inflates its own view.
        View view;
        if (loadMoreLayoutRes != 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(loadMoreLayoutRes, parent, false);
        } else {

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_default_more_view, parent, false);
        }
        return new LoadMoreViewHolder(view);
    }

    /**
     * The two load-more sources exclude each other. Setting a layout res drops the view, and
     * setting a view resets the res to 0, which falls back to the default layout once that view is
     * attached.
     */
    public void setLoadMoreLayoutRes(int loadMoreLayout) {
        loadMoreView = null;
        loadMoreLayoutRes = loadMoreLayout;
    }

    public void setLoadMoreView(View loadMoreView) {
        loadMoreLayoutRes = 0;
        this.loadMoreView = loadMoreView;
    }

    /**
     * 设置是否启用自动加载更多
     *
     * @param enabled
     */
    public void setLoadMoreEnabled(boolean enabled) {
        // A full refresh is needed because toggling load-more changes both the item count and
        // which position holds which type.
        loadMoreEnabled = enabled;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    //将视图的layout params重置为宽match_parent、高wrap_content
    public final void setFullWidthLayoutParams(View view) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case  Integer.MAX_VALUE: {
                // A bound load-more holder is hidden rather than removed when the check fails.
                if(getItemCount() > getExtraCount()&&loadMoreEnabled) {
                    LoadMoreViewHolder viewHolder=   (LoadMoreViewHolder) holder;
                    viewHolder.itemView.setVisibility(View.VISIBLE);
                    // With showRetry set, the progress bar is shown and acts as the retry button.
                    // Clicking it restores the tips and hands control to the ErrClickListener. The
                    // click listener is set again on every bind.
                    if (showRetry) {
                        viewHolder.tv_tips.setVisibility(View.GONE);
                        viewHolder.progressBar.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ((LoadMoreViewHolder) holder).tv_tips.setVisibility(View.VISIBLE);
                                ((LoadMoreViewHolder) holder).progressBar.setVisibility(View.GONE);
                                if (getErrClickListener(TitanAdapter.this) != null) {
                                    getErrClickListener(TitanAdapter.this).onRetry();
                                }
                            }
                        });
                    } else {
                        viewHolder.tv_tips.setVisibility(View.VISIBLE);
                        viewHolder.progressBar.setVisibility(View.GONE);
                    }

                }
                else {
                    ((LoadMoreViewHolder)holder).itemView.setVisibility(View.GONE);
                }
                break;
            }
            case Integer.MAX_VALUE - 1:  {
                // The footer content is placed only when load-more is off. With load-more on, the
                // footer slot is emptied and shrunk to 0 by 0.
                if (hasFooter && !loadMoreEnabled) {
                    EmptyViewHolder emptyViewHolder=(EmptyViewHolder)holder;
                    // Clearing first detaches whatever this container held. footerView is also
                    // detached from any other parent before it is added.
                    emptyViewHolder.container.removeAllViews();
                    if (footerView.getParent() != null) {
                        ((ViewGroup) footerView.getParent()).removeView(footerView);
                    }
                    if (footerView.getLayoutParams() == null) {
                        setFullWidthLayoutParams(footerView);
                    }
                    // The container copies the footer's size values, so MATCH_PARENT or
                    // WRAP_CONTENT constants carry over to the container itself.
                    emptyViewHolder.container.getLayoutParams().height=footerView.getLayoutParams().height;
                    emptyViewHolder.container.getLayoutParams().width=footerView.getLayoutParams().width;
                    emptyViewHolder.container.addView(footerView);
                }else {
                    EmptyViewHolder emptyViewHolder=(EmptyViewHolder)holder;
                    emptyViewHolder.container.removeAllViews();
                    emptyViewHolder.container.getLayoutParams().height=0;
                    emptyViewHolder.container.getLayoutParams().width=0;
                }
                break;
            }
            case Integer.MAX_VALUE -2: {
                EmptyViewHolder emptyViewHolder = (EmptyViewHolder) holder;
                emptyViewHolder.container.removeAllViews();
                // An empty view without layout params fills the list in both directions, and the
                // container is then given the same size.
                if (emptyView.getLayoutParams() == null) {
                    emptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));;

                }
                emptyViewHolder.container.getLayoutParams().height = emptyView.getLayoutParams().height;
                emptyViewHolder.container.getLayoutParams().width = emptyView.getLayoutParams().width;
                if (emptyView.getParent() != null) {
                    ((ViewGroup) emptyView.getParent()).removeView(emptyView);
                }
                emptyViewHolder.container.addView(emptyView);
                break;
            }
            case Integer.MIN_VALUE:{
                // The header's visibility follows hasHeader at each bind, so clearing the flag
                // hides a recycled header holder.
                holder.itemView.setVisibility(hasHeader?View.VISIBLE:View.GONE);
                break;
            }
            default:{
                // Data rows report clicks to this adapter. The subclass receives the position with
                // the header offset already removed.
                holder.itemView.setOnClickListener(this);
                holder.itemView.setOnLongClickListener(this);
                bindDataViewHolder(holder, hasHeader ? position - 1 :position);
                break;
            }

        }
    }


    @Override
    public void onClick(View v) {
        // Only the clicked view is passed on, so the listener must work out the item's position
        // itself.
        if(itemClickListener != null )
            itemClickListener.onItemClick(v);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case Integer.MAX_VALUE:
                holder = createLoadMoreViewHolder(parent);
                break;
            case Integer.MAX_VALUE -1:
            case Integer.MAX_VALUE -2:
                // The footer and the empty view share one inflated container layout. Their real
                // content is added at bind time.
                holder = new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_default_empty_view, parent, false));
                break;
            case Integer.MIN_VALUE:
                holder = createHeaderViewHolder(parent);
                break;
            default:{
                holder = createDataViewHolder(parent,viewType);
                break;
            }

        }
        return holder;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning the listener's result lets it consume the long press. Without a listener the
        // press is not consumed.
        if(itemClickListener != null )
            return itemClickListener.onItemLongClick(v);
        return false;
    }
    /**
     * Called from the load-more row's retry click.
     */
    public interface ErrClickListener {
        public void onRetry();
    }

    public void setOnErrClickListener(ErrClickListener listener) {
        errClickListener = listener;
    }
}
