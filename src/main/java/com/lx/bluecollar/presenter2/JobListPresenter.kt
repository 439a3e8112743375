/*
 * Loads one page of jobs of a given type for the job list screen. The request runs on the IO
 * scheduler, the answer is delivered on the main thread, and the subscription is kept through
 * addSubscription until detach nulls the activity and calls unsubscribe. Every outcome ends in
 * showJobs, showError or finishLoading, so the list's refresh or load-more gets a closing call
 * whether the page arrives, the server refuses or the request fails.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.position.JobListActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.position.JobDetailInfo
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.presenter.BasePresenter
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.ArrayList

/**
 * 岗位列表Presenter
 *
 */

class JobListPresenter(activity: JobListActivity) : BasePresenter() {

    // 岗位列表Activity
    var activity: JobListActivity? = null
        private set

    init {

        // Copied into the field that detach later clears.
        this.activity = activity
    }

    // 解除持有
    override fun detach() {

        this.activity = null

        this.unsubscribe()
    }

    /**
     * 加载某类岗位的列表
     *
     * @param page 页码
     * @param jobType 岗位类型
     */

    fun loadJobList(page: Int, jobType: String) {

        // activity!! is read twice before the request exists, so calling this after detach throws
        // at once.
        val apiService = Client.getInstance(activity!!.application).getApiService()

        // Page size 20, the current city as the home list uses it (0 without one).
        val call = apiService.getPositionList(page, 20, activity!!.getApp().currentCityInfo?.id ?: 0, jobType)

        val subscription = call.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<ArrayList<JobDetailInfo>>>() {

                    // Empty, so no loading indicator is shown for a page load, yet hideLoading
                    // still runs in every terminal callback.
                    override fun onStart() {

                    }

                    override fun onNext(result: BaseResponseInfo<ArrayList<JobDetailInfo>>) {

                        handleResult(result)
                    }

                    override fun onCompleted() {

                        // 关闭进度
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {

                        // 关闭进度
                        activity!!.hideLoading()

                        // 提示错误
                        val errorMessage = getErrorMessage(e)

                        if (checkNetwork(activity)) {

                            activity!!.showError(errorMessage)

                        } else {

                            // The list still stops its refresh or load-more.
                            activity!!.finishLoading()
                        }
                    }

                    // The else branch mirrors onError: checkResponseCode decides between showing
                    // the server's message and only stopping the list.
                    private fun handleResult(result: BaseResponseInfo<ArrayList<JobDetailInfo>>) {

                        // 关闭进度
                        activity!!.hideLoading()

                        // 判断服务器返回
                        if (result.isSuccess) {

                            // 提取职位信息
                            activity!!.showJobs(result.content)

                        } else {

                            // 判断响应码
                            val judged = checkResponseCode(activity, result.code)

                            // 提示服务错误
                            if (judged) {

                                activity!!.showError(getErrorMessage(result))

                            } else {

                                activity!!.finishLoading()
                            }
                        }
                    }
                })

        addSubscription(subscription)
    }
}
