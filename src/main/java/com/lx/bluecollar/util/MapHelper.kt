package com.lx.bluecollar.util

import android.content.Context
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.channey.utils.AppUtil
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

class MapHelper {

    companion object {

        fun isBaiduMapInstalled(context: Context): Boolean {
            return AppUtil.isAppInstalled(context, "com.baidu.BaiduMap")
        }

        fun isAmapInstalled(context: Context): Boolean {
            return AppUtil.isAppInstalled(context, "com.autonavi.minimap")
        }

        /**
         * 百度坐标系 (BD-09) 与 火星坐标系 (GCJ-02)的转换
         * 即 百度 转 谷歌、高德
         *
         * @param bdLat 百度的纬度
         * @param bdLon 百度的经度
         * @return 转好后的坐标
         */
        fun bd09ToGcj02(bdLat: Double, bdLon: Double): LatLng {
            // Removes the fixed BD-09 offsets and the small sin/cos distortion terms. The result
            // is an approximate GCJ-02 point, not an exact inverse.
            val x = bdLon - 0.0065
            val y = bdLat - 0.006
            val xPi = Math.PI * 3000.0 / 180.0
            val z = sqrt(x * x + y * y) - 0.00002 * sin(y * xPi)
            val theta = atan2(y, x) - 0.000003 * cos(x * xPi)
            val lon = z * cos(theta)
            val lat = z * sin(theta)
            // LatLng takes latitude first, so lat and lon are passed in that order.
            return LatLng(lat, lon)
        }

        /**
         * latLng 转 地址
         *
         * @param lat 纬度
         * @param lng 经度
         */
        fun reverseGeocode(lat: Double, lng: Double, listener: OnGetGeoCoderResultListener) {
            // A new GeoCoder is created on every call, and destroyed once it has answered. The
            // address is not returned; it is delivered later to listener.
            val mCoder = GeoCoder.newInstance()
            val reverseGeoCodeOption = ReverseGeoCodeOption()
            reverseGeoCodeOption.location(LatLng(lat, lng))
            mCoder.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener by listener {
                override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
                    listener.onGetReverseGeoCodeResult(result)
                    mCoder.destroy()
                }
            })
            mCoder.reverseGeoCode(reverseGeoCodeOption)
        }

    }

}
