package com.lx.bluecollar.callback

import com.lx.bluecollar.bean.common.DeviceInfo

/**
 * Told by Util.collectDeviceInfo once the device info is filled in; implement only what you need.
 */
interface DeviceInfoCallback {
    fun onDeviceInfoCollected(info: DeviceInfo) {}
}
