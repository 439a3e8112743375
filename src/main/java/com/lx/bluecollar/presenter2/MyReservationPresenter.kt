/*
 * Backs MyReservationActivity with three server calls: a paged reservation list, cancelling one
 * reservation, and fetching agent info. Each call builds its request from the Client's apiManager,
 * subscribes on the io scheduler, delivers on the main thread and passes the subscription to
 * addSubscription. Results flow back through activity methods, and failures go to showError for
 * the list, handleResult for cancelling and handleResultStrict for agent info. Every call needs
 * the activity attached, because it is read with !! both to start the request and inside each
 * callback.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.position.MyReservationActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.position.MyReservationInfo
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.bean.user.UserAgentInfo
import com.lx.bluecollar.presenter.BasePresenter

import java.util.ArrayList

import rx.Subscriber
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MyReservationPresenter(activity: MyReservationActivity?) : BasePresenter() {
    var activity: MyReservationActivity? = activity
        private set

    /**
     * The activity is cleared before unsubscribe, so any load method called after this throws on
     * activity!! before it builds a request.
     */
    override fun detach() {
        activity = null
        unsubscribe()
    }

    /**
     * Requests the given page with a fixed 20 as the second argument and passes the list to
     * showReservations. Unlike the other two calls, it shows no loading indicator in onStart,
     * though hideLoading still runs on every outcome.
     */
    fun loadReservations(page: Int) {
        var subscription = Client.getInstance(activity!!.application).apiManager.getReservations(page, 20)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<ArrayList<MyReservationInfo>>>() {
                    override fun onStart() {
                    }

                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val errorMsg = getErrorMessage(e)
                        if (checkNetwork(activity)) {
                            activity!!.showError(errorMsg)
                        }
                    }

                    override fun onNext(info: BaseResponseInfo<ArrayList<MyReservationInfo>>) {
                        activity!!.hideLoading()
                        if (info.isSuccess) {
                            activity!!.showReservations(info.content)
                        } else {
                            if (checkResponseCode(activity, info.code)) {
                                activity!!.showError(getErrorMessage(info))
                            }
                        }
                    }
                })

        addSubscription(subscription)
    }

    /**
     * On success, resetAndRefresh is called with nothing taken from the response, whose content is
     * typed Any? and is not read here.
     */
    fun cancelReservation(id: String) {
        val apiManager = Client.getInstance(activity!!.application).apiManager
        val subscription = apiManager.cancelReservation(id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<Any?>>() {
                    // The loading indicator appears before the request result, and onNext, onError
                    // and onCompleted each hide it again.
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
                            // A transport failure has no server code, so "-1" is passed in its
                            // place; a rejected response passes its own info.code through the same
                            // handleResult call.
                            activity!!.handleResult("-1", errorMsg)
                        }
                    }

                    override fun onNext(info: BaseResponseInfo<Any?>) {
                        activity!!.hideLoading()
                        if (info.isSuccess) {
                            activity!!.resetAndRefresh()
                        } else {
                            if (checkResponseCode(activity, info.code)) {
                                activity!!.handleResult(info.code, getErrorMessage(info))
                            }
                        }
                    }
                })

        addSubscription(subscription)
    }

    /**
     * Reads apiManager.agentInfo as a property, so each call subscribes to a fresh result and
     * hands the agent data to onAgentInfo on success.
     */
    fun loadAgent() {
        val apiManager = Client.getInstance(activity!!.application).apiManager
        var subscription: Subscription = apiManager.agentInfo
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<UserAgentInfo>>() {
                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val errorMsg = getErrorMessage(e)
                        if (checkNetwork(activity)) {
                            activity!!.handleResultStrict("-1", errorMsg)
                        }
                    }

                    override fun onNext(info: BaseResponseInfo<UserAgentInfo>) {
                        activity!!.hideLoading()
                        if (info.isSuccess) {
                            activity!!.onAgentInfo(info.content)
                        } else {
                            if (checkResponseCode(activity, info.code)) {
                                activity!!.handleResultStrict(info.code, getErrorMessage(info))
                            }
                        }
                    }

                    // Declared last, but an RxJava Subscriber's onStart runs before any item is
                    // delivered, so showLoading still comes before the hideLoading calls above.
                    override fun onStart() {
                        activity!!.showLoading()
                    }
                })
        addSubscription(subscription)
    }
}
