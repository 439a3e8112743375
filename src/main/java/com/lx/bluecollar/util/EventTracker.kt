/*
 * Builds analytics event maps holding type, metric, id and a fixed domain "xzj".
 * buildPageViewWithParams joins the page id and params with a colon, so "home" and "a=1" give id
 * "home:a=1". Each call returns a new HashMap.
 */
package com.lx.bluecollar.util

object EventTracker {

    // event type
    val category = "app"
    val element = "btn"
    val page = "page"

    // event metric
    val metric = "view"
    val action = "click"
    val event = "activate"
    val share = "share"

    private val TYPE_REGISTER = "register"
    private val TYPE_BANNER = "banner"
    private val TYPE_PRODUCT = "product"

    fun buildButtonEvent(id: String) = createEventMap(element, action, id)

    fun buildPageView(pageId: String) = createEventMap(page, metric, pageId)

    /**
     * The parameter metric shadows the object's metric field, so the caller's value is the one
     * stored.
     */
    fun buildEvent(type: String, metric: String, pageId: String) =
        createEventMap(type, metric, pageId)

    fun buildPageViewWithParams(pageId: String, params: String) =
        createEventMap(page, metric, "$pageId:$params")

    fun createEventMap(
        type: String,
        metric: String,
        id: String
    ): HashMap<String, String> {
        val eventMap = HashMap<String, String>()
        eventMap["type"] = type
        eventMap["metric"] = metric
        eventMap["id"] = id
        eventMap["domain"] = "xzj"
        return eventMap
    }

}
