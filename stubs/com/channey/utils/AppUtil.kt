// Stand-in for the channey utils' installed-app check (the library's own class name is not known):
// whether a package is installed on the device.
package com.channey.utils

import android.content.Context
import android.content.pm.PackageManager

object AppUtil {
    @JvmStatic
    fun isAppInstalled(context: Context, packageName: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(packageName, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }
}
