/*
 * Collects a name, a sex and an optional ID card number, then submits them with a phone number and
 * token passed in through start. Clicking start runs validateInput, which builds mBody only when
 * every check passes, so submitSupplement is reached only with mBody set. onTokenReceived ends the
 * flow by storing the access token and returning result 10086. The close button just finishes,
 * with no result set.
 */
package com.lx.bluecollar.activity.user

import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import com.channey.utils.SpUtil
import com.channey.utils.TextUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.bean.common.Token
import com.lx.bluecollar.bean.user.SupplementBody
import com.lx.bluecollar.presenter2.SupplementDetailPresenter
import com.lx.bluecollar.util.EventTracker
import kotlinx.android.synthetic.main.activity_supplement_detail.*

/**
 *登录补充个人资料
 */


class SupplementDetailActivity : BaseActivity(), View.OnClickListener {

    private lateinit var mPresenter: SupplementDetailPresenter
    // Assigned only by a successful validateInput, which guards every read of it in onClick.
    private lateinit var mBody: SupplementBody

    // Both are read from the extras written by start, so the keys used there and in initData must
    // match.
    private lateinit var mTelephoneNumber: String
    private lateinit var mToken: String

    override fun getLayoutId(): Int {
        return R.layout.activity_supplement_detail
    }

    override fun initView() {}

    override fun initData() {
        mPresenter = SupplementDetailPresenter(this)
        mTelephoneNumber = intent.getStringExtra("telephone_number")
        mToken = intent.getStringExtra("token")
    }

    override fun bindListeners() {
        activity_supplement_detail_close_tv.setOnClickListener(this)
        activity_supplement_detail_start_btn.setOnClickListener(this)

        // The two checkboxes act as a radio pair: checking one clears the other, but unchecking
        // leaves both off, which validateInput reports as no sex chosen.
        activity_supplement_detail_checkbox1.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    activity_supplement_detail_checkbox2.isChecked = false
                }

            }
        })

        activity_supplement_detail_checkbox2.setOnCheckedChangeListener(object :
            CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                if (isChecked) {
                    activity_supplement_detail_checkbox1.isChecked = false
                }

            }
        })
    }

    override fun loadData() {
        mPresenter.sendHeartbeat(this, EventTracker.buildPageView("login-info"))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.activity_supplement_detail_close_tv -> finish()

            R.id.activity_supplement_detail_start_btn -> {
                val inputCheckOk = validateInput()
                if (inputCheckOk) {
                    mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("login-info:use"))
                    mPresenter.submitSupplement(mBody)
                }
            }
        }
    }

    // The checks run in order and stop at the first failure, so only one message is shown per
    // click.
    fun validateInput(): Boolean {

        var ok = true
        val name = activity_supplement_detail_name_ed.text.toString()
        if (TextUtil.isEmptyOrNull(name)) {
            ok = false
            showMessage("请输入姓名")
        } else if (name.length < 2) {
            ok = false
            showMessage(getString(R.string.err_msg_name_invalid))
        } else if (!TextUtil.containsChinese(name)) {
            ok = false
            showMessage("只能输入汉字")
        } else if (activity_supplement_detail_checkbox1.isChecked || activity_supplement_detail_checkbox2.isChecked) {
            // Checkbox1 maps to "1" and otherwise "2"; reaching here means at least one box is
            // checked.
            val sex = if (activity_supplement_detail_checkbox1.isChecked) "1" else "2"
            val idCard = activity_supplement_detail_idcard_ed.text.toString()
            // The ID number is optional: an empty one passes through unchanged, but a non-empty
            // one must have exactly 18 characters, so 17 is rejected.
            if (!TextUtil.isEmptyOrNull(idCard) && idCard.length != 18) {
                ok = false
                showMessage("请输入正确的身份证号")
            } else {
                mBody = SupplementBody(idCard, mTelephoneNumber, name, sex, mToken)
            }
        } else {
            showMessage("请选择性别")
            ok = false
        }

        return ok
    }

    fun onTokenReceived(token: Token) {
        // Acts only when registerToken is empty or null; otherwise nothing happens and the screen
        // stays open.
        if (TextUtil.isEmptyOrNull(token.registerToken)) {
            // The same "Bearer "-prefixed value goes to the in-memory user info and to shared
            // preferences under the key "token".
            getUserInfo().token = "Bearer " + token.accessToken
            SpUtil.saveString(this, "token", "Bearer " + token.accessToken)
            setResult(10086)
            finish()
        }
    }

    override fun showError(msg: String?) {
        showMessage(msg!!)
    }

    companion object {
        /**
         * Starts this screen for a result, so the caller's onActivityResult gets 10086 once
         * onTokenReceived finishes it.
         */
        fun start(context: BaseActivity, telephone: String, token: String, requestCode: Int) {
            val intent = Intent(context, SupplementDetailActivity::class.java)
            intent.apply {
                putExtra("telephone_number", telephone)
                putExtra("token", token)
            }
            context.startActivityForResult(intent, requestCode)
        }
    }


}
