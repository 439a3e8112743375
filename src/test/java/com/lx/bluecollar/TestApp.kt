package com.lx.bluecollar

import com.channey.utils.SpUtil
import com.lx.bluecollar.api.ApiManager
import stub.apiserver.ApiServer

/**
 * The app as a user runs it in the mock environment: the API stand-in is up on this machine, the
 * setting points environment 1 at it, and environment 1 is stored as the debug drawer stores it.
 */
class TestApp : App() {
    override fun onCreate() {
        System.setProperty(ApiManager.MOCK_URL_PROPERTY, ApiServer.start(0).url())
        SpUtil.saveLong(this, "environment", 1)
        super.onCreate()
    }
}
