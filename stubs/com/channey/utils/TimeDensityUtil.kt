// Stand-in for the channey utils' time and density helpers (com.channey.utils.TimeDensityUtil).
package com.channey.utils

import android.content.Context
import android.content.res.Resources
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TimeDensityUtil {
    /** Formats a time in milliseconds with a SimpleDateFormat pattern, e.g. "yyyy-MM-dd HH:mm". */
    @JvmStatic
    fun formatTimestamp(time: Long, pattern: String): String {
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(time))
    }

    /** Without a context the system's display density is used. */
    @JvmStatic
    fun dpToPx(context: Context?, dp: Int): Int {
        val resources = context?.resources ?: Resources.getSystem()
        return (dp * resources.displayMetrics.density + 0.5f).toInt()
    }
}
