// Stand-in for the channey utils' string helpers (com.channey.utils.TextUtil).
package com.channey.utils

import java.math.BigDecimal
import java.math.RoundingMode
import java.net.URLDecoder
import java.net.URLEncoder

object TextUtil {
    private val CHINESE = Regex("[\u4e00-\u9fa5]")

    @JvmStatic
    fun isEmptyOrNull(s: String?): Boolean {
        return s == null || s.isEmpty()
    }

    /** Also true for a string of blanks only. */
    @JvmStatic
    fun isEmpty(s: String?): Boolean {
        return s == null || s.trim().isEmpty()
    }

    /** True when at least one character is a Chinese (CJK unified) character. */
    @JvmStatic
    fun containsChinese(s: String?): Boolean {
        return s != null && CHINESE.containsMatchIn(s)
    }

    /** URL-encodes the text (UTF-8) when a character is outside ASCII, e.g. for a header value. */
    @JvmStatic
    fun encodeIfNonAscii(s: String): String {
        return if (s.any { it.code > 127 }) URLEncoder.encode(s, "UTF-8") else s
    }

    /** "6222021234567890123" gives "6222 0212 3456 7890 123". */
    @JvmStatic
    fun formatCardNumber(s: String): String {
        return s.replace(" ", "").chunked(4).joinToString(" ")
    }

    /** Rounds half up to the given number of decimals: (121.123456, 5) gives "121.12346". */
    @JvmStatic
    fun formatDecimal(value: Double, digits: Int): String {
        return BigDecimal(value.toString()).setScale(digits, RoundingMode.HALF_UP).toPlainString()
    }

    /** Keeps the first 3 and last 4 characters: "13812345678" gives "138****5678". */
    @JvmStatic
    fun maskIdNumber(s: String): String {
        return mask(s, 3, 4)
    }

    /** Keeps the first and last character: "110101199001011234" gives "1****************4". */
    @JvmStatic
    fun maskMiddle(s: String): String {
        return mask(s, 1, 1)
    }

    /** Decodes %-escapes and '+' (UTF-8); malformed text comes back unchanged, null gives "". */
    @JvmStatic
    fun urlDecode(s: String?): String {
        if (s == null) {
            return ""
        }
        return try {
            URLDecoder.decode(s, "UTF-8")
        } catch (e: IllegalArgumentException) {
            s
        }
    }

    private fun mask(s: String, keepStart: Int, keepEnd: Int): String {
        if (s.length <= keepStart + keepEnd) {
            return s
        }
        return s.substring(0, keepStart) + "*".repeat(s.length - keepStart - keepEnd) + s.substring(s.length - keepEnd)
    }
}
