package com.lx.bluecollar.util

import android.app.Application
import android.content.pm.PackageManager

object AppUtils {

    /**
     * The app's own version code, as the API headers and the debug drawer give it.
     */
    private const val APP_VERSION_CODE = 15

    /**
     * The channel used when the manifest names none.
     */
    private const val DEFAULT_CHANNEL = "official"

    @JvmStatic
    fun toStringArray(list: ArrayList<String>): Array<String> {
        return list.toTypedArray()
    }

    /**
     * True only when versionCode is a number above the app's own 15. Anything that is not a
     * number, such as "" or "1.4.1", gives false.
     */
    @JvmStatic
    fun isVersionCodeAbove15(versionCode: String): Boolean {
        val code = versionCode.trim().toIntOrNull() ?: return false
        return code > APP_VERSION_CODE
    }

    /**
     * The channel the app was built for: the manifest meta-data "UMENG_CHANNEL", or "official"
     * when it is missing or empty. Never null, because it goes into the request headers. A numeric
     * value is stored as a number, hence get() rather than getString().
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getChannel(application: Application): String {
        val channel = try {
            application.packageManager
                .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
                .metaData?.get("UMENG_CHANNEL")?.toString()
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
        return if (channel.isNullOrBlank()) DEFAULT_CHANNEL else channel
    }
}
