/*
 * Shows a month calendar of punch records. loadData takes today's date and month and asks the
 * presenter for that month. showRecords merges each returned batch into a local map keyed by day
 * string, hands the batch to the calendar and shows today's entry. A selected day is looked up in
 * that map, and a month change from the calendar calls loadMonth again. showDayRecord shows or
 * hides the on-work and off-work rows for one entry.
 */
package com.lx.bluecollar.activity.weeklysalay

import android.content.Intent
import android.support.v7.widget.AppCompatImageView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.channey.utils.TextUtil
import com.channey.utils.TimeDensityUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.bean.weeklysalary.DakaRecordInfo
import com.lx.bluecollar.presenter2.DakaRecordsPresenter
import com.lx.bluecollar.widget.CustomCalendar
import java.util.Date

class DakaRecordsActivity : BaseActivity() {
    private val TAG = "DakaRecordsActivity"
    private val title = "打卡记录"

    companion object {
        fun start(activity: BaseActivity) {
            val intent = Intent(activity, DakaRecordsActivity::class.java)
            activity.startActivity(intent)
        }
    }

    private lateinit var mPresenter: DakaRecordsPresenter
    /**
     * Formatted as "yyyy-MM-dd" and used as a key into the record maps, so today's entry appears
     * only if record keys use the same format.
     */
    private lateinit var mCurrentDate: String
    /**
     * Keeps records from every month loaded on this screen; putAll overwrites an entry that comes
     * back with the same key.
     */
    private val records = hashMapOf<String, DakaRecordInfo>()

    override fun getLayoutId(): Int {
        return R.layout.activity_daka_records
    }

    override fun initPresenter() {
        mPresenter = DakaRecordsPresenter(this)
    }

    override fun initViews() {
        setTitle(title)
        showTitleRightView(false)
        setupCalendar()
    }

    override fun loadData() {
        mCurrentDate =  TimeDensityUtil.formatTimestamp(System.currentTimeMillis(),
                "yyyy-MM-dd")
        val monthStr =  TimeDensityUtil.formatTimestamp(System.currentTimeMillis(),
                "yyyy-MM")
        loadMonth(monthStr)
    }

    fun loadMonth(month: String) {
        mPresenter.loadMonthRecords(month)
    }

    fun setupCalendar() {
        val calendar = findViewById<CustomCalendar>(R.id.activity_daka_record_cal)
        calendar.setOnClickListener(object : CustomCalendar.CalendarListener {
            override fun onMonthChanged(currentMonth: String?) {
                // currentMonth is force-unwrapped, so a null month throws.
                loadMonth(currentMonth!!)
            }

            override fun onPrevMonthClick() {
                // The arrows shift the displayed month by one in either direction.
                findViewById<CustomCalendar>(R.id.activity_daka_record_cal).changeMonth(-1)
            }

            override fun onNextMonthClick() {
                findViewById<CustomCalendar>(R.id.activity_daka_record_cal).changeMonth(1)
            }

            override fun onMonthDisplayed(monthStr: String, month: Date) {

            }

            override fun onWeekSelected(weekIndex: Int, weekStr: String) {

            }

            override fun onDaySelected(day: Int, dayStr: String) {
                // A day with no loaded entry gives null, which hides both rows.
                showDayRecord(records[dayStr])
            }

        })
    }

    fun showRecords(records: Map<String, DakaRecordInfo>) {
        this.records.putAll(records)
        // The calendar gets only the new batch, not the merged map.
        findViewById<CustomCalendar>(R.id.activity_daka_record_cal).setRecords(records)
        // Reads the parameter, not the merged map: after loading a month other than the current
        // one, today's key is absent, the lookup gives null and both rows are hidden.
        showDayRecord(records[mCurrentDate])
    }

    override fun showMessage(msg: String?) {
        showToast(msg!!)
    }

    fun showDayRecord(info: DakaRecordInfo?) {
        // Each row shows only when its time string is non-empty; onBu and offBu pick the yellow
        // flag icon instead of the plain one.
        if (info != null) {
            if (!TextUtil.isEmptyOrNull(info.onWork)) {
                findViewById<LinearLayout>(R.id.activity_daka_record_am_group).visibility = View.VISIBLE
                val tvOnWork = findViewById<TextView>(R.id.activity_daka_record_am_content_tv)
                tvOnWork.text = info.onWork
                val onFlagRes = if (info.onBu) R.mipmap.ic_calendar_flag_am_yellow else R.mipmap.ic_calendar_flag_am
                val imgOnWork = findViewById<AppCompatImageView>(R.id.activity_daka_record_am_img)
                imgOnWork.setBackgroundResource(onFlagRes)
            } else {
                findViewById<LinearLayout>(R.id.activity_daka_record_am_group).visibility = View.GONE
            }

            if (!TextUtil.isEmptyOrNull(info.offWork)) {
                findViewById<LinearLayout>(R.id.activity_daka_record_pm_group).visibility = View.VISIBLE
                val tvOffWork = findViewById<TextView>(R.id.activity_daka_record_pm_content_tv)
                tvOffWork.text = info.offWork
                val offFlagRes = if (info.offBu) R.mipmap.ic_calendar_flag_pm_yellow else R.mipmap.ic_calendar_flag_pm
                val imgOffWork = findViewById<AppCompatImageView>(R.id.activity_daka_record_pm_img)
                imgOffWork.setBackgroundResource(offFlagRes)
            } else {
                findViewById<LinearLayout>(R.id.activity_daka_record_pm_group).visibility = View.GONE
            }
        } else {
            findViewById<LinearLayout>(R.id.activity_daka_record_am_group).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_daka_record_pm_group).visibility = View.GONE
        }
    }

}
