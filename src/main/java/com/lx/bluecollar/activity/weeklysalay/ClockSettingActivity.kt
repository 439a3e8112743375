/*
 * Lets the user pick on-work and off-work clock-in times for a day shift and a night shift, saves
 * them in shared preferences, and turns every saved time into a system alarm. `currentMode` picks
 * which of the two `DakaSettingInfo` objects the two time rows show and edit. The tab methods
 * switch that mode and then call `refreshTimeText`. `showTimePicker` and `clearTime` change the
 * in-memory setting, its preference key and the label together. Calendar permission is requested
 * when the screen loads, and again from the add button if it is still missing.
 */
package com.lx.bluecollar.activity.weeklysalay

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.AlarmClock
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.channey.utils.BounceAnimUtil
import com.channey.utils.SpUtil
import com.channey.utils.TimeDensityUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.bean.weeklysalary.DakaSettingInfo
import com.lx.bluecollar.presenter2.ClockSettingPresenter
import com.lx.bluecollar.util.CalendarEventHelper
import com.lx.bluecollar.util.EventTracker

/**
 * Acts as the click listener for both tabs, both time rows and the add button, and routes each
 * click by view id in `onClick`.
 */
class ClockSettingActivity : BaseActivity(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_clock_setting
    }

    override fun initPresenter() {
        mPresenter = ClockSettingPresenter(this)
    }

    override fun initToolbar() {
        setTitle("设置提醒")
        setBackEnabled(false)
    }

    /**
     * Assigned in `initPresenter`; in this class it is used only to send the tracking heartbeats
     * in `setAlarms`.
     */
    private lateinit var mPresenter: ClockSettingPresenter
    private val daylightMode = 0
    private val nightMode = 1
    /**
     * Type codes passed to `showTimePicker` and `clearTime`; any value other than `onWorkType` is
     * handled as off-work.
     */
    private val onWorkType = 0
    private val offWorkType = 1
    private var currentMode = daylightMode  // 当前模式（日班/夜班）
    private var daylightSetting = DakaSettingInfo("", "")
    private var nightSetting = DakaSettingInfo("", "")
    /**
     * Rebuilt on every `showTimePicker` call; the button lambdas read this field, so they act on
     * the picker most recently shown.
     */
    private lateinit var pvOptions: OptionsPickerView<String>

    /**
     * The four preference keys loaded here are the same keys that the picker writes and
     * `clearTime` removes. Loading must happen before `refreshTimeText` so the labels show the
     * saved times.
     */
    override fun initData() {
        // 加载已保存的设置
        daylightSetting.onWork = SpUtil.getString(this, "daylight_onwork")
        daylightSetting.offWork = SpUtil.getString(this, "daylight_offwork")
        nightSetting.onWork = SpUtil.getString(this, "night_onwork")
        nightSetting.offWork = SpUtil.getString(this, "night_offwork")

        refreshTimeText()
        // Asks for calendar access as soon as the screen opens, without waiting for the add
        // button.
        requestCalendarPermission()
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.activity_clock_setting_daylight_tab).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.activity_clock_setting_night_tab).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.activity_clock_setting_dakaonwork_group).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.activity_clock_setting_dakaoffwork_group).setOnClickListener(this)
        findViewById<TextView>(R.id.activity_clock_setting_addnotice_btn).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.activity_clock_setting_daylight_tab -> selectDaylightTab()
            R.id.activity_clock_setting_night_tab -> selectNightTab()
            R.id.activity_clock_setting_dakaonwork_group -> {
                showTimePicker(findViewById<ConstraintLayout>(R.id.activity_clock_setting_dakaonwork_group), onWorkType)
            }
            R.id.activity_clock_setting_dakaoffwork_group -> {
                showTimePicker(findViewById<ConstraintLayout>(R.id.activity_clock_setting_dakaoffwork_group), offWorkType)
            }
            R.id.activity_clock_setting_addnotice_btn -> {
                BounceAnimUtil.playBounce(findViewById<TextView>(R.id.activity_clock_setting_addnotice_btn))
                // Below Android M, permissions are granted at install, so only newer versions are
                // checked at runtime before alarms are set.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
                    // 请求日历权限
                    showDialog("该功能需要日历相关权限,请确认开启（请允许或在设置中开启权限）", "",
                            View.OnClickListener { _ ->
                                dismissDialog()
                                // The request is only started here; the alarms are not set
                                // afterwards, so the user has to tap the button again once access
                                // is granted.
                                requestCalendarPermission()
                            })
                } else {
                    setAlarms()
                }
            }
        }
    }

    /**
     * Switches the edited shift to day, restyles both tabs, and reloads the two labels from
     * `daylightSetting`.
     */
    fun selectDaylightTab() {
        currentMode = daylightMode
        findViewById<TextView>(R.id.activity_clock_setting_daylight_icon).setBackgroundResource(R.mipmap.ic_clock_daylight_active)
        findViewById<TextView>(R.id.activity_clock_setting_daylight_tv).setTextColor(resources.getColor(R.color.commonTextRed))
        findViewById<TextView>(R.id.activity_clock_setting_night_icon).setBackgroundResource(R.mipmap.ic_clock_night_inactive)
        findViewById<TextView>(R.id.activity_clock_setting_night_tv).setTextColor(resources.getColor(R.color.black_333333))
        findViewById<TextView>(R.id.activity_clock_setting_daylight_line).visibility = View.VISIBLE
        findViewById<TextView>(R.id.activity_clock_setting_night_line).visibility = View.INVISIBLE
        refreshTimeText()
    }

    /**
     * Mirror of `selectDaylightTab` for the night shift.
     */
    fun selectNightTab() {
        currentMode = nightMode
        findViewById<TextView>(R.id.activity_clock_setting_daylight_icon).setBackgroundResource(R.mipmap.ic_clock_daylight_inactive)
        findViewById<TextView>(R.id.activity_clock_setting_daylight_tv).setTextColor(resources.getColor(R.color.black_333333))
        findViewById<TextView>(R.id.activity_clock_setting_night_icon).setBackgroundResource(R.mipmap.ic_clock_night_active)
        findViewById<TextView>(R.id.activity_clock_setting_night_tv).setTextColor(resources.getColor(R.color.commonTextRed))
        findViewById<TextView>(R.id.activity_clock_setting_daylight_line).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.activity_clock_setting_night_line).visibility = View.VISIBLE
        refreshTimeText()
    }

    /**
     * Copies the current shift's stored times into the two row labels; a cleared time shows as
     * empty text.
     */
    fun refreshTimeText() {
        if (currentMode == daylightMode) {
            // 白班
            findViewById<TextView>(R.id.activity_clock_setting_dakaonwork_choose_tv).text = daylightSetting.onWork
            findViewById<TextView>(R.id.activity_clock_setting_dakaoffwork_choose_tv).text = daylightSetting.offWork
        } else {
            // 夜班
            findViewById<TextView>(R.id.activity_clock_setting_dakaonwork_choose_tv).text = nightSetting.onWork
            findViewById<TextView>(R.id.activity_clock_setting_dakaoffwork_choose_tv).text = nightSetting.offWork
        }
    }

    /**
     * Both lists are zero-padded, so each index equals its numeric value: 24 hours from "00" to
     * "23" and 60 minutes from "00" to "59". The labels therefore match the "HH:mm" text used for
     * the default selection.
     */
    fun showTimePicker(view: View, type: Int) {
        val hours = ArrayList<String>()
        val minutes = ArrayList<String>()
        for (i in 0..9) {
            hours.add("0$i")
            minutes.add("0$i")
        }
        for (i in 10..23) {
            hours.add("$i")
        }
        for (i in 10..59) {
            minutes.add("$i")
        }
        // `options1` and `options2` index the hour and minute lists; for example, 8 and 5 give
        // "08:05". The result goes to whichever shift `currentMode` names when the choice is made.
        pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, options2, options3, v ->
            val hour = hours[options1]
            val min = minutes[options2]
            val time = "$hour:$min"
            // Writes the label, the in-memory setting and the preference key together, so all
            // three stay in step.
            if (type == onWorkType) {
                findViewById<TextView>(R.id.activity_clock_setting_dakaonwork_choose_tv).text = time
                if (currentMode == daylightMode) {
                    daylightSetting.onWork = time
                    SpUtil.saveString(this, "daylight_onwork", time)
                } else {
                    nightSetting.onWork = time
                    SpUtil.saveString(this, "night_onwork", time)
                }
            } else {
                findViewById<TextView>(R.id.activity_clock_setting_dakaoffwork_choose_tv).text = time
                if (currentMode == daylightMode) {
                    daylightSetting.offWork = time
                    SpUtil.saveString(this, "daylight_offwork", time)
                } else {
                    nightSetting.offWork = time
                    SpUtil.saveString(this, "night_offwork", time)
                }
            }
        })
        .setLayoutRes(R.layout.pickerview_custom_options) { v ->
            val iv_cancel = v.findViewById<TextView>(R.id.iv_cancel)
            val iv_finish = v.findViewById<TextView>(R.id.tv_finish)
            val clearTv = v.findViewById<TextView>(R.id.iv_clear)
            // `returnData` fires the select listener above; cancel and clear only dismiss, so they
            // never store a time.
            iv_finish.setOnClickListener { _ ->
                pvOptions.dismiss()
                pvOptions.returnData()
            }
            iv_cancel.setOnClickListener { _ ->
                pvOptions.dismiss()
            }
            // Clears the row the picker was opened for, in the shift active at that moment.
            clearTv.setOnClickListener { _ ->
                pvOptions.dismiss()
                clearTime(type)
            }
        }
        .build<String>()
        // Passing null for the third column gives a two-column hour and minute picker.
        pvOptions.setPicker(hours, minutes, null)
        // The wheel starts at the current clock time, not at the saved value. For example, at
        // 14:07 the hour index is 14 and the minute index is 7.
        val defaultTime = TimeDensityUtil.formatTimestamp(System.currentTimeMillis(), "HH:mm")
        val defaultCurrentTime = defaultTime.split(":")
        val defaultHour = defaultCurrentTime[0]
        val defaultMin = defaultCurrentTime[1]
        val hourIndex = hours.indexOf(defaultHour)
        val minIndex = minutes.indexOf(defaultMin)
        pvOptions.setSelectOptions(hourIndex, minIndex, 0)
        pvOptions.show(view)
    }

    // 设置系统闹钟
    private fun setAlarms() {
        // Each time that is set starts its own alarm intent, so up to four alarms are created per
        // tap.
        if (daylightSetting.hasOnWorkSetting()) {
            setAlarm("白班上班提醒", daylightSetting.onWork)
        }
        if (daylightSetting.hasOffWorkSetting()) {
            setAlarm("白班下班提醒", daylightSetting.offWork)
        }
        if (nightSetting.hasOnWorkSetting()) {
            setAlarm("夜班上班提醒", nightSetting.onWork)
        }
        if (nightSetting.hasOffWorkSetting()) {
            setAlarm("夜班下班提醒", nightSetting.offWork)
        }
        // Sends at most one tracking event per shift, however many of that shift's times are set.
        if (daylightSetting.hasOnWorkSetting() || daylightSetting.hasOffWorkSetting()) {
            mPresenter.sendHeartbeat(this, EventTracker.buildEvent(EventTracker.element,
                    EventTracker.action, "weekmoney-signtips:dayWorkTips"))
        }
        if (nightSetting.hasOnWorkSetting() || nightSetting.hasOffWorkSetting()) {
            mPresenter.sendHeartbeat(this, EventTracker.buildEvent(EventTracker.element,
                    EventTracker.action, "weekmoney-signtips:nightWorkTips"))
        }
        // Shown even when no time is set and no alarm was started.
        showToast("提醒设置成功")
    }

    /**
     * Picks the preference key, the calendar event title and the in-memory field from the row type
     * and the current shift. The title is the same for both shifts, so clearing one shift's time
     * deletes calendar events with that title for both.
     */
    fun clearTime(type: Int) {
        var sharedKey : String = ""
        var title : String = ""
        if (type == onWorkType) {
            if (currentMode == daylightMode) {
                sharedKey = "daylight_onwork"
                title = "上班打卡提醒"
                daylightSetting.onWork = ""
            } else {
                sharedKey = "night_onwork"
                title = "上班打卡提醒"
                nightSetting.onWork = ""
            }
        } else {
            if (currentMode == daylightMode) {
                sharedKey = "daylight_offwork"
                title = "下班打卡提醒"
                daylightSetting.offWork = ""
            } else {
                sharedKey = "night_offwork"
                title = "下班打卡提醒"
                nightSetting.offWork = ""
            }
        }
        // Removes the key instead of saving an empty string, so `initData` then reads whatever
        // `SpUtil.getString` returns for a missing key.
        SpUtil.removeKey(this, sharedKey)
        CalendarEventHelper.deleteEventsByTitle(this, title)
        refreshTimeText()
    }

    /**
     * Requests both read and write calendar access with request code 1, without first checking
     * whether access is already granted; before Android M it does nothing.
     */
    fun requestCalendarPermission() {
        val permissionList = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissionList, 1)
        }
    }

    // 设置闹钟
    private fun setAlarm(msg: String, date: String) {
        // Expects "HH:mm" text from the picker; for example, "08:05" splits into hour 8 and minute
        // 5.
        val timeParts: List<String> = date.split(":")
        val alarmIntent =  Intent(AlarmClock.ACTION_SET_ALARM).apply {
            putExtra(AlarmClock.EXTRA_MESSAGE, msg)
            putExtra(AlarmClock.EXTRA_HOUR, timeParts[0].toInt())
            putExtra(AlarmClock.EXTRA_MINUTES, timeParts[1].toInt())
            // Asks the clock app to create the alarm without opening its own screen.
            putExtra(AlarmClock.EXTRA_SKIP_UI, true)
            // Starts the clock app in a new task.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        startActivity(alarmIntent)
    }
}
