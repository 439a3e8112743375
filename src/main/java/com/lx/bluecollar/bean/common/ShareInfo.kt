package com.lx.bluecollar.bean.common

/**
 * What a share sends: title and text, an image (icon) URL and the link it opens.
 */
data class ShareInfo(
        var title: String,
        var content: String,
        var imageUrl: String,
        var url: String
)
