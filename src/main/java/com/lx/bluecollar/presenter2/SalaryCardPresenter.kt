/*
 * Drives the salary-card screen by fetching the current salary card, fetching the bank-card list
 * and submitting a chosen card id, with each result handed to SalaryCardActivity. All three calls
 * share one pattern: the request runs on the io scheduler, callbacks run on the Android main
 * thread, and the loader is shown on start and hidden on every outcome. detach clears the activity
 * and then calls unsubscribe.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.weeklysalay.SalaryCardActivity
import com.lx.bluecollar.api.ApiManager
import com.lx.bluecollar.bean.account.BankCardInfo
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.presenter.BasePresenter
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class SalaryCardPresenter(activity: SalaryCardActivity?) : BasePresenter() {
  var activity: SalaryCardActivity? = activity
    private set

  /**
   * The activity is nulled before unsubscribe, so calling any load method after detach throws at
   * the activity!! dereference.
   */
  override fun detach() {
    activity = null
    unsubscribe()
  }


  /**
   * Requires a non-null activity, because its application is used to get the ApiManager instance.
   */
  fun loadSalaryCard() {
    val subscription = ApiManager.getInstance(activity!!.application).apiService.salaryCard
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<BaseResponseInfo<BankCardInfo>>() {
              // In RxJava 1, onStart runs synchronously inside subscribe on the calling thread,
              // before the io work starts.
              override fun onStart() {
                activity!!.showLoading()
              }

              override fun onCompleted() {
                activity!!.hideLoading()
              }

              override fun onError(e: Throwable) {
                activity!!.hideLoading()
                val errorMsg = getErrorMessage(e)
                // A transport error is shown only when checkNetwork returns true; otherwise the
                // loader is just hidden.
                if (checkNetwork(activity)) {
                  activity!!.showLoadError(errorMsg)
                }
              }

              override fun onNext(info: BaseResponseInfo<BankCardInfo>) {
                // Hiding here as well as in onCompleted removes the loader as soon as the single
                // response arrives.
                activity!!.hideLoading()
                if (info.isSuccess) {
                  activity!!.updateCardDisplay(info.getContent())
                } else {
                  // A response with isSuccess false is shown only if checkResponseCode returns
                  // true for its code.
                  if (checkResponseCode(activity, info.code)) {
                    activity!!.showLoadError(getErrorMessage(info))
                  }
                }
              }
            })
    addSubscription(subscription)
  }

  /**
   * Same flow as loadSalaryCard, but errors go to showFetchError.
   */
  fun loadBankCardList() {
    val subscription = ApiManager.getInstance(activity!!.application).apiService.bankCards
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Subscriber<BaseResponseInfo<ArrayList<BankCardInfo>>>() {
              override fun onStart() {
                activity!!.showLoading()
              }

              override fun onCompleted() {
                activity!!.hideLoading()
              }

              override fun onError(e: Throwable) {
                activity!!.hideLoading()
                val errorMsg = getErrorMessage(e)
                if (checkNetwork(activity)) {
                  activity!!.showFetchError(errorMsg)
                }
              }

              override fun onNext(info: BaseResponseInfo<ArrayList<BankCardInfo>>) {
                activity!!.hideLoading()
                if (info.isSuccess) {
                  activity!!.onCardListLoaded(info.getContent())
                } else {
                  if (checkResponseCode(activity, info.code)) {
                    activity!!.showFetchError(getErrorMessage(info))
                  }
                }
              }
            })
    addSubscription(subscription)
  }

  /**
   * The Boolean content is passed to onSetCardResult as is, so a false result is left to the
   * activity rather than treated as an error here.
   */
  fun setSalaryCard(bankCardId: String) {
    val subscription = ApiManager.getInstance(activity!!.application).apiService.setSalaryCard(bankCardId)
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
                if (checkNetwork(activity)) {
                  activity!!.showSubmitError(errorMsg)
                }
              }

              override fun onNext(info: BaseResponseInfo<Boolean>) {
                activity!!.hideLoading()
                if (info.isSuccess) {
                  activity!!.onSetCardResult(info.getContent())
                } else {
                  if (checkResponseCode(activity, info.code)) {
                    activity!!.showSubmitError(getErrorMessage(info))
                  }
                }
              }
            })
    addSubscription(subscription)
  }
}
