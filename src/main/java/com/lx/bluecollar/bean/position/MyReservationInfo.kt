/*
 * Holds a reservation with place, date, coordinates and position details; distance may be null.
 */
package com.lx.bluecollar.bean.position

data class MyReservationInfo(var address: String, var date: Long, var id: String, var latitude: String, var longitude: String,
                             var name: String, var distance: Double?, var position: JobDetailInfo, var status: Int) {

    /**
     * True only when status equals 1; any other status gives false.
     */
    fun reservationValid(): Boolean {
        return status == 1
    }

}
