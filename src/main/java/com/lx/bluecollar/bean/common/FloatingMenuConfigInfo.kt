/*
 * Holds two boolean switches plus the list of FloatMenuInfo entries for the floating menu.
 */
package com.lx.bluecollar.bean.common

data class FloatingMenuConfigInfo(
    var newBieo: Boolean,
    var invite: Boolean,
    var activityIndex: ArrayList<FloatMenuInfo>
)
