package com.lx.bluecollar.util

object StringUtil {

    /**
     * Removes every space and other whitespace, so "138 0013 8000" becomes "13800138000".
     */
    @JvmStatic
    fun stripSpaces(str: String): String {
        return str.filterNot { it.isWhitespace() }
    }
}
