/*
 * Drives the job detail screen and the screens it leads to under Robolectric. Each test sets up
 * the user and the server state through api calls, then opens activities from the intents that
 * earlier screens recorded. Hand-offs between screens are replayed by hand: the test takes a
 * recorded start, builds that activity, and passes its result code and intent back with
 * receiveResult, so each step runs only after the previous one has recorded its start. Small
 * helpers wait on toasts and alert dialogs, read the clipboard and read the favourite button's
 * drawable resource. Assertions check both the screen's text and the server's state read back
 * through api.
 */
package com.lx.bluecollar.jobdetail

import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import com.channey.utils.SpUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.Robo
import com.lx.bluecollar.Robo.api
import com.lx.bluecollar.Robo.click
import com.lx.bluecollar.Robo.open
import com.lx.bluecollar.Robo.opened
import com.lx.bluecollar.Robo.row
import com.lx.bluecollar.Robo.started
import com.lx.bluecollar.Robo.text
import com.lx.bluecollar.SampleApplicationLike
import com.lx.bluecollar.activity.common.BaiduMapActivity
import com.lx.bluecollar.activity.position.JobDetailActivity
import com.lx.bluecollar.activity.position.MyReservationActivity
import com.lx.bluecollar.activity.position.ReserveAddrListActivity
import com.lx.bluecollar.activity.position.ReserveInfoConfirmActivity
import com.lx.bluecollar.activity.user.FavoriteListActivity
import com.lx.bluecollar.activity.user.LoginActivity
import com.lx.bluecollar.activity.user.UserAgentActivity
import com.lx.bluecollar.activity.weeklysalay.WageAgreementActivity
import com.lx.bluecollar.config.WebUrls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

