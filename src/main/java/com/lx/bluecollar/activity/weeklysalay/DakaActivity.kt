/*
 * Runs a punch-in and punch-out screen: it shows a ticking clock and the weekday, requests one
 * Baidu location fix at a time, and lets the user punch on or off work after a confirm dialog. The
 * fix is stored on the app object, and both punch buttons refuse to act while it is null. The
 * confirm dialog reads the time back from the four clock digit views before mPresenter.punch is
 * called. onPunchResult, showSignResult, onForcePunchResult and showMessage turn results into
 * toasts or a follow-up dialog. onDestroy cancels the timer and stops the location client.
 */
package com.lx.bluecollar.activity.weeklysalay

import android.content.Intent
import android.os.CountDownTimer
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.channey.utils.TimeDensityUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.presenter2.DakaPresenter
import com.lx.bluecollar.util.EventTracker
import com.lx.bluecollar.util.Util
import java.util.Calendar

class DakaActivity : BaseActivity(), View.OnClickListener {
    private val TAG = "DakaActivity"

    /**
     * Reassigned on every startLocation call, so it always holds the client of the latest request;
     * loadData calls startLocation before onDestroy can stop it.
     */
    private lateinit var mLocationClient: LocationClient
    private lateinit var mPresenter: DakaPresenter
    /**
     * Set once in startClockTimer, which initPresenter calls.
     */
    private lateinit var mCountDownTimer: CountDownTimer
    /**
     * showSignResult reads the server code this way: "1" shows a notice, "2" asks for confirmation
     * before forcePunch, and any other code shows a toast.
     */
    private val codeToast = "1"
    private val codeConfirm = "2"

    override fun getLayoutId(): Int {
        return R.layout.activity_daka
    }

    override fun initPresenter() {
        // The timer only touches views, so it can start before the presenter exists.
        startClockTimer()
        mPresenter = DakaPresenter(this)
    }

    override fun initViews() {
        val tvDayOfWeek = findViewById<TextView>(R.id.activity_daka_dayofweek_tv)
        tvDayOfWeek.text = getDayOfWeekText()
    }

    override fun loadData() {
        // A missing stored fix at load is logged as a heartbeat event before a new fix is
        // requested.
        if (getApp().bdLocation == null) {
            mPresenter.sendHeartbeat(this, EventTracker.buildEvent(EventTracker.page, EventTracker.metric, "weekmoney-sign:locationPowerOff"))
        }
        startLocation()
    }

