package com.lx.bluecollar.util

import android.content.Context
import android.net.ConnectivityManager
import java.net.NetworkInterface
import java.net.SocketException

object DeviceUtil {

    /** No active network. */
    const val APN_NONE = -1
    const val APN_WIFI = 1
    const val APN_MOBILE = 2
    /** Connected some other way, e.g. ethernet. */
    const val APN_OTHER = 3

    /**
     * What Android reports for a device whose MAC it hides, and what this gives when none is found.
     */
    private const val UNKNOWN_MAC = "02:00:00:00:00:00"

    /**
     * The active network's kind: APN_WIFI, APN_MOBILE or APN_OTHER, or APN_NONE (negative) when
     * nothing is connected.
     */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun getApnType(context: Context): Int {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                ?: return APN_NONE
        val info = manager.activeNetworkInfo
        if (info == null || !info.isConnected) {
            return APN_NONE
        }
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> APN_WIFI
            ConnectivityManager.TYPE_MOBILE -> APN_MOBILE
            else -> APN_OTHER
        }
    }

    /**
     * The device's MAC in the form "aa:bb:cc:dd:ee:ff": the Wi-Fi interface's (wlan0) when it has
     * one, else the first other interface that has a hardware address, else "02:00:00:00:00:00".
     * Never null.
     */
    @JvmStatic
    fun getMacAddress(): String {
        val interfaces = try {
            NetworkInterface.getNetworkInterfaces()?.toList() ?: emptyList()
        } catch (e: SocketException) {
            emptyList<NetworkInterface>()
        }
        val candidates = interfaces.sortedBy { if (it.name == "wlan0") 0 else 1 }
        for (networkInterface in candidates) {
            val address = try {
                networkInterface.hardwareAddress
            } catch (e: SocketException) {
                null
            }
            if (address != null && address.size == 6 && address.any { it.toInt() != 0 }) {
                return address.joinToString(":") { String.format("%02x", it) }
            }
        }
        return UNKNOWN_MAC
    }
}
