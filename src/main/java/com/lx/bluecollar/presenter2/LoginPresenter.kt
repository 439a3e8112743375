/*
 * Drives the SMS-code login screen. sendSmsCode asks the server for a verification code for a
 * mobile number, and login sends the number and the code and receives a Token. Both requests come
 * from the Client apiService, run on the IO scheduler and report on the Android main thread to the
 * LoginActivity held in activity. login shows a loading indicator in onStart and reports every
 * error through showError. sendSmsCode shows no indicator and reports through showFailure, and it
 * shows a transport error only after checkNetwork agrees. detach nulls activity and unsubscribes,
 * so both methods need the activity still attached when they are called.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.user.LoginActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.common.Token
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.presenter.BasePresenter
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class LoginPresenter(activity: LoginActivity) : BasePresenter() {

    var activity: LoginActivity? = activity

    /*********************************************************************************************
                                           公共方法
     *********************************************************************************************/
    override fun detach() {
        activity = null
        unsubscribe()
    }

    /*
     * 用户登录
     */
    fun login(mobile: String, code: String) {
        val observable = Client.getInstance(activity!!.application)
                .apiService
                .login(mobile, code)

        val subscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<Token>>() {

                    override fun onStart() {
                        // onStart runs on the subscribing thread before the request is sent. The
                        // indicator is then cleared by hideLoading in handleInfo, onCompleted or
                        // onError.
                        activity!!.showLoading()
                    }

                    override fun onNext(info: BaseResponseInfo<Token>) {
                        handleInfo(info)
                    }

                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()

                        // 网络错误信息
                        val errorMsg = getErrorMessage(e)
                        // Unlike sendSmsCode, a transport error here reaches the user with no
                        // checkNetwork test.
                        activity!!.showError(errorMsg)
                    }

                    fun handleInfo(info: BaseResponseInfo<Token>) {
                        activity!!.hideLoading()

                        // On success, the Token in info.content is handed to onLoginSuccess as
                        // received.
                        if (info.isSuccess()) {
                            activity!!.onLoginSuccess(info.content)
                        } else {
                            // A server-side failure is shown only when checkResponseCode accepts
                            // info.code. For any other code the login ends with no message.
                            if (checkResponseCode(activity, info.code)) {
                                // 业务错误
                                activity!!.showError(getErrorMessage(info))
                            }
                        }
                    }
                })

        addSubscription(subscription)
    }

    /*
     * 发送验证码
     */
    fun sendSmsCode(mobile: String) {
        val observable = Client.getInstance(activity!!.application)
                .apiService
                .requestVerifyCode(mobile)

        val subscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<Any>>() {

                    // Nothing is shown at start, although the later callbacks still call
                    // hideLoading.
                    override fun onStart() {

                    }

                    override fun onNext(info: BaseResponseInfo<Any>) {
                        handleInfo(info)
                    }

                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()

                        // 网络错误信息
                        val errorMsg = getErrorMessage(e)
                        if (checkNetwork(activity)) {
                            activity!!.showFailure(errorMsg)
                        }
                    }

                    fun handleInfo(info: BaseResponseInfo<Any>) {
                        activity!!.hideLoading()

                        // The content is typed Any and is never read, so only the success flag
                        // decides whether onSmsSent runs.
                        if (info.isSuccess()) {
                            activity!!.onSmsSent()
                        } else {
                            // A rejected request gives a showFailure message only when
                            // checkResponseCode accepts the code.
                            if (checkResponseCode(activity, info.code)) {
                                // 业务错误
                                activity!!.showFailure(getErrorMessage(info))
                            }
                        }
                    }
                })

        // The subscription is registered with addSubscription so that detach can cancel it through
        // unsubscribe.
        addSubscription(subscription)
    }
}
