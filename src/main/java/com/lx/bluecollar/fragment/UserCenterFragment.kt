/*
 * Drives the user-center tab of MainActivity: it shows the signed-in user's profile and counters
 * and routes each menu tap to a screen or to the login screen. initData must run first, because
 * every other path reads the host activity and presenter it sets. refreshUserData asks
 * UserCenterPresenter for fresh data only when the user is logged in, and the public callbacks
 * (updateUserInfo, showRewardNotice, openUserAgent, showResult) write the results into the views.
 * Each launched screen uses its own request code, and onActivityResult uses that code to decide
 * whether to reload, re-sync the login state or jump to the home tab.
 */
package com.lx.bluecollar.fragment

import android.app.Dialog
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.channey.utils.TextUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.MainActivity
import com.lx.bluecollar.activity.account.UserBalanceActivity
import com.lx.bluecollar.activity.account.WithdrawActivity
import com.lx.bluecollar.activity.card.BankCardListActivity
import com.lx.bluecollar.activity.common.WebViewActivity
import com.lx.bluecollar.activity.position.MyReservationActivity
import com.lx.bluecollar.activity.user.EntryRewardRecordsActivity
import com.lx.bluecollar.activity.user.FavoriteListActivity
import com.lx.bluecollar.activity.user.InviteActivity
import com.lx.bluecollar.activity.user.LoginActivity
import com.lx.bluecollar.activity.user.MyHourlyWageActivity
import com.lx.bluecollar.activity.user.UserAgentActivity
import com.lx.bluecollar.activity.user.UserInfoActivity
import com.lx.bluecollar.activity.user.WorkRecordsActivity
import com.lx.bluecollar.bean.user.UserAgentInfo
import com.lx.bluecollar.bean.user.UserInfo
import com.lx.bluecollar.bean.user.WithdrawableInfo
import com.lx.bluecollar.config.WebUrls
import com.lx.bluecollar.presenter2.UserCenterPresenter
import com.lx.bluecollar.util.BannerImageLoader
import com.lx.bluecollar.util.EventTracker
import kotlinx.android.synthetic.main.fragment_usercenter.*

class UserCenterFragment : BaseFragment(), View.OnClickListener {

    // Host activity, cast once in initData; it supplies the login state, the platform config and
    // tab switching.
    private lateinit var mActivity: MainActivity
    // Stays true until the first refresh that finds the user logged in, so refreshTabs runs only
    // once per fragment instance, however many times the data reloads.
    private var isFirstLoad = true
    // Non-null only while a reward notice dialog exists; its dismiss listener sets it back to
    // null.
    private var rewardNoticeDialog: Dialog? = null
    // Set only by updateUserInfo; startUserInfo, startBalance and the bank card click read it, so
    // reaching them earlier throws UninitializedPropertyAccessException.
    private lateinit var mUserInfo: UserInfo
    private lateinit var mPresenter: UserCenterPresenter

    override fun getLayoutId(): Int {
        return R.layout.fragment_usercenter
    }

    override fun initData() {
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity.
        mActivity = activity as MainActivity
        mPresenter = UserCenterPresenter(this)
    }

    override fun initViews() {
        // First load; while logged out this only puts the views into their placeholder state.
        refreshUserData()
    }

    override fun initEvents() {

    }

    override fun setListeners() {
        // Every row shares this fragment as its listener; onClick tells them apart by view id.
        fragment_usercenter_header_group.setOnClickListener(this)
        fragment_usercenter_login_btn.setOnClickListener(this)
        fragment_usercenter_balance_group.setOnClickListener(this)
        fragment_usercenter_attention_group.setOnClickListener(this)
        fragment_usercenter_apply_group.setOnClickListener(this)
        fragment_usercenter_agent_group.setOnClickListener(this)
        fragment_usercenter_reward_group.setOnClickListener(this)
        fragment_usercenter_experience_group.setOnClickListener(this)
        fragment_usercenter_card_group.setOnClickListener(this)
        fragment_usercenter_redbag_group.setOnClickListener(this)
        fragment_usercenter_invite_group.setOnClickListener(this)
        fragment_usercenter_aboutus_group.setOnClickListener(this)
        fragment_usercenter_share_group.setOnClickListener(this)
        fragment_usercenter_hourlywage_group.setOnClickListener(this)
    }

