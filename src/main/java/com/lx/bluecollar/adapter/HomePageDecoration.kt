/*
 * Adds 10 dp of space below the item at layout position 0 of the RecyclerView and leaves every
 * other item's offsets unchanged.
 */
package com.lx.bluecollar.adapter

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

import com.channey.utils.TimeDensityUtil

class HomePageDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildLayoutPosition(view)
        if (position == 0) {
            outRect.bottom = TimeDensityUtil.dpToPx(view.context, 10)
        }
    }
}
