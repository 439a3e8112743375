package com.lx.bluecollar.config

import com.lx.bluecollar.api.ApiManager

/**
 * H5 pages. Each URL is built when read, so it follows the environment ApiManager chose.
 */
object WebUrls {
    /**
     * 周薪协议
     */
    val ruleUrl: String
        get() = ApiManager.h5BaseUrl + "weekly-wage/agreement.html"

    /**
     * 周薪规则说明
     */
    val ruleDescUrl: String
        get() = ApiManager.h5BaseUrl + "weekly-wage/rules.html"

    /**
     * 任务列表
     */
    val TASK_LIST_URL: String
        get() = ApiManager.h5BaseUrl + "tasks.html"

    /**
     * 关于我们
     */
    val ABOUT_URL: String
        get() = ApiManager.h5BaseUrl + "about.html"

    /**
     * 分享页
     */
    val SHARE_URL: String
        get() = ApiManager.h5BaseUrl + "share/app.html"
}
