// Stand-in for the channey utils' SharedPreferences helper (com.channey.utils.SpUtil): one preferences
// file; getString gives "" for a missing key, getBoolean gives null, getLong gives 0.
// The mode argument is the Context.getSharedPreferences mode (0 = private).
package com.channey.utils

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray

object SpUtil {
    private const val PREFS_NAME = "sp_util"

    private fun prefs(context: Context, mode: Int = Context.MODE_PRIVATE): SharedPreferences {
        return context.getSharedPreferences(PREFS_NAME, mode)
    }

    @JvmStatic
    @JvmOverloads
    fun saveString(context: Context, key: String, value: String?, mode: Int = Context.MODE_PRIVATE) {
        prefs(context, mode).edit().putString(key, value).apply()
    }

    @JvmStatic
    @JvmOverloads
    fun getString(context: Context, key: String, mode: Int = Context.MODE_PRIVATE): String {
        return prefs(context, mode).getString(key, "") ?: ""
    }

    @JvmStatic
    @JvmOverloads
    fun saveBoolean(context: Context, key: String, value: Boolean, mode: Int = Context.MODE_PRIVATE) {
        prefs(context, mode).edit().putBoolean(key, value).apply()
    }

    /** null when the key was never saved. */
    @JvmStatic
    fun getBoolean(context: Context, key: String): Boolean? {
        val prefs = prefs(context)
        return if (prefs.contains(key)) prefs.getBoolean(key, false) else null
    }

    @JvmStatic
    @JvmOverloads
    fun saveLong(context: Context, key: String, value: Long, mode: Int = Context.MODE_PRIVATE) {
        prefs(context, mode).edit().putLong(key, value).apply()
    }

    @JvmStatic
    fun getLong(context: Context, key: String): Long {
        return prefs(context).getLong(key, 0L)
    }

    @JvmStatic
    fun removeKey(context: Context, key: String) {
        prefs(context).edit().remove(key).apply()
    }

    /** The saved list in its order, or an empty list. */
    @JvmStatic
    fun getStringList(context: Context, key: String): ArrayList<String> {
        val list = ArrayList<String>()
        val json = prefs(context).getString(key, null) ?: return list
        val array = JSONArray(json)
        for (i in 0 until array.length()) {
            list.add(array.getString(i))
        }
        return list
    }

    @JvmStatic
    fun saveStringList(context: Context, key: String, list: List<String>) {
        val array = JSONArray()
        for (item in list) {
            array.put(item)
        }
        prefs(context).edit().putString(key, array.toString()).apply()
    }

    @JvmStatic
    fun removeStringList(context: Context, key: String) {
        removeKey(context, key)
    }
}
