/*
 * Shows a user's profile, which arrives in the intent extra "user_info". The phone number is
 * always masked, and once real-name verification is done the ID card number is shown masked as
 * well. initData must run before initViews and onClick, because both read the lateinit mUserInfo
 * and mPresenter that it sets. Tapping the real-name row opens the verification screen only while
 * verification is outstanding, and a successful result switches the view to the verified layout
 * without reloading the profile. Logout goes through a confirmation dialog to the presenter, and
 * logout() removes the stored "token" key, clears appData.token and finishes with result 10086.
 */
package com.lx.bluecollar.activity.user

import android.content.Intent
import android.os.Parcelable
import android.view.View
import com.channey.utils.SpUtil
import com.channey.utils.TextUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.bean.user.UserInfo
import com.lx.bluecollar.presenter2.UserInfoPresenter
import com.lx.bluecollar.util.EventTracker
import kotlinx.android.synthetic.main.activity_user_detail.*

class UserInfoActivity : BaseActivity(), View.OnClickListener {

    private val title = "个人信息"
    private lateinit var  mUserInfo: UserInfo
    private lateinit var  mPresenter: UserInfoPresenter

    override fun getLayoutId(): Int {
        return R.layout.activity_user_detail
    }

    override fun initData() {
        mPresenter = UserInfoPresenter(this)
        // The cast throws if the extra is missing or is not a UserInfo, so every caller must
        // supply it.
        mUserInfo = intent.getParcelableExtra<Parcelable>("user_info") as UserInfo
    }

    override fun initViews() {
        setTitle(title)
        showUserInfo(mUserInfo)
    }

    override fun loadData() {
        mPresenter.sendHeartbeat(this, EventTracker.buildPageView("user-info"))
    }

    override fun bindListeners() {
        user_info_logout_btn.setOnClickListener(this)
        user_info_realName_group.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.user_info_realName_group -> {
                // A user who is already verified gets no response from this row, because the row
                // only starts verification.
                if (!mUserInfo.realNameIdentityDone()) {
                    mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("user-info:auth"))
                    // 38 is the request code answered in onActivityResult
                    RealNameIdentityActivity.start(this, 38)
                }
            }
            R.id.user_info_logout_btn -> confirmLogout()
        }
    }

    fun logout() {
        showToast("退出登录成功")

        SpUtil.removeKey(this, "token")
        appData.token = null
        // This is the same code this screen accepts as success from the verification screen, and
        // here it goes back to whichever screen started this one.
        setResult(10086)
        finish()
    }

    override fun showError(msg: String?) {
        showToast(msg!!)
    }

    fun showUserInfo(info: UserInfo) {
        user_info_telephone.text = TextUtil.maskIdNumber(info.phone)

        // Only realNameStatus 1 counts as verified, and any other value shows the unverified row
        // with its arrow.
        if (info.realNameStatus == 1) {
            showRealName(info.realName, info.idCard)
        } else {
            showUnverifiedStatus()
        }
    }

    fun showRealName(name: String, idCard: String) {
        user_info_realName_status_tv.visibility = View.GONE

        // Resource 0 removes the arrow background so that the "已认证" text shows in its place.
        user_info_realName_statusArrow_tv.setBackgroundResource(0)
        user_info_realName_statusArrow_tv.text ="已认证"

        user_info_name_group.visibility = View.VISIBLE
        user_info_name_tv.text = name

        user_info_idcard_group.visibility = View.VISIBLE
        user_info_idcard_tv.text = TextUtil.maskMiddle(idCard)

        user_info_realName_statusLine_tv.visibility = View.VISIBLE
    }

    fun showUnverifiedStatus() {
        user_info_realName_status_tv.visibility = View.VISIBLE

        user_info_realName_statusArrow_tv.text = ""
        user_info_realName_statusArrow_tv.setBackgroundResource(R.mipmap.ic_black_right_arrow)

        user_info_name_group.visibility = View.GONE
        user_info_idcard_group.visibility = View.GONE
        user_info_name_tv.visibility = View.VISIBLE
        user_info_realName_statusLine_tv.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // the verification screen reports success with result code 10086
            38 -> if (10086 == resultCode && data != null) {
                // The name and ID card come from the result intent, so the verified layout is
                // filled in without fetching the profile again.
                val name = data.getStringExtra("name")
                val idCard = data.getStringExtra("id_card")
                showRealName(name, idCard)
            }
        }
    }

    fun confirmLogout() {
        showDialog("确认退出登录？", "", "取消", "确定",
                View.OnClickListener { dismissDialog() },
                View.OnClickListener {
                    dismissDialog()
                    // Both buttons dismiss the dialog, but only the confirm button reaches the
                    // presenter.
                    mPresenter.logout()
                }
        )
    }

}
