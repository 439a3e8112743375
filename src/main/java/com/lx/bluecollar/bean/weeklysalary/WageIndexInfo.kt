/*
 * Holds daylyWage, lastWeek and thisWeek values, all kept as strings.
 */
package com.lx.bluecollar.bean.weeklysalary

data class WageIndexInfo(
        var daylyWage: String,
        var lastWeek: String,
        var thisWeek: String)
