/*
 * Fetches the agent info for the address list screen and, on a successful response, passes the
 * content to the activity's dialAgentPhone. loadAgent runs the request on the io scheduler and
 * delivers the callbacks on the main thread, showing loading at the start and hiding it at every
 * end. Errors are reported through showResultMessage. Thrown errors use the literal code "1" and
 * only show when checkNetwork allows it. Failed responses use the server's code and only show when
 * checkResponseCode allows it.
 */
package com.lx.bluecollar.presenter.position

import com.lx.bluecollar.activity.position.ReserveAddrListActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.bean.user.UserAgentInfo
import com.lx.bluecollar.presenter.BasePresenter

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Description:预约集合地址列表页面
 */
class ReserveAddrListPresenter(activity: ReserveAddrListActivity) : BasePresenter() {

    var activity: ReserveAddrListActivity? = activity
        private set

    override fun detach() {
        activity = null
        unsubscribe()
    }

    /**
     * 获取经纪人信息
     */
    fun loadAgent() {
        // activity must still be attached here, because !! throws once detach has cleared it.
        var api = Client.getInstance(activity!!.application)
        val subscription = api.apiService.getAgentInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<UserAgentInfo>>() {
                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val errorMsg = getErrorMessage(e)
                        if (checkNetwork(activity))
                            // A thrown error carries no response code, so the literal "1" is
                            // passed as the code together with the message.
                            activity!!.showResultMessage("1", errorMsg)
                    }

                    override fun onNext(info: BaseResponseInfo<UserAgentInfo>) {
                        this.handleAgentInfo(info)
                    }

                    private fun handleAgentInfo(info: BaseResponseInfo<UserAgentInfo>) {
                        activity!!.hideLoading()
                        // Only isSuccess decides the branch, and content goes to dialAgentPhone as
                        // it arrives, with no null check in this method.
                        if (info.isSuccess) {
                            activity!!.dialAgentPhone(info.content)
                        } else {
                            // checkResponseCode sees the code first, and when it returns false
                            // this method shows nothing.
                            val handle = checkResponseCode(activity, info.code)
                            if (handle) {
                                activity!!.showResultMessage(info.code, getErrorMessage(info))
                            }
                        }
                    }

                    override fun onStart() {
                        activity!!.showLoading()
                    }
                })
        // The subscription is handed to the base class, where detach's unsubscribe call acts.
        addSubscription(subscription)
    }
}
