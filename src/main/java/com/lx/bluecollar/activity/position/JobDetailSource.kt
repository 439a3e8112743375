package com.lx.bluecollar.activity.position

/**
 * Where a job detail was opened from. toString() gives the come_from value, which is the source
 * screen's page id in tracking events (the search screen's page view is "search-summary").
 */
enum class JobDetailSource(private val pageId: String) {
    SEARCH("search-summary");

    override fun toString(): String = pageId
}
