/*
 * Gives a view a new GradientDrawable background with a fill, a stroke and corner radius. The
 * defaults produce a white fill, a 1-pixel white stroke and square corners.
 */
package com.lx.bluecollar.util

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View

object ShapeUtils {

    /**
     * 为 View 设置背景
     * [solidColor] 背景色
     * [strokeColor] 描边色
     * [strokeWidth] 描边宽度
     * [radius] 圆角半径
     */
    fun setGradientBackground(
        view: View,
        solidColor: Int = Color.WHITE,
        strokeWidth: Int = 1,
        strokeColor: Int = Color.WHITE,
        radius: Float = 0F
    ) {
        val bg = GradientDrawable()
        bg.setColor(solidColor)
        bg.setStroke(strokeWidth, strokeColor)
        bg.cornerRadius = radius
        // Each call assigns a fresh drawable, so no two views share one.
        view.background = bg
    }

}
