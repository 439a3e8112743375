/*
 * Loads paged work records for WorkRecordsActivity from the workRecords endpoint, 20 per page. The
 * request runs on the io scheduler and its callbacks run on the main thread. The subscription goes
 * to addSubscription, and detach nulls the activity and calls unsubscribe. Unlike the other list
 * loaders here, it never shows a loading indicator of its own but still calls hideLoading.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.user.WorkRecordsActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.bean.user.WorkRecordInfo
import com.lx.bluecollar.presenter.BasePresenter
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class WorkRecordsPresenter(activity: WorkRecordsActivity?) : BasePresenter() {
    var activity: WorkRecordsActivity? = activity
        private set

    override fun detach() {
        activity = null
        unsubscribe()
    }

    fun loadPage(page: Int) {
        val subscription = Client.getInstance(activity!!.application).apiService
                .workRecords(page, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<ArrayList<WorkRecordInfo>>>() {
                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    // Network errors reach showError only when checkNetwork(activity) returns
                    // true.
                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val msg = getErrorMessage(e)
                        if (checkNetwork(activity)) {
                            activity!!.showError(msg)
                        }
                    }

                    override fun onNext(response: BaseResponseInfo<ArrayList<WorkRecordInfo>>) {
                        activity!!.hideLoading()
                        if (response.isSuccess) {
                            activity!!.onRecordsLoaded(response.content)
                        } else {
                            // Failed responses are shown through showError only if
                            // checkResponseCode returns true for the code.
                            val shouldShowMsg = checkResponseCode(activity, response.code)
                            if (shouldShowMsg) {
                                activity!!.showError(getErrorMessage(response))
                            }
                        }
                    }

                    // Left empty, so showLoading is not called when the request starts.
                    override fun onStart() {
                    }
                })
        addSubscription(subscription)
    }
}
