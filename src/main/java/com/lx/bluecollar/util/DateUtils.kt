package com.lx.bluecollar.util

import java.util.Calendar

/**
 * Day checks for a millisecond timestamp, in the device's time zone.
 */
object DateUtils {

    fun isToday(timestamp: Long): Boolean = isSameDay(timestamp, 0)

    fun isTomorrow(timestamp: Long): Boolean = isSameDay(timestamp, 1)

    fun isYesterday(timestamp: Long): Boolean = isSameDay(timestamp, -1)

    /**
     * Whether timestamp falls on the calendar day that is dayOffset days from today, so 23:59
     * yesterday and 00:00 today are a day apart.
     */
    private fun isSameDay(timestamp: Long, dayOffset: Int): Boolean {
        val day = Calendar.getInstance()
        day.add(Calendar.DAY_OF_YEAR, dayOffset)
        val other = Calendar.getInstance()
        other.timeInMillis = timestamp
        return day.get(Calendar.YEAR) == other.get(Calendar.YEAR) &&
                day.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR)
    }
}
