/*
 * Books an interview for one position. The start helper passes the position's texts as Intent
 * extras, initData reads them, and loadData hides the form until an address list arrives. The user
 * then picks an address on another screen (request code 66), loads the bookable timestamps for it,
 * picks a day and time in a two-level picker, and submits; each step sends the presenter a
 * tracking event, usually once plain and once suffixed with jobId. State builds up in that order:
 * addrList decides the leave prompt, reserveAddr feeds the time request, and timeMap turns the
 * picked label back into selectedTimestamp.
 */
package com.lx.bluecollar.activity.position

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.support.v7.widget.AppCompatImageView
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.channey.utils.TextUtil
import com.channey.utils.TimeDensityUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.activity.user.LoginActivity
import com.lx.bluecollar.bean.position.ReserveAddrInfo
import com.lx.bluecollar.bean.user.UserAgentInfo
import com.lx.bluecollar.presenter.position.ReserveInfoConfirmPresenter
import com.lx.bluecollar.util.DateUtils
import com.lx.bluecollar.util.EventTracker
import com.lx.bluecollar.util.BannerImageLoader
import kotlinx.android.synthetic.main.activity_reserve_info_confirm.*

class ReserveInfoConfirmActivity : BaseActivity(), View.OnClickListener {

    // Read from the "job_id" extra. loadData and the address, time and submit actions unwrap it
    // with !!, so a launch without that extra throws there.
    private var jobId : String? = null

    /**
     * 岗位职位名称
     */
    private var positionName : String? = null

    /**
     * 面试要求
     */
    private var interviewRequirement : String? = null

    /**
     * 面试须知
     */
    private var notice : String? = null

    /**
     * 预约地址
     */
    private var reserveAddr : ReserveAddrInfo? = null

    /**
     * 面试时间
     */
    private var selectedTimestamp : Long? = null

    /**
     * 是否显示 zx 图标
     */
    private var zxEnabled : Boolean = false

    // applyOnTelephone stores it so the delayed WeChat dialog can read it later; the handler
    // unwraps it with !!.
    private var agentInfo: UserAgentInfo? = null

    // Rebuilt on each showDatePicker call. The confirm and cancel listeners only exist inside the
    // built picker, so they always run after this lateinit is assigned.
    private lateinit var pvOptions : OptionsPickerView<String>

    // Filled by setAddressList. Once it is non-empty, back and the title arrow show the
    // stay-reachable dialog before leaving.
    private val addrList : ArrayList<ReserveAddrInfo> = arrayListOf()

    // setTimeStamps clears it and refills it in ascending order before buildDateMap reads it.
    private val timeStamps : ArrayList<Long> = arrayListOf()

    // The no-argument Handler constructor binds it to the thread that created the activity. Every
    // message, whatever its what value, shows the WeChat dialog for agentInfo.
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            showWechatDialog(agentInfo!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // the WeChat dialog that was to follow the call
        handler.removeCallbacksAndMessages(null)
    }

    private lateinit var mPresenter: ReserveInfoConfirmPresenter

