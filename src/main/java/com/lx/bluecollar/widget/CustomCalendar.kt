package com.lx.bluecollar.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import com.channey.utils.TextUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.bean.weeklysalary.DakaRecordInfo
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * A month calendar drawn in code: a header with the month and the previous/next arrows, a row of
 * weekday names (Sunday first) and the days in up to six weeks. A day with a clock record shows an
 * am flag (non-empty onWork) and a pm flag (non-empty offWork) under its number, yellow when that
 * clock was made up afterwards (onBu/offBu). Tapping an arrow tells the listener (which moves the
 * month with changeMonth); tapping a day selects it and tells the listener. It opens on the
 * current month with today selected.
 */
class CustomCalendar @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /** The first day of the month shown. */
    private val shownMonth: Calendar = Calendar.getInstance()
    /** The selected day as "yyyy-MM-dd"; it may lie outside the month shown. */
    private var selectedDay: String
    private val today: String
    /** Records by "yyyy-MM-dd", merged from every setRecords call. */
    private val records = HashMap<String, DakaRecordInfo>()
    private var listener: CalendarListener? = null

    private val density = resources.displayMetrics.density
    private val headerHeight = 44 * density
    private val weekHeight = 30 * density
    private val flagSize = (8 * density).toInt()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val amFlag: Drawable? by lazy { ContextCompat.getDrawable(context, R.mipmap.ic_calendar_flag_am) }
    private val amFlagMadeUp: Drawable? by lazy { ContextCompat.getDrawable(context, R.mipmap.ic_calendar_flag_am_yellow) }
    private val pmFlag: Drawable? by lazy { ContextCompat.getDrawable(context, R.mipmap.ic_calendar_flag_pm) }
    private val pmFlagMadeUp: Drawable? by lazy { ContextCompat.getDrawable(context, R.mipmap.ic_calendar_flag_pm_yellow) }

    init {
        today = dayKey(shownMonth)
        selectedDay = today
        shownMonth.set(Calendar.DAY_OF_MONTH, 1)
        shownMonth.set(Calendar.HOUR_OF_DAY, 0)
        shownMonth.set(Calendar.MINUTE, 0)
        shownMonth.set(Calendar.SECOND, 0)
        shownMonth.set(Calendar.MILLISECOND, 0)
        paint.textAlign = Paint.Align.CENTER
    }

    /**
     * Takes the calendar's own listener; the View.OnClickListener overload is left as it is.
     */
    fun setOnClickListener(listener: CalendarListener) {
        this.listener = listener
    }

    /**
     * Shows the month delta months away (-1 the previous one), then tells the listener
     * onMonthChanged("yyyy-MM") and onMonthDisplayed.
     */
    fun changeMonth(delta: Int) {
        shownMonth.add(Calendar.MONTH, delta)
        invalidate()
        listener?.onMonthChanged(String.format(Locale.US, "%04d-%02d", year(), month()))
        listener?.onMonthDisplayed(monthTitle(), Date(shownMonth.timeInMillis))
    }

    private fun monthTitle() = String.format(Locale.US, "%04d年%02d月", year(), month())

    /**
     * Adds records keyed "yyyy-MM-dd" to those already shown; a day given again takes the new one.
     */
    fun setRecords(records: Map<String, DakaRecordInfo>) {
        this.records.putAll(records)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val wanted = (headerHeight + weekHeight + ROWS * 44 * density).toInt()
        setMeasuredDimension(getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
                resolveSize(wanted, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cellWidth = width / 7f
        val cellHeight = rowHeight()

        // header: arrows and the month
        paint.isFakeBoldText = true
        paint.textSize = sp(16f)
        paint.color = TEXT_COLOR
        val headerBaseline = centredBaseline(0f, headerHeight)
        canvas.drawText(monthTitle(), width / 2f, headerBaseline, paint)
        paint.color = SECONDARY_COLOR
        canvas.drawText("<", cellWidth / 2, headerBaseline, paint)
        canvas.drawText(">", width - cellWidth / 2, headerBaseline, paint)

        // weekday names
        paint.isFakeBoldText = false
        paint.textSize = sp(12f)
        paint.color = SECONDARY_COLOR
        val weekBaseline = centredBaseline(headerHeight, weekHeight)
        for ((i, name) in WEEKDAYS.withIndex()) {
            canvas.drawText(name, cellWidth * i + cellWidth / 2, weekBaseline, paint)
        }

        // days
        paint.textSize = sp(14f)
        val offset = firstDayOffset()
        val day = shownMonth.clone() as Calendar
        for (dayOfMonth in 1..daysInMonth()) {
            day.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            val cell = offset + dayOfMonth - 1
            val centreX = cellWidth * (cell % 7) + cellWidth / 2
            val top = headerHeight + weekHeight + cellHeight * (cell / 7)
            val numberCentreY = top + cellHeight * 0.4f
            val key = dayKey(day)
            if (key == selectedDay) {
                paint.color = ACCENT_COLOR
                canvas.drawCircle(centreX, numberCentreY, minOf(cellWidth, cellHeight) * 0.3f, paint)
                paint.color = Color.WHITE
            } else {
                paint.color = if (key == today) ACCENT_COLOR else TEXT_COLOR
            }
            canvas.drawText(dayOfMonth.toString(), centreX, numberCentreY - (paint.descent() + paint.ascent()) / 2, paint)
            records[key]?.let { drawFlags(canvas, it, centreX, top + cellHeight * 0.78f) }
        }
    }

    private fun drawFlags(canvas: Canvas, info: DakaRecordInfo, centreX: Float, centreY: Float) {
        val y = (centreY - flagSize / 2).toInt()
        if (!TextUtil.isEmptyOrNull(info.onWork)) {
            val x = (centreX - flagSize - density).toInt()
            drawFlag(canvas, if (info.onBu) amFlagMadeUp else amFlag, x, y)
        }
        if (!TextUtil.isEmptyOrNull(info.offWork)) {
            val x = (centreX + density).toInt()
            drawFlag(canvas, if (info.offBu) pmFlagMadeUp else pmFlag, x, y)
        }
    }

    private fun drawFlag(canvas: Canvas, flag: Drawable?, x: Int, y: Int) {
        flag ?: return
        flag.setBounds(x, y, x + flagSize, y + flagSize)
        flag.draw(canvas)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_UP -> {
                performClick()
                onTap(event.x, event.y)
                return true
            }
        }
        return super.onTouchEvent(event)
    }

    private fun onTap(x: Float, y: Float) {
        val cellWidth = width / 7f
        if (y < headerHeight) {
            if (x < cellWidth) {
                listener?.onPrevMonthClick()
            } else if (x > width - cellWidth) {
                listener?.onNextMonthClick()
            }
            return
        }
        val gridTop = headerHeight + weekHeight
        if (y < gridTop) {
            return
        }
        val column = (x / cellWidth).toInt().coerceIn(0, 6)
        val row = ((y - gridTop) / rowHeight()).toInt()
        val dayOfMonth = row * 7 + column - firstDayOffset() + 1
        if (dayOfMonth < 1 || dayOfMonth > daysInMonth()) {
            return
        }
        val day = shownMonth.clone() as Calendar
        day.set(Calendar.DAY_OF_MONTH, dayOfMonth)
        selectedDay = dayKey(day)
        invalidate()
        listener?.onDaySelected(dayOfMonth, selectedDay)
    }

    private fun sp(value: Float): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, resources.displayMetrics)

    private fun rowHeight(): Float = (height - headerHeight - weekHeight) / ROWS

    /** How many cells come before day 1, with Sunday in the first column. */
    private fun firstDayOffset(): Int = shownMonth.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY

    private fun daysInMonth(): Int = shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH)

    private fun year(): Int = shownMonth.get(Calendar.YEAR)

    private fun month(): Int = shownMonth.get(Calendar.MONTH) + 1

    private fun centredBaseline(top: Float, height: Float): Float =
            top + height / 2 - (paint.descent() + paint.ascent()) / 2

    private fun dayKey(day: Calendar): String = String.format(Locale.US, "%04d-%02d-%02d",
            day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH))

    interface CalendarListener {
        /** The month now shown, as "yyyy-MM", after changeMonth. */
        fun onMonthChanged(currentMonth: String?)

        fun onPrevMonthClick()

        fun onNextMonthClick()

        /** The month now shown, as "yyyy年MM月", and its first day, after changeMonth. */
        fun onMonthDisplayed(monthStr: String, month: Date)

        /** Not called: this calendar selects days, not weeks. */
        fun onWeekSelected(weekIndex: Int, weekStr: String)

        /** The tapped day of the month shown, and the same day as "yyyy-MM-dd". */
        fun onDaySelected(day: Int, dayStr: String)
    }

    companion object {
        private const val ROWS = 6
        private val WEEKDAYS = arrayOf("日", "一", "二", "三", "四", "五", "六")
        private val TEXT_COLOR = Color.parseColor("#333333")
        private val SECONDARY_COLOR = Color.parseColor("#999999")
        private val ACCENT_COLOR = Color.parseColor("#E70000")
    }
}
