/*
 * Loads the user's invitation data and submits new invitations for InviteActivity, running each
 * request on the IO scheduler and delivering results on the Android main thread. Both requests are
 * typed as Any and cast in onNext to the expected BaseResponseInfo shape, then routed to success
 * or failure methods on the held activity. detach nulls the activity before unsubscribe is called.
 * Because the methods dereference it with !!, loads must run only while the presenter is attached.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.bean.user.InvitationInfo
import com.lx.bluecollar.presenter.BasePresenter
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 邀请Presenter
 *
 */

class InvitePresenter(activity: com.lx.bluecollar.activity.user.InviteActivity) : BasePresenter() {

    // 邀请Activity
    var activity: com.lx.bluecollar.activity.user.InviteActivity? = null
        /**
         * Set by the constructor and cleared only by detach; outside code can read it but not
         * replace it.
         */
        private set

    init {

        this.activity = activity
    }

    // 解除持有
    override fun detach() {

        this.activity = null

        this.unsubscribe()
    }

    /**
     * 加载邀请码
     */

    fun loadInvitation() {

        // This method hides the loading indicator on completion, error and result, but never shows
        // it.
        val apiService = Client.getInstance(activity!!.application).getApiService()

        val observable = apiService.getInvitation()

        val subscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Any>() {

                    override fun onStart() {

                    }

                    override fun onNext(obj: Any) {

                        // The observable's element type is Any, so this cast states the expected
                        // shape. Type arguments are erased at runtime, so only the
                        // BaseResponseInfo class itself is checked.
                        handleResult(obj as BaseResponseInfo<InvitationInfo>)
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

                        // checkNetwork and checkResponseCode receive the nullable activity as is,
                        // without the !! used around them.
                        if (checkNetwork(activity)) {

                            activity!!.showFailure(errorMessage)
                        }
                    }

                    private fun handleResult(result: BaseResponseInfo<InvitationInfo>) {

                        // 关闭进度
                        activity!!.hideLoading()

                        // 判断服务器返回
                        if (result.isSuccess) {

                            // 提取内容
                            activity!!.onInvitationInfoLoaded(result.content)

                        } else {

                            // 判断响应码
                            val judged = checkResponseCode(activity, result.code)

                            // 提示服务错误
                            if (judged) {

                                // Failures while loading go to showFailure, whereas sendInvite
                                // reports its failures through showError.
                                activity!!.showFailure(getErrorMessage(result))
                            }
                        }
                    }
                })

        addSubscription(subscription)
    }

    /**
     * 发送邀请
     */

    fun sendInvite(name: String, number: String) {

        val apiService = Client.getInstance(activity!!.application).getApiService()

        val observable = apiService.inviteUser(name, number)

        val subscription = observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<Any>() {

                    override fun onStart() {

                        // Unlike loadInvitation, sending shows the indicator when the subscription
                        // starts, and each exit path hides it.
                        activity!!.showLoading()
                    }

                    override fun onNext(obj: Any) {

                        // As in loadInvitation, the cast checks only the BaseResponseInfo class;
                        // the Boolean content is unchecked until it is read.
                        handleResult(obj as BaseResponseInfo<Boolean>)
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
                        }
                    }

                    // Success needs both the flag and a true content value. For example, isSuccess
                    // true with content false takes the else branch and is judged by its response
                    // code.
                    private fun handleResult(result: BaseResponseInfo<Boolean>) {

                        // 关闭进度
                        activity!!.hideLoading()

                        // 判断服务器返回
                        if (result.isSuccess && result.content!!) {

                            // 提示成功信息
                            activity!!.showInviteSuccess()

                        } else {

                            // 判断响应码
                            val judged = checkResponseCode(activity, result.code)

                            // 提示服务错误
                            if (judged) {

                                // The false-content case also ends here, so checkResponseCode sees
                                // whatever code came with the successful flag.
                                activity!!.showError(getErrorMessage(result))
                            }
                        }
                    }
                })

        addSubscription(subscription)
    }
}
