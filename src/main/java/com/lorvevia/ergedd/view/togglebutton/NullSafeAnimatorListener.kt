/*
 * Gives animator listeners empty start, cancel and repeat callbacks so subclasses only implement
 * onAnimationEnd.
 */
package com.lorvevia.ergedd.view.togglebutton

import android.animation.Animator

abstract class NullSafeAnimatorListener : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
