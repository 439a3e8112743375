/*
 * Drives the clock-in screen, its records calendar and the reminder settings under Robolectric. A
 * test fixes the location with Robo.locate and the user with Robo.loggedInUser before building
 * DakaActivity, then reads confirmations from dialogs and toasts and checks server state through
 * api. Reminder times are kept in SpUtil between settings screens. Alarms are read back from
 * started AlarmClock.ACTION_SET_ALARM intents, and calendar deletions are recorded by the Events
 * provider registered under the calendar authority.
 */
package com.lx.bluecollar.wage

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.SystemClock
import android.provider.AlarmClock
import android.support.v4.content.ContextCompat
import android.view.MotionEvent
import android.view.View
import com.channey.utils.SpUtil
import com.contrarywind.view.WheelView
import com.lx.bluecollar.R
import com.lx.bluecollar.Robo
import com.lx.bluecollar.Robo.api
import com.lx.bluecollar.Robo.text
import com.lx.bluecollar.activity.weeklysalay.ClockSettingActivity
import com.lx.bluecollar.activity.weeklysalay.DakaActivity
import com.lx.bluecollar.activity.weeklysalay.DakaRecordsActivity
import com.lx.bluecollar.bean.weeklysalary.DakaBody
import com.lx.bluecollar.widget.CustomCalendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Clocking in and out, the clock records calendar and the clock reminders. */
@RunWith(RobolectricTestRunner::class)
class DakaTest {
    /** The toast the action shows, waiting for answers from the stand-in. */
    private fun toastOf(action: () -> Unit): String {
        // Counting toasts before the action keeps an earlier toast from satisfying the wait.
        val shown = ShadowToast.shownToastCount()
        action()
        Robo.waitFor("a toast") { ShadowToast.shownToastCount() > shown }
        return ShadowToast.getTextOfLatestToast()
    }

    private fun daka(): DakaActivity = Robolectric.buildActivity(DakaActivity::class.java).setup().get()

    /** Taps 上班/下班 and confirms the time it asks about. */
    private fun punch(daka: DakaActivity, button: Int): AlertDialog {
        daka.findViewById<View>(button).performClick()
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        // The displayed time is built from four single-digit views as HH:MM, and the confirmation
        // must repeat it exactly.
        val time = text(daka, R.id.activity_daka_digit_1_tv) + text(daka, R.id.activity_daka_digit_2_tv) + ":" +
                text(daka, R.id.activity_daka_digit_3_tv) + text(daka, R.id.activity_daka_digit_4_tv)
        assertTrue(time.matches(Regex("\\d\\d:\\d\\d")))
        assertEquals("打卡时间$time", shadowOf(confirm).message.toString())
        return confirm
    }

    @Test
    fun clockInAndOutWithTheStandInsAnswersAndAForcedClockIn() {
        // The location is fixed before the screen is built, so the screen's first fix resolves to
        // this place.
        Robo.locate("上海市")
        Robo.loggedInUser()
        val daka = daka()
        Robo.waitFor("the place") { text(daka, R.id.activity_daka_loc_content_tv) == "上海市" }
        assertEquals(SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(System.currentTimeMillis()), text(daka, R.id.activity_daka_date_tv))

        // Cancelling the first confirmation sends nothing.
        punch(daka, R.id.activity_daka_offwork_btn).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Clocking out before any clock-in that day is refused with a notice.
        val notice = toastOf { punch(daka, R.id.activity_daka_offwork_btn).getButton(AlertDialog.BUTTON_POSITIVE).performClick() }
        assertEquals("今天还没有打上班卡，请先打上班卡", notice)
        assertEquals("打卡成功", toastOf { punch(daka, R.id.activity_daka_onwork_btn).getButton(AlertDialog.BUTTON_POSITIVE).performClick() })

        // A second clock-in on the same day is followed by another dialog asking to force it. The
        // wait ends when the latest dialog is no longer the confirmation.
        val confirmed = punch(daka, R.id.activity_daka_onwork_btn)
        confirmed.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Robo.waitFor("the forced clock-in's question") { ShadowAlertDialog.getLatestAlertDialog() != confirmed }
        val force = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(force).message.startsWith("今天已打过上班卡"))
        assertEquals("打卡成功", toastOf { force.getButton(AlertDialog.BUTTON_POSITIVE).performClick() })