/** Job detail, applying, the reservation, my reservations and favourites, against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class JobDetailTest {
    /**
     * A getter evaluates Robo.app on each access, so the property follows whatever the application
     * is when a test runs instead of a value captured when the class was built.
     */
    private val app get() = Robo.app

    /**
     * Blocks on the first emission of the detail request, so assertions compare the screen with
     * the name the server returns rather than with a copied literal.
     */
    private fun name(id: String) = api.getJobDetail(id).toBlocking().first().content.positionName

    /** The detail screen as the home tab opens it (start), once the job has loaded. */
    private fun detail(id: String): JobDetailActivity {
        // start only records an intent on the application; open then builds the activity from that
        // recorded intent, so the extras are exactly what the home tab's call puts in.
        JobDetailActivity.start(app, id, "home")
        return loaded(open(JobDetailActivity::class.java, shadowOf(app).nextStartedActivity))
    }

    private fun loaded(activity: JobDetailActivity): JobDetailActivity {
        // A non-empty title is taken as the sign that the detail has loaded and been bound; the
        // unknown-id test does not use this helper because its title never fills.
        Robo.waitFor("the job's detail") { text(activity, R.id.activity_job_detail_title_tv).isNotEmpty() }
        // The screen's own start is on record too.
        shadowOf(activity).nextStartedActivityForResult
        return activity
    }

    /**
     * Only the most recent toast is compared, so an earlier toast with the same text that is still
     * the latest satisfies the wait at once.
     */
    private fun toast(text: String) = Robo.waitFor("the toast $text") { ShadowToast.getTextOfLatestToast() == text }

    private fun dialog(message: String): AlertDialog {
        // The wait continues while the latest dialog is dismissed or shows another message; the
        // safe call and the comparison with true cover the case where no dialog exists yet.
        Robo.waitFor("the dialog $message") {
            ShadowAlertDialog.getLatestAlertDialog()?.let { it.isShowing && shadowOf(it).message.toString() == message } == true
        }
        return ShadowAlertDialog.getLatestAlertDialog()
    }

    /**
     * Reads the text of item 0 of the primary clip; the not-null assertion throws when nothing has
     * been copied, which fails the test.
     */
    private fun clip() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    /**
     * Reports the resource id that the favourite button's drawable was created from; the tests
     * compare it with the on and off mipmaps.
     */
    private fun icon(activity: Activity) =
            shadowOf(activity.findViewById<ImageView>(R.id.activity_job_detail_attention_btn).drawable).createdFromResId

    /** The user's reservation of J1002's place at its first open time, as the reservation screen makes it. */
    private fun reserveJ1002(): String {
        // Takes the first place and that place's first time in the order the server lists them,
        // then reserves through api directly, so later screens see a held reservation without the
        // test walking the reservation screens.
        val place = api.getReservePlaces("J1002").toBlocking().first().content[0]
        val time = api.getReservationTimes("J1002", place.address).toBlocking().first().content[0]
        assertTrue(api.reserveJob("J1002", place.address, time).toBlocking().first().isSuccess)
        // The place's name is returned because the map intent in the reservations test carries the
        // place and is compared against this name.
        return place.name
    }

    @Test
    fun opensByIdAndBySerialNumber() {
        // No user is logged in for this first open; company, salary and entry bonus are read from
        // J1001's loaded detail.
        val byId = detail("J1001")
        assertEquals("上海华瑞电子科技有限公司", text(byId, R.id.activity_job_detail_companyName_tv))
        assertEquals("5000-7000元", text(byId, R.id.activity_job_detail_salary_tv))
        assertEquals("男:1500元 女:1200元", text(byId, R.id.activity_job_detail_entryBonus_tv))

        Robo.loggedInUser()
        // The serial number BC1002 is all the screen gets; the title check proves it resolves to
        // J1002's detail.
        JobDetailActivity.startBySerialNumber(app, "BC1002", "scan")
        val bySerial = loaded(open(JobDetailActivity::class.java, shadowOf(app).nextStartedActivity))
        assertEquals(name("J1002"), text(bySerial, R.id.activity_job_detail_title_tv))
        // Applying needs the job's id, which only the loaded detail gives.
        click(bySerial, R.id.activity_job_detail_register_online_btn)
        // The reservation screen must be started for result with request code 67, and its job_id
        // extra must be J1002.
        val reserve = started(bySerial, ReserveInfoConfirmActivity::class.java, 67)
        assertEquals("J1002", reserve.getStringExtra("job_id"))
    }

    @Test
    fun aJobWhoseDetailDidNotLoadIgnoresItsButtons() {
        Robo.loggedInUser()
        // J9999 has no job on the server, so loading fails with the toast below; loaded is skipped
        // because the title never fills.
        JobDetailActivity.start(app, "J9999", "home")
        val activity = open(JobDetailActivity::class.java, shadowOf(app).nextStartedActivity)
        toast("职位不存在")
        // Favourite, share and salary introduction are each tapped; the latest toast is still the
        // load-failure text afterwards, so none of these taps raised a toast of its own.
        click(activity, R.id.activity_job_detail_attention_btn)
        click(activity, R.id.activity_job_detail_share_tv)
        click(activity, R.id.activity_job_detail_salaryIntroduction_tv)
        assertEquals("职位不存在", ShadowToast.getTextOfLatestToast())
        // Back still finishes the screen without a loaded job.
        click(activity, R.id.activity_job_detail_backArrow_tv)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun favouriteAsksForLoginThenShowsTheServersState() {
        // The phone is kept so the same user can log in again after the token is cleared.
        val phone = Robo.loggedInUser()
        // J1002 becomes a favourite on the server while the user is still logged in.
        api.toggleFavorite("J1002").toBlocking().first()
        // Both the stored token and the application's in-memory token are cleared, so the screen
        // opens with no login.
        SpUtil.removeKey(app, "token")
        SampleApplicationLike.getSampleApplicationLike().token = ""

        val activity = detail("J1002")
        // With no login the favourite tap does not toggle: it starts LoginActivity for result with
        // request code 5.
        click(activity, R.id.activity_job_detail_attention_btn)
        val login = started(activity, LoginActivity::class.java, 5)
        Robo.loggedInUser(phone)
        // The same phone logs back in before RESULT_OK is delivered, so whatever the screen does
        // with that result runs with a valid token.
        shadowOf(activity).receiveResult(login, Activity.RESULT_OK, null)

        // The user watched the job before logging in here: the tap unwatches it.
        click(activity, R.id.activity_job_detail_attention_btn)
        toast("取消关注成功")
        assertEquals(R.mipmap.ic_attention_off, icon(activity))
        // The second tap toggles back on, and the server's favourite status agrees with the on
        // icon.
        click(activity, R.id.activity_job_detail_attention_btn)
        toast("关注成功")
        assertEquals(R.mipmap.ic_attention_on, icon(activity))
        assertTrue(api.getFavoriteStatus("J1002").toBlocking().first().content)
    }

    @Test
    fun sharesTheJob() {
        Robo.loggedInUser()
        val activity = detail("J1001")
        // The share panel is an AlertDialog list; picking item 0 must start a chooser that wraps a
        // text intent.
        click(activity, R.id.activity_job_detail_share_tv)
        Robo.waitFor("the share panel") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val text = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text must begin with the job name, the full-width bar and the short company name;
        // passing text as the message prints the whole string on failure.
        assertTrue(text, text.startsWith(name("J1001") + "｜华瑞电子"))
    }

    @Test
    fun agentCallAndWechatApply() {
        Robo.loggedInUser()
        // Name, phone and WeChat id come from api, so the assertions follow the server's data.
        val agent = api.getAgentInfo().toBlocking().first().content
        val activity = detail("J1001")
        // The agent's label is the first two characters of the name followed by three dots; for a
        // five-character name, three characters are dropped.
        Robo.waitFor("the agent") { text(activity, R.id.activity_job_detail_agentName_tv) == agent.name.substring(0, 2) + "..." }
        click(activity, R.id.activity_job_detail_agentName_tv)
        // Request code -1 is what Android records for a plain startActivity, so the agent screen
        // is expected as an ordinary start.
        started(activity, UserAgentActivity::class.java, -1)

        click(activity, R.id.activity_job_detail_register_phonecall_btn)
        // The test polls until a start for result is recorded, then takes that start; it must be a
        // dial intent to the agent's tel: URI with request code 70.
        Robo.waitFor("the call") { shadowOf(activity).peekNextStartedActivityForResult() != null }
        val dial = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_DIAL, dial.intent.action)
        assertEquals("tel:" + agent.phone, dial.intent.dataString)
        assertEquals(70, dial.requestCode)
        // Back from the dialer, the agent's WeChat is offered two seconds later.
        shadowOf(activity).receiveResult(dial.intent, Activity.RESULT_OK, null)
        // Advancing the main looper by two seconds runs the delayed post that shows the WeChat
        // notice; without it the dialog wait below would time out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // The expected message is the notice string with the WeChat id appended; pressing the
        // positive button puts the id on the clipboard.
        dialog(app.getString(R.string.clip_wechat_notice) + agent.wechat).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(agent.wechat, clip())

        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).clearPrimaryClip()
        click(activity, R.id.activity_job_detail_register_wx_btn)
        // This dialog is shown by the tap itself, so the latest dialog is taken without waiting.
        val wechat = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(wechat).message.toString().contains(agent.wechat))
        wechat.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(agent.wechat, clip())
        assertEquals(app.getString(R.string.notice_agent_wx_copy_success), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun applyGoesThroughTheWageAgreementWhenItMustBeSigned() {
        Robo.loggedInUser()
        val activity = detail("J1001")
        // J1001 needs the wage agreement signed, so applying starts WageAgreementActivity with
        // request code 57 instead of the reservation screen.
        click(activity, R.id.activity_job_detail_register_online_btn)
        val agreement = started(activity, WageAgreementActivity::class.java, 57)

        // Leaving unsigned goes nowhere.
        val left = open(WageAgreementActivity::class.java, agreement)
        // The agreement page loads WebUrls.ruleUrl into its WebView.
        assertEquals(WebUrls.ruleUrl, shadowOf(left.findViewById<WebView>(R.id.activity_wage_agreement_webview)).lastLoadedUrl)
        click(left, R.id.activity_wage_agreement_leave_btn)
        // The leave button's result code and intent are handed back exactly as the agreement
        // screen set them.
        shadowOf(activity).receiveResult(agreement, shadowOf(left).resultCode, shadowOf(left).resultIntent)
        // Idling the main looper lets any posted reaction run before the test checks that nothing
        // further was started.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        // A second agreement instance is built from the same intent for the signing path.
        val signed = open(WageAgreementActivity::class.java, agreement)
        click(signed, R.id.activity_wage_agreement_agree_btn)
        // Agreeing does not finish at once, so the test waits for isFinishing before reading the
        // result.
        Robo.waitFor("the signed agreement") { signed.isFinishing }
        shadowOf(activity).receiveResult(agreement, shadowOf(signed).resultCode, shadowOf(signed).resultIntent)
        val reserve = started(activity, ReserveInfoConfirmActivity::class.java, 67)
        assertEquals("J1001", reserve.getStringExtra("job_id"))
    }

    @Test
    fun applyIsRefusedForAnInactiveJobAndForAHeldReservation() {
        Robo.loggedInUser()
        // J1012 is a job the server marks inactive; applying must show the off-shelf toast and
        // start nothing.
        val inactive = detail("J1012")
        click(inactive, R.id.activity_job_detail_register_online_btn)
        assertEquals("该职位已下架", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(inactive).nextStartedActivityForResult)

        // With J1002 already reserved on the server, applying shows the already-reserved dialog,
        // and its positive button starts MyReservationActivity as a plain start.
        reserveJ1002()
        val held = detail("J1002")
        click(held, R.id.activity_job_detail_register_online_btn)
        dialog("您已预约过该职位的面试，请按时参加").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(MyReservationActivity::class.java.name, shadowOf(held).nextStartedActivity.component!!.className)
    }

    @Test
    fun reservesAPlaceAndATime() {
        Robo.loggedInUser()
        val activity = detail("J1002")
        click(activity, R.id.activity_job_detail_register_online_btn)
        // opened returns the recorded intent and the built activity; only the activity is needed
        // here.
        val confirm = opened(activity, ReserveInfoConfirmActivity::class.java, 67).second
        // The info group becomes visible once the places have loaded, and only then does
        // submitting test the missing-place check.
        Robo.waitFor("the places") { confirm.findViewById<View>(R.id.activity_appointment_infoConfirm_group).visibility == View.VISIBLE }
        // The checks run place first, then time: with neither chosen, the place toast appears.
        click(confirm, R.id.activity_appointment_info_appointment_submit_btn)
        assertEquals("请选择面试地点", ShadowToast.getTextOfLatestToast())

        click(confirm, R.id.activity_appointment_info_appointment_addr_name_tv)
        // The place list is opened for result with request code 66; tapping row 0 sets result code
        // 10086 with the chosen place, which is handed back by hand.
        val (pick, places) = opened(confirm, ReserveAddrListActivity::class.java, 66)
        row(places.findViewById(R.id.activity_store_list_recyclerView), 0).performClick()
        assertEquals(10086, shadowOf(places).resultCode)
        shadowOf(confirm).receiveResult(pick, 10086, shadowOf(places).resultIntent)
        click(confirm, R.id.activity_appointment_info_appointment_submit_btn)
        assertEquals("请选择面试时间", ShadowToast.getTextOfLatestToast())

        click(confirm, R.id.activity_appointment_info_appointment_date_group)
        // The time picker is a plain Dialog with a confirm view; confirming it as it opens must
        // fill the date text.
        Robo.waitFor("the times") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.common_pickview_confirm) != null }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.common_pickview_confirm).performClick()
        assertTrue(text(confirm, R.id.activity_appointment_info_appointment_date_tv).isNotEmpty())
        click(confirm, R.id.activity_appointment_info_appointment_submit_btn)
        // Pressing the success dialog's positive button closes the confirm screen, and the server
        // then lists the reservation first on page 1 with status 1.
        dialog("预约成功，请注意查收预约短信").getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(confirm.isFinishing)
        val reservation = api.getReservations(1, 20).toBlocking().first().content[0]
        assertEquals("J1002", reservation.position.id)
        assertEquals(1, reservation.status)
    }

    @Test
    fun aTimeFromNoonIsAfternoon() {
        // Opened directly with only the job id and no logged-in user.
        val intent = Intent(app, ReserveInfoConfirmActivity::class.java).putExtra("job_id", "J1002")
        val confirm = open(ReserveInfoConfirmActivity::class.java, intent)
        // The time is 12:30 tomorrow in the local zone; hour 12 is the boundary that the test name
        // says must count as afternoon.
        val noon = Calendar.getInstance()
        noon.add(Calendar.DAY_OF_YEAR, 1)
        noon.set(Calendar.HOUR_OF_DAY, 12)
        noon.set(Calendar.MINUTE, 30)
        // The stand-in's places open at other hours: the times answer is given to the screen here.
        confirm.setTimeStamps(listOf(noon.timeInMillis))
        // setTimeStamps shows the picker, so its confirm is pressed at once; the label must end
        // with the words for tomorrow, afternoon and 12:30.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.common_pickview_confirm).performClick()
        val date = text(confirm, R.id.activity_appointment_info_appointment_date_tv)
        assertTrue(date, date.endsWith("明天 下午 12:30"))
    }

    @Test
    fun myReservationsDetailRouteAndCancel() {
        Robo.loggedInUser()
        val place = reserveJ1002()
        // Built from an explicit intent with no extras.
        val activity = open(MyReservationActivity::class.java, Intent(app, MyReservationActivity::class.java))
        val list = activity.findViewById<RecyclerView>(R.id.activity_my_reservation_recyclerview)
        // The new one and the user's first, past one.
        Robo.waitFor("the reservations") { list.adapter?.itemCount == 2 }
        // Row 0 holds the J1002 reservation just made, so the newest reservation is listed first.
        val first = row(list, 0)
        assertEquals(name("J1002"), (first.findViewById<TextView>(R.id.item_my_reservation_position_name_tv)).text.toString())

        // The detail button starts JobDetailActivity for result with request code 55 and job_id
        // J1002.
        first.findViewById<View>(R.id.item_my_reservation_detail_btn).performClick()
        val detail = started(activity, JobDetailActivity::class.java, 55)
        assertEquals("J1002", detail.getStringExtra("job_id"))
        // Navigation starts BaiduMapActivity with the place as a LocLatLng under reserve_addr,
        // whose name must match the place that was reserved.
        first.findViewById<View>(R.id.item_my_reservation_navi_btn).performClick()
        val map = shadowOf(activity).nextStartedActivity
        assertEquals(BaiduMapActivity::class.java.name, map.component!!.className)
        assertEquals(place, map.getParcelableExtra<com.lx.bluecollar.bean.common.LocLatLng>("reserve_addr")!!.name)

        // Cancelling reloads the list: both rows remain, but row 0 loses its cancel button and the
        // server no longer reports that reservation as valid.
        first.findViewById<View>(R.id.item_my_reservation_cancel_btn).performClick()
        Robo.waitFor("the reloaded list") { row(list, 0).findViewById<View>(R.id.item_my_reservation_cancel_btn).visibility == View.GONE }
        assertEquals(2, list.adapter!!.itemCount)
        assertFalse(api.getReservations(1, 20).toBlocking().first().content[0].reservationValid())
    }

    @Test
    fun favouritesOpenAJobAndComeBackWithoutDuplicates() {
        Robo.loggedInUser()
        // J1001 is made a favourite before J1002, and row 0 shows J1002, so the later favourite is
        // listed first.
        api.toggleFavorite("J1001").toBlocking().first()
        api.toggleFavorite("J1002").toBlocking().first()
        val activity = open(FavoriteListActivity::class.java, Intent(app, FavoriteListActivity::class.java))
        val list = activity.findViewById<RecyclerView>(R.id.activity_favorite_recyclerView)
        Robo.waitFor("the favourites") { list.adapter?.itemCount == 2 }

        // Tapping a favourite opens the detail for result with request code 55.
        row(list, 0).performClick()
        val opened = started(activity, JobDetailActivity::class.java, 55)
        val detail = loaded(open(JobDetailActivity::class.java, opened))
        assertEquals(name("J1002"), text(detail, R.id.activity_job_detail_title_tv))
        // The favourite state arrives separately from the detail, so the icon is awaited on its
        // own.
        Robo.waitFor("the favourite state") { icon(detail) == R.mipmap.ic_attention_on }
        click(detail, R.id.activity_job_detail_attention_btn)
        toast("取消关注成功")
        // The detail's result comes back as RESULT_CANCELED; the list still reloads, and once
        // J1002 is unfavourited it holds J1001 exactly once.
        shadowOf(activity).receiveResult(opened, Activity.RESULT_CANCELED, null)
        Robo.waitFor("the reloaded favourites") { list.adapter?.itemCount == 1 }
        assertEquals(name("J1001"), row(list, 0).findViewById<TextView>(R.id.item_job_title_tv).text.toString())
    }
}
