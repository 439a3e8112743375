package com.lx.bluecollar.util

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Process
import android.provider.Settings
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.channey.utils.SpUtil
import com.channey.utils.TextUtil
import com.lx.bluecollar.SampleApplicationLike
import com.lx.bluecollar.callback.DeviceInfoCallback
import java.io.File

object Util {

    /**
     * Where an su binary sits on a rooted device.
     */
    private val SU_PATHS = arrayOf(
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su",
            "/su/bin/su")

    /**
     * Fills SampleApplicationLike's deviceInfo, then tells the callback. The values go into request
     * headers, so each string is non-null and the model and version keep printable ASCII only.
     */
    fun collectDeviceInfo(activity: Activity, callback: DeviceInfoCallback) {
        val info = SampleApplicationLike.getSampleApplicationLike().deviceInfo
        info.id = Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        info.macAddress = DeviceUtil.getMacAddress()
        info.osType = "android"
        info.netWorkType = when (DeviceUtil.getApnType(activity)) {
            DeviceUtil.APN_WIFI -> "wifi"
            DeviceUtil.APN_MOBILE -> "mobile"
            DeviceUtil.APN_OTHER -> "other"
            else -> "none"
        }
        info.deviceModel = printableAscii(Build.MODEL)
        info.deviceOSVersion = printableAscii(Build.VERSION.RELEASE)
        info.memory = "${totalMemory(activity) / (1024 * 1024)}MB"
        info.isRoot = SU_PATHS.any { File(it).exists() }
        callback.onDeviceInfoCollected(info)
    }

    /**
     * True on the app's first activation: no "first_active_time" has been stored yet.
     * MainActivity.onFirstStart stores it when it sends the activation event.
     */
    fun isFirstActiveTimeValid(context: Context): Boolean {
        return TextUtil.isEmptyOrNull(SpUtil.getString(context, "first_active_time"))
    }

    /**
     * A location client for one fix per start, with the city and place description, that reports
     * to listener. It is not started: the caller calls start() or restart().
     */
    fun initBdLoc(context: Context, listener: BDAbstractLocationListener): LocationClient {
        val client = LocationClient(context)
        client.registerLocationListener(listener)
        val option = LocationClientOption()
        option.setOpenGps(true)
        option.setScanSpan(0)
        option.setIsNeedAddress(true)
        option.setIsNeedLocationDescribe(true)
        client.setLocOption(option)
        return client
    }

    /**
     * Opens the app's launcher screen in a new task, finishes activity and ends the process, so the
     * app starts again reading what was stored (such as the environment ApiManager chooses from).
     */
    fun restartApp(activity: Activity) {
        val intent = activity.packageManager.getLaunchIntentForPackage(activity.packageName)
                ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(activity.packageName)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        activity.startActivity(intent)
        activity.finish()
        Process.killProcess(Process.myPid())
    }

    private fun printableAscii(value: String?): String {
        return value?.filter { it in ' '..'~' }?.trim() ?: ""
    }

    private fun totalMemory(context: Context): Long {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager? ?: return 0
        val memoryInfo = ActivityManager.MemoryInfo()
        manager.getMemoryInfo(memoryInfo)
        return memoryInfo.totalMem
    }
}
