/*
 * Loads share data for the web view screen in two ways. loadShareInfo requests data by type from
 * apiService and unwraps a BaseResponseInfo. loadDefaultShare reads appShareInfo from
 * staticApiServiceNew, which yields a bare ShareInfo with no code or success flag. Both run on the
 * io scheduler, deliver on the main thread, toggle the activity's loading indicator and require
 * the activity to still be attached.
 */
package com.lx.bluecollar.presenter.web

import com.lx.bluecollar.activity.common.WebViewActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.common.ShareInfo
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.presenter.BasePresenter

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Description:网页分享相关
 */
class WebViewPresenter(activity: WebViewActivity) : BasePresenter() {

    var activity: WebViewActivity? = activity
        private set

    override fun detach() {
        activity = null
        unsubscribe()
    }

    /**
     * 加载分享信息
     */
    fun loadShareInfo(type: String) {
        val api = Client.getInstance(activity!!.application)
        // type is passed to getShareInfo unchanged, and a successful response's content goes to
        // showShareInfo.
        val subscription = api.apiService.getShareInfo(type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<ShareInfo>>() {
                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val errorMsg = getErrorMessage(e)
                        if (checkNetwork(activity))
                            // Errors here go to showMessage, while loadDefaultShare reports its
                            // errors with showError.
                            activity!!.showMessage(errorMsg)
                    }

                    override fun onNext(info: BaseResponseInfo<ShareInfo>) {
                        this.handleShareInfoResult(info)
                    }

                    private fun handleShareInfoResult(info: BaseResponseInfo<ShareInfo>) {
                        activity!!.hideLoading()
                        if (info.isSuccess) {
                            activity!!.showShareInfo(info.content)
                        } else {
                            val handle = checkResponseCode(activity, info.code)
                            if (handle) {
                                activity!!.showMessage(getErrorMessage(info))
                            }
                        }
                    }

                    override fun onStart() {
                        activity!!.showLoading()
                    }
                })
        addSubscription(subscription)
    }

    /**
     * 加载默认分享信息
     */
    fun loadDefaultShare() {
        val api = Client.getInstance(activity!!.application)
        // appShareInfo is read as a Kotlin property, which calls the Java getter on
        // staticApiServiceNew. It takes no arguments, unlike getShareInfo.
        val subscription = api.staticApiServiceNew.appShareInfo
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<ShareInfo>() {
                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val errorMsg = getErrorMessage(e)
                        if (checkNetwork(activity))
                            activity!!.showError(errorMsg)
                    }

                    override fun onNext(info: ShareInfo) {
                        this.handleDefaultShare(info)
                    }

                    // There is no response wrapper, so there is no code to check, and every
                    // delivered ShareInfo goes to showDefaultShare.
                    private fun handleDefaultShare(info: ShareInfo) {
                        activity!!.hideLoading()
                        activity!!.showDefaultShare(info)
                    }

                    override fun onStart() {
                        activity!!.showLoading()
                    }
                })
        // Handed to the base class like the other subscription, so detach's unsubscribe call
        // covers both loads.
        addSubscription(subscription)
    }

}