    companion object {
        /**
         * The five values are stored as extras under the keys initData reads back, and the screen
         * is opened for a result with requestCode.
         */
        fun start(activity : BaseActivity, positionId : String, positionName : String, requirement : String,
                  notice : String, zx : Boolean, requestCode : Int) {
            val intent = Intent(activity, ReserveInfoConfirmActivity::class.java)
            intent.putExtra("job_id", positionId)
            intent.putExtra("position_name", positionName)
            intent.putExtra("interview_requirement", requirement)
            intent.putExtra("notice", notice)
            intent.putExtra("zx", zx)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_reserve_info_confirm
    }

    override fun initData() {
        mPresenter = ReserveInfoConfirmPresenter(this)

        jobId = intent.getStringExtra("job_id")
        positionName = intent.getStringExtra("position_name")
        interviewRequirement = intent.getStringExtra("interview_requirement")
        notice = intent.getStringExtra("notice")
        zxEnabled = intent.getBooleanExtra("zx", false)
    }

    override fun initViews() {
        activity_appointment_job_name_tv.text = positionName
        activity_appointment_interview_requirement_tv.text = interviewRequirement
        activity_appointment_notice_tv.text = notice

        // When disabled, the icon is INVISIBLE rather than GONE, so it still takes its space in
        // the layout.
        if (zxEnabled) {
            activity_appointment_zx_img.visibility = View.VISIBLE
            val screenMultiplier = BannerImageLoader.getScreenDensityMultiplier(this)
            val zxResource = "zx_middle@${screenMultiplier}x.png"
            BannerImageLoader.loadIcon(this, activity_appointment_zx_img, zxResource)
        } else {
            activity_appointment_zx_img.visibility = View.INVISIBLE
        }
    }

    // Starts with the empty group shown; the form and submit button appear only once
    // setAddressList receives a non-empty list.
    override fun loadData() {
        showEmptyGroup(true)
        mPresenter.loadAddressList(jobId!!)
        mPresenter.sendHeartbeat(this, EventTracker.buildPageView("orderPositionPage"))
        mPresenter.sendHeartbeat(this, EventTracker.buildPageView("orderPositionPage:" + jobId))
    }

    override fun bindClickListeners() {
        title_arrow.setOnClickListener(this)
        activity_appointment_info_appointment_addr_name_tv.setOnClickListener(this)
        activity_appointment_info_appointment_addr_arrow_tv.setOnClickListener(this)
        activity_appointment_info_appointment_addr_arrow2_tv.setOnClickListener(this)
        activity_appointment_info_appointment_date_group.setOnClickListener(this)
        activity_appointment_info_contactAgentBtn.setOnClickListener(this)
        activity_appointment_info_appointment_submit_btn.setOnClickListener(this)
    }

    // v is unwrapped with !!; the handled ids are the views registered in bindClickListeners.
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.title_arrow -> {
                // Same rule as onKeyDown: once addresses exist, leaving first shows the
                // stay-reachable dialog and finishes only when its button is pressed.
                if (addrList.isNotEmpty()) {
                    showDialog("亲，请保证电话畅通，专属小职姐会稍后与您联系！", "",
                        View.OnClickListener {
                            finish()
                        }
                    )
                } else {
                    finish()
                }
            }
            R.id.activity_appointment_info_appointment_addr_name_tv,
            R.id.activity_appointment_info_appointment_addr_arrow_tv,
            R.id.activity_appointment_info_appointment_addr_arrow2_tv -> {
                // The chosen address comes back in onActivityResult under request code 66.
                ReserveAddrListActivity.start(this, addrList, jobId, 66)
            }
            R.id.activity_appointment_info_appointment_date_group -> {
                mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("chooseOrderTime"))
                if (jobId != null) {
                    mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("chooseOrderTime:" + jobId))
                }
                // Throws if no address has been chosen yet, because reserveAddr is only set by the
                // request-code-66 result. The times arrive through setTimeStamps.
                val address = reserveAddr!!.address
                mPresenter.loadReservationTimes(jobId!!, address)
            }
            R.id.activity_appointment_info_appointment_submit_btn -> {
                if (validateInput()) {
                    // Reads the location text view, which onActivityResult fills with
                    // reserveAddr's address rather than its shortened name. The timestamp is the
                    // one the picker found in timeMap.
                    val name = activity_appointment_info_appointment_location_tv.text.toString()
                    mPresenter.submitReserve(jobId!!, name, selectedTimestamp!!)
                }
            }
            R.id.activity_appointment_info_contactAgentBtn -> {
                // Without a login, LoginActivity opens with request code 5. onActivityResult has
                // no branch for 5, so the user taps again after signing in.
                if (isLoggedIn()) {
                    mPresenter.loadAgent()
                } else {
                    LoginActivity.start(this, 5)
                }
            }
        }
    }

    // Consumes back only once addresses were loaded; otherwise the default back handling runs.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (keyCode == KeyEvent.KEYCODE_BACK && addrList.isNotEmpty()) {
            showDialog("亲，请保证电话畅通，专属小职姐会稍后与您联系！", "",
                View.OnClickListener {
                    finish()
                }
            )
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    // The empty group and the form are always shown as opposites, and the submit button follows
    // the form.
    private fun showEmptyGroup(show : Boolean) {
        if (show) {
            activity_appointment_info_empty_group.visibility = View.VISIBLE
            activity_appointment_infoConfirm_group.visibility = View.GONE
            activity_appointment_info_scrollview.visibility = View.GONE
            activity_appointment_info_appointment_submit_btn.visibility = View.GONE
        } else {
            activity_appointment_info_empty_group.visibility = View.GONE
            activity_appointment_info_scrollview.visibility = View.VISIBLE
            activity_appointment_infoConfirm_group.visibility = View.VISIBLE
            activity_appointment_info_appointment_submit_btn.visibility = View.VISIBLE
        }
    }

    // Stores the agent for the later WeChat dialog before dialing. info is unwrapped with !!, so a
    // null agent throws at the call.
    fun applyOnTelephone(info : UserAgentInfo?) {
        agentInfo = info
        // 一键拨打
        mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("orderPositionPage:applyOnTelephone-sub-reserve"))
        mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("orderPositionPage:applyOnTelephone-sub-reserve:" + jobId))
        callPhone(info!!.phone)
    }

    // Both branches show msg, so code does not change what the user sees; a null msg throws at the
    // !!.
    fun onSubmitResult(code: String, msg: String?) {
        if (code == "1") {
            showToast(msg!!)
        } else {
            showToast(msg!!)
        }
    }

    // An empty list keeps the empty group. Otherwise entries are appended to addrList without
    // clearing it, so a second call adds them again.
    fun setAddressList(list: List<ReserveAddrInfo>) {
        if (list.isEmpty()) {
            showEmptyGroup(true)
        } else {
            showEmptyGroup(false)
            addrList.addAll(list)
        }
    }

    fun showNotice(msg: String) {
        showToast(msg)
    }

    // Only 66, which returns the chosen address, and 70, which schedules the WeChat dialog, are
    // handled; every other code, including 5 from login, falls through.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            66 -> {
                // A result other than 10086, or a missing Intent, leaves the previous address and
                // the date group as they were.
                if (resultCode == 10086 && data != null) {
                    activity_appointment_info_appointment_date_group.visibility = View.VISIBLE
                    reserveAddr = data.getParcelableExtra<ReserveAddrInfo>("appointment_addr")
                    var name = reserveAddr!!.name
                    // Names longer than 14 characters keep their first 14 and end in "...", so a
                    // 20-character name becomes 17 characters.
                    if (name.length > 14) {
                        name = name.replaceRange(14, name.length, "...")
                    }
                    activity_appointment_info_appointment_addr_name_tv.text = name
                    activity_appointment_info_appointment_location_tv.text = reserveAddr!!.address
                    activity_appointment_info_appointment_location_tv.visibility = View.VISIBLE
                    activity_appointment_info_appointment_addr_arrow_tv.visibility = View.GONE
                    activity_appointment_info_appointment_addr_arrow2_tv.visibility = View.VISIBLE
                }
            }
            // If the screen closes before the two seconds pass, onDestroy removes this message.
            70 -> {
                // 延迟2秒显示
                handler.sendEmptyMessageDelayed(0, 2 * 1000L)
            }
        }
    }

    // The notice text ends with the agent's WeChat id. The left button only logs and closes; the
    // right one logs, copies the id to the clipboard and closes.
    private fun showWechatDialog(agentInfo : UserAgentInfo) {
        val clipWechat = resources.getString(R.string.clip_wechat_notice) + agentInfo.wechat
        val thinkAgain = resources.getString(R.string.think_again)
        val copyWechat = resources.getString(R.string.wechat_number_copy)
        showDialog(clipWechat, "", thinkAgain, copyWechat,
            View.OnClickListener {
                mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("questionnaire-neg"))
                if (jobId != null) {
                    mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("questionnaire-neg:" + jobId))
                }
                dismissDialog()
            }, View.OnClickListener {
                mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("questionnaire-pos"))
                if (jobId != null) {
                    mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("questionnaire-pos:" + jobId))
                }
                copyToClipboard(agentInfo.wechat)
                dismissDialog()
            }
        )
    }

    // map keys are day labels and its values are that day's time labels, as built by buildDateMap.
    private fun showDatePicker(view : View, map : Map<String, ArrayList<String>>) {
        val options1Items = arrayListOf<String>()
        val options2Items = arrayListOf<ArrayList<String>>()

        // A HashMap has no order, so the keys are sorted as strings into MM月dd日 order.
        // options1Items and options2Items stay index-aligned, so options2Items[i] holds the times
        // of day i.
        val sortedMap = map.toSortedMap()
        val iterator = sortedMap.keys.iterator()
        while (iterator.hasNext()) {
            val day = iterator.next()
            options1Items.add(day)
            options2Items.add(sortedMap[day]!!)
        }

        pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
            val date = options1Items[options1] + " " + options2Items[options1][options2]
            // The label joined here matches the timeMap key built in buildDateMap, e.g. "03月05日
            // 今天" + " " + "下午 14:30", so the lookup returns the original timestamp.
            selectedTimestamp = timeMap[date]
            activity_appointment_info_appointment_date_tv.text = date
            mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("chooseOrderTime-select"))
            if (jobId != null) {
                mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("chooseOrderTime-select:" + jobId))
            }
        })
            .setLayoutRes(R.layout.view_common_pickerview, CustomListener { v ->
                val ivCancel = v.findViewById<AppCompatImageView>(R.id.common_pickview_cancel)
                val tvSubmit = v.findViewById<TextView>(R.id.common_pickview_confirm)
                val titleTv = v.findViewById<TextView>(R.id.common_pickview_title)

                tvSubmit.setOnClickListener {
                    pvOptions.dismiss()
                    // returnData fires the OnOptionsSelectListener above with the current wheel
                    // positions. Cancel dismisses without it, so the previous choice stays.
                    pvOptions.returnData()
                }

                ivCancel.setOnClickListener {
                    pvOptions.dismiss()
                }

                titleTv.text = resources.getString(R.string.reserve_interview_date)
            })
            .build<String>()

        pvOptions.setPicker(options1Items, options2Items)

        // The picker opens on the earliest day and its first time.
        pvOptions.setSelectOptions(0, 0)
        pvOptions.show(view)
    }

    fun setTimeStamps(list : List<Long>) {
        timeStamps.clear()
        timeStamps.addAll(list)
        // The ascending sort means buildDateMap adds each day's times in time order.
        timeStamps.sort()

        val map = buildDateMap()
        showDatePicker(activity_appointment_info_appointment_date_group, map)
    }

    /**
     * 按返回码显示提示
     */
    fun onSubmitError(msg: String, code: String) {
        // Both branches show msg the same way; code does not change the result.
        if ("1" == code) {
            showToast(msg)
        } else {
            showToast(msg)
        }
    }

    /**
     * 日期时间文字到时间戳的映射
     */
    private val timeMap: HashMap<String, Long> = HashMap()

    /**
     * 构建日期及时间
     */
    private fun buildDateMap(): Map<String, ArrayList<String>> {
        // Each timestamp goes into one day bucket and one timeMap entry. For example, a timestamp
        // for today that formats as "03月05日-14:30" gives day "03月05日", time "下午 14:30", bucket key
        // "03月05日 今天" and timeMap key "03月05日 今天 下午 14:30".
        val map = HashMap<String, ArrayList<String>>()
        for (timestamp in timeStamps) {
            // The pattern's single "-" separates day from time, so sections has exactly two parts.
            val text = TimeDensityUtil.formatTimestamp(timestamp, "MM月dd日-HH:mm")
            val sections = text.split("-")
            val day = sections[0]
            val hourMinute = sections[1]
            val timeSections = hourMinute.split(":")
            val time: String
            // Hours compare as two-digit strings, so "12" to "23" get 下午 and "00" to "11" get 上午.
            time = if (timeSections[0].compareTo("12") >= 0) {
                "下午 $hourMinute"
            } else {
                "上午 $hourMinute"
            }

            // The bucket key is the day, a space, then the dayLabel text. That text is empty for
            // days other than yesterday, today and tomorrow.
            var times = map[day + " " + dayLabel(timestamp)]
            // Two timestamps that format to the same minute share a key. The later one replaces
            // the earlier here, while both labels are still added to the day list.
            timeMap[day + " " + dayLabel(timestamp) + " " + time] = timestamp
            if (times == null) {
                times = arrayListOf()
                times.add(time)
                map[day + " " + dayLabel(timestamp)] = times
            } else {
                times.add(time)
            }
        }
        return map
    }

    // Checks today first, then tomorrow, then yesterday, and returns an empty label for any other
    // day.
    private fun dayLabel(timestamp: Long): String {
        var dayLabel = ""
        if (DateUtils.isToday(timestamp)) {
            dayLabel = "今天"
        } else if (DateUtils.isTomorrow(timestamp)) {
            dayLabel = "明天"
        } else if (DateUtils.isYesterday(timestamp)) {
            dayLabel = "昨天"
        }

        return dayLabel
    }

    // Checks the place first and stops there, so at most one toast appears; the time is checked
    // only when a place name is present.
    private fun validateInput() : Boolean {
        var flag = true
        val appointmentInterviewPlace = activity_appointment_info_appointment_addr_name_tv.text.toString()
        if (TextUtil.isEmptyOrNull(appointmentInterviewPlace)) {
            showToast("请选择" + resources.getString(R.string.reserve_interview_place))
            flag = false
        } else {
            val interviewTime = activity_appointment_info_appointment_date_tv.text.toString()
            if (TextUtil.isEmptyOrNull(interviewTime)) {
                showToast("请选择" + resources.getString(R.string.reserve_interview_date))
                flag = false
            }
        }
        return flag
    }

    /**
     * The place and time chosen for this reservation are spent once it is made.
     */
    private fun clearReserveState() {
        reserveAddr = null
        selectedTimestamp = null
    }

    // Pressing the dialog button clears the chosen place and time, then closes the screen.
    fun showReserveSuccess() {
        showDialog("预约成功，请注意查收预约短信", "",
            View.OnClickListener {
                clearReserveState()
                finish()
            }
        )
    }
}
