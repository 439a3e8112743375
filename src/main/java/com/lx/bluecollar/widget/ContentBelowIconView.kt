package com.lx.bluecollar.widget

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lx.bluecollar.R
import com.lx.bluecollar.util.BannerImageLoader

/**
 * An icon with its title centred below it, both built in code.
 */
class ContentBelowIconView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val iconView = ImageView(context)
    private val titleView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val density = resources.displayMetrics.density
        val iconSize = (40 * density + 0.5f).toInt()
        iconView.scaleType = ImageView.ScaleType.FIT_CENTER
        addView(iconView, LayoutParams(iconSize, iconSize))

        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        titleView.setTextColor(Color.parseColor("#333333"))
        titleView.gravity = Gravity.CENTER
        titleView.maxLines = 1
        titleView.ellipsize = TextUtils.TruncateAt.END
        val titleParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        titleParams.topMargin = (6 * density + 0.5f).toInt()
        addView(titleView, titleParams)
    }

    fun setTitle(title: String) {
        titleView.text = title
    }

    /**
     * Loads the icon from url, with the default logo until it arrives.
     */
    fun setIcon(url: String) {
        BannerImageLoader.loadUrlWithPlaceholder(context, url, iconView, R.mipmap.ic_default_logo)
    }
}
