package com.lx.bluecollar.config

import com.lx.bluecollar.api.ApiManager

/**
 * Images on the static assets host. Each URL is built when read, so it follows the environment
 * ApiManager chose.
 */
object StaticResPath {
    object ImgPath {
        /**
         * Home menu icons, in menu order: incentive, shipping, nonlocal, zx.
         */
        val homePageMenu1: String
            get() = ApiManager.staticAssetsUrl + "images/home/menu_incentive.png"

        val homePageMenu2: String
            get() = ApiManager.staticAssetsUrl + "images/home/menu_shipping.png"

        val homePageMenu3: String
            get() = ApiManager.staticAssetsUrl + "images/home/menu_nonlocal.png"

        val homePageMenu4: String
            get() = ApiManager.staticAssetsUrl + "images/home/menu_zx.png"
    }
}
