/*
 * Shows the user's invitation figures and sends an invitation to a friend by name and mobile
 * number. loadData shows the indicator and asks the presenter for the figures, which arrive in
 * onInvitationInfoLoaded. The submit button checks the two fields before calling sendInvite.
 * showInviteSuccess clears the form and reloads the figures, and showFailure reports errors as a
 * toast.
 */
package com.lx.bluecollar.activity.user

import android.content.Context
import android.content.Intent
import android.view.View
import com.channey.utils.TextUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.bean.user.InvitationInfo
import com.lx.bluecollar.presenter2.InvitePresenter
import kotlinx.android.synthetic.main.activity_invite.*

/**
 * 邀请好友：邀请数据 + 填写好友姓名和手机号发出邀请
 */
class InviteActivity : BaseActivity(), View.OnClickListener {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, InviteActivity::class.java)
            context.startActivity(intent)
        }
    }

    // Created in initData, which BaseActivity runs before loadData uses it, and detached in
    // onDestroy.
    private lateinit var mPresenter: InvitePresenter

    override fun getLayoutId(): Int = R.layout.activity_invite

    override fun initData() {
        mPresenter = InvitePresenter(this)
    }

    override fun initView() {
        setTitle(getString(R.string.invite_title))
    }

    override fun bindListeners() {
        activity_invite_submit_btn.setOnClickListener(this)
    }

    override fun loadData() {
        // loadInvitation only hides the indicator, so it is shown here.
        showLoading()
        mPresenter.loadInvitation()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.activity_invite_submit_btn -> {
                val name = activity_invite_name_ed.text.toString().trim()
                val number = activity_invite_phone_ed.text.toString().trim()
                if (TextUtil.isEmptyOrNull(name)) {
                    showToast("请输入好友姓名")
                } else if (number.length != 11 || !number.all { it in '0'..'9' }) {
                    showToast("请输入11位手机号")
                } else {
                    hideKeyboard()
                    mPresenter.sendInvite(name, number)
                }
            }
        }
    }

    fun onInvitationInfoLoaded(info: InvitationInfo) {
        activity_invite_cps_tv.text = info.cps
        activity_invite_invited_tv.text = info.invited.toString()
        activity_invite_success_tv.text = info.success.toString()
        activity_invite_rewards_tv.text = info.rewards
    }

    fun showFailure(msg: String?) {
        showToast(msg)
    }

    // The reload here shows no loading indicator, because only loadData shows it.
    fun showInviteSuccess() {
        showToast("邀请成功")
        activity_invite_name_ed.setText("")
        activity_invite_phone_ed.setText("")
        // The figures now count the new invitation.
        mPresenter.loadInvitation()
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detach()
    }
}
