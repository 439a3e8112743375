/*
 * Runs the two steps of real-name verification. recognizeIdCard uploads a photo of one card side
 * to the OCR service and hands the parsed IDCardInfo to the screen, and submitIdentity sends the
 * completed RealNameIdentityInfo to the app's own API. The two requests go through different
 * clients, and only the second answer is wrapped in BaseResponseInfo with a success flag and a
 * code. Both run on the IO scheduler and report on the main thread. Both show the loading
 * indicator from onStart and hide it in every terminal callback, and both are kept through
 * addSubscription until detach.
 */
package com.lx.bluecollar.presenter2

import com.lx.bluecollar.activity.user.RealNameIdentityActivity
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.api.IdCardOcrClient
import com.lx.bluecollar.bean.common.IDCardInfo
import com.lx.bluecollar.bean.user.BaseResponseInfo
import com.lx.bluecollar.bean.user.RealNameIdentityInfo
import com.lx.bluecollar.presenter.BasePresenter
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import rx.Subscriber
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * 实名认证Presenter：身份证识别 + 提交认证
 */
class RealNameIdentityPresenter(activity: RealNameIdentityActivity) : BasePresenter() {

    /**
     * Initialised straight from the constructor parameter. detach sets it to null, after which any
     * callback that reaches activity!! throws.
     */
    var activity: RealNameIdentityActivity? = activity
        private set

    override fun detach() {
        activity = null
        unsubscribe()
    }

    /**
     * 识别身份证的一面
     *
     * @param photo the card's JPEG photo
     * @param front true for the portrait side (人像面), false for the emblem side (国徽面)
     */
    fun recognizeIdCard(photo: ByteArray, front: Boolean) {
        // The key, the secret and the last field are sent as plain-text multipart parts beside the
        // image part.
        val text = MediaType.parse("text/plain")
        // The file's name says which side it is.
        val fileName = if (front) "id_positive.jpg" else "id_negative.jpg"
        val image = MultipartBody.Part.createFormData("image", fileName,
                RequestBody.create(MediaType.parse("image/jpeg"), photo))

        // Four parts go out in this order: key, secret, the image part named "image" with its
        // side's file name, and the constant text "0".
        val subscription = IdCardOcrClient.getService()
                .uploadIdCard(RequestBody.create(text, IdCardOcrClient.API_KEY),
                        RequestBody.create(text, IdCardOcrClient.API_SECRET), image, RequestBody.create(text, "0"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<IDCardInfo>() {
                    override fun onStart() {
                        activity!!.showLoading()
                    }

                    // The OCR answer is not wrapped in BaseResponseInfo, so there is no success
                    // flag or code to check, and whatever arrives is passed on.
                    override fun onNext(info: IDCardInfo) {
                        activity!!.hideLoading()
                        activity!!.onIdCardRead(info)
                    }

                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        // The screen lets the side be photographed again, whatever the failure.
                        activity!!.onIdCardReadFailed(if (checkNetwork(activity)) getErrorMessage(e) else null)
                    }
                })
        addSubscription(subscription)
    }

    /**
     * 提交实名认证
     */
    fun submitIdentity(info: RealNameIdentityInfo) {
        // Uses Client's apiService rather than the OCR client, and needs activity to be set when
        // it is called.
        val subscription = Client.getInstance(activity!!.application)
                .apiService
                .submitRealNameIdentity(info)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Subscriber<BaseResponseInfo<Boolean>>() {
                    override fun onStart() {
                        activity!!.showLoading()
                    }

                    override fun onNext(result: BaseResponseInfo<Boolean>) {
                        activity!!.hideLoading()
                        // Both the success flag and a content of true are needed. A successful
                        // answer whose content is false or null falls to the checkResponseCode
                        // branch with the server's code.
                        if (result.isSuccess && result.content == true) {
                            activity!!.onIdentityVerified()
                        } else if (checkResponseCode(activity, result.code)) {
                            activity!!.showError(getErrorMessage(result))
                        }
                    }

                    override fun onCompleted() {
                        activity!!.hideLoading()
                    }

                    override fun onError(e: Throwable) {
                        activity!!.hideLoading()
                        if (checkNetwork(activity)) {
                            activity!!.showError(getErrorMessage(e))
                        }
                    }
                })
        addSubscription(subscription)
    }
}
