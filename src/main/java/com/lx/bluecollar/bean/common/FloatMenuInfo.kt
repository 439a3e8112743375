/*
 * Holds one floating menu entry: image URL, link, order, code, name and type.
 */
package com.lx.bluecollar.bean.common

data class FloatMenuInfo(
        var id:String,
        var imageCode:String,
        var imageOrder:Int,
        var imageUrl:String,
        var imageLink:String,
        var name:String,
        var type:String
)
