/*
 * Sends a SupplementBody to the registerUser endpoint and hands the returned Token to
 * SupplementDetailActivity. The request runs on the io scheduler, results arrive on the main
 * thread, and the loader spans the call. detach nulls the activity before calling unsubscribe.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.user.SupplementDetailActivity
import com.lx.bluecollar.api.ApiManager
import com.lx.bluecollar.bean.common.Token
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.bean.user.SupplementBody
import com.lx.bluecollar.presenter.BasePresenter
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SupplementDetailPresenter(activity: SupplementDetailActivity?) : BasePresenter() {
  var activity: SupplementDetailActivity? = activity
    private set

  override fun detach() {
    activity = null
    unsubscribe()
  }


  /**
   * Requires a non-null activity.
   */
  fun submitSupplement(body: SupplementBody) {
    val subscription = ApiManager.getInstance(activity!!.application).apiService.registerUser(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<BaseResponseInfo<Token>>() {
              override fun onStart() {
                activity!!.showLoading()
              }

              override fun onCompleted() {
                activity!!.hideLoading()
              }

              // A transport error always reaches showError, with no checkNetwork test.
              override fun onError(e: Throwable) {
                activity!!.hideLoading()
                val errorMsg = getErrorMessage(e)
                activity!!.showError(errorMsg)
              }

              override fun onNext(info: BaseResponseInfo<Token>) {
                activity!!.hideLoading()
                if (info.isSuccess) {
                  activity!!.onTokenReceived(info.getContent())
                } else {
                  // A failed response reaches showError only when checkResponseCode returns true
                  // for its code.
                  if (checkResponseCode(activity, info.code)) {
                    activity!!.showError(getErrorMessage(info))
                  }
                }
              }
            })
    addSubscription(subscription)
  }
}
