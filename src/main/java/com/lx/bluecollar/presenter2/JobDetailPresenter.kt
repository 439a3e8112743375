/*
 * Drives the job detail screen: each public method gets the API service through the activity's
 * application, subscribes the request on the IO scheduler and delivers the answer on the main
 * thread to a callback on JobDetailActivity. Each subscription goes to addSubscription, and detach
 * nulls the activity and then calls unsubscribe, so the callbacks rely on the activity field
 * staying set while a request runs. A server answer is checked with result.isSuccess first; a
 * failed answer is shown only when checkResponseCode returns true, and a thrown error only when
 * checkNetwork returns true. Requests that block the screen pair showLoading in onStart with
 * hideLoading in every terminal callback.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.position.JobDetailActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.common.ShareInfo
import com.lx.bluecollar.bean.position.JobApplyRetInfo
import com.lx.bluecollar.bean.position.JobDetailInfo
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.bean.user.UserAgentInfo
import com.lx.bluecollar.presenter.BasePresenter
import rx.Observable
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 职位详情Presenter
 *
 */

class JobDetailPresenter(activity: JobDetailActivity) : BasePresenter() {

    // 职位详情Activity
    var activity: JobDetailActivity? = null
        /**
         * Set only by the constructor and by detach. After detach it is null, so any method or
         * callback that reaches activity!! then throws.
         */
        private set

    init {

        // The constructor parameter is copied into a mutable field so that detach can clear it
        // later.
        this.activity = activity
    }

    // 解除持有
    override fun detach() {

        this.activity = null

        this.unsubscribe()
    }

    /**
     * 按id加载职位详情
     */

    fun loadJobDetail(id: String) {

        // activity!! is evaluated before any request is built, so calling this after detach throws
        // at once.
        val apiService = Client.getInstance(activity!!.application).getApiService()

        // Both the id lookup and the serial-number lookup go through showJobDetail, so the screen
        // gets the same loading and error handling either way.
        showJobDetail(apiService.getJobDetail(id))
    }

    /**
     * 按职位编号加载职位详情
     */

    fun loadJobDetailByNumber(serialNumber: String) {

        val apiService = Client.getInstance(activity!!.application).getApiService()

        showJobDetail(apiService.getJobDetailBySerialNumber(serialNumber))
    }

    /**
     * Subscribes to whichever detail request it is given and routes the outcome to the screen: the
     * loaded info on success, otherwise a failure message.
     */
    private fun showJobDetail(call: Observable<BaseResponseInfo<JobDetailInfo>>) {

        val subscription = call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<JobDetailInfo>>() {

                    // Runs when subscribe is called, on the caller's thread, before the IO work
                    // begins, so the loading indicator appears at once.
                    override fun onStart() {

                        activity!!.showLoading()
                    }

                    // hideLoading runs here and again in onCompleted. The second call covers a
                    // stream that completes without emitting anything.
                    override fun onNext(result: BaseResponseInfo<JobDetailInfo>) {

                        // 关闭进度
                        activity!!.hideLoading()

                        // 判断服务器返回
                        if (result.isSuccess) {

                            // Success hands the content straight to the screen. On failure the
                            // message is shown only when checkResponseCode returns true, so codes
                            // it rejects produce no failure message.
                            activity!!.onJobDetailLoaded(result.content)

                        } else if (checkResponseCode(activity, result.code)) {

                            // 提示服务错误
                            activity!!.showFailure(getErrorMessage(result))
                        }
                    }

                    override fun onCompleted() {

                        // 关闭进度
                        activity!!.hideLoading()
                    }

                    // An error ends the stream without onCompleted, so hideLoading is repeated
                    // here. The message is shown only when checkNetwork returns true.
                    override fun onError(e: Throwable) {

                        // 关闭进度
                        activity!!.hideLoading()

                        // 提示错误
                        if (checkNetwork(activity)) {

                            activity!!.showFailure(getErrorMessage(e))
                        }
                    }
                })

