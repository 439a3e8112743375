/*
 * Loads one page of bills from the API service and hands the result to AccountBillsActivity.
 * loadPage builds an RxJava request that runs on the io scheduler and reports back on the main
 * thread. There the subscriber toggles the activity's loading indicator and routes either the list
 * or an error message to the activity. The subscription is registered with addSubscription, and
 * detach clears the activity reference, then calls unsubscribe.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.user.AccountBillsActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.account.BillInfo
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.presenter.BasePresenter
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class AccountBillsPresenter(activity: AccountBillsActivity?) : BasePresenter() {
    var activity: AccountBillsActivity? = activity
        private set

    override fun detach() {
        activity = null
        unsubscribe()
    }

    /**
     * The page size is fixed at 20, so page 3 asks for billsAll(3, 20). The activity must be
     * non-null when this is called, because its application is used to obtain the Client.
     */
    fun loadPage(page: Int) {
        val subscription = Client.getInstance(activity!!.application).apiService
                .billsAll(page, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<ArrayList<BillInfo>>>() {
                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val msg = getErrorMessage(e)
                        activity!!.showError(msg)
                    }

                    override fun onNext(response: BaseResponseInfo<ArrayList<BillInfo>>) {
                        activity!!.hideLoading()
                        if (response.isSuccess) {
                            activity!!.showBills(response.content)
                        } else {
                            val shouldShowMsg = checkResponseCode(activity, response.code)
                            if (shouldShowMsg) {
                                activity!!.showError(getErrorMessage(response))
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
