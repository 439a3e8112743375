/*
 * Drives the home screen's data loading. Each public method builds a request from the Client's API
 * services, runs it on the IO scheduler, and passes the outcome to a callback on the held
 * HomeFragment on the Android main thread. Every method reads its host through fragment!!.activity
 * cast to MainActivity, so calls work only while the presenter is attached and the fragment sits
 * in a MainActivity. Each subscription is passed to addSubscription, and detach clears the
 * fragment reference before calling unsubscribe. Job list and agent responses arrive wrapped in
 * BaseResponseInfo and are checked for success, while the static service's results arrive as bare
 * objects.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.MainActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.common.BannerInfo
import com.lx.bluecollar.bean.common.FloatingMenuConfigInfo
import com.lx.bluecollar.bean.common.VersionInfo
import com.lx.bluecollar.bean.position.JobDetailInfo
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.bean.user.JobConfigInfo
import com.lx.bluecollar.bean.user.UserAgentInfo
import com.lx.bluecollar.fragment.HomeFragment
import com.lx.bluecollar.presenter.BasePresenter
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.ArrayList

/**
 * 首页Presenter
 *
 */

class HomePresenter(fragment: HomeFragment) : BasePresenter() {

    // 首页Fragment
    var fragment: HomeFragment? = null
        /**
         * Only this class assigns the reference: the constructor sets it and detach clears it to
         * null, after which any load method's fragment!! throws.
         */
        private set

    init {

        this.fragment = fragment
    }

    // 解除持有
    override fun detach() {

        this.fragment = null

        // unsubscribe is inherited from BasePresenter, the same base whose addSubscription each
        // load method calls with its subscription.
        this.unsubscribe()
    }

    /**
     * 加载职位列表
     *
     * @param page 页码
     */

    fun loadJobList(page: Int) {

        // 宿主activity
        val activity = fragment!!.activity as MainActivity

        // The regular API service returns BaseResponseInfo with a success flag and a code, which
        // handleResult checks below.
        val apiService = Client.getInstance(activity.application).getApiService()

        // Page size is fixed at 20 items; when the app has no current city, or that city's id is
        // null, the city id falls back to 0.
        val call = apiService.getPositionList(page, 20, activity.getApp().currentCityInfo?.id ?: 0, "index")

        // The request runs on the IO scheduler while every callback below runs on the main thread,
        // which is where the fragment and activity UI calls must happen.
        val subscription = call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<ArrayList<JobDetailInfo>>>() {

                    override fun onStart() {

                    }

                    override fun onNext(result: BaseResponseInfo<ArrayList<JobDetailInfo>>) {

                        handleResult(result)
                    }

                    override fun onCompleted() {

                        // The loading indicator is hidden both here and in handleResult, but this
                        // method never shows it; it only clears one shown elsewhere.
                        activity.hideLoading()
                    }

                    override fun onError(e: Throwable) {

                        // 关闭进度
                        activity.hideLoading()

                        // 提示错误
                        val errorMessage = getErrorMessage(e)

                        // The failure reaches the fragment only when checkNetwork returns true for
                        // the activity; otherwise the error message is dropped here.
                        if (checkNetwork(activity)) {

                            fragment!!.onJobsFailed(errorMessage)
                        }
                    }

                    // On success the content list goes to onJobsLoaded. Otherwise
                    // checkResponseCode inspects the code, and only a true result sends the
                    // server's message to onJobsFailed.
                    private fun handleResult(result: BaseResponseInfo<ArrayList<JobDetailInfo>>) {

                        // 关闭进度
                        activity.hideLoading()

                        // 判断服务器返回
                        if (result.isSuccess) {

                            // 提取职位信息
                            fragment!!.onJobsLoaded(result.content)

                        } else {

                            // 判断响应码
                            val judged = checkResponseCode(activity, result.code)

                            // 提示服务错误
                            if (judged) {

                                fragment!!.onJobsFailed(getErrorMessage(result))
                            }
                        }
                    }
                })

