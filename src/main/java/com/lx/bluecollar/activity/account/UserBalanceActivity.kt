/*
 * Shows the user's withdrawable balance and controls access to withdrawal. presenter.loadBalance
 * feeds showBalance, which stores balanceInfo, fills the value and minimum texts, and schedules a
 * handler message. About 1.5 s later that message hides the progress bar, reveals the value and
 * enables the button. A button click needs realNameStatus 1 and a balance not below min before
 * WithdrawActivity starts with request code 39; otherwise the real-name dialog leads to
 * RealNameIdentityActivity with request code 38. Result code 10086 from either screen marks the
 * user verified or reloads the balance.
 */
package com.lx.bluecollar.activity.account

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.activity.user.AccountBillsActivity
import com.lx.bluecollar.activity.user.RealNameIdentityActivity
import com.lx.bluecollar.bean.account.BalanceInfo
import com.lx.bluecollar.bean.user.UserInfo
import com.lx.bluecollar.presenter2.UserBalancePresenter
import com.lx.bluecollar.util.EventTracker

class UserBalanceActivity : BaseActivity(), View.OnClickListener {

    private lateinit var activity: BaseActivity
    private lateinit var userInfo: UserInfo
    private val balanceLabel = "余额"

    private lateinit var presenter: UserBalancePresenter

    override fun getLayoutId(): Int =
        R.layout.activity_balance

    override fun initData() {
        presenter = UserBalancePresenter(this)

        activity = this
        // The caller must supply "user_info", because onClick reads realNameStatus from it on
        // every withdraw tap.
        userInfo = intent.getParcelableExtra("user_info")
    }

    override fun initView() {
        setTitle(balanceLabel)
        val withdrawButton = findViewById<TextView>(R.id.activity_balance_btn)

        // The button starts disabled so it cannot be tapped before balanceInfo exists; only
        // BalanceHandler enables it.
        setViewEnabled(withdrawButton, false)
    }

    override fun initListener() {
        val billDetails = findViewById<TextView>(R.id.activity_balance_seeDetails_tv)
        val billArrow = findViewById<TextView>(R.id.activity_balance_seeDetails_arrow_tv)
        val withdrawBtn = findViewById<TextView>(R.id.activity_balance_btn)

        billDetails.setOnClickListener(this)
        billArrow.setOnClickListener(this)
        withdrawBtn.setOnClickListener(this)
    }

    override fun loadData() {
        presenter.loadBalance()

        // A page-view event is sent on each loadData, separately from the balance request.
        presenter.sendHeartbeat(this, EventTracker.buildPageView("balance-view"))
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.activity_balance_btn -> if (userInfo.realNameStatus == 1) {
                presenter.sendHeartbeat(this, EventTracker.buildButtonEvent("balance-view:submit"))
                // The balance string is parsed to a double for the comparison. For example,
                // balance "5.00" with min 10 shows the toast and returns. The !! holds because the
                // button is enabled only after showBalance has stored balanceInfo.
                if (balanceInfo!!.balance.toDouble() < balanceInfo!!.min) {
                    showToast("可提现金额不足")
                    return
                }
                // Request code 39 is what onActivityResult matches to reload the balance after a
                // withdrawal.
                WithdrawActivity.start(this, balanceInfo!!.balance, 39)
            } else {
                showRealNameDialog()
            }
            R.id.activity_balance_seeDetails_tv, R.id.activity_balance_seeDetails_arrow_tv -> AccountBillsActivity.start(this)
        }
    }

    fun showRealNameDialog() {
        showDialog("请先进行实名认证", "", "再等等", "去认证", View.OnClickListener { dismissDialog() }, View.OnClickListener {
            dismissDialog()
            // Request code 38 lets onActivityResult mark the user verified when verification
            // returns 10086.
            RealNameIdentityActivity.start(activity, 38)
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 实名认证返回
            38 -> if (resultCode == 10086) {
                // Only the local copy changes and nothing is reloaded; the next withdraw tap goes
                // straight to the balance check.
                userInfo.realNameStatus = 1
            }
            // 提现返回
            39 -> if (resultCode == 10086) {
                // WithdrawActivity sets 10086 on success, so the new balance is fetched and the
                // delayed reveal runs again.
                presenter.loadBalance()
            }
        }
    }

    /**
     * 更新界面
     */
    fun updateBalanceViews(balance: BalanceInfo) {
        // The message is posted before the texts are set, but the 1500 ms delay means the values
        // are already filled when the handler shows them.
        handler.sendEmptyMessageDelayed(0, 1500)
        val tv_value = findViewById<TextView>(R.id.activity_balance_value_tv)
        tv_value.text = balance.balance
        // The minimum is inserted into the resource format string, so the notice text lives in
        // resources.
        val minAmount = String.format(getString(R.string.min_withdraw_amount_notice), balance.min)
        val tv_min_amount = findViewById<TextView>(R.id.activity_balance_minAmount_tv)
        tv_min_amount.text = minAmount
    }

    private var balanceInfo: BalanceInfo? = null

    override fun showBalance(balance: BalanceInfo?) {
        // The balance is stored before the views update, so onClick can compare balance with min.
        balanceInfo = balance!!
        updateBalanceViews(balance)
    }

    override fun showError(error: String?) {
        showToast(error!!)
    }

    /**
     * The no-argument Handler binds to the Looper of the thread creating the activity, so
     * handleMessage touches views on that thread.
     */
    private val handler = BalanceHandler()

    // 延迟显示余额并启用提现按钮
    private inner class BalanceHandler : Handler() {
        // msg.what is ignored; every message performs the same reveal-and-enable step.
        override fun handleMessage(msg: Message) {
            val progressBar = findViewById<ProgressBar>(R.id.activity_balance_progress_tv)
            progressBar.visibility = View.GONE
            val tv_value = findViewById<TextView>(R.id.activity_balance_value_tv)
            tv_value.visibility = View.VISIBLE

            val button = findViewById<TextView>(R.id.activity_balance_btn)
            setViewEnabled(button, true)
        }
    }
}
