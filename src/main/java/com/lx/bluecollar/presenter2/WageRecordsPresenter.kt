/*
 * Fetches paged wage payment history for WageRecordsActivity through the API service's
 * paymentHistory call. loadPage subscribes on the io scheduler and observes on the main thread, so
 * the activity callbacks run on the UI thread. The subscription is kept through addSubscription
 * until detach nulls the activity and calls unsubscribe.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.weeklysalay.WageRecordsActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.bean.weeklysalary.WageRecordInfo
import com.lx.bluecollar.presenter.BasePresenter
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class WageRecordsPresenter(activity: WageRecordsActivity?) : BasePresenter() {
    var activity: WageRecordsActivity? = activity
        private set

    override fun detach() {
        activity = null
        unsubscribe()
    }

    /**
     * The page size is fixed at 20, so page 2 requests paymentHistory(2, 20).
     */
    fun loadPage(page: Int) {
        val subscription = Client.getInstance(activity!!.application).apiService
                .paymentHistory(page, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<ArrayList<WageRecordInfo>>>() {
                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    // Transport failures reach onLoadError only when checkNetwork(activity)
                    // returns true; otherwise the loading indicator is hidden and nothing else is
                    // shown.
                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val msg = getErrorMessage(e)
                        if (checkNetwork(activity)) {
                            activity!!.onLoadError(msg)
                        }
                    }

                    override fun onNext(response: BaseResponseInfo<ArrayList<WageRecordInfo>>) {
                        activity!!.hideLoading()
                        if (response.isSuccess) {
                            activity!!.onRecordsLoaded(response.content)
                        } else {
                            // A response whose isSuccess is false is shown through onLoadError
                            // only when checkResponseCode accepts its code.
                            val shouldShowMsg = checkResponseCode(activity, response.code)
                            if (shouldShowMsg) {
                                activity!!.onLoadError(getErrorMessage(response))
                            }
                        }
                    }

                    override fun onStart() {
                        activity!!.showLoading()
                    }
                })
        addSubscription(subscription)
    }


}