        val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis())
        // History is fetched per month, keyed by "yyyy-MM" (the first 7 characters of
        // "yyyy-MM-dd"), and holds one entry per day.
        val record = api.getClockHistory(today.substring(0, 7)).toBlocking().first().content[today]!!
        assertTrue(record.onBu)
        assertEquals("", record.offWork)
    }

    @Test
    fun withoutALocationTheClockSaysSoUntilRelocated() {
        Robo.loggedInUser()
        val daka = daka()
        // No location was set, so the fix fails and the refresh link shows.
        Robo.waitFor("the failed fix") { text(daka, R.id.activity_daka_loc_content_tv) == "定位失败" }
        val refresh = daka.findViewById<View>(R.id.activity_daka_loc_refresh_tv)
        assertEquals(View.VISIBLE, refresh.visibility)
        // Clocking in without a place gives only a toast, with no confirmation dialog.
        assertTrue(toastOf { daka.findViewById<View>(R.id.activity_daka_onwork_btn).performClick() }.startsWith("暂未获取到地理位置信息"))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        Robo.locate("上海市")
        // A refresh shows the progress bar until the new fix arrives, then hides it. After that,
        // clocking in asks for confirmation.
        refresh.performClick()
        assertEquals(View.VISIBLE, daka.findViewById<View>(R.id.activity_daka_loc_progress_bar).visibility)
        Robo.waitFor("the place") { text(daka, R.id.activity_daka_loc_content_tv) == "上海市" }
        assertEquals(View.GONE, daka.findViewById<View>(R.id.activity_daka_loc_progress_bar).visibility)
        punch(daka, R.id.activity_daka_onwork_btn)
    }

    private fun tap(view: View, x: Float, y: Float) {
        // Down and up share one time and one point, so the view sees a single tap.
        val time = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0))
    }

    /**
     * Drawables loaded separately are different objects, so flags are compared by their shared
     * constant state.
     */
    private fun flag(activity: Activity, id: Int) = activity.findViewById<View>(id).background.constantState

    private fun mipmap(activity: Activity, id: Int) = ContextCompat.getDrawable(activity, id)!!.constantState

    @Test
    fun clockRecordsShowTheMonthTheChosenDayAndThePreviousMonth() {
        Robo.locate("上海市")
        Robo.loggedInUser()
        // Today's record is made through the API before the screen opens: a clock-in, then a
        // forced clock-in.
        api.clockIn(DakaBody("上海市", "31.2304", "121.4737", true)).toBlocking().first()
        api.forceClockIn(DakaBody("上海市", "31.2304", "121.4737", false)).toBlocking().first()
        val daka = daka()
        daka.findViewById<View>(R.id.activity_daka_records_group).performClick()
        // The records screen is built from the intent DakaActivity started.
        val records = Robolectric.buildActivity(DakaRecordsActivity::class.java, shadowOf(daka).nextStartedActivity).setup().get()
        Robo.waitFor("today's record") { records.findViewById<View>(R.id.activity_daka_record_pm_group).visibility == View.VISIBLE }
        val today = api.getClockHistory(SimpleDateFormat("yyyy-MM", Locale.US).format(System.currentTimeMillis()))
                .toBlocking().first().content[SimpleDateFormat("yyyy-MM-dd", Locale.US).format(System.currentTimeMillis())]!!
        assertEquals(today.onWork, text(records, R.id.activity_daka_record_am_content_tv))
        assertEquals(today.offWork, text(records, R.id.activity_daka_record_pm_content_tv))
        // Today's flags are the am flag and the yellow pm flag. The previous-month day checked
        // below gets the plain pm flag.
        assertEquals(mipmap(records, R.mipmap.ic_calendar_flag_am), flag(records, R.id.activity_daka_record_am_img))
        assertEquals(mipmap(records, R.mipmap.ic_calendar_flag_pm_yellow), flag(records, R.id.activity_daka_record_pm_img))

        val calendar = records.findViewById<CustomCalendar>(R.id.activity_daka_record_cal)
        val density = records.resources.displayMetrics.density
        // A tap 10px in and 22dp down moves the calendar back a month, as the wait after it shows.
        tap(calendar, 10f, 22 * density)
        // The am group stays hidden until a day of the new month is picked.
        Robo.waitFor("the previous month") { records.findViewById<View>(R.id.activity_daka_record_am_group).visibility == View.GONE }
        val month = Calendar.getInstance()
        month.add(Calendar.MONTH, -1)
        month.set(Calendar.DAY_OF_MONTH, 1)
        val history = api.getClockHistory(SimpleDateFormat("yyyy-MM", Locale.US).format(month.time)).toBlocking().first().content
        val (key, day) = history.entries.first { it.value.onWork.isNotEmpty() }
        // The cell index is the weekday of the 1st counted from Sunday as 0, plus the day minus 1.
        // For example, a 1st on a Wednesday (offset 3) puts day 10 in cell 12: row 1, column 5.
        val cell = month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + key.substring(8).toInt() - 1
        val width = calendar.width / 7f
        // The grid has seven columns and six rows below a 74dp header.
        val height = (calendar.height - 74 * density) / 6
        tap(calendar, width * (cell % 7) + width / 2, 74 * density + height * (cell / 7) + height / 2)
        assertEquals(day.onWork, text(records, R.id.activity_daka_record_am_content_tv))
        assertEquals(day.offWork, text(records, R.id.activity_daka_record_pm_content_tv))
        assertEquals(mipmap(records, R.mipmap.ic_calendar_flag_pm), flag(records, R.id.activity_daka_record_pm_img))
    }

    private fun settings(daka: DakaActivity): ClockSettingActivity {
        daka.findViewById<View>(R.id.title_clock).performClick()
        // The title's clock button starts the settings for result, and its intent builds the
        // screen.
        val intent = shadowOf(daka).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(ClockSettingActivity::class.java, intent).setup().get()
    }

    /** Picks the time in the row's picker, or clears it. */
    private fun pick(screen: ClockSettingActivity, row: Int, hour: Int, minute: Int, button: Int = R.id.tv_finish) {
        screen.findViewById<View>(row).performClick()
        val picker = ShadowDialog.getLatestDialog()
        // options1 is set to the hour index and options2 to the minute index, then the chosen
        // button (finish or clear) is pressed.
        picker.findViewById<WheelView>(R.id.options1).setCurrentItem(hour)
        picker.findViewById<WheelView>(R.id.options2).setCurrentItem(minute)
        picker.findViewById<View>(button).performClick()
    }

    /** The alarms handed to the clock app, the latest first. */
    private fun alarms(screen: Activity) =
            generateSequence { shadowOf(screen).nextStartedActivity }.filter { it.action == AlarmClock.ACTION_SET_ALARM }.toList()

    @Test
    fun reminderTimesArePickedKeptAndSetAsAlarmsThroughTheClockApp() {
        val daka = daka()
        var screen = settings(daka)
        // This pick lands on the day tab, which is shown first.
        pick(screen, R.id.activity_clock_setting_dakaonwork_group, 7, 30)
        screen.findViewById<View>(R.id.activity_clock_setting_night_tab).performClick()
        pick(screen, R.id.activity_clock_setting_dakaoffwork_group, 19, 5)
        // The night tab keeps its own times, so its on-work row stays empty.
        assertEquals("", text(screen, R.id.activity_clock_setting_dakaonwork_choose_tv))
        assertEquals("19:05", text(screen, R.id.activity_clock_setting_dakaoffwork_choose_tv))

        // A fresh settings screen opens on the day tab again and shows the kept 07:30.
        screen = settings(daka)
        assertEquals("07:30", text(screen, R.id.activity_clock_setting_dakaonwork_choose_tv))
        assertEquals("", text(screen, R.id.activity_clock_setting_dakaoffwork_choose_tv))
        screen.findViewById<View>(R.id.activity_clock_setting_addnotice_btn).performClick()
        // Without WRITE_CALENDAR the button only asks for the permission, and no alarm is set.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.contains("日历相关权限"))
        assertTrue(alarms(screen).isEmpty())

        shadowOf(Robo.app).grantPermissions(Manifest.permission.WRITE_CALENDAR)
        assertEquals("提醒设置成功", toastOf { screen.findViewById<View>(R.id.activity_clock_setting_addnotice_btn).performClick() })
        // The hour extra is an int, so 7 prints unpadded while the test pads the minutes.
        assertEquals(listOf("夜班下班提醒 19:05", "白班上班提醒 7:30"), alarms(screen).map {
            assertTrue(it.getBooleanExtra(AlarmClock.EXTRA_SKIP_UI, false))
            it.getStringExtra(AlarmClock.EXTRA_MESSAGE) + " " + it.getIntExtra(AlarmClock.EXTRA_HOUR, -1) + ":" +
                    String.format("%02d", it.getIntExtra(AlarmClock.EXTRA_MINUTES, -1))
        })
    }

    /** The device's calendar, with one reminder event of each title. */
    class Events : ContentProvider() {
        /**
         * Records each URI passed to delete.
         */
        val deleted = ArrayList<Uri>()
        override fun onCreate() = true
        /**
         * Every query returns the same two events, whatever the selection.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
            val events = MatrixCursor(arrayOf("_id", "title", "description"))
            events.addRow(arrayOf(11, "上班打卡提醒", ""))
            events.addRow(arrayOf(12, "下班打卡提醒", ""))
            return events
        }
        override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int {
            deleted.add(uri)
            return 1
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun clearingATimeForgetsItAndDeletesItsReminderEventsByTitle() {
        // Registering the provider under the calendar authority routes the settings screen's
        // calendar calls to it.
        val calendar = Robolectric.setupContentProvider(Events::class.java, "com.android.calendar")
        SpUtil.saveString(Robo.app, "night_onwork", "20:00")
        val screen = settings(daka())
        screen.findViewById<View>(R.id.activity_clock_setting_night_tab).performClick()
        assertEquals("20:00", text(screen, R.id.activity_clock_setting_dakaonwork_choose_tv))
        // Clear is pressed after setting the wheels, so the picked 8:00 is ignored.
        pick(screen, R.id.activity_clock_setting_dakaonwork_group, 8, 0, R.id.iv_clear)
        assertEquals("", text(screen, R.id.activity_clock_setting_dakaonwork_choose_tv))
        assertEquals("", SpUtil.getString(screen, "night_onwork"))
        // Only event 11, the on-work title, is deleted, although the query returned both events.
        assertEquals(listOf(Uri.parse("content://com.android.calendar/events/11")), calendar.deleted)
    }
}
