/*
 * Holds one home page menu entry: icon URL, title, and a flag that defaults to false when omitted.
 */
package com.lx.bluecollar.bean.common

data class HomePageMenuItemInfo(
    var iconUrl: String,
    var title: String,
    var showFlag: Boolean = false
)
