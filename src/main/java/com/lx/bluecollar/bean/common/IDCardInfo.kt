package com.lx.bluecollar.bean.common

/**
 * The ID-card OCR reply. side is "front" (name, gender, id_card_number, birthday, race, address)
 * or "back" (issued_by, valid_date); the fields of the other side are empty.
 */
data class IDCardInfo(
        var name: String,
        var gender: String,
        var id_card_number: String,
        var birthday: String,
        var race: String,
        var address: String,
        var side: String,
        var issued_by: String,
        var valid_date: String,
        var request_id: String
)
