/*
 * Loads one page of hourly-wage details for MyHourlyWageActivity and sends the result back to it.
 * loadWageDetails builds the request from the Client apiService, runs it on the IO scheduler and
 * delivers the callbacks on the Android main thread. A successful BaseResponseInfo passes its
 * content to showWageList, and failures go to showError. The nullable activity field is the only
 * shared state, and every callback reads it with !!, so callbacks must arrive before detach clears
 * it.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.user.MyHourlyWageActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.bean.user.HourWageDetailInfo
import com.lx.bluecollar.presenter.BasePresenter
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class HourlyWagePresenter(activity: MyHourlyWageActivity) : BasePresenter() {

    var activity: MyHourlyWageActivity? = activity

    /*********************************************************************************************
                                           公共方法
     *********************************************************************************************/
    override fun detach() {
        activity = null
        // The activity is cleared first, so a callback that still runs after this point throws on
        // activity!!.
        unsubscribe()
    }

    /*
     * 加载时薪明细
     */
    fun loadWageDetails(page: Int) {
        // The second argument is always 20, so page is the only value that changes from one call
        // to the next.
        val observable = Client.getInstance(activity!!.application)
                .apiService
                .getHourlyWages(page, 20)

        val subscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<ArrayList<HourWageDetailInfo>>>() {

                    // No loading indicator is shown at start, but hideLoading still runs on every
                    // outcome below.
                    override fun onStart() {

                    }

                    override fun onNext(info: BaseResponseInfo<java.util.ArrayList<HourWageDetailInfo>>) {
                        handleInfo(info)
                    }

                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()

                        // 网络错误信息
                        val errorMsg = getErrorMessage(e)
                        // A transport error is shown only when checkNetwork returns true.
                        // Otherwise the call ends silently after hideLoading.
                        if (checkNetwork(activity)) {
                            activity!!.showError(errorMsg)
                        }
                    }

                    fun handleInfo(info: BaseResponseInfo<java.util.ArrayList<HourWageDetailInfo>>) {
                        activity!!.hideLoading()

                        // A response that arrives but is not successful is shown only if
                        // checkResponseCode accepts info.code. Transport failures take the onError
                        // path instead.
                        if (info.isSuccess()) {
                            activity!!.showWageList(info.content)
                        } else {
                            if (checkResponseCode(activity, info.code)) {
                                // 业务错误
                                activity!!.showError(getErrorMessage(info))
                            }
                        }
                    }
                })

        // Registering the subscription with addSubscription lets the unsubscribe call in detach
        // reach it.
        addSubscription(subscription)
    }
}