    // Most rows open their screen only when logged in and otherwise go to login; hourly wage,
    // share and about us skip the login check, and the red bag row checks only the config flag.
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.fragment_usercenter_header_group -> {
                if (mActivity.isLoggedIn()) {
                    startUserInfo()
                } else {
                    startLogin()
                }
            }
            R.id.fragment_usercenter_login_btn -> {
                // Only this button records a click event before login; the header row goes to
                // login without one.
                mPresenter.sendHeartbeat(mActivity, EventTracker.buildButtonEvent("user-profile:login"))
                startLogin()
            }
            R.id.fragment_usercenter_balance_group -> {
                if (mActivity.isLoggedIn()) {
                    startBalance()
                } else {
                    startLogin()
                }
            }
            R.id.fragment_usercenter_attention_group -> {
                if (mActivity.isLoggedIn()) {
                    startFavorites()
                } else {
                    startLogin()
                }
            }
            R.id.fragment_usercenter_apply_group -> {
                if (mActivity.isLoggedIn()) {
                    startMyReservation()
                } else {
                    startLogin()
                }
            }
            R.id.fragment_usercenter_agent_group -> {
                if (mActivity.isLoggedIn()) {
                    // The agent screen is not opened here; the presenter loads the agent info
                    // first and the screen opens through openUserAgent.
                    mPresenter.loadAgentInfo()
                } else {
                    startLogin()
                }
            }
            R.id.fragment_usercenter_reward_group -> {
                if (mActivity.isLoggedIn()) {
                    startRewardRecords()
                } else {
                    startLogin()
                }
            }
            R.id.fragment_usercenter_hourlywage_group -> startHourlyWage()
            R.id.fragment_usercenter_experience_group -> {
                if (mActivity.isLoggedIn()) {
                    startWorkRecords()
                } else {
                    startLogin()
                }
            }
            R.id.fragment_usercenter_card_group -> {
                if (mActivity.isLoggedIn()) {
                    BankCardListActivity.start(mActivity, mUserInfo)
                } else {
                    startLogin()
                }
            }
            R.id.fragment_usercenter_redbag_group -> {
                // A missing floatingMenuConfigInfo counts as disabled, so a null config and a
                // false newBieo both show the maintenance toast.
                val config = mActivity.getPlatformConfig().floatingMenuConfigInfo
                if (config != null && config.newBieo) {
                    openRewardRules()
                } else {
                    showToast("该功能维护中")
                }
            }
            R.id.fragment_usercenter_invite_group -> {
                if (mActivity.isLoggedIn()) {
                    // The login check comes before the config check, so a logged-out user goes to
                    // login even while invite is disabled.
                    val config = mActivity.getPlatformConfig().floatingMenuConfigInfo
                    if (config != null && config.invite) {
                        startInvite()
                    } else {
                        showToast("该功能维护中")
                    }
                } else {
                    startLogin()
                }
            }
            R.id.fragment_usercenter_share_group -> startShare()
            R.id.fragment_usercenter_aboutus_group -> {
                openAboutUs()
            }
        }
    }

    // When logged out, the three counters are cleared and show placeholder images as backgrounds.
    // When logged in, only the backgrounds are removed, and bindUserInfo fills in the texts.
    private fun updateLoginState(hasLogin: Boolean) {
        if (hasLogin) {
            fragment_usercenter_login_btn.visibility = View.GONE
            fragment_usercenter_name_tv.visibility = View.VISIBLE
            fragment_usercenter_telephone_tv.visibility = View.VISIBLE
            fragment_usercenter_arrow_tv.visibility = View.VISIBLE
            fragment_usercenter_realnameFlag_tv.visibility = View.VISIBLE
            fragment_usercenter_balance_tv.setBackgroundResource(0)
            fragment_usercenter_attention_tv.setBackgroundResource(0)
            fragment_usercenter_applyCount_tv.setBackgroundResource(0)
        } else {
            fragment_usercenter_login_btn.visibility = View.VISIBLE
            fragment_usercenter_name_tv.visibility = View.GONE
            fragment_usercenter_telephone_tv.visibility = View.GONE
            fragment_usercenter_arrow_tv.visibility = View.GONE
            fragment_usercenter_realnameFlag_tv.visibility = View.GONE
            fragment_usercenter_balance_tv.setBackgroundResource(R.mipmap.ic_usercenter_balance)
            fragment_usercenter_attention_tv.setBackgroundResource(R.mipmap.ic_usercenter_attention)
            fragment_usercenter_applyCount_tv.setBackgroundResource(R.mipmap.ic_usercenter_apply)
            fragment_usercenter_balance_tv.text = ""
            fragment_usercenter_attention_tv.text = ""
            fragment_usercenter_applyCount_tv.text = ""
        }
    }

    private fun startLogin() {
        val intent = Intent(context, LoginActivity::class.java)
        // Request 5: the return always reloads, so a fresh login takes effect without a separate
        // callback.
        startActivityForResult(intent, 5)
    }

    private fun startUserInfo() {
        val intent = Intent(context, UserInfoActivity::class.java)
        intent.putExtra("user_info", mUserInfo)
        // Request 35 returns only re-sync the visible login state, without reloading; for example,
        // after a logout in that screen the name and phone fields are hidden.
        startActivityForResult(intent, 35)
    }

    private fun startBalance() {
        val intent = Intent(context, UserBalanceActivity::class.java)
        intent.putExtra("user_info", mUserInfo)
        startActivityForResult(intent, 36)
    }

    private fun startInvite() {
        val intent = Intent(context, InviteActivity::class.java)
        startActivityForResult(intent, 40)
    }

    private fun openRewardRules() {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("url", WebUrls.TASK_LIST_URL)
        // Shares request code 49 with startShare, and both lead to a reload on return.
        startActivityForResult(intent, 49)
    }

    private fun openAboutUs() {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("url", WebUrls.ABOUT_URL)
        startActivityForResult(intent, 50)
    }

    private fun startMyReservation() {
        val intent = Intent(context, MyReservationActivity::class.java)
        startActivityForResult(intent, 68)
    }

    private fun startFavorites() {
        val intent = Intent(context, FavoriteListActivity::class.java)
        startActivityForResult(intent, 52)
    }

    private fun startRewardRecords() {
        val intent = Intent(context, EntryRewardRecordsActivity::class.java)
        startActivityForResult(intent, 53)
    }

    private fun startWorkRecords() {
        val intent = Intent(context, WorkRecordsActivity::class.java)
        startActivityForResult(intent, 54)
    }

    private fun startShare() {
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("url", WebUrls.SHARE_URL)
        intent.putExtra("show_title", true)
        startActivityForResult(intent, 49)
    }

    private fun startHourlyWage() {
        val intent = Intent(context, MyHourlyWageActivity::class.java)
        startActivityForResult(intent, 72)
    }

    // For 5, 35, 36, 39, 40 and 49 the result code is ignored. For 52, 53, 68 and 72, any code
    // other than 10087 reloads the data. For 51 and 54, only 10087 does anything, and nothing is
    // reloaded.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // result code 10087 asks to switch back to the home tab
        when (requestCode) {
            5 -> refreshUserData()
            35 -> updateLoginState(mActivity.isLoggedIn())
            36 -> refreshUserData()
            // Request 38 reloads only when the result code is 10086; any other code is ignored.
            38 -> if (10086 == resultCode) {
                refreshUserData()
            }
            39 -> refreshUserData()
            40 -> refreshUserData()
            49 -> refreshUserData()
            51 -> if (10087 == resultCode) {
                mActivity.selectTab(mActivity.homeTab)
            }
            52 -> if (10087 == resultCode) {
                mActivity.selectTab(mActivity.homeTab)
            } else {
                refreshUserData()
            }
            53 -> if (10087 == resultCode) {
                mActivity.selectTab(mActivity.homeTab)
            } else {
                refreshUserData()
            }
            54 -> if (10087 == resultCode) {
                mActivity.selectTab(mActivity.homeTab)
            }
            68 -> if (10087 == resultCode) {
                mActivity.selectTab(mActivity.homeTab)
            } else {
                refreshUserData()
            }
            72 -> if (10087 == resultCode) {
                mActivity.selectTab(mActivity.homeTab)
            } else {
                refreshUserData()
            }
        }
    }

    fun updateUserInfo(info: UserInfo) {
        // Stored before binding so that later clicks pass this latest info to the screens they
        // open.
        mUserInfo = info
        // Re-syncs the visibility first, in case the login state changed while the request was in
        // flight.
        updateLoginState(mActivity.isLoggedIn())
        bindUserInfo(info)
    }

    fun onUserInfoFailed(msg: String) {
        showToast(msg)
    }

    private fun bindUserInfo(info: UserInfo) {
        BannerImageLoader.loadBlurredUrl(mActivity, info.picture, fragment_usercenter_avatar_img, R.mipmap.ic_avatar)
        if (info.realNameIdentityDone()) {
            fragment_usercenter_realnameFlag_tv.setBackgroundResource(R.mipmap.ic_realname_flag_done)
        } else {
            fragment_usercenter_realnameFlag_tv.setBackgroundResource(R.mipmap.ic_realname_flag_donot)
        }
        // the first character of the real name is masked (an empty name shows the mask alone)
        val name = info.realName.drop(1)
        fragment_usercenter_name_tv.text = """*$name"""
        // The phone number goes through the same masking helper that is used for ID numbers.
        fragment_usercenter_telephone_tv.text = TextUtil.maskIdNumber(info.phone)
        // The balance is shown as the string received, with no formatting here.
        fragment_usercenter_balance_tv.text = info.balance
        fragment_usercenter_attention_tv.text = info.watches.toString()
        fragment_usercenter_applyCount_tv.text = info.reservations.toString()
        // The red withdraw flags follow the booleans exactly, so a flag shown earlier is hidden
        // again when the new info is false.
        if (info.isHasRewards) {
            fragment_usercenter_reward_withdraw_flag.visibility = View.VISIBLE
        } else {
            fragment_usercenter_reward_withdraw_flag.visibility = View.GONE
        }
        if (info.isHasHourlyWage) {
            fragment_usercenter_hourlywage_withdraw_flag.visibility = View.VISIBLE
        } else {
            fragment_usercenter_hourlywage_withdraw_flag.visibility = View.GONE
        }
    }

    // Tabs are switched by hide and show, which does not resume the fragment, so data is reloaded
    // here each time the tab becomes visible.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            refreshUserData()
        }
    }

    // When logged out, nothing is requested and only the views are reset. When logged in, both
    // loads start, and the login state is applied at once, before either load returns, so the old
    // texts stay until updateUserInfo runs.
    private fun refreshUserData() {
        if (mActivity.isLoggedIn()) {
            if (isFirstLoad) {
                mActivity.refreshTabs()
                isFirstLoad = false
            }
            mPresenter.loadData()
            // Loads the withdrawable reward data separately from the profile load above.
            mPresenter.loadWithdrawable()
        }
        updateLoginState(mActivity.isLoggedIn())
    }

    override fun onResume() {
        super.onResume()
        // Sent on every resume, including each return from a screen launched here, not only on
        // first display.
        mPresenter.sendHeartbeat(mActivity, EventTracker.buildPageView("user-profile"))
    }

    fun showRewardNotice(info: WithdrawableInfo) {
        // showRewardDialog clears this flag, so once a dialog has been shown, later notices are
        // ignored until the flag is true again.
        if (mActivity.getPlatformConfig().showRewardNoticeDialog) {
            showRewardDialog(info)
        }
    }

    fun onWithdrawableFailed(msg: String) {
    }

    private fun showRewardDialog(info: WithdrawableInfo) {
        mActivity.getPlatformConfig().showRewardNoticeDialog = false
        // The dialog is built for each notice and dropped once dismissed, so its texts and click
        // listeners are those of the info passed now.
        if (rewardNoticeDialog == null) {
            // AlertDialog is used only as a window shell here; its own title and buttons are
            // replaced by the custom layout below.
            rewardNoticeDialog = AlertDialog.Builder(mActivity).create()
            rewardNoticeDialog!!.setOnDismissListener { rewardNoticeDialog = null }
            // The dialog is shown before its window content is set, because AlertDialog installs
            // its own layout when first shown and would overwrite the content view.
            rewardNoticeDialog!!.show()
            rewardNoticeDialog!!.setCanceledOnTouchOutside(false)
            val view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_reward_notice, null)
            rewardNoticeDialog!!.getWindow()!!.setContentView(view)
            // A ColorDrawable with no color is transparent, so only the custom layout's own
            // background is visible.
            rewardNoticeDialog!!.getWindow()!!.setBackgroundDrawable(ColorDrawable())
            val titleTv = view.findViewById<TextView>(R.id.dialog_reward_notice_title_tv)
            val contentTv = view.findViewById<TextView>(R.id.dialog_reward_notice_content_tv)
            val closeBtn = view.findViewById<TextView>(R.id.dialog_reward_notice_close)
            val confirmBtn = view.findViewById<TextView>(R.id.dialog_reward_notice_btn)
            // The amount is shown as the title and the message as the body text.
            titleTv.text = info.amount
            contentTv.text = info.message
            closeBtn.setOnClickListener { rewardNoticeDialog!!.dismiss() }
            // The dialog is dismissed before the withdraw screen opens, so the field is already
            // null when that screen returns.
            confirmBtn.setOnClickListener {
                rewardNoticeDialog!!.dismiss()
                openWithdraw(info)
            }
        } else {
            rewardNoticeDialog!!.show()
        }
    }

    // Sends the reward amount, id and withdraw type; the request 39 return always reloads, so the
    // updated balance and flags show afterwards.
    private fun openWithdraw(info: WithdrawableInfo) {
        val intent = Intent(context, WithdrawActivity::class.java)
        intent.putExtra("amount", info.amount)
        intent.putExtra("reward_id", info.id)
        intent.putExtra("withdraw_type", info.type)
        startActivityForResult(intent, 39)
    }

    fun openUserAgent(info: UserAgentInfo?) {
        // info must not be null; a null value throws NullPointerException here before any screen
        // opens.
        UserAgentActivity.start(mActivity, info!!)
    }

    fun showResult(code: String, msg: String?) {
        // A code of "1" (a transport error) goes to the activity's message. Any other code shows
        // msg as a toast.
        // msg must be non-null in both cases.
        if (code == "1") {
            mActivity.showMessage(msg!!)
        } else {
            showToast(msg!!)
        }
    }
}
