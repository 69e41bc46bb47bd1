package com.lorvevia.ergedd.event;

import android.view.View;

import com.lorvevia.ergedd.data.PlanChildren;

/**
 * A tap on a course node of the growth plan: the node, its position, the view to anchor the popup
 * to and the title of the plan part it belongs to.
 */
public final class PlanChildrenClickEvent {
    public final PlanChildren children;
    public final int index;
    public final View view;
    public final String partTitle;

    public PlanChildrenClickEvent(PlanChildren children, int index, View view, String partTitle) {
        this.children = children;
        this.index = index;
        this.view = view;
        this.partTitle = partTitle;
    }
}
