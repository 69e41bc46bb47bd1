package com.lorvevia.ergedd.view.banner

import android.view.View

import androidx.viewpager2.widget.ViewPager2

class GalleryTransformer : ViewPager2.PageTransformer {

    override fun transformPage(view: View, position: Float) {
        // Shrink and fade pages away from the center; the centered page is raised above the others
        val scale = 1 - Math.abs(position) * 0.5f
        view.scaleX = scale
        view.scaleY = scale
        view.alpha = scale

        // Example: at position 0.5 the pivot is width × (1 − 0.5 − 0.75) × 0.5 = −0.125 width; at
        // −0.5 it is 1.125 width.
        view.pivotX = view.width * (1 - position - 0.75f * if (position > 0) 1 else -1) * 0.5f
        // At position 0.5, scale is 0.75, so the pivot sits 0.25 of the height down.
        view.pivotY = view.height * (1 - scale)

        // Only a page within a quarter page of the center is raised.
        view.elevation = if (position > -0.25 && position < 0.25) 1f else 0f
    }
}
