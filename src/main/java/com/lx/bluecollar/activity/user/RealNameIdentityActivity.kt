/*
 * Reads a Chinese ID card with the camera and submits it for real-name verification. onResume asks
 * for the camera permission, or opens the camera if it is already granted. The preview starts once
 * both the camera and the TextureView's surface are ready. Each capture goes to the presenter for
 * recognition, and onIdCardRead keeps the portrait side first and the emblem side second. After
 * both sides are read, the camera stops and the name and number are shown. submit builds the
 * request from both sides, and onIdentityVerified returns them to the caller.
 */
package com.lx.bluecollar.activity.user

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.Camera
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.TextureView
import android.view.View
import com.channey.utils.TextUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.bean.common.IDCardInfo
import com.lx.bluecollar.bean.user.RealNameIdentityInfo
import com.lx.bluecollar.presenter2.RealNameIdentityPresenter
import com.lx.bluecollar.util.CameraHelper
import kotlinx.android.synthetic.main.activity_realname_identity.*

/**
 * 实名认证：拍摄身份证人像面和国徽面，识别出姓名和身份证号，提交认证
 */
class RealNameIdentityActivity : BaseActivity(), View.OnClickListener, TextureView.SurfaceTextureListener {

    companion object {
        /**
         * The caller reads result 10086 as "verified", with the String extras "name" and "id_card".
         */
        @JvmStatic
        fun start(activity: BaseActivity, requestCode: Int) {
            val intent = Intent(activity, RealNameIdentityActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private val cameraPermissionRequest = 1
    private lateinit var mPresenter: RealNameIdentityPresenter
    private val cameraHelper = CameraHelper(true)
    // The preview's surface, once the TextureView has one.
    private var previewSurface: SurfaceTexture? = null
    // The permission is asked only once per screen. A denial pauses and resumes the screen, and
    // without this flag every onResume would ask again.
    private var permissionAsked = false
    // The two sides as read, the portrait side first.
    private var frontInfo: IDCardInfo? = null
    private var backInfo: IDCardInfo? = null

    override fun getLayoutId(): Int = R.layout.activity_realname_identity

    override fun initData() {
        mPresenter = RealNameIdentityPresenter(this)
    }

    override fun initView() {
        setTitle(getString(R.string.realname_title))
        activity_realname_preview.surfaceTextureListener = this
        activity_realname_prompt_tv.setText(R.string.realname_prompt_front)
    }

    override fun bindListeners() {
        activity_realname_capture_btn.setOnClickListener(this)
        activity_realname_submit_btn.setOnClickListener(this)
    }

    override fun onResume() {
        super.onResume()
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera()
        } else if (!permissionAsked) {
            permissionAsked = true
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), cameraPermissionRequest)
        }
    }

    override fun onPause() {
        super.onPause()
        // Releases the camera; onResume opens it again.
        cameraHelper.stopPreview()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == cameraPermissionRequest) {
            // An empty grantResults means the request was cancelled, and that is treated as a
            // denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera()
            } else {
                showToast("需要相机权限才能拍摄身份证")
            }
        }
    }

    // Reached from both onResume and the permission result.
    private fun openCamera() {
        // Not again while open, nor once both sides are read.
        if (cameraHelper.camera != null || backInfo != null) {
            return
        }
        if (cameraHelper.openCamera(this) == null) {
            showToast("相机打开失败")
            return
        }
        activity_realname_preview.layoutParams = cameraHelper.getPreviewLayoutParams(this)
        // If the surface does not exist yet, onSurfaceTextureAvailable starts the preview once it
        // arrives.
        previewSurface?.let { cameraHelper.startPreview(it) }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        previewSurface = surface
        cameraHelper.startPreview(surface)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        previewSurface = null
        // Returning true lets the TextureView release the surface itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    override fun onClick(v: View) {
        when (v.id) {
            R.id.activity_realname_capture_btn -> takePhoto()
            R.id.activity_realname_submit_btn -> submit()
        }
    }

    private fun takePhoto() {
        val camera = cameraHelper.camera
        if (camera == null) {
            showToast("相机打开失败")
            return
        }
        // One photo at a time: the button comes back once the side is read or failed.
        activity_realname_capture_btn.isEnabled = false
        // The first two callbacks (shutter and raw) are null, so only the JPEG data reaches the
        // presenter.
        camera.takePicture(null, null, Camera.PictureCallback { data, cam ->
            // A picture stops the preview; it runs on for the next try or side.
            cam.startPreview()
            // The flag is true while the portrait side is still unread, so the presenter knows
            // which side to expect. Null data is passed on as an empty array.
            mPresenter.recognizeIdCard(data ?: ByteArray(0), frontInfo == null)
        })
    }

    fun onIdCardRead(info: IDCardInfo) {
        activity_realname_capture_btn.isEnabled = true
        if (frontInfo == null) {
            // A portrait photo counts only with side "front" and both a name and a number.
            // Otherwise frontInfo stays null and the next capture is for the front again.
            if (info.side != "front" || TextUtil.isEmptyOrNull(info.name) || TextUtil.isEmptyOrNull(info.id_card_number)) {
                showToast("未能识别身份证人像面，请重新拍摄")
                return
            }
            frontInfo = info
            activity_realname_prompt_tv.setText(R.string.realname_prompt_back)
        } else {
            if (info.side != "back") {
                showToast("未能识别身份证国徽面，请重新拍摄")
                return
            }
            // A non-null backInfo also makes openCamera return early, so later resumes leave the
            // camera closed.
            backInfo = info
            cameraHelper.stopPreview()
            // frontInfo was set by the earlier branch, since this branch runs only once it is
            // non-null.
            showResult(frontInfo!!)
        }
    }

    fun onIdCardReadFailed(msg: String?) {
        activity_realname_capture_btn.isEnabled = true
        showToast(if (TextUtil.isEmptyOrNull(msg)) "识别失败，请重新拍摄" else msg)
    }

    private fun showResult(front: IDCardInfo) {
        activity_realname_camera_group.visibility = View.GONE
        activity_realname_result_group.visibility = View.VISIBLE
        activity_realname_name_tv.text = front.name
        activity_realname_idcard_tv.text = front.id_card_number
    }

    private fun submit() {
        // Returns without a message until both sides have been read.
        val front = frontInfo ?: return
        val back = backInfo ?: return
        // valid_date reads "start-end", e.g. "2010.11.13-2030.11.13".
        val validity = back.valid_date.split("-")
        // Each side goes by the OCR request that read it.
        val info = RealNameIdentityInfo(front.address, front.birthday, back.request_id, "", front.id_card_number,
                validity.getOrElse(1) { "" }, validity[0], front.request_id, "", back.issued_by, front.name,
                front.race, front.gender)
        // The valid_date is split at "-" into two parts. "2010.11.13-2030.11.13" gives
        // "2010.11.13" as the first part and "2030.11.13" as the second. A value without a dash
        // gives the whole string as the first part and "" as the second.
        mPresenter.submitIdentity(info)
    }

    fun onIdentityVerified() {
        showToast("实名认证成功")
        val data = Intent()
        // The caller gets the name and number read from the portrait side, under result 10086.
        data.putExtra("name", frontInfo!!.name)
        data.putExtra("id_card", frontInfo!!.id_card_number)
        setResult(10086, data)
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detach()
    }
}