    override fun bindListeners() {
        findViewById<AppCompatImageView>(R.id.title_arrow).setOnClickListener(this)
        findViewById<TextView>(R.id.activity_daka_loc_refresh_tv).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.title_clock).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.activity_daka_records_group).setOnClickListener(this)

        findViewById<TextView>(R.id.activity_daka_onwork_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.activity_daka_offwork_btn).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.title_arrow -> finish()
            R.id.title_clock -> openClockSettings()
            R.id.activity_daka_loc_refresh_tv -> {
                // Hides the refresh link and shows the spinner; onReceiveLocation swaps them back
                // when the fix arrives.
                val tvRefresh = findViewById<TextView>(R.id.activity_daka_loc_refresh_tv)
                tvRefresh.visibility = View.GONE
                val pbLoc = findViewById<ProgressBar>(R.id.activity_daka_loc_progress_bar)
                pbLoc.visibility = View.VISIBLE
                startLocation()
            }
            R.id.activity_daka_records_group -> {
                DakaRecordsActivity.start(this)
            }
            R.id.activity_daka_onwork_btn -> {
                // With no stored fix, neither the heartbeat nor the dialog happens.
                if (getApp().bdLocation == null) {
                    showToast("暂未获取到地理位置信息，请确认是否打开定位权限，或者点击'重新定位'按钮")
                    return
                }
                mPresenter.sendHeartbeat(this, EventTracker.buildEvent(EventTracker.element, EventTracker.action, "weekmoney-sign:onWorkReady"))
                showConfirmDialog(true)
            }
            R.id.activity_daka_offwork_btn -> {
                if (getApp().bdLocation == null) {
                    showToast("暂未获取到地理位置信息，请确认是否打开定位权限，或者点击'重新定位'按钮")
                    return
                }
                mPresenter.sendHeartbeat(this, EventTracker.buildEvent(EventTracker.element, EventTracker.action, "weekmoney-sign:offWorkReady"))
                showConfirmDialog(false)

            }
        }
    }

    private fun startClockTimer() {
        // The countdown length is the current epoch time in milliseconds, which is decades, so it
        // keeps ticking every second until onDestroy cancels it.
        mCountDownTimer = object : CountDownTimer(System.currentTimeMillis(), 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // "HH:mm" gives five characters such as "09:45"; indexes 0, 1, 3 and 4 skip the
                // colon and give '0', '9', '4' and '5'.
                val currentTime = TimeDensityUtil.formatTimestamp(System.currentTimeMillis(), "HH:mm")
                // The date is refreshed on each tick too, so it changes at midnight while the
                // screen is open.
                val currentDate = TimeDensityUtil.formatTimestamp(System.currentTimeMillis(), "yyyy年MM月dd日")
                val tvDate = findViewById<TextView>(R.id.activity_daka_date_tv)
                tvDate.text = currentDate
                val tvTime1 = findViewById<TextView>(R.id.activity_daka_digit_1_tv)
                tvTime1.text = currentTime[0].toString()
                val tvTime2 = findViewById<TextView>(R.id.activity_daka_digit_2_tv)
                tvTime2.text = currentTime[1].toString()
                val tvTime3 = findViewById<TextView>(R.id.activity_daka_digit_3_tv)
                tvTime3.text = currentTime[3].toString()
                val tvTime4 = findViewById<TextView>(R.id.activity_daka_digit_4_tv)
                tvTime4.text = currentTime[4].toString()
            }

            override fun onFinish() {
            }

        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancel the timer so it stops ticking and touching views after the screen is gone, and
        // stop a fix still on its way.
        mCountDownTimer.cancel()
        mLocationClient.stop()
    }

    private fun getDayOfWeekText(): String {
        val cl = Calendar.getInstance()
        // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), and every value has a branch, so the
        // empty else result is not reached by a normal Calendar.
        val dayOfWeek = cl.get(Calendar.DAY_OF_WEEK)
        return when (dayOfWeek) {
            Calendar.MONDAY -> "星期一"
            Calendar.TUESDAY -> "星期二"
            Calendar.WEDNESDAY -> "星期三"
            Calendar.THURSDAY -> "星期四"
            Calendar.FRIDAY -> "星期五"
            Calendar.SATURDAY -> "星期六"
            Calendar.SUNDAY -> "星期日"
            else -> ""
        }
    }

    private fun startLocation() {
        // Each call takes a fresh client from Util.initBdLoc with a listener that handles one
        // result and then stops the client.
        mLocationClient = Util.initBdLoc(this, object : BDAbstractLocationListener() {
            override fun onReceiveLocation(bdLocation: BDLocation) {
                // A failed fix (no permission, provider or answer) has no place: it is not kept,
                // so punching without a fix says so.
                if (bdLocation.locationDescribe != null) getApp().bdLocation = bdLocation
                // The city info is updated even when the fix failed and the location was not kept.
                getApp().locCityInfo = getCityInfo(bdLocation.city)
                // With no place description, the loc_failure string is shown instead.
                showAddress(bdLocation.locationDescribe ?: getString(R.string.loc_failure))
                val tvRefresh = findViewById<TextView>(R.id.activity_daka_loc_refresh_tv)
                tvRefresh.visibility = View.VISIBLE
                val pbLoc = findViewById<ProgressBar>(R.id.activity_daka_loc_progress_bar)
                pbLoc.visibility = View.GONE

                mLocationClient.stop()
            }
        })
        // restart begins the request; the listener's stop ends it after the first result.
        mLocationClient.restart()
    }

    fun showAddress(address: String) {
        val tvLocation = findViewById<TextView>(R.id.activity_daka_loc_content_tv)
        tvLocation.text = address
    }

    fun openClockSettings() {
        val intent = Intent(this, ClockSettingActivity::class.java)
        // The result of request code 56 is not read, because onActivityResult only delegates to
        // the superclass.
        startActivityForResult(intent, 56)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun onPunchResult(ret: Boolean) {
        showPunchToast(ret)
    }

    /**
     * msg is force-unwrapped in every branch, so a null message throws here.
     */
    fun showSignResult(code: String, msg: String?, onWork: Boolean) {
        if (code == codeToast) {
            showToast(msg!!)
        } else if (code == codeConfirm) {
            showDialog(msg!!, "", "确认", null, object : View.OnClickListener {
                override fun onClick(it: View) {
                    dismissDialog()
                    // The server asked for confirmation, so the same onWork flag is resent through
                    // forcePunch.
                    mPresenter.forcePunch(onWork)
                }

            })
        } else {
            showToast(msg!!)
        }
    }

    fun onForcePunchResult(ret: Boolean) {
        showPunchToast(ret)
    }

    /**
     * code is ignored, and a null msg throws.
     */
    fun showMessage(code: String?, msg: String?) {
        showToast(msg!!)
    }

    private fun showPunchToast(ret: Boolean) {
        if (ret) {
            showToast("打卡成功")
        } else {
            showToast("打卡失败")
        }
    }

    /**
     * The dialog text uses the digits the clock last drew, so the user confirms the time they see,
     * for example "打卡时间09:45".
     */
    private fun showConfirmDialog(isOnWork: Boolean) {
        val title = if (isOnWork) "上班打卡" else "下班打卡"
        val tvDigit1 = findViewById<TextView>(R.id.activity_daka_digit_1_tv)
        val tvDigit2 = findViewById<TextView>(R.id.activity_daka_digit_2_tv)
        val tvDigit3 = findViewById<TextView>(R.id.activity_daka_digit_3_tv)
        val tvDigit4 = findViewById<TextView>(R.id.activity_daka_digit_4_tv)
        val digit1 = tvDigit1.text.toString()
        val digit2 = tvDigit2.text.toString()
        val digit3 = tvDigit3.text.toString()
        val digit4 = tvDigit4.text.toString()
        val content = "打卡时间" + digit1 + digit2 + ":" + digit3 + digit4
        // The first listener only dismisses and logs an onWorkCancel or offWorkCancel event with
        // no punch; the second listener punches.
        showDialog(content, title,
                "确认打卡", object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissDialog()
                val actionText = if (isOnWork) "onWorkCancel" else "offWorkCancel"
                mPresenter.sendHeartbeat(this@DakaActivity, EventTracker.buildEvent(EventTracker.element, EventTracker.action, "weekmoney-sign:$actionText"))
            }

        }, object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissDialog()
                // The punch request goes out before the "Sure" event is logged, and with the same
                // isOnWork flag the button chose.
                mPresenter.punch(isOnWork)
                val actionText = if (isOnWork) "onWorkSure" else "offWorkSure"
                mPresenter.sendHeartbeat(this@DakaActivity, EventTracker.buildEvent(EventTracker.element, EventTracker.action, "weekmoney-sign:$actionText"))
            }

        })
    }

}
