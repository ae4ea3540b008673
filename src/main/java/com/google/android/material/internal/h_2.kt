/*
 * Drives the alpha of two optional views from one animator: on each frame the animated float and
 * the shared array c go to k_2.d, and then c[0] and c[1] become the alphas of the first and second
 * view.
 */
package com.google.android.material.internal

import android.animation.ValueAnimator
import android.view.View
import androidx.appcompat.widget.ActionMenuView
import kotlin.jvm.internal.k_2

class h_2 : ValueAnimator.AnimatorUpdateListener {
    @JvmField
    val a: View?
    @JvmField
    val b: View?
    @JvmField
    val c: FloatArray

    constructor(firstView: ActionMenuView?, secondView: ActionMenuView?) {
        a = firstView
        b = secondView
        // Allocated once and reused on every frame, so no array is created per update.
        c = FloatArray(2)
    }

    override fun onAnimationUpdate(animator: ValueAnimator) {
        // The cast assumes the animator produces Float values; any other value type throws
        // ClassCastException.
        val value: Float = (animator.animatedValue as Float)
        k_2.d(value, c)
        val first = a
        if (first != null) {
            val alpha: Float = c[0]
            first.alpha = alpha
        }
        val second = b
        if (second != null) {
            val alpha: Float = c[1]
            second.alpha = alpha
        }
    }
}
