package com.lx.bluecollar.util

import android.app.Activity
import android.content.Context
import android.view.View
import com.channey.utils.TimeDensityUtil
import android.view.animation.Animation
import android.view.animation.ScaleAnimation

object ScreenUtils {

    /**
     * The screen's density factor, e.g. 2.0 on xhdpi and 3.0 on xxhdpi.
     */
    @JvmStatic
    fun getDensity(activity: Activity): Float {
        return activity.resources.displayMetrics.density
    }

    /**
     * dp to whole pixels, rounded: 10dp is 20px at density 2 and 30px at density 3.
     */
    @JvmStatic
    fun dipToPx(context: Context, dip: Int): Int = TimeDensityUtil.dpToPx(context, dip)

    /**
     * A short tap feedback: the view grows by a fifth around its centre and shrinks back, 300 ms
     * in all.
     */
    @JvmStatic
    fun playScaleAnimation(view: View) {
        val animation = ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        animation.duration = 150
        animation.repeatCount = 1
        animation.repeatMode = Animation.REVERSE
        view.startAnimation(animation)
    }
}
