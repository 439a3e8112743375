/*
 * Holds one banner entry: image URL, link, order, code, name and type.
 */
package com.lx.bluecollar.bean.common

data class BannerInfo(
        var id:String,
        var imageCode:String,
        var imageLink:String,
        var imageOrder:Int,
        var imageUrl:String,
        var name:String,
        var type:String
)