        // Kept through addSubscription, the same path every request in this presenter takes before
        // detach calls unsubscribe.
        addSubscription(subscription)
    }

    /**
     * 加载用户的小职姐
     */

    fun loadUserAgent() {

        // There is no onStart override here, so the agent info loads without a loading indicator
        // and no callback calls hideLoading.
        val apiService = Client.getInstance(activity!!.application).getApiService()

        val subscription = apiService.getAgentInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<UserAgentInfo>>() {

                    // A failed answer passes its own code to onAgentError, while a thrown error
                    // uses "1" below, so the two cases reach the screen with different codes.
                    override fun onNext(result: BaseResponseInfo<UserAgentInfo>) {

                        if (result.isSuccess) {

                            activity!!.onAgentInfoLoaded(result.content)

                        } else if (checkResponseCode(activity, result.code)) {

                            activity!!.onAgentError(result.code, getErrorMessage(result))
                        }
                    }

                    // Nothing to undo on completion, since no loading indicator was shown.
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                        // Failures thrown by the request are reported with code "1", as the home
                        // page does.
                        if (checkNetwork(activity)) {

                            activity!!.onAgentError("1", getErrorMessage(e))
                        }
                    }
                })

        addSubscription(subscription)
    }

    /**
     * 加载职位的关注状态
     */

    fun loadFavoriteStatus(id: String) {

        // Like loadUserAgent, this loads quietly with no loading indicator, and both kinds of
        // failure end in showWarning.
        val apiService = Client.getInstance(activity!!.application).getApiService()

        val subscription = apiService.getFavoriteStatus(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<Boolean>>() {

                    override fun onNext(result: BaseResponseInfo<Boolean>) {

                        if (result.isSuccess) {

                            // result.content == true maps a null content to false, so a missing
                            // answer shows the job as not followed.
                            activity!!.setFavorite(result.content == true)

                        } else if (checkResponseCode(activity, result.code)) {

                            activity!!.showWarning(getErrorMessage(result))
                        }
                    }

                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                        if (checkNetwork(activity)) {

                            activity!!.showWarning(getErrorMessage(e))
                        }
                    }
                })

        addSubscription(subscription)
    }

    /**
     * 关注 / 取消关注职位
     */

    fun collectJob(id: String) {

        // Sends a toggle rather than a target state, so the answer, not the screen, decides the
        // job's new state.
        val apiService = Client.getInstance(activity!!.application).getApiService()

        val subscription = apiService.toggleFavorite(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<Boolean>>() {

                    override fun onStart() {

                        activity!!.showLoading()
                    }

                    override fun onNext(result: BaseResponseInfo<Boolean>) {

                        activity!!.hideLoading()

                        // The answer is the job's new state. The screen flips its own flag, so the
                        // flag is first set to the state before the toggle: the flip then shows
                        // the server's state even when the screen's was stale (after a login).
                        if (result.isSuccess) {

                            // Worked through: content true (now followed) sets the flag to false
                            // and the flip shows true. Content false or null sets it to true and
                            // the flip shows false.
                            activity!!.setFavorite(result.content != true)
                            activity!!.toggleAttention(true)

                        } else if (checkResponseCode(activity, result.code)) {

                            activity!!.showInfo(getErrorMessage(result))
                        }
                    }

                    override fun onCompleted() {

                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {

                        activity!!.hideLoading()

                        if (checkNetwork(activity)) {

                            activity!!.showInfo(getErrorMessage(e))
                        }
                    }
                })

        addSubscription(subscription)
    }

    /**
     * 加载职位的分享信息
     */

    fun loadShareInfo(id: String) {

        // The share dialog opens only after the share info arrives. Failures go to showShareError
        // rather than to the general failure message.
        val apiService = Client.getInstance(activity!!.application).getApiService()

        val subscription = apiService.getJobShareInfo(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<ShareInfo>>() {

                    override fun onStart() {

                        activity!!.showLoading()
                    }

                    override fun onNext(result: BaseResponseInfo<ShareInfo>) {

                        activity!!.hideLoading()

                        if (result.isSuccess) {

                            activity!!.showShareDialog(result.content)

                        } else if (checkResponseCode(activity, result.code)) {

                            activity!!.showShareError(getErrorMessage(result))
                        }
                    }

                    override fun onCompleted() {

                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {

                        activity!!.hideLoading()

                        if (checkNetwork(activity)) {

                            activity!!.showShareError(getErrorMessage(e))
                        }
                    }
                })

        addSubscription(subscription)
    }

    /**
     * 电话报名：加载当前用户的小职姐，拨打其电话
     */

    fun loadAgentForCall() {

        // Same request as loadUserAgent, but it blocks the screen with the loading indicator, and
        // a success dials the agent rather than handing over the info.
        val apiService = Client.getInstance(activity!!.application).getApiService()

        val subscription = apiService.getAgentInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<UserAgentInfo>>() {

                    override fun onStart() {

                        activity!!.showLoading()
                    }

                    override fun onNext(result: BaseResponseInfo<UserAgentInfo>) {

                        activity!!.hideLoading()

                        if (result.isSuccess) {

                            activity!!.callAgentPhone(result.content)

                        } else if (checkResponseCode(activity, result.code)) {

                            // A server refusal keeps its own code. A thrown error below uses "1",
                            // matching loadUserAgent.
                            activity!!.showCodeResult(result.code, getErrorMessage(result))
                        }
                    }

                    override fun onCompleted() {

                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {

                        activity!!.hideLoading()

                        if (checkNetwork(activity)) {

                            activity!!.showCodeResult("1", getErrorMessage(e))
                        }
                    }
                })

        addSubscription(subscription)
    }

    /**
     * 在线报名
     */

    fun applyJob(id: String) {

        val apiService = Client.getInstance(activity!!.application).getApiService()

        val subscription = apiService.applyJob(id).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<JobApplyRetInfo>>() {

                    override fun onStart() {

                        activity!!.showLoading()
                    }

                    override fun onNext(result: BaseResponseInfo<JobApplyRetInfo>) {

                        activity!!.hideLoading()

                        // Success passes the apply result to onApplyResult. Every other outcome
                        // goes to showCodedMessage.
                        if (result.isSuccess) {

                            activity!!.onApplyResult(result.content)

                        } else if (checkResponseCode(activity, result.code)) {

                            // Code "2" (a reservation already held) offers the user's reservations.
                            activity!!.showCodedMessage(getErrorMessage(result), result.code)
                        }
                    }

                    override fun onCompleted() {

                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {

                        activity!!.hideLoading()

                        if (checkNetwork(activity)) {

                            // A thrown error passes no code, and a null message becomes an empty
                            // string.
                            activity!!.showCodedMessage(getErrorMessage(e) ?: "")
                        }
                    }
                })

        addSubscription(subscription)
    }
}
