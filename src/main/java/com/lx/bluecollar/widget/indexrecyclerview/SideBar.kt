package com.lx.bluecollar.widget.indexrecyclerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/**
 * The A–Z letter bar beside a list. Touching or sliding over a letter reports it once per change
 * of letter, and the touched letter is drawn highlighted until the finger lifts.
 */
class SideBar @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val letters = ('A'..'Z').map { it.toString() }
    private var listener: OnTouchingLetterChangedListener? = null
    private var touchedIndex = -1
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        paint.textAlign = Paint.Align.CENTER
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, resources.displayMetrics)
    }

    fun setOnTouchingLetterChangedListener(listener: OnTouchingLetterChangedListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val available = height - paddingTop - paddingBottom
        if (available <= 0) {
            return
        }
        val cellHeight = available.toFloat() / letters.size
        val x = paddingLeft + (width - paddingLeft - paddingRight) / 2f
        val baselineOffset = (cellHeight - paint.descent() - paint.ascent()) / 2
        for ((i, letter) in letters.withIndex()) {
            paint.color = if (i == touchedIndex) HIGHLIGHT_COLOR else TEXT_COLOR
            paint.isFakeBoldText = i == touchedIndex
            canvas.drawText(letter, x, paddingTop + cellHeight * i + baselineOffset, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val available = height - paddingTop - paddingBottom
        if (available <= 0) {
            return false
        }
        val index = ((event.y - paddingTop) / available * letters.size).toInt().coerceIn(0, letters.size - 1)
        when (event.action) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                if (index != touchedIndex) {
                    touchedIndex = index
                    invalidate()
                    listener?.onTouchingLetterChanged(letters[index])
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (event.action == MotionEvent.ACTION_UP) {
                    performClick()
                }
                touchedIndex = -1
                invalidate()
            }
        }
        return true
    }

    interface OnTouchingLetterChangedListener {
        fun onTouchingLetterChanged(letter: String)
    }

    companion object {
        private val TEXT_COLOR = Color.parseColor("#666666")
        private val HIGHLIGHT_COLOR = Color.parseColor("#E70000")
    }
}
