/*
 * Fetches three independent pieces of startup data for MainActivity: the city list, the platform
 * configuration and the ad configuration. Each comes from the Client staticApiService and arrives
 * as a bare object, not wrapped in BaseResponseInfo. So there is no success flag or response code
 * to check, and any value received is passed straight to the activity. Each request shows loading
 * in onStart, runs on the IO scheduler and reports on the main thread. Transport errors are shown
 * only when checkNetwork agrees. The three calls share only the nullable activity field, which
 * detach clears before unsubscribing.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.MainActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.common.AdConfigInfo
import com.lx.bluecollar.bean.common.CityInfo
import com.lx.bluecollar.bean.common.PlatformConfigInfo
import com.lx.bluecollar.presenter.BasePresenter
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class MainPresenter(activity: MainActivity) : BasePresenter() {

    var activity: MainActivity? = activity

    /*********************************************************************************************
                                           公共方法
     *********************************************************************************************/
    override fun detach() {
        activity = null
        unsubscribe()
    }

    /*
     * 加载城市列表
     */
    fun loadCities() {
        val observable = Client.getInstance(activity!!.application)
                .staticApiService
                .getCities()

        val subscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<ArrayList<CityInfo>>() {

                    override fun onStart() {
                        activity!!.showLoading()
                    }

                    // Even an empty list is forwarded to onCitiesLoaded, because no size check is
                    // made.
                    override fun onNext(info: ArrayList<CityInfo>) {
                        handleInfo(info)
                    }

                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()

                        // 网络错误信息
                        val errorMsg = getErrorMessage(e)
                        // City errors go to showMessage. The other two loads use onInfoMessage and
                        // onNoticeMessage instead.
                        if (checkNetwork(activity)) {
                            activity!!.showMessage(errorMsg)
                        }
                    }

                    fun handleInfo(info: ArrayList<CityInfo>) {
                        // hideLoading runs here and again in onCompleted, so a normal single-item
                        // response calls it twice.
                        activity!!.hideLoading()

                        activity!!.onCitiesLoaded(info)
                    }
                })

        addSubscription(subscription)
    }

    /*
     * 加载平台配置
     */
    fun loadPlatformConfig() {
        val observable = Client.getInstance(activity!!.application)
                .staticApiService
                .platformConfig

        val subscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<PlatformConfigInfo>() {

                    override fun onStart() {
                        activity!!.showLoading()
                    }

                    override fun onNext(info: PlatformConfigInfo) {
                        handleInfo(info)
                    }

                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()

                        // 网络错误信息
                        val errorMsg = getErrorMessage(e)
                        if (checkNetwork(activity)) {
                            activity!!.onInfoMessage(errorMsg)
                        }
                    }

                    fun handleInfo(info: PlatformConfigInfo) {
                        activity!!.hideLoading()

                        // The whole PlatformConfigInfo object is handed over. Nothing in it is
                        // checked or altered here.
                        activity!!.setPlatformConfig(info)
                    }
                })

        addSubscription(subscription)
    }

    /*
     * 加载广告配置
     */
    fun loadAdConfig() {
        val observable = Client.getInstance(activity!!.application)
                .staticApiService
                .getAdConfig(System.currentTimeMillis())

        val subscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<AdConfigInfo>() {

                    override fun onStart() {
                        activity!!.showLoading()
                    }

                    override fun onNext(info: AdConfigInfo) {
                        handleInfo(info)
                    }

                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()

                        // 网络错误信息
                        val errorMsg = getErrorMessage(e)
                        if (checkNetwork(activity)) {
                            // Ad-config errors are shown through onNoticeMessage, and only when
                            // checkNetwork returns true.
                            activity!!.onNoticeMessage(errorMsg)
                        }
                    }

                    fun handleInfo(info: AdConfigInfo) {
                        activity!!.hideLoading()

                        activity!!.showAd(info)
                    }
                })

        // Each of the three loads registers its own subscription, so one detach cancels whichever
        // are still pending.
        addSubscription(subscription)
    }
}
