/*
 * Presenter for ClockSettingActivity that holds only the activity reference, which detach clears
 * before calling unsubscribe.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.weeklysalay.ClockSettingActivity
import com.lx.bluecollar.presenter.BasePresenter

class ClockSettingPresenter(private var activity: ClockSettingActivity?) : BasePresenter() {
    override fun detach() {
        activity = null
        unsubscribe()
    }
}