        addSubscription(subscription)
    }

    /**
     * 加载幻灯片
     */

    fun loadBanners() {

        // 宿主activity
        val activity = fragment!!.activity as MainActivity

        // Banners, job config, floating menu and version all come from the static API service and
        // are handled as bare objects, with no success flag or response code to check.
        val apiService = Client.getInstance(activity.application).getStaticApiService()

        // The current time in milliseconds is sent with the request, so each call carries a
        // different argument value.
        val call = apiService.getBanners(System.currentTimeMillis())

        val subscription = call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<ArrayList<BannerInfo>>() {

                    override fun onStart() {

                    }

                    override fun onNext(result: ArrayList<BannerInfo>) {

                        handleBanners(result)
                    }

                    // Completion does nothing here; the indicator is hidden in handleBanners and
                    // onError instead.
                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                        // 关闭进度
                        activity.hideLoading()

                        // 提示错误
                        val errorMessage = getErrorMessage(e)

                        if (checkNetwork(activity)) {

                            // A failed banner load asks the fragment to fall back to default
                            // banners, passing along the error message.
                            fragment!!.loadDefaultBanners(errorMessage)
                        }
                    }

                    private fun handleBanners(result: ArrayList<BannerInfo>) {

                        // 关闭进度
                        activity.hideLoading()

                        // The returned list is passed through unchanged, including when it is
                        // empty.
                        fragment!!.onBannersLoaded(result)
                    }
                })

        addSubscription(subscription)
    }

    /**
     * 加载工作配置
     */

    fun loadJobConfig() {

        // 宿主activity
        val activity = fragment!!.activity as MainActivity

        val apiService = Client.getInstance(activity.application).getStaticApiService()

        // Unlike the banner, floating-menu and version requests, this call takes no timestamp
        // argument.
        val call = apiService.getJobConfig()

        val subscription = call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<JobConfigInfo>() {

                    override fun onStart() {

                    }

                    override fun onNext(result: JobConfigInfo) {

                        handleJobConfig(result)
                    }

                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                        // 关闭进度
                        activity.hideLoading()

                        // 提示错误
                        val errorMessage = getErrorMessage(e)

                        if (checkNetwork(activity)) {

                            // Job config failures reach the user only as a toast shown through the
                            // fragment.
                            fragment!!.showToast(errorMessage)
                        }
                    }

                    private fun handleJobConfig(result: JobConfigInfo) {

                        // 关闭进度
                        activity.hideLoading()

                        fragment!!.onJobConfigLoaded(result)
                    }
                })

        addSubscription(subscription)
    }

    /**
     * 加载悬浮菜单配置
     */

    fun loadFloatingMenu() {

        // 宿主activity
        val activity = fragment!!.activity as MainActivity

        val apiService = Client.getInstance(activity.application).getStaticApiService()

        val call = apiService.getFloatingMenuConfig(System.currentTimeMillis())

        val subscription = call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<FloatingMenuConfigInfo>() {

                    override fun onStart() {

                    }

                    override fun onNext(result: FloatingMenuConfigInfo) {

                        handleFloatingMenu(result)
                    }

                    override fun onCompleted() {

                    }

                    override fun onError(e: Throwable) {

                        // 关闭进度
                        activity.hideLoading()

                        // 提示错误
                        val errorMessage = getErrorMessage(e)

                        if (checkNetwork(activity)) {

                            // Floating-menu errors go to onMessageIgnored along with the error
                            // message.
                            fragment!!.onMessageIgnored(errorMessage)
                        }
                    }

                    private fun handleFloatingMenu(result: FloatingMenuConfigInfo) {

                        // 关闭进度
                        activity.hideLoading()

                        fragment!!.onFloatingMenuConfigLoaded(result)
                    }
                })

        addSubscription(subscription)
    }

    /**
     * 检查版本
     */

    fun checkVersion() {

        // 宿主activity
        val activity = fragment!!.activity as MainActivity

        val apiService = Client.getInstance(activity.application).getStaticApiService()

        // Unlike the other loads, checkVersion never touches the loading indicator.
        val call = apiService.getVersionInfo(System.currentTimeMillis())

        val subscription = call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<VersionInfo>() {

                    override fun onStart() {

                    }

                    override fun onNext(result: VersionInfo) {

                        handleVersion(result)
                    }

                    override fun onCompleted() {

                    }

                    // A failed version check reaches neither the activity nor the fragment.
                    override fun onError(e: Throwable) {

                    }

                    private fun handleVersion(result: VersionInfo) {

                        // The fragment receives the returned VersionInfo as is and decides what to
                        // do with it.
                        fragment!!.checkVersion(result)
                    }
                })

        addSubscription(subscription)
    }

    /**
     * 加载用户代理信息
     */

    fun loadAgent() {

        // 宿主activity
        val activity = fragment!!.activity as MainActivity

        val apiService = Client.getInstance(activity.application).getApiService()

        val call = apiService.getAgentInfo()

        val subscription = call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<UserAgentInfo>>() {

                    override fun onStart() {

                        // This is the only load in the class that shows the loading indicator.
                        // onCompleted, onError or handleAgentInfo then hides it, whichever runs.
                        activity.showLoading()
                    }

                    override fun onNext(result: BaseResponseInfo<UserAgentInfo>) {

                        handleAgentInfo(result)
                    }

                    override fun onCompleted() {

                        activity.hideLoading()
                    }

                    override fun onError(e: Throwable) {

                        // 关闭进度
                        activity.hideLoading()

                        // 提示错误
                        val errorMessage = getErrorMessage(e)

                        if (checkNetwork(activity)) {

                            // Transport errors are reported with the fixed code "1", while
                            // server-side failures below pass the response's own code to the same
                            // callback.
                            fragment!!.onResultMessage("1", errorMessage)
                        }
                    }

                    private fun handleAgentInfo(result: BaseResponseInfo<UserAgentInfo>) {

                        // 关闭进度
                        activity.hideLoading()

                        // 判断服务器返回
                        if (result.isSuccess) {

                            // 获取当前用户信息
                            fragment!!.onAgentInfoLoaded(result.content)

                        } else {

                            // 判断响应码
                            val judged = checkResponseCode(activity, result.code)

                            // 提示服务错误
                            if (judged) {

                                // As with the job list, the code and message reach the fragment
                                // only when checkResponseCode returns true.
                                fragment!!.onResultMessage(result.code, getErrorMessage(result))
                            }
                        }
                    }
                })

        addSubscription(subscription)
    }
}
