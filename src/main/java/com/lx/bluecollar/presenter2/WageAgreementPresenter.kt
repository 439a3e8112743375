/*
 * Signs the wage agreement for WageAgreementActivity by calling apiService.signIn on the io
 * scheduler and handling the result on the main thread. The activity shows loading in onStart and
 * hides it on each terminal path, twice on success through onNext and then onCompleted. detach
 * nulls the activity reference and calls unsubscribe, after which the activity getter throws.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.weeklysalay.WageAgreementActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.presenter.BasePresenter
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class WageAgreementPresenter(activity: WageAgreementActivity) : BasePresenter() {

    private var _activity: WageAgreementActivity? = activity
    private val activity: WageAgreementActivity get() = _activity!!

    override fun detach() {
        _activity = null
        unsubscribe()
    }

    fun signWageAgreement() {
        Client.getInstance(activity.application)
                .apiService
                .signIn()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<Boolean>>() {
                    override fun onStart() {
                        activity.showLoading()
                    }

                    override fun onCompleted() {
                        activity.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity.hideLoading()
                        val errorMsg = getErrorMessage(e)
                        // The error is shown only when checkNetwork returns true; otherwise the
                        // failure is dropped after the loader is hidden.
                        if (checkNetwork(activity)) {
                            activity.showError(errorMsg)
                        }
                    }

                    override fun onNext(baseResponseInfo: BaseResponseInfo<Boolean>) {
                        activity.hideLoading()
                        if (baseResponseInfo.isSuccess) {
                            // Unlike logout, a successful response forwards the Boolean content as
                            // it is, so onSignResult receives both true and false.
                            activity.onSignResult(baseResponseInfo.content)
                        } else {
                            if (checkResponseCode(activity, baseResponseInfo.code)) {
                                activity.showError(getErrorMessage(baseResponseInfo))
                            }
                        }
                    }
                })
                .let { addSubscription(it) }
    }
}
