/*
 * Sends a request to remove the bank card with a given id and reports the outcome to the attached
 * CardManageActivity. deleteCard runs the request on the io scheduler and delivers the callbacks
 * on the main thread. The subscriber shows loading when it starts and hides it on completion, on
 * error and when a result arrives. A true content finishes the activity with a result; any other
 * outcome may show an error message. detach clears the activity and calls unsubscribe, so
 * deleteCard must not be called after detach.
 */
package com.lx.bluecollar.presenter.bankcard

import com.lx.bluecollar.activity.card.CardManageActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.presenter.BasePresenter

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Description:银行卡处理
 */
class CardManagePresenter(activity: CardManageActivity) : BasePresenter() {

    /**
     * Nullable so that detach can drop it, and the setter is private, so only this class clears
     * it.
     */
    var activity: CardManageActivity? = activity
        private set



    override fun detach() {
        this.activity = null
        unsubscribe()
    }

    /**
     * 解除绑定银行卡
     */
    fun deleteCard(id: String) {
        // The precondition is that activity is still attached, because the !! throws once detach
        // has set it to null.
        val api = Client.getInstance(activity!!.application)
        // subscribeOn moves the request onto the io scheduler, and observeOn moves the callbacks
        // back to the main thread, where the activity's UI methods are called.
        val subscription = api.apiService.removeBankCard(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<Boolean>>() {
                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    // A thrown error has no response code, so the message built from the exception
                    // is shown only when checkNetwork, given the activity, returns true.
                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val errorMsg = getErrorMessage(e)
                        if (checkNetwork(activity))
                            activity!!.showMessage(errorMsg)
                    }

                    override fun onNext(info: BaseResponseInfo<Boolean>) {
                        this.handleResult(info)
                    }

                    // Success is judged by the Boolean content, not by isSuccess. A false or missing
                    // content goes to checkResponseCode, and the message is shown only when that returns
                    // true.
                    private fun handleResult(info: BaseResponseInfo<Boolean>) {
                        activity!!.hideLoading()
                        if (info.content == true) {
                            activity!!.finishWithResult()
                        } else {
                            val handle = checkResponseCode(activity, info.code)
                            if (handle)
                                activity!!.showMessage(getErrorMessage(info))
                        }
                    }

                    override fun onStart() {
                        activity!!.showLoading()
                    }
                })
        // The subscription goes to addSubscription from BasePresenter, and detach calls
        // unsubscribe from the same base class.
        addSubscription(subscription)
    }
}
