package com.lx.bluecollar.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import com.lx.bluecollar.R

/**
 * A round red button floating over the screen with a short word on it: the layout's android:text,
 * or "咨询" (ask the agent) when it gives none.
 */
class FloatActionButton @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        val background = GradientDrawable()
        background.shape = GradientDrawable.OVAL
        background.setColor(ContextCompat.getColor(context, R.color.commonTextRed))
        this.background = background
        ViewCompat.setElevation(this, 6 * resources.displayMetrics.density)
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        isClickable = true
        if (text.isNullOrEmpty()) {
            text = "咨询"
        }
    }
}
