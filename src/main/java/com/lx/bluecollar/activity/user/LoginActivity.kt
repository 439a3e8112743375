package com.lx.bluecollar.activity.user

import android.content.Intent
import android.view.View
import com.channey.timerbutton.TimerButton
import com.channey.utils.SpUtil
import com.channey.utils.TextUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.bean.common.Token
import com.lx.bluecollar.presenter2.LoginPresenter
import kotlinx.android.synthetic.main.activity_login.*

/**
 * 登录：手机号 + 短信验证码
 */
class LoginActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * The caller reads result 10086 as "logged in" under the request code it passes.
         */
        @JvmStatic
        fun start(activity: BaseActivity, requestCode: Int) {
            val intent = Intent(activity, LoginActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    // 补充个人资料 (first login) answers under this request code.
    private val requestSupplement = 6
    private lateinit var mPresenter: LoginPresenter
    // The number the login was made with; the profile screen registers it.
    private var mPhone = ""

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun initData() {
        mPresenter = LoginPresenter(this)
    }

    override fun initView() {
        setTitle(getString(R.string.login_title))
    }

    override fun bindListeners() {
        activity_login_timerbutton.setOnClickListener(this)
        activity_login_login_btn.setOnClickListener(this)
        activity_login_timerbutton.setOnCountingListener(object : TimerButton.OnCountingListener {
            override fun onCounting(millisUntilFinished: Long) {
                activity_login_timerbutton.text = (millisUntilFinished / 1000).toString() + "秒后重发"
            }

            override fun onFinish() {
                activity_login_timerbutton.text = getString(R.string.login_get_code)
                activity_login_timerbutton.isEnabled = true
            }
        })
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.activity_login_timerbutton -> {
                val phone = activity_login_phone_ed.text.toString().trim()
                if (checkPhone(phone)) {
                    // No second request while this one runs or the countdown goes.
                    activity_login_timerbutton.isEnabled = false
                    mPresenter.sendSmsCode(phone)
                }
            }
            R.id.activity_login_login_btn -> {
                val phone = activity_login_phone_ed.text.toString().trim()
                val code = activity_login_code_ed.text.toString().trim()
                if (!checkPhone(phone)) {
                    return
                }
                if (TextUtil.isEmptyOrNull(code)) {
                    showToast("请输入验证码")
                    return
                }
                hideKeyboard()
                mPhone = phone
                mPresenter.login(phone, code)
            }
        }
    }

    private fun checkPhone(phone: String): Boolean {
        if (phone.length != 11 || !phone.all { it in '0'..'9' }) {
            showToast("请输入11位手机号")
            return false
        }
        return true
    }

    fun onSmsSent() {
        showToast("验证码已发送")
        activity_login_timerbutton.start()
        activity_login_code_ed.requestFocus()
    }

    fun showFailure(msg: String?) {
        showToast(msg)
        activity_login_timerbutton.isEnabled = true
    }

    fun onLoginSuccess(token: Token) {
        // A register token means a first login: the profile is completed before the user is in.
        if (!TextUtil.isEmptyOrNull(token.registerToken)) {
            SupplementDetailActivity.start(this, mPhone, token.registerToken, requestSupplement)
            return
        }
        // Kept as SupplementDetailActivity keeps it: the same "Bearer " header in memory and in SpUtil.
        getUserInfo().token = "Bearer " + token.accessToken
        SpUtil.saveString(this, "token", "Bearer " + token.accessToken)
        // The heartbeat sends it as the user.
        SpUtil.saveString(this, "user_id", token.userId)
        setResult(10086)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestSupplement && resultCode == 10086) {
            setResult(10086)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detach()
    }
}
