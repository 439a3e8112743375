/*
 * Fetches user-center data for UserCenterFragment through three independent calls: loadData gets
 * the user profile, loadWithdrawable gets the withdrawable amount and loadAgentInfo gets agent
 * details. Each one builds an Rx request from Client's apiService, runs it on the io scheduler,
 * delivers the result on the main thread and passes the subscription to addSubscription. Results
 * go back to the fragment through its callbacks. Loading indicators go through the host activity,
 * and the network and response-code checks go through the BasePresenter helpers. detach nulls the
 * fragment reference and calls unsubscribe, and any read of fragment after that throws.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.activity.MainActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.bean.user.UserAgentInfo
import com.lx.bluecollar.bean.user.UserInfo
import com.lx.bluecollar.bean.user.WithdrawableInfo
import com.lx.bluecollar.fragment.UserCenterFragment
import com.lx.bluecollar.presenter.BasePresenter
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class UserCenterPresenter(fragment: UserCenterFragment) : BasePresenter() {

    /**
     * Held nullable so detach can drop it; the non-null getter below throws NullPointerException
     * once it has been cleared.
     */
    private var _fragment: UserCenterFragment? = fragment
    private val fragment: UserCenterFragment get() = _fragment!!

    override fun detach() {
        _fragment = null
        unsubscribe()
    }

    override fun loadData() {
        // The cast throws if the fragment has no activity or if its activity is not a
        // BaseActivity; the activity is captured once here and every callback reuses it.
        val activity = fragment.activity as BaseActivity
        Client.getInstance(activity.application)
                .apiService
                .userInfo
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<UserInfo>>() {
                    // No loading indicator is shown here, yet every terminal path below hides it,
                    // and on success both onNext and onCompleted call hideLoading.
                    override fun onStart() {}

                    override fun onCompleted() {
                        activity.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity.hideLoading()

                        // The message is built before the check but reaches the fragment only when
                        // checkNetwork returns true.
                        val errorMsg = getErrorMessage(e)
                        if (checkNetwork(activity)) {
                            fragment.onUserInfoFailed(errorMsg)
                        }
                    }

                    override fun onNext(baseResponseInfo: BaseResponseInfo<UserInfo>) {
                        activity.hideLoading()

                        // Non-success responses are reported only when checkResponseCode accepts
                        // the code; otherwise nothing reaches the fragment.
                        if (baseResponseInfo.isSuccess) {
                            fragment.updateUserInfo(baseResponseInfo.content)
                        } else {
                            if (checkResponseCode(activity, baseResponseInfo.code)) {
                                fragment.onUserInfoFailed(getErrorMessage(baseResponseInfo))
                            }
                        }
                    }
                })
                .let { addSubscription(it) }
    }

    /**
     * Never shows or hides the loading indicator. Every failure, transport or server, goes to
     * onWithdrawableFailed without a network or code check.
     */
    fun loadWithdrawable() {
        val activity = fragment.activity as BaseActivity
        Client.getInstance(activity.application)
                .apiService
                .withdrawable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<WithdrawableInfo>>() {
                    override fun onStart() {}

                    override fun onCompleted() {}

                    override fun onError(e: Throwable) {
                        val errorMsg = getErrorMessage(e)
                        fragment.onWithdrawableFailed(errorMsg)
                    }

                    override fun onNext(baseResponseInfo: BaseResponseInfo<WithdrawableInfo>) {
                        if (baseResponseInfo.isSuccess) {
                            fragment.showRewardNotice(baseResponseInfo.content)
                        } else {
                            fragment.onWithdrawableFailed(getErrorMessage(baseResponseInfo))
                        }
                    }
                })
                .let { addSubscription(it) }
    }

    fun loadAgentInfo() {
        // This cast requires MainActivity rather than BaseActivity, so the call throws if the host
        // activity is null or of another type.
        val activity = fragment.activity as MainActivity
        Client.getInstance(activity.application)
                .apiService
                .agentInfo
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<UserAgentInfo>>() {
                    // This is the only loader here that shows the loading indicator before the
                    // request starts.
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
                            // Transport failures pass the fixed code "1" as the first argument,
                            // while server failures below pass the response's own code, so
                            // showResult receives both kinds through the same parameter.
                            fragment.showResult("1", errorMsg)
                        }
                    }

                    override fun onNext(baseResponseInfo: BaseResponseInfo<UserAgentInfo>) {
                        activity.hideLoading()

                        if (baseResponseInfo.isSuccess) {
                            fragment.openUserAgent(baseResponseInfo.content)
                        } else {
                            if (checkResponseCode(activity, baseResponseInfo.code)) {
                                fragment.showResult(baseResponseInfo.code, getErrorMessage(baseResponseInfo))
                            }
                        }
                    }
                })
                .let { addSubscription(it) }
    }
}
