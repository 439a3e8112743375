/*
 * Drives PositionSearchActivity's four data sources: hot keywords, autocomplete summaries for a
 * typed keyword, paged job search results and recommended jobs. Every method follows one pipeline:
 * it gets apiManager from the Client for the activity's application, subscribes on the io
 * scheduler, delays 500 ms, observes on the main thread and then passes the subscription to
 * addSubscription. Each source has its own success setter and error callback on the activity,
 * except hot keywords, which report errors through showMessage. Every callback reads the activity
 * with !!, so results rely on the activity still being set when they arrive.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.position.PositionSearchActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.position.JobDetailInfo
import com.lx.bluecollar.bean.position.PositionSearchSummaryRet
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.presenter.BasePresenter

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class PositionSearchPresenter(activity: PositionSearchActivity?)
    : BasePresenter() {
    var activity: PositionSearchActivity? = activity
        private set

    /**
     * Order matters for callers: after this runs, any load method throws on activity!! before it
     * builds its request.
     */
    override fun detach() {
        activity = null
        unsubscribe()
    }

    /**
     * No loading indicator is shown in onStart, though hideLoading runs on every outcome; a
     * successful response calls it in onNext and again in onCompleted.
     */
    fun loadHotKeywords() {
        var apiManager = Client.getInstance(activity!!.application).apiManager
        // The delay holds each result 500 ms before observeOn hands it to these callbacks on the
        // main thread.
        val subscription = apiManager.hotSearches
                .subscribeOn(Schedulers.io())
                .delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<ArrayList<String>>>() {
                    override fun onStart() {
                    }

                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val errorMsg = getErrorMessage(e)
                        // A transport failure and a rejected response both end in showMessage.
                        // Each does so only when its check, checkNetwork or checkResponseCode,
                        // returns true; otherwise only the loading state is cleared.
                        if (checkNetwork(activity)) {
                            activity!!.showMessage(errorMsg)
                        }
                    }

                    override fun onNext(info: BaseResponseInfo<ArrayList<String>>) {
                        activity!!.hideLoading()
                        if (info.isSuccess) {
                            activity!!.setHotSearchingList(info.content)
                        } else {
                            if (checkResponseCode(activity, info.code)) {
                                activity!!.showMessage(getErrorMessage(info))
                            }
                        }
                    }
                })
        addSubscription(subscription)
    }


    /**
     * Called once per keyword. Each call adds a separate subscription, and none cancels an earlier
     * one. With two quick calls, for "a" and then "ab", both lists reach setSummaryResults, in the
     * order their responses finish, since both wait the same 500 ms.
     */
    fun loadSearchSummaries(keyWord: String){
        var apiManager = Client.getInstance(activity!!.application).apiManager
        var subscription = apiManager.autoComplete(keyWord)
                .subscribeOn(Schedulers.io())
                .delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<ArrayList<PositionSearchSummaryRet>>>() {
                    override fun onStart() {
                    }

                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val errorMsg = getErrorMessage(e)
                        if (checkNetwork(activity)) {
                            // Summary errors go to onSummaryError rather than showMessage, so they
                            // stay separate from job and recommendation errors.
                            activity!!.onSummaryError(errorMsg)
                        }
                    }

                    override fun onNext(info: BaseResponseInfo<ArrayList<PositionSearchSummaryRet>>) {
                        activity!!.hideLoading()
                        if (info.isSuccess) {
                            activity!!.setSummaryResults(info.content)
                        } else {
                            if (checkResponseCode(activity, info.code)) {
                                activity!!.onSummaryError(getErrorMessage(info))
                            }
                        }
                    }
                })
        addSubscription(subscription)
    }

    /**
     * Passes keyWord and page straight to searchJobs. No page number is kept here, so the caller
     * picks the next page, and setJobResults receives only the list for the requested page.
     */
    fun loadJobs(keyWord: String, page: Int) {
        val apiManager = Client.getInstance(activity!!.application).apiManager
        val subscription = apiManager.searchJobs(keyWord, page)
                .subscribeOn(Schedulers.io())
                .delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<ArrayList<JobDetailInfo>>>() {
                    override fun onStart() {
                    }

                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val errorMsg = getErrorMessage(e)
                        if (checkNetwork(activity)) {
                            activity!!.onJobError(errorMsg)
                        }
                    }

                    override fun onNext(info: BaseResponseInfo<ArrayList<JobDetailInfo>>) {
                        activity!!.hideLoading()
                        if (info.isSuccess) {
                            activity!!.setJobResults(info.content)
                        } else {
                            if (checkResponseCode(activity, info.code)) {
                                // A rejected search response shows its message through onJobError
                                // only when checkResponseCode returns true for its code.
                                activity!!.onJobError(getErrorMessage(info))
                            }
                        }
                    }
                })

        addSubscription(subscription)
    }

    /**
     * Takes no arguments and needs only the attached activity. The list goes to
     * setRecommendResults, and both kinds of failure go to onRecommendError.
     */
    fun loadRecommendedJobs() {
        val apiManager = Client.getInstance(activity!!.application).apiManager
        val subscription = apiManager.recommendJobs
                .subscribeOn(Schedulers.io())
                .delay(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<ArrayList<JobDetailInfo>>>() {
                    override fun onStart() {
                    }

                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val errorMsg = getErrorMessage(e)
                        if (checkNetwork(activity)) {
                            activity!!.onRecommendError(errorMsg)
                        }
                    }

                    override fun onNext(info: BaseResponseInfo<ArrayList<JobDetailInfo>>) {
                        activity!!.hideLoading()
                        if (info.isSuccess) {
                            activity!!.setRecommendResults(info.content)
                        } else {
                            if (checkResponseCode(activity, info.code)) {
                                // As in the other methods, a rejected response reaches the screen
                                // only when checkResponseCode returns true for its code; otherwise
                                // the loading state is cleared and nothing else is shown.
                                activity!!.onRecommendError(getErrorMessage(info))
                            }
                        }
                    }
                })
        addSubscription(subscription)
    }
}
