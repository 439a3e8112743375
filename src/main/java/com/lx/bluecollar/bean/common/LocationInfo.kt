/*
 * Holds coordinates, province, city and address, all as strings.
 */
package com.lx.bluecollar.bean.common

data class LocationInfo(var longitude: String, var latitude: String, var province: String, var city: String, var address: String) {
    /**
     * Quotes each value and prints address under the label list.
     */
    override fun toString(): String {
        return "LocationInfo(longitude='$longitude', latitude='$latitude', province='$province', city='$city', list='$address')"
    }
}
