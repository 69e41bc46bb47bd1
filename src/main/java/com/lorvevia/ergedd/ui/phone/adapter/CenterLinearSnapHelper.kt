/*
 * Snap helper that computes a vertical-only snap distance for a LinearLayoutManager, using the
 * height of the RecyclerView it keeps from attachToRecyclerView.
 */
package com.lorvevia.ergedd.ui.phone.adapter

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView

class CenterLinearSnapHelper : LinearSnapHelper() {
    var recyclerView: RecyclerView? = null

    override fun attachToRecyclerView(recyclerView: RecyclerView?) {
        super.attachToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun calculateDistanceToFinalSnap(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View,
    ): IntArray? {
        val targetViewHeight = targetView.height
        val parentHeight = recyclerView?.height ?: 0
        val out = IntArray(2)
        if (layoutManager is LinearLayoutManager) {
            out[0] = 0
            // This is the parent's center minus the child's center. For example, a parent of 1000,
            // a decorated top of 600 and a child of 200 give 500 - 600 - 100 = -200. With no
            // attached view, the parent height counts as 0.
            out[1] =
                parentHeight / 2 - layoutManager.getDecoratedTop(targetView) - targetViewHeight / 2
        } else {
            // Other layout managers get no snap movement on either axis.
            out[0] = 0
            out[1] = 0
        }
        return out
    }
}
