package com.lx.bluecollar.util

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import com.channey.utils.SpUtil
import com.lx.bluecollar.api.Client
import rx.Observable
import rx.schedulers.Schedulers

object UploadUtils {

    /**
     * When the installed apps were last uploaded, in milliseconds.
     */
    private const val KEY_INSTALLED_APPS_UPLOAD_TIME = "installed_apps_upload_time"

    /**
     * How long one upload of the installed apps lasts: a week.
     */
    private const val INSTALLED_APPS_UPLOAD_PERIOD_MS = 7 * 24 * 60 * 60 * 1000L

    /**
     * True when no upload has succeeded yet, or the last one is a week old or more.
     */
    fun isInstalledAppUploadExpired(context: Context): Boolean {
        val lastUpload = SpUtil.getLong(context, KEY_INSTALLED_APPS_UPLOAD_TIME)
        return lastUpload <= 0 || System.currentTimeMillis() - lastUpload >= INSTALLED_APPS_UPLOAD_PERIOD_MS
    }

    /**
     * Sends the package names of the apps the user installed (system apps left out) to the API,
     * off the main thread. The time is stored only when the server accepts them; a failure leaves
     * the upload due, so the next start tries again.
     */
    fun uploadInstalledApps(context: Context) {
        val application = context.applicationContext as Application
        val apiService = Client.getInstance(application).apiService
        Observable.fromCallable { installedPackageNames(application) }
                .flatMap { apiService.uploadInstalledApps(it) }
                .subscribeOn(Schedulers.io())
                .subscribe({ info ->
                    if (info.isSuccess()) {
                        SpUtil.saveLong(application, KEY_INSTALLED_APPS_UPLOAD_TIME, System.currentTimeMillis())
                    }
                }, {
                    // Nothing to tell the user; the upload stays due.
                })
    }

    private fun installedPackageNames(context: Context): ArrayList<String> {
        val names = ArrayList<String>()
        for (info in context.packageManager.getInstalledPackages(0)) {
            val flags = info.applicationInfo?.flags ?: 0
            if (flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                names.add(info.packageName)
            }
        }
        return names
    }
}
