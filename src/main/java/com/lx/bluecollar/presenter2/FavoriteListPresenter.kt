/*
 * Loads one page of favorited jobs for a FavoriteListActivity. loadFavorites asks getWatches for
 * the given page with a fixed page size of 20, runs on an IO thread and delivers on the main
 * thread. A successful list goes to addRecords, and failures go to showError only when
 * checkNetwork or checkResponseCode allows it. detach clears the activity and calls unsubscribe
 * for what addSubscription registered.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.user.FavoriteListActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.position.JobDetailInfo
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.presenter.BasePresenter
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class FavoriteListPresenter : BasePresenter {
    /**
     * Assigned only in the constructor and cleared by detach; callbacks use it with !!.
     */
    private var activity: FavoriteListActivity?
    constructor(activity: FavoriteListActivity) {
        this.activity = activity
    }

    fun getActivity(): FavoriteListActivity? {
        return activity
    }

    override fun detach() {
        activity = null
        unsubscribe()
    }

    /**
     * page is forwarded as is, and each call requests 20 items; addRecords receives only this
     * page's list.
     */
    fun loadFavorites(page: Int) {
        val observable = Client.getInstance(activity!!.application).apiService
                .getWatches(page, 20)

        val subscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<ArrayList<JobDetailInfo>>>() {

                    // No showLoading call is made when the request starts, yet hideLoading is
                    // still called on completion, on error and on each response.
                    override fun onStart() {

                    }

                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val msg = getErrorMessage(e)
                        if (checkNetwork(activity)) {
                            activity!!.showError(msg)
                        }
                    }

                    override fun onNext(info: BaseResponseInfo<ArrayList<JobDetailInfo>>) {
                        handleResponse(info)
                    }

                    // A non-success code is shown through showError only when checkResponseCode
                    // returns true for it.
                    private fun handleResponse(info: BaseResponseInfo<ArrayList<JobDetailInfo>>) {
                        activity!!.hideLoading()
                        if (info.isSuccess()) {
                            activity!!.addRecords(info.content)
                        } else {
                            val checked = checkResponseCode(activity, info.code)
                            if (checked) {
                                activity!!.showError(getErrorMessage(info))
                            }
                        }
                    }
                })
        addSubscription(subscription)
    }
}
