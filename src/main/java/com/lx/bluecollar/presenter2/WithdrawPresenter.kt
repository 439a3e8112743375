/*
 * Drives WithdrawActivity's three network actions: a plain withdrawal, loading the user's bank
 * cards, and a withdrawal that also carries a reward id. Each method runs its request on the io
 * scheduler and delivers results on the main thread. It shows loading in onStart, hides it in
 * every terminal callback, and registers the subscription with addSubscription. detach nulls the
 * shared activity reference and calls unsubscribe. The methods differ in how they report failures:
 * through showErrorMessage, showHint and showWarning respectively.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.account.WithdrawActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.account.BankCardInfo
import com.lx.bluecollar.bean.account.RewardWithdrawBody
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.presenter.BasePresenter
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class WithdrawPresenter(activity: WithdrawActivity?) : BasePresenter() {
    var activity: WithdrawActivity? = activity
        private set

    override fun detach() {
        activity = null
        unsubscribe()
    }

    /**
     * Both arguments are passed as strings straight to the withdraw endpoint. The activity must be
     * non-null at call time, because its application supplies the Client.
     */
    fun withdraw(bankCardId: String, amount: String) {
        val subscription = Client.getInstance(activity!!.application).apiService
                .withdraw(bankCardId, amount)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<Boolean>>() {
                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    // onError runs instead of onNext, so hideLoading here is what clears the
                    // indicator on a failed request.
                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val msg = getErrorMessage(e)
                        if (checkNetwork(activity)) {
                            activity!!.showErrorMessage(msg)
                        }
                    }

                    // A withdrawal counts as done only when isSuccess is true and the Boolean
                    // content is also true. For example, isSuccess true with content false falls
                    // into the else branch and is reported only if checkResponseCode returns true.
                    override fun onNext(response: BaseResponseInfo<Boolean>) {
                        activity!!.hideLoading()
                        if (response.isSuccess && response.content) {
                            activity!!.onWithdrawSuccess()
                        } else {
                            val shouldShowMsg = checkResponseCode(activity, response.code)
                            if (shouldShowMsg) {
                                activity!!.showErrorMessage(getErrorMessage(response))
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
     * Fetches the card list with no paging; a successful response hands the whole list to
     * setBankCards.
     */
    fun loadBankCards() {
        val subscription = Client.getInstance(activity!!.application).apiService
                .bankCards
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<ArrayList<BankCardInfo>>>() {
                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    // As in the other methods here, transport errors are shown only when
                    // checkNetwork(activity) returns true.
                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val msg = getErrorMessage(e)
                        if (checkNetwork(activity)) {
                            activity!!.showHint(msg)
                        }
                    }

                    override fun onNext(response: BaseResponseInfo<ArrayList<BankCardInfo>>) {
                        activity!!.hideLoading()
                        if (response.isSuccess) {
                            activity!!.setBankCards(response.content)
                        } else {
                            val shouldShowMsg = checkResponseCode(activity, response.code)
                            if (shouldShowMsg) {
                                activity!!.showHint(getErrorMessage(response))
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
     * The body is built as RewardWithdrawBody(bankCardId, rewardId, amount). That argument order
     * differs from this method's parameter order, so changes to either must keep the two in step.
     */
    fun withdrawWithReward(bankCardId: String, amount: String, rewardId: String) {
        val subscription = Client.getInstance(activity!!.application).apiService
                .withdrawRewards(RewardWithdrawBody(bankCardId,rewardId,amount))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<Boolean>>() {
                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val msg = getErrorMessage(e)
                        if (checkNetwork(activity)) {
                            activity!!.showWarning(msg)
                        }
                    }

                    // Success again requires both isSuccess and a true content value, after which
                    // onWithdrawDone is called rather than onWithdrawSuccess.
                    override fun onNext(response: BaseResponseInfo<Boolean>) {
                        activity!!.hideLoading()
                        if (response.isSuccess && response.content) {
                            activity!!.onWithdrawDone()
                        } else {
                            val shouldShowMsg = checkResponseCode(activity, response.code)
                            if (shouldShowMsg) {
                                activity!!.showWarning(getErrorMessage(response))
                            }
                        }
                    }

                    override fun onStart() {
                        activity!!.showLoading()
                    }
                })
        addSubscription(subscription)
    }
}
