package com.lx.bluecollar.widget

import android.content.Context
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet

/**
 * A phone number field that keeps at most 11 digits and shows them grouped as "138 0013 8000"
 * while typing. getText() holds the spaces; callers strip them.
 */
class PhoneEditText @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var formatting = false

    init {
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                if (!formatting) {
                    format(s)
                }
            }
        })
    }

    /**
     * Rewrites the text in groups of 3, 4 and 4 digits and keeps the cursor after the same digit
     * it was after, so typing or deleting inside the number works.
     */
    private fun format(s: Editable) {
        val digits = s.filter { isDigit(it) }.take(MAX_DIGITS).toString()
        val formatted = StringBuilder()
        for ((i, c) in digits.withIndex()) {
            if (i == 3 || i == 7) {
                formatted.append(' ')
            }
            formatted.append(c)
        }
        if (formatted.toString() == s.toString()) {
            return
        }
        val cursor = selectionEnd.coerceIn(0, s.length)
        val digitsBeforeCursor = s.subSequence(0, cursor).count { isDigit(it) }.coerceAtMost(digits.length)
        formatting = true
        s.replace(0, s.length, formatted)
        formatting = false
        setSelection(cursorAfterDigits(formatted, digitsBeforeCursor))
    }

    private fun cursorAfterDigits(text: CharSequence, digitCount: Int): Int {
        if (digitCount == 0) {
            return 0
        }
        var seen = 0
        for (i in text.indices) {
            if (isDigit(text[i])) {
                seen++
                if (seen == digitCount) {
                    return i + 1
                }
            }
        }
        return text.length
    }

    private fun isDigit(c: Char) = c in '0'..'9'

    companion object {
        private const val MAX_DIGITS = 11
    }
}
