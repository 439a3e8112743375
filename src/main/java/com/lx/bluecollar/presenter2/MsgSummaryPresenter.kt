/*
 * Loads message summary statistics for MsgFragment. This presenter holds a fragment, not an
 * activity, and reaches the application and the loading calls through the fragment's host
 * activity, which must be a BaseActivity. The request runs on the IO scheduler, and results and
 * errors reach the fragment's setSummary and showMessage on the main thread. detach clears the
 * fragment and unsubscribes.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.common.MsgSummaryData
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.fragment.MsgFragment
import com.lx.bluecollar.presenter.BasePresenter
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MsgSummaryPresenter(fragment: MsgFragment) : BasePresenter() {

    var fragment: MsgFragment? = fragment

    /*********************************************************************************************
                                           公共方法
     *********************************************************************************************/
    override fun detach() {
        fragment = null
        unsubscribe()
    }

    /*
     * 更新消息总览统计信息
     */
    fun loadMsgSummary() {
        // The host must be a BaseActivity. If getActivity() returns null or another type, the cast
        // throws before any request is made. The activity is kept in a local, so the callbacks
        // keep using it even after detach nulls fragment.
        val activity = fragment!!.getActivity() as BaseActivity
        val observable = Client.getInstance(activity.application)
                .apiService
                .messageOverview

        val subscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<MsgSummaryData>>() {

                    override fun onStart() {

                    }

                    override fun onNext(info: BaseResponseInfo<MsgSummaryData>) {
                        handleInfo(info)
                    }

                    override fun onCompleted() {
                        activity.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity.hideLoading()

                        // 网络错误信息
                        val errorMsg = getErrorMessage(e)
                        // The network check and hideLoading use the captured activity, while the
                        // message itself goes to the fragment.
                        if (checkNetwork(activity)) {
                            fragment!!.showMessage(errorMsg)
                        }
                    }

                    fun handleInfo(info: BaseResponseInfo<MsgSummaryData>) {
                        activity.hideLoading()

                        // On success, the summary data is handed to the fragment's setSummary as
                        // received.
                        if (info.isSuccess()) {
                            fragment!!.setSummary(info.content)
                        } else {
                            // A failed response shows a message only when checkResponseCode
                            // accepts info.code for this activity.
                            if (checkResponseCode(activity, info.code)) {
                                // 业务错误
                                fragment!!.showMessage(getErrorMessage(info))
                            }
                        }
                    }
                })

        // Registering with addSubscription lets detach cancel the summary request through
        // unsubscribe.
        addSubscription(subscription)
    }
}
