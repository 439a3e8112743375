/*
 * Logs the user out through UserInfoActivity. logout sends the request on the io scheduler,
 * observes it on the main thread with a loading indicator shown in onStart, and calls the
 * activity's own logout only on confirmed success. detach nulls the activity reference and calls
 * unsubscribe, and reading activity afterwards throws NullPointerException.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.user.UserInfoActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.presenter.BasePresenter
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class UserInfoPresenter(activity: UserInfoActivity) : BasePresenter() {

    private var _activity: UserInfoActivity? = activity
    private val activity: UserInfoActivity get() = _activity!!

    override fun detach() {
        _activity = null
        unsubscribe()
    }

    fun logout() {
        Client.getInstance(activity.application)
                .apiService
                .logout()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<Boolean>>() {
                    override fun onStart() {
                        activity.showLoading()
                    }

                    override fun onCompleted() {
                        activity.hideLoading()
                    }

                    // Unlike the server-failure path, transport errors are shown without any
                    // network or response-code check.
                    override fun onError(e: Throwable) {
                        activity.hideLoading()
                        val errorMsg = getErrorMessage(e)
                        activity.showError(errorMsg)
                    }

                    override fun onNext(baseResponseInfo: BaseResponseInfo<Boolean>) {
                        activity.hideLoading()
                        // Success needs both flags: isSuccess true with content false, for
                        // example, still takes the error branch, which shows a message only if
                        // checkResponseCode returns true.
                        if (!baseResponseInfo.isSuccess || !baseResponseInfo.content) {
                            if (checkResponseCode(activity, baseResponseInfo.code)) {
                                activity.showError(getErrorMessage(baseResponseInfo))
                            }
                        } else {
                            activity.logout()
                        }
                    }
                })
                .let { addSubscription(it) }
    }
}
