/*
 * Sends a clock-in request built from the app's current location and routes the server's answer
 * back to a DakaActivity. The presenter holds the activity until detach clears it. punch and
 * forcePunch each build a DakaBody, run the request on an IO thread and deliver callbacks on the
 * main thread, where a loading indicator wraps the call. A success hands the Boolean content to
 * the activity. A server error code or a thrown error is shown only after checkResponseCode or
 * checkNetwork allows it, and each subscription is handed to addSubscription for the unsubscribe
 * in detach.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.weeklysalay.DakaActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.bean.weeklysalary.DakaBody
import com.lx.bluecollar.presenter.BasePresenter
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class DakaPresenter : BasePresenter {
    /**
     * Nullable so detach can drop it; every callback below dereferences it with !!.
     */
    private var activity: DakaActivity? = null
    constructor(activity: DakaActivity) {
        this.activity = activity
    }
    fun getActivity(): DakaActivity? {
        return activity
    }

    /**
     * Drops the activity first, then calls the inherited unsubscribe; after this the presenter
     * holds no view to call back into.
     */
    override fun detach() {
        activity = null
        unsubscribe()
    }

    /**
     * onWork is copied into the request body and passed back unchanged to showSignResult on
     * failure.
     */
    fun punch(onWork: Boolean) {
        // The location fields are read from mApp.bdLocation at call time; latitude and longitude
        // go into the body as strings via toString.
        val observable = Client.getInstance(activity!!.application).apiService
                .clockIn(DakaBody(activity!!.mApp.bdLocation.locationDescribe, activity!!.mApp.bdLocation.latitude.toString(), activity!!.mApp.bdLocation.longitude.toString(), onWork))

        // The request runs on Schedulers.io() and every callback below runs on the Android main
        // thread, so the activity's UI methods are called from that thread.
        val subscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<Boolean>>() {

                    // In RxJava 1, onStart runs on the subscribing thread before the request
                    // starts, so the loading indicator appears before the network call begins.
                    override fun onStart() {
                        activity!!.showLoading()
                    }

                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    // A thrown error takes its message from the throwable, and showSignResult gets
                    // the fixed code "10000001" only when checkNetwork returns true.
                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val msg = getErrorMessage(e)
                        if (checkNetwork(activity)) {
                            activity!!.showSignResult("10000001", msg, onWork)
                        }
                    }

                    override fun onNext(info: BaseResponseInfo<Boolean>) {
                        handleResponse(info)
                    }

                    // Loading is hidden here as well as in onCompleted, so the indicator is gone
                    // before the result is shown; a non-success response is shown only when
                    // checkResponseCode returns true for its code.
                    private fun handleResponse(info: BaseResponseInfo<Boolean>) {
                        activity!!.hideLoading()
                        if (info.isSuccess()) {
                            activity!!.onPunchResult(info.content)
                        } else {
                            val checked = checkResponseCode(activity, info.code)
                            if (checked) {
                                activity!!.showSignResult(info.code, getErrorMessage(info), onWork)
                            }
                        }
                    }
                })
        // Registering the subscription lets the unsubscribe in detach reach it.
        addSubscription(subscription)
    }

    /**
     * Same flow as punch but calls forceClockIn. It reports through showMessage and
     * onForcePunchResult rather than showSignResult and onPunchResult.
     */
    fun forcePunch(on: Boolean) {
        val observable = Client.getInstance(activity!!.application).apiService
                .forceClockIn(DakaBody(activity!!.mApp.bdLocation.locationDescribe, activity!!.mApp.bdLocation.latitude.toString(), activity!!.mApp.bdLocation.longitude.toString(), on))

        val subscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<Boolean>>() {

                    override fun onStart() {
                        activity!!.showLoading()
                    }

                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    // Unlike punch, the fixed code goes to showMessage, and the on flag is not
                    // passed back.
                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val msg = getErrorMessage(e)
                        if (checkNetwork(activity)) {
                            activity!!.showMessage("10000001", msg)
                        }
                    }

                    override fun onNext(info: BaseResponseInfo<Boolean>) {
                        handleResponse(info)
                    }

                    private fun handleResponse(info: BaseResponseInfo<Boolean>) {
                        activity!!.hideLoading()
                        if (info.isSuccess()) {
                            // onForcePunchResult receives info.content, the Boolean payload of a
                            // successful response.
                            activity!!.onForcePunchResult(info.content)
                        } else {
                            val checked = checkResponseCode(activity, info.code)
                            if (checked) {
                                activity!!.showMessage(info.code, getErrorMessage(info))
                            }
                        }
                    }
                })
        addSubscription(subscription)
    }
}
