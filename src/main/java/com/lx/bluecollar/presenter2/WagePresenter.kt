/*
 * Loads the wage index for WageFragment. loadWageIndex sends the request on the io scheduler,
 * handles it on the main thread, and reports either the loaded WageIndexInfo or an error message
 * to the fragment. The loading indicator lives on the fragment's baseActivity, shown in onStart
 * and hidden on every terminal path. detach nulls the fragment reference and calls unsubscribe,
 * after which reading fragment throws.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.bean.weeklysalary.WageIndexInfo
import com.lx.bluecollar.fragment.WageFragment
import com.lx.bluecollar.presenter.BasePresenter
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class WagePresenter(fragment: WageFragment) : BasePresenter() {

    private var _fragment: WageFragment? = fragment
    private val fragment: WageFragment get() = _fragment!!

    override fun detach() {
        _fragment = null
        unsubscribe()
    }

    fun loadWageIndex() {
        // Throws NullPointerException if the fragment has no baseActivity; the value is captured
        // here, so the callbacks keep using this activity for loading and checks.
        val activity = fragment.baseActivity!!
        Client.getInstance(activity.application)
                .apiService
                .wageIndex
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<WageIndexInfo>>() {
                    override fun onStart() {
                        activity.showLoading()
                    }

                    override fun onCompleted() {
                        activity.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity.hideLoading()

                        val errorMsg = getErrorMessage(e)
                        if (checkNetwork(activity)) {
                            fragment.showError(errorMsg)
                        }
                    }

                    override fun onNext(baseResponseInfo: BaseResponseInfo<WageIndexInfo>) {
                        activity.hideLoading()

                        if (baseResponseInfo.isSuccess) {
                            fragment.onWageInfoLoaded(baseResponseInfo.content)
                        } else {
                            // A failed response reaches showError only when checkResponseCode
                            // accepts its code.
                            if (checkResponseCode(activity, baseResponseInfo.code)) {
                                fragment.showError(getErrorMessage(baseResponseInfo))
                            }
                        }
                    }
                })
                .let { addSubscription(it) }
    }
}
