/*
 * Holds an address, latitude and longitude as strings, and an on flag.
 */
package com.lx.bluecollar.bean.weeklysalary

data class DakaBody(
    var address: String,
    var latitude: String,
    var longitude: String,
    var on: Boolean
)
