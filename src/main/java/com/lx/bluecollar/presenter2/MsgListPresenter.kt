/*
 * Backs the message list screen with two server calls. loadMessages fetches a page of messages of
 * one type, and markMessagesRead asks the server to mark messages of a type as read. Both go
 * through the Client apiService on the IO scheduler and deliver to MsgListActivity on the main
 * thread. Neither shows a loading indicator at start. loadMessages reports failures through
 * showError and markMessagesRead through showToast, each only after checkNetwork or
 * checkResponseCode agrees. The activity field is the only state, and detach clears it and
 * unsubscribes.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.user.MsgListActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.common.MessageInfo
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.presenter.BasePresenter
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MsgListPresenter(activity: MsgListActivity) : BasePresenter() {

    var activity: MsgListActivity? = activity

    /*********************************************************************************************
                                           公共方法
     *********************************************************************************************/
    override fun detach() {
        activity = null
        unsubscribe()
    }

    /*
     * 加载消息列表
     */
    fun loadMessages(page: Int, type: Int) {
        // page and type are passed through unchanged, and the middle argument is always 20.
        val observable = Client.getInstance(activity!!.application)
                .apiService
                .getMessages(page, 20, type)

        val subscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<ArrayList<MessageInfo>>>() {

                    override fun onStart() {

                    }

                    override fun onNext(info: BaseResponseInfo<ArrayList<MessageInfo>>) {
                        handleInfo(info)
                    }

                    override fun onCompleted() {
                        // No indicator was shown in onStart, yet hideLoading still runs here and
                        // in handleInfo.
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()

                        // 网络错误信息
                        val errorMsg = getErrorMessage(e)
                        if (checkNetwork(activity)) {
                            activity!!.showError(errorMsg)
                        }
                    }

                    fun handleInfo(info: BaseResponseInfo<ArrayList<MessageInfo>>) {
                        activity!!.hideLoading()

                        // A successful response is shown through showMessages even when its list
                        // is empty.
                        if (info.isSuccess()) {
                            activity!!.showMessages(info.content)
                        } else {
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
     * 消息已读
     */
    fun markMessagesRead(type: Int) {
        // The same type value used for loading can be passed here to mark that category read.
        val observable = Client.getInstance(activity!!.application)
                .apiService
                .markMessageRead(type)

        val subscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<Boolean>>() {

                    override fun onStart() {

                    }

                    override fun onNext(info: BaseResponseInfo<Boolean>) {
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
                            activity!!.showToast(errorMsg)
                        }
                    }

                    fun handleInfo(info: BaseResponseInfo<Boolean>) {
                        activity!!.hideLoading()

                        // Both conditions must hold. For example, a response with isSuccess() true
                        // but content false falls into the else branch and is handled like a
                        // business error.
                        if (info.isSuccess() && info.content) {
                            activity!!.onMessagesRead()
                        } else {
                            // In that success-but-false case, whether a toast appears depends only
                            // on what checkResponseCode decides for info.code.
                            if (checkResponseCode(activity, info.code)) {
                                // 业务错误
                                activity!!.showToast(getErrorMessage(info))
                            }
                        }
                    }
                })

        // The subscription goes to addSubscription so the unsubscribe call in detach can cancel a
        // pending read request.
        addSubscription(subscription)
    }
}
