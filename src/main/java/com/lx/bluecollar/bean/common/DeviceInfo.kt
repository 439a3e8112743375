package com.lx.bluecollar.bean.common

/**
 * What Util.collectDeviceInfo learns about the device. The strings go into request headers, so
 * they are never null (empty until collected, except osType).
 */
class DeviceInfo {
    /** ANDROID_ID. */
    var id: String = ""
    var macAddress: String = ""
    var osType: String = "android"
    /** "wifi", "mobile", "other" or "none". */
    var netWorkType: String = ""
    var deviceModel: String = ""
    var deviceOSVersion: String = ""
    /** Total memory, e.g. "3712MB". */
    var memory: String = ""
    var isRoot: Boolean = false
}
