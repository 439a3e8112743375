package com.lx.bluecollar.bean.user

/*
  时薪返现
 */
data class HourWageDetailInfo(
    var endDate: String, var id: String, var positionId: String, var positionName: String,var reason:String,
    var startDate: String, var status: Int, var wage: String
)
