/*
 * Loads the account balance for UserBalanceActivity. The request runs on the io scheduler, and the
 * balance or an error message is delivered on the main thread. detach nulls the activity and then
 * calls unsubscribe.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.account.UserBalanceActivity
import com.lx.bluecollar.api.ApiManager
import com.lx.bluecollar.bean.account.BalanceInfo
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.presenter.BasePresenter
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class UserBalancePresenter(activity: UserBalanceActivity?) : BasePresenter() {
  var activity: UserBalanceActivity? = activity
    private set

  override fun detach() {
    activity = null
    unsubscribe()
  }


  fun loadBalance() {
    val subscription = ApiManager.getInstance(activity!!.application).apiService.balance
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<BaseResponseInfo<BalanceInfo>>() {
              // Nothing is shown on start, yet every outcome below calls hideLoading.
              override fun onStart() {}

              override fun onCompleted() {
                activity!!.hideLoading()
              }

              // Transport errors reach showError directly, with no checkNetwork test.
              override fun onError(e: Throwable) {
                activity!!.hideLoading()
                val errorMsg = getErrorMessage(e)
                activity!!.showError(errorMsg)
              }

              override fun onNext(info: BaseResponseInfo<BalanceInfo>) {
                activity!!.hideLoading()
                if (info.isSuccess) {
                  activity!!.showBalance(info.getContent())
                } else {
                  // For a failed response, showError runs only if checkResponseCode returns true.
                  if (checkResponseCode(activity, info.code)) {
                    activity!!.showError(getErrorMessage(info))
                  }
                }
              }
            })
    addSubscription(subscription)
  }
}
