/*
 * Holds one ad image entry: its URL, link, display order, code, name and type.
 */
package com.lx.bluecollar.bean.common

data class AdConfigInfo(
        var id:String,
        var imageCode:String,
        var imageLink:String,
        var imageOrder:Int,
        var imageUrl:String,
        var name:String,
        var type:String
)
