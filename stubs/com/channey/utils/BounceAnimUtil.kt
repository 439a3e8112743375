// Stand-in for the channey utils' button feedback (com.channey.utils.BounceAnimUtil): a short
// grow-and-settle scale animation on the tapped view.
package com.channey.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View

object BounceAnimUtil {
    private const val DURATION = 300L

    @JvmStatic
    fun playBounce(view: View) {
        val scaleX = ObjectAnimator.ofFloat(view, View.SCALE_X, 1f, 1.1f, 0.95f, 1f)
        val scaleY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 1f, 1.1f, 0.95f, 1f)
        val set = AnimatorSet()
        set.playTogether(scaleX, scaleY)
        set.duration = DURATION
        set.start()
    }
}
