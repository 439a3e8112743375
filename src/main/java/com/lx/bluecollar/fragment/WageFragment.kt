/*
 * Shows this week's and last week's wage amounts and opens the clock-in, salary card, wage record
 * and rules screens, with each of the first three behind a login check. The login state decides
 * whether the amount group or the login button is visible. When the fragment is built, and each
 * time it is shown again, a logged-in user's wage data is reloaded through WagePresenter. Login
 * and the rules screen are started for a result, and onActivityResult continues from request codes
 * 0x5 and 0x45. onWageInfoLoaded writes the two amounts into their text views.
 */
package com.lx.bluecollar.fragment

import android.content.Intent
import android.view.View
import com.channey.utils.SpUtil
import com.channey.utils.TextUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.activity.common.WebViewActivity
import com.lx.bluecollar.activity.user.LoginActivity
import com.lx.bluecollar.activity.weeklysalay.DakaActivity
import com.lx.bluecollar.activity.weeklysalay.SalaryCardActivity
import com.lx.bluecollar.activity.weeklysalay.WageRecordsActivity
import com.lx.bluecollar.activity.weeklysalay.WageRulesDescActivity
import com.lx.bluecollar.bean.weeklysalary.WageIndexInfo
import com.lx.bluecollar.config.WebUrls
import com.lx.bluecollar.presenter2.WagePresenter
import com.lx.bluecollar.util.EventTracker
import kotlinx.android.synthetic.main.fragment_wage.*

class WageFragment : BaseFragment(), View.OnClickListener {

    // Both fields are lateinit and are set in initData. A click or refresh that runs before
    // initData would throw UninitializedPropertyAccessException.
    private lateinit var mActivity: BaseActivity
    private lateinit var mPresenter: WagePresenter

    override fun getLayoutId(): Int = R.layout.fragment_wage

    override fun initData() {
        // The cast throws ClassCastException if the host activity is not a BaseActivity. The
        // result is the Context for every Intent and start call in this class.
        mActivity = getActivity() as BaseActivity
        mPresenter = WagePresenter(this)
    }

    override fun initViews() {
        updateLoginView()
        // A logged-out user gets only the login button, so no wage request is sent.
        if (isLoggedIn()) refreshWageData()
    }

    override fun initEvents() {

    }

    override fun setListeners() {
        fragment_wage_daka_group.setOnClickListener(this)
        fragment_wage_salary_card_group.setOnClickListener(this)
        fragment_wage_salary_record_group.setOnClickListener(this)
        fragment_wage_login_btn.setOnClickListener(this)
        fragment_rules_intro_tv.setOnClickListener(this)
    }

    // A fragment toggled with hide/show keeps its view, so initViews does not run again. This
    // repeats the same login check and refresh each time the fragment becomes visible.
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            updateLoginView()
            if (isLoggedIn()) {
                refreshWageData()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fragment_wage_daka_group -> {
                if (isLoggedIn()) {
                    // 未读过规则说明时先进入规则页
                    val hadReadRule = SpUtil.getString(context, "HAD_READ_RULES")
                    // A null or empty stored value counts as unread. The rules screen opens with
                    // request 0x45, so a matching result can continue to the clock-in screen.
                    if (TextUtil.isEmptyOrNull(hadReadRule)) {
                        startWageRulesActivity()
                    } else {
                        startDakaActivity()
                    }
                } else {
                    startLoginActivity()
                }
            }

            R.id.fragment_wage_salary_card_group -> {
                if (isLoggedIn()) {
                    startSalaryCardActivity()
                } else {
                    startLoginActivity()
                }
            }

            R.id.fragment_wage_salary_record_group -> {
                if (isLoggedIn()) {
                    WageRecordsActivity.start(mActivity)
                } else {
                    startLoginActivity()
                }
            }

            R.id.fragment_wage_login_btn -> {
                // Before login opens, a tracking event is sent with type "btn", metric "click" and
                // id "weekmoney-home:login".
                mPresenter.sendHeartbeat(
                    mActivity,
                    EventTracker.buildEvent(
                        EventTracker.element,
                        EventTracker.action,
                        "weekmoney-home:login"
                    )
                )
                startLoginActivity()
            }

            R.id.fragment_rules_intro_tv -> {
                WebViewActivity.start(mActivity, WebUrls.ruleDescUrl, 0x31)
            }
        }
    }

    fun startWageRulesActivity() {
        startActivityForResult(
            Intent(mActivity, WageRulesDescActivity::class.java),
            0x45
        )
    }

    fun startDakaActivity() {
        startActivity(Intent(mActivity, DakaActivity::class.java))
    }

    fun startSalaryCardActivity() {
        startActivity(Intent(mActivity, SalaryCardActivity::class.java))
    }

    fun onWageInfoLoaded(info: WageIndexInfo) {
        bindWageInfo(info)
    }

    fun showError(msg: String) {
        showToast(msg)
    }

    // The amounts are shown exactly as the strings in WageIndexInfo, with no formatting.
    fun bindWageInfo(info: WageIndexInfo) {
        fragment_wage_curweekwage_amount_tv.text = info.thisWeek
        fragment_wage_lastweekwage_amount_tv.text = info.lastWeek
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // resultCode is not checked. The login state is read again, so a login that was
            // cancelled changes nothing.
            0x5 -> {
                if (isLoggedIn()) {
                    updateLoginView()
                    refreshWageData()
                }
            }
            // The rules were accepted (startWageRulesActivity): the clock screen opens.
            0x45 -> if (resultCode == 10086) startDakaActivity()
        }
    }

    /**
     * 刷新钱包数据
     */
    fun refreshWageData() {
        mPresenter.loadWageIndex()
    }

    // Exactly one of the amount group and the login button is visible at a time.
    fun updateLoginView() {
        if (isLoggedIn()) {
            fragment_wage_amount_group.visibility = View.VISIBLE
            fragment_wage_login_btn.visibility = View.GONE
        } else {
            fragment_wage_amount_group.visibility = View.GONE
            fragment_wage_login_btn.visibility = View.VISIBLE
        }
    }

    fun startLoginActivity() {
        // Request code 0x5 matches the branch in onActivityResult that refreshes the view after
        // login.
        startActivityForResult(
            Intent(mActivity, LoginActivity::class.java),
            0x5
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
