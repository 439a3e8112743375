/*
 * Backs the agent screen with three independent requests: loading agent details, resigning with a
 * reason and loading a day count, each pushing its result or error into UserAgentActivity. All of
 * them subscribe on the io scheduler, observe on the main thread and register their subscription
 * through addSubscription. detach nulls the activity and then calls unsubscribe. Error routing
 * differs per method, so check each one before reusing a callback.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.user.UserAgentActivity
import com.lx.bluecollar.api.ApiManager
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.bean.user.UserAgentInfo
import com.lx.bluecollar.presenter.BasePresenter
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class UserAgentPresenter(activity: UserAgentActivity?) : BasePresenter() {
  var activity: UserAgentActivity? = activity
    private set

  override fun detach() {
    activity = null
    unsubscribe()
  }


  /**
   * onStart is empty, so this call shows no loader, although all three result callbacks still call
   * hideLoading.
   */
  fun loadAgent() {
    val subscription = ApiManager.getInstance(activity!!.application).apiService.agentInfo
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<BaseResponseInfo<UserAgentInfo>>() {
              override fun onStart() {}

              override fun onCompleted() {
                activity!!.hideLoading()
              }

              // Transport errors go to onFailure with no checkNetwork test, unlike in
              // loadAgentCount.
              override fun onError(e: Throwable) {
                activity!!.hideLoading()
                val errorMsg = getErrorMessage(e)
                activity!!.onFailure(errorMsg)
              }

              override fun onNext(info: BaseResponseInfo<UserAgentInfo>) {
                activity!!.hideLoading()
                if (info.isSuccess) {
                  activity!!.onAgentInfoLoaded(info.getContent())
                } else {
                  if (checkResponseCode(activity, info.code)) {
                    activity!!.onFailure(getErrorMessage(info))
                  }
                }
              }
            })
    addSubscription(subscription)
  }

  /**
   * Sends reason to the changeAgent endpoint and requires a non-null activity.
   */
  fun resignAgent(reason: String) {
    val subscription = ApiManager.getInstance(activity!!.application).apiService.changeAgent(reason)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<BaseResponseInfo<Boolean>>() {
              override fun onStart() {
                activity!!.showLoading()
              }

              override fun onCompleted() {
                activity!!.hideLoading()
              }

              override fun onError(e: Throwable) {
                activity!!.hideLoading()
                val errorMsg = getErrorMessage(e)
                activity!!.onLoadError(errorMsg)
              }

              override fun onNext(info: BaseResponseInfo<Boolean>) {
                activity!!.hideLoading()
                // Success needs both isSuccess and a true content. For example, isSuccess true
                // with content false falls to the else branch, where checkResponseCode decides
                // whether onLoadError shows the message.
                if (info.isSuccess && info.getContent()) {
                  activity!!.onChangeSuccess()
                } else {
                  if (checkResponseCode(activity, info.code)) {
                    activity!!.onLoadError(getErrorMessage(info))
                  }
                }
              }
            })
    addSubscription(subscription)
  }

  /**
   * Errors here use onSubmitError, a different callback from the other two methods.
   */
  fun loadAgentCount() {
    val subscription = ApiManager.getInstance(activity!!.application).apiService.agentDays
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<BaseResponseInfo<Int>>() {
              override fun onStart() {
                activity!!.showLoading()
              }

              override fun onCompleted() {
                activity!!.hideLoading()
              }

              override fun onError(e: Throwable) {
                activity!!.hideLoading()
                val errorMsg = getErrorMessage(e)
                // Network failures reach onSubmitError only when checkNetwork returns true.
                if (checkNetwork(activity)) {
                  activity!!.onSubmitError(errorMsg)
                }
              }

              override fun onNext(info: BaseResponseInfo<Int>) {
                activity!!.hideLoading()
                if (info.isSuccess) {
                  // The Int content goes to showRemainingDays unchanged, with no range check made
                  // here.
                  activity!!.showRemainingDays(info.getContent())
                } else {
                  if (checkResponseCode(activity, info.code)) {
                    activity!!.onSubmitError(getErrorMessage(info))
                  }
                }
              }
            })
    addSubscription(subscription)
  }
}
