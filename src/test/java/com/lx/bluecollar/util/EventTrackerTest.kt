package com.lx.bluecollar.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class EventTrackerTest {

    @Test
    fun eventMapsCarryTypeMetricIdAndDomain() {
        val view = EventTracker.buildPageViewWithParams("home", "a=1")
        assertEquals(mapOf("type" to "page", "metric" to "view", "id" to "home:a=1", "domain" to "xzj"), view)
        val click = EventTracker.buildButtonEvent("login")
        assertEquals(mapOf("type" to "btn", "metric" to "click", "id" to "login", "domain" to "xzj"), click)
        // each call builds a fresh map, so a caller's extra key stays in its own event
        click["u"] = "1"
        assertFalse(EventTracker.buildButtonEvent("login").containsKey("u"))
    }
}
