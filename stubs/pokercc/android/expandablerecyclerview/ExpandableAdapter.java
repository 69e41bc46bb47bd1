// Stand-in for pokercc's ExpandableRecyclerView (not served by any registry), a small working
// replacement: groups and their children laid out flat over a RecyclerView.Adapter. Every group
// takes its position followed by its children's; a collapsed group's children stay in the list
// but are hidden (zero height). Tapping a group toggles it and reports the change to
// onGroupViewHolderExpandChange; expandAll / collapseAll set every group and rebind.
package pokercc.android.expandablerecyclerview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class ExpandableAdapter<VH extends ExpandableAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    private static final int TYPE_GROUP = 1;
    private static final int TYPE_CHILD = 2;
    private static final long ANIM_DURATION = 300L;

    private final Set<Integer> expandedGroups = new HashSet<>();
    private RecyclerView recyclerView;

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {
        int savedHeight = Integer.MIN_VALUE;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    public abstract int getGroupCount();

    public abstract int getChildCount(int groupPosition);

    public abstract VH onCreateGroupViewHolder(ViewGroup viewGroup, int viewType);

    public abstract VH onCreateChildViewHolder(ViewGroup viewGroup, int viewType);

    public abstract void onBindGroupViewHolder(VH holder, int groupPosition, boolean expand, List<Object> payloads);

    public abstract void onBindChildViewHolder(VH holder, int groupPosition, int childPosition, List<Object> payloads);

    public abstract void onGroupViewHolderExpandChange(VH holder, int groupPosition, long animDuration, boolean expand);

    public boolean isExpand(int groupPosition) {
        return expandedGroups.contains(groupPosition);
    }

    public void expandGroup(int groupPosition) {
        setGroupExpanded(groupPosition, true);
    }

    public void collapseGroup(int groupPosition) {
        setGroupExpanded(groupPosition, false);
    }

    public void expandAll() {
        for (int group = 0; group < getGroupCount(); group++) {
            expandedGroups.add(group);
        }
        notifyDataSetChanged();
    }

    public void collapseAll() {
        expandedGroups.clear();
        notifyDataSetChanged();
    }

    @Override
    public final int getItemCount() {
        int count = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            count += 1 + getChildCount(group);
        }
        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_GROUP : TYPE_CHILD;
    }

    @NonNull
    @Override
    public final VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return viewType == TYPE_GROUP ? onCreateGroupViewHolder(parent, viewType) : onCreateChildViewHolder(parent, viewType);
    }

    @Override
    public final void onBindViewHolder(@NonNull VH holder, int position) {
        onBindViewHolder(holder, position, new java.util.ArrayList<>());
    }

    @Override
    public final void onBindViewHolder(@NonNull VH holder, int position, @NonNull List<Object> payloads) {
        int[] place = locate(position);
        int group = place[0];
        if (place[1] < 0) {
            holder.itemView.setOnClickListener(v -> {
                int current = holder.getBindingAdapterPosition();
                if (current != RecyclerView.NO_POSITION) {
                    int currentGroup = locate(current)[0];
                    setGroupExpanded(currentGroup, !isExpand(currentGroup));
                }
            });
            onBindGroupViewHolder(holder, group, isExpand(group), payloads);
        } else {
            onBindChildViewHolder(holder, group, place[1], payloads);
            showChild(holder, isExpand(group));
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    private void setGroupExpanded(int group, boolean expand) {
        if (isExpand(group) == expand) {
            return;
        }
        if (expand) {
            expandedGroups.add(group);
        } else {
            expandedGroups.remove(group);
        }
        int groupPosition = flatPosition(group);
        if (recyclerView != null) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(groupPosition);
            if (holder != null) {
                @SuppressWarnings("unchecked") VH groupHolder = (VH) holder;
                onGroupViewHolderExpandChange(groupHolder, group, ANIM_DURATION, expand);
            }
        }
        if (getChildCount(group) > 0) {
            notifyItemRangeChanged(groupPosition + 1, getChildCount(group));
        }
    }

    /**
     * A collapsed group's children switch between zero height (GONE) and their saved height at
     * once when they rebind. Nothing here animates them, unlike the library, which animates
     * expanding and collapsing; only onGroupViewHolderExpandChange is given ANIM_DURATION.
     */
    private static void showChild(ViewHolder holder, boolean visible) {
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (holder.savedHeight == Integer.MIN_VALUE && params != null) {
            holder.savedHeight = params.height;
        }
        if (params != null) {
            params.height = visible ? holder.savedHeight : 0;
            holder.itemView.setLayoutParams(params);
        }
        holder.itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** {group, child} for an adapter position; child is -1 for the group's own row. */
    private int[] locate(int position) {
        int start = 0;
        for (int group = 0; group < getGroupCount(); group++) {
            int size = 1 + getChildCount(group);
            if (position < start + size) {
                return new int[]{group, position - start - 1};
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("position " + position + " of " + start);
    }

    private int flatPosition(int group) {
        int position = 0;
        for (int g = 0; g < group; g++) {
            position += 1 + getChildCount(g);
        }
        return position;
    }
}
