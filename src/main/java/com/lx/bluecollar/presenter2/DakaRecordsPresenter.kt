/*
 * Fetches the clock-in history for one month and shows it on a DakaRecordsActivity.
 * loadMonthRecords runs the request on an IO thread and observes on the main thread, with a
 * loading indicator around it. A successful String-keyed map of DakaRecordInfo goes to
 * showRecords, and errors reach showMessage only when checkNetwork or checkResponseCode allows it.
 * The subscription is registered so that detach, which first clears the activity, can unsubscribe
 * it.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.weeklysalay.DakaRecordsActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.bean.weeklysalary.DakaRecordInfo
import com.lx.bluecollar.presenter.BasePresenter
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DakaRecordsPresenter : BasePresenter {
    private var activity: DakaRecordsActivity? = null
    constructor(activity: DakaRecordsActivity) {
        this.activity = activity
    }
    fun getActivity(): DakaRecordsActivity? {
        return activity
    }

    override fun detach() {
        activity = null
        unsubscribe()
    }

    /**
     * month is passed to getClockHistory as given, with no parsing or checking here.
     */
    fun loadMonthRecords(month: String) {
        val observable = Client.getInstance(activity!!.application).apiService.getClockHistory(month)

        val subscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<Map<String, DakaRecordInfo>>>() {

                    override fun onStart() {
                        activity!!.showLoading()
                    }

                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    // Only the message text is shown; unlike the punch presenter, no code is
                    // passed to the activity.
                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val msg = getErrorMessage(e)
                        if (checkNetwork(activity)) {
                            activity!!.showMessage(msg)
                        }
                    }

                    override fun onNext(info: BaseResponseInfo<Map<String, DakaRecordInfo>>) {
                        handleResponse(info)
                    }

                    // Loading is hidden before the map is handed over, and showRecords receives
                    // info.content as is.
                    private fun handleResponse(info: BaseResponseInfo<Map<String, DakaRecordInfo>>) {
                        activity!!.hideLoading()
                        if (info.isSuccess()) {
                            activity!!.showRecords(info.content)
                        } else {
                            val checked = checkResponseCode(activity, info.code)
                            if (checked) {
                                activity!!.showMessage(getErrorMessage(info))
                            }
                        }
                    }
                })
        addSubscription(subscription)
    }
}
