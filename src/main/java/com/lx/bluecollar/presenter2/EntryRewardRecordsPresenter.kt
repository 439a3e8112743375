/*
 * Loads one page of entry reward records for EntryRewardRecordsActivity and appends them to the
 * screen through addRecords. The request runs on the io scheduler and its callbacks run on the
 * Android main thread. The subscription is passed to addSubscription, and detach clears the
 * activity before calling unsubscribe.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.user.EntryRewardRecordsActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.bean.user.EntryRewardRecordInfo
import com.lx.bluecollar.presenter.BasePresenter

import java.util.ArrayList

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class EntryRewardRecordsPresenter(activity: EntryRewardRecordsActivity?) : BasePresenter() {
    var activity: EntryRewardRecordsActivity? = activity
        private set

    override fun detach() {
        activity = null
        unsubscribe()
    }

    /**
     * Needs the activity still attached, because activity!! is read for the application before the
     * request is built. The page is passed as given, with a fixed 20 as the second argument. No
     * loading indicator is shown in onStart, yet hideLoading runs in onNext and again in
     * onCompleted, so on a normal response it is called twice.
     */
    fun loadEntryRewardRecords(page: Int){
        var subscription = Client.getInstance(activity!!.application).apiManager.getRewards(page, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object: Subscriber<BaseResponseInfo<ArrayList<EntryRewardRecordInfo>>>(){
                    override fun onStart() {
                    }

                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val errorMsg = getErrorMessage(e)
                        // The error reaches the screen only when checkNetwork returns true;
                        // otherwise only the loading state is cleared.
                        if (checkNetwork(activity)) {
                            activity!!.showError(errorMsg)
                        }
                    }

                    override fun onNext(info: BaseResponseInfo<ArrayList<EntryRewardRecordInfo>>) {
                        activity!!.hideLoading()
                        if (info.isSuccess) {
                            activity!!.addRecords(info.content)
                        } else {
                            if (checkResponseCode(activity, info.code)) {
                                activity!!.showError(getErrorMessage(info))
                            }
                        }
                    }
                })

        addSubscription(subscription)
    }
}
