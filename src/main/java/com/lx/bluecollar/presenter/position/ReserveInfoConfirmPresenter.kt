/*
 * Drives the reservation confirm screen through four requests: agent info, the gathering places
 * for a position, the reservable times for a position and place, and submitting a reservation.
 * Each method builds its call from the Client's apiService, runs it on the io scheduler and
 * observes on the main thread. Each shows loading on start and hides it on completion, error and
 * result, then registers the subscription with the base class. Each successful response goes to
 * one activity method. Failures pass through getErrorMessage and, gated by checkNetwork or
 * checkResponseCode, reach onSubmitResult, showNotice or onSubmitError.
 */
package com.lx.bluecollar.presenter.position

import com.lx.bluecollar.activity.position.ReserveInfoConfirmActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.position.ReserveAddrInfo
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.bean.user.UserAgentInfo
import com.lx.bluecollar.presenter.BasePresenter

import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Description:预约信息确认
 */
class ReserveInfoConfirmPresenter(activity: ReserveInfoConfirmActivity) : BasePresenter() {

    /**
     * This is the only state the four requests share, and detach nulls it, so no request method
     * may be called afterwards.
     */
    var activity: ReserveInfoConfirmActivity? = activity
        private set

    override fun detach() {
        activity = null
        unsubscribe()
    }

    /**
     * 获取经纪人信息
     */
    fun loadAgent() {
        var api = Client.getInstance(activity!!.application)
        val subscription = api.apiService.getAgentInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<UserAgentInfo>>() {
                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val errorMsg = getErrorMessage(e)
                        if (checkNetwork(activity))
                            // onSubmitResult takes the code first and the message second, and "1"
                            // is the code used for thrown errors.
                            activity!!.onSubmitResult("1", errorMsg)
                    }

                    override fun onNext(info: BaseResponseInfo<UserAgentInfo>) {
                        this.handleAgentInfo(info)
                    }

                    private fun handleAgentInfo(info: BaseResponseInfo<UserAgentInfo>) {
                        activity!!.hideLoading()
                        if (info.isSuccess) {
                            // A successful response hands the agent content to applyOnTelephone.
                            activity!!.applyOnTelephone(info.content)
                        } else {
                            // When checkResponseCode returns false, nothing is reported from this
                            // branch.
                            val handle = checkResponseCode(activity, info.code)
                            if (handle) {
                                activity!!.onSubmitResult(info.code, getErrorMessage(info))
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
     * 获取集合站点信息
     */
    fun loadAddressList(positionId: String) {
        val api = Client.getInstance(activity!!.application)
        // positionId is passed straight to getReservePlaces, and a successful list of
        // ReserveAddrInfo reaches setAddressList.
        val subscription = api.apiService.getReservePlaces(positionId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<List<ReserveAddrInfo>>>() {
                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val errorMsg = getErrorMessage(e)
                        if (checkNetwork(activity))
                            // Place and time loading report their errors through showNotice, which
                            // takes only the message.
                            activity!!.showNotice(errorMsg)
                    }

                    override fun onNext(info: BaseResponseInfo<List<ReserveAddrInfo>>) {
                        this.handleAddressList(info)
                    }

                    private fun handleAddressList(info: BaseResponseInfo<List<ReserveAddrInfo>>) {
                        activity!!.hideLoading()
                        if (info.isSuccess) {
                            activity!!.setAddressList(info.content)
                        } else {
                            val handle = checkResponseCode(activity, info.code)
                            if (handle) {
                                activity!!.showNotice(getErrorMessage(info))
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
     * 获取集合地址的可预约时间
     */
    fun loadReservationTimes(positionId: String, placeName: String) {
        val api = Client.getInstance(activity!!.application)
        // The position id and the place name are sent together, and the returned List<Long>
        // reaches setTimeStamps unchanged.
        val subscription = api.apiService.getReservationTimes(positionId, placeName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<List<Long>>>() {
                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val errorMsg = getErrorMessage(e)
                        if (checkNetwork(activity))
                            activity!!.showNotice(errorMsg)
                    }

                    override fun onNext(info: BaseResponseInfo<List<Long>>) {
                        this.handleTimes(info)
                    }

                    private fun handleTimes(info: BaseResponseInfo<List<Long>>) {
                        activity!!.hideLoading()
                        if (info.isSuccess) {
                            // content is passed on as returned, so an empty list also reaches
                            // setTimeStamps.
                            activity!!.setTimeStamps(info.content)
                        } else {
                            val handle = checkResponseCode(activity, info.code)
                            if (handle) {
                                activity!!.showNotice(getErrorMessage(info))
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
     * 提交预约申请
     */
    fun submitReserve(positionId: String, placeName: String, timeStamp: Long) {
        val api = Client.getInstance(activity!!.application)
        // timeStamp is sent as given, without being checked against the values loaded by
        // loadReservationTimes.
        val subscription = api.apiService.reserveJob(positionId, placeName, timeStamp)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<Boolean>>() {
                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        val errorMsg = getErrorMessage(e)
                        if (checkNetwork(activity))
                            // onSubmitError takes the message first and the code second, which is
                            // the reverse of onSubmitResult, and "-1" is the code used for thrown
                            // errors.
                            activity!!.onSubmitError(errorMsg, "-1")
                    }

                    override fun onNext(info: BaseResponseInfo<Boolean>) {
                        this.handleSubmitResult(info)
                    }

                    private fun handleSubmitResult(info: BaseResponseInfo<Boolean>) {
                        activity!!.hideLoading()
                        // Only isSuccess is checked here, and the Boolean content is not read,
                        // which differs from deleteCard in CardManagePresenter.
                        if (info.isSuccess) {
                            activity!!.showReserveSuccess()
                        } else {
                            val handle = checkResponseCode(activity, info.code)
                            if (handle) {
                                // The response code is forwarded together with the message built
                                // from the response.
                                activity!!.onSubmitError(getErrorMessage(info), info.code)
                            }
                        }
                    }

                    override fun onStart() {
                        activity!!.showLoading()
                    }
                })
        // As in the other methods, the subscription is handed to the base class, where detach
        // calls unsubscribe.
        addSubscription(subscription)
    }
}
