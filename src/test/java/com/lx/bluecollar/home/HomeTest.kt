/*
 * Robolectric tests driving the home tab from the app's start through the screens it opens: job
 * detail, job lists by type, the invite and web pages, the city picker, the agent call and the
 * update dialog. home() locates the device in 上海市 and returns MainActivity only once the titles
 * after the list's header row equal shanghaiJobs, so tests using it begin from a loaded list.
 * Robolectric does not launch the screens the app starts; the tests take the started intents from
 * the activity's shadow, build the next activity from them, and hand results back with
 * receiveResult, as pick does for the city picker.
 */
package com.lx.bluecollar.home

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.github.jdsjlzx.interfaces.OnLoadMoreListener
import com.lx.bluecollar.R
import com.lx.bluecollar.Robo
import com.lx.bluecollar.Robo.click
import com.lx.bluecollar.Robo.row
import com.lx.bluecollar.Robo.text
import com.lx.bluecollar.activity.MainActivity
import com.lx.bluecollar.activity.common.CitySelectActivity
import com.lx.bluecollar.activity.common.WebViewActivity
import com.lx.bluecollar.activity.position.JobDetailActivity
import com.lx.bluecollar.activity.position.JobListActivity
import com.lx.bluecollar.activity.user.InviteActivity
import com.lx.bluecollar.bean.common.CityInfo
import com.lx.bluecollar.fragment.HomeFragment
import com.lx.bluecollar.widget.indexrecyclerview.SideBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.time.Duration

/** The home tab, the city picker and the job lists by type, from the app's start. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {

    /**
     * The job titles the home list shows for 上海市, in order, after its header row.
     */
    private val shanghaiJobs = listOf("电子厂普工", "仓库分拣员")

    /** The app started in Shanghai, once the home tab shows the city's jobs. */
    private fun home(): MainActivity {
        Robo.locate("上海市")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // from = 1 skips row 0, the header with banners and menu, so only job titles are compared.
        Robo.waitFor("the jobs of Shanghai") { titles(main.findViewById(R.id.fragment_home_recyclerView), 1) == shanghaiJobs }
        return main
    }

    /**
     * Maps each row from `from` up to the adapter's count to the text of one view in it, by
     * default the job title; with no adapter the range is empty. For the Shanghai home list, from
     * = 1 over three items gives the two titles in shanghaiJobs.
     */
    private fun titles(list: RecyclerView, from: Int = 0, id: Int = R.id.item_job_title_tv) =
            (from until (list.adapter?.itemCount ?: 0)).map { row(list, it).findViewById<TextView>(id).text.toString() }

    /**
     * generateSequence stops at the first null, so this drains and returns every intent the
     * activity has started since the last read.
     */
    private fun started(activity: Activity) = generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    /** The city picker as the home tab's city label opens it. */
    private fun openCitySelect(main: MainActivity): CitySelectActivity {
        // The city label is what opens the picker.
        main.findViewById<View>(R.id.fragment_home_loc_tv).performClick()
        // Only peeked, so the request stays queued for pick, which needs its intent to send the
        // result back.
        return Robolectric.buildActivity(CitySelectActivity::class.java, shadowOf(main).peekNextStartedActivityForResult().intent).setup().get()
    }

    /** Taps the city in the picker and hands the picker's result back to the home tab. */
    private fun pick(main: MainActivity, picker: CitySelectActivity, name: String) {
        val list = picker.findViewById<RecyclerView>(R.id.activity_city_list_recyclerview)
        // Finds the row whose city text equals the name and taps it, which sets the picker's
        // result.
        row(list, titles(list, id = R.id.item_city_list_tv).indexOf(name)).performClick()
        // Delivers the picker's result code and intent to the home activity against the original
        // request, as the framework would when the picker finishes; this also removes that request
        // from the queue.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    @Test
    fun homeShowsTheCitysJobsAndBannersAndOpensATappedOne() {
        val main = home()
        val list = main.findViewById<RecyclerView>(R.id.fragment_home_recyclerView)
        assertEquals("上海市", main.findViewById<TextView>(R.id.fragment_home_loc_tv).text.toString())
        // Row 2 is the second job, since row 0 is the header and row 1 the first job, hence J1002.
        row(list, 2).performClick()
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(JobDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("J1002", detail.getStringExtra("job_id"))
        assertEquals("home", detail.getStringExtra("come_from"))
        // The banner widget's first child is its ViewPager, whose pages are the banners.
        val pager = row(list, 0).findViewById<ViewGroup>(R.id.home_fragment_banner).getChildAt(0) as ViewPager
        Robo.waitFor("the banners") { pager.adapter?.count == 3 }
        // 100 ms of main-looper time pass before the first page is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        pager.getChildAt(0).performClick()
        // A banner opens the job it points to, here J1005.
        assertEquals("J1005", shadowOf(main).nextStartedActivity.getStringExtra("job_id"))
    }

    /**
     * A fixed density makes the tag's text size in pixels comparable with the sp_3 dimension.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    fun aRowLastShowingAnHourlyWageShowsFeesWithoutItsLabelAndTagsKeepTheirSize() {
        Robo.locate("昆山市")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.fragment_home_recyclerView)
        // 昆山市 has one job, an hourly one, at row 1.
        Robo.waitFor("the jobs of Kunshan") { titles(list, 1) == listOf("周薪操作工") }
        assertEquals("工时费", text(row(list, 1), R.id.item_job_subTitle_tv))
        val tag = row(list, 1).findViewById<ViewGroup>(R.id.item_job_tag_list).getChildAt(0) as TextView
        // The tag's size must equal the dimension to within 0.01 px.
        assertEquals(main.resources.getDimension(R.dimen.sp_3), tag.textSize, 0.01f)
        // Switching to 上海市 reuses row 1 for a priced job, so what the hourly wage set in that row
        // must be undone.
        pick(main, openCitySelect(main), "上海市")
        Robo.waitFor("the jobs of Shanghai") { titles(list, 1) == shanghaiJobs }
        assertEquals("男:1500元 女:1200元", text(row(list, 1), R.id.item_job_price_tv))
        // After the switch the subtitle is empty, so the hourly label is not left over from the
        // Kunshan job.
        assertEquals("", text(row(list, 1), R.id.item_job_subTitle_tv))
    }

    @Test
    fun aMenuEntryOpensTheCitysJobsOfItsType() {
        val main = home()
        // The menu is a nested list inside header row 0; its entry 1 is the shipping type.
        val menu = row(main.findViewById(R.id.fragment_home_recyclerView), 0).findViewById<RecyclerView>(R.id.fragment_home_menu_list)
        row(menu, 1).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals("shipping", intent.getStringExtra("job_type"))
        // The started intent carries job_type, from which JobListActivity builds its title and
        // query.
        val jobs = Robolectric.buildActivity(JobListActivity::class.java, intent).setup().get()
        assertEquals("物流仓储", jobs.findViewById<TextView>(R.id.base_title_tv).text.toString())
        val list = jobs.findViewById<RecyclerView>(R.id.activity_jobList_recyclerView)
        Robo.waitFor("the shipping jobs") { titles(list) == listOf("仓库分拣员") }
        row(list, 0).performClick()
        assertEquals("job-list", shadowOf(jobs).nextStartedActivity.getStringExtra("come_from"))
        // a next page that fails is asked for again (as a retry at the list's end does), not skipped
        val calls = Robo.failingOnce("getPositionList")
        // The load-more listener is a private field of the list, read by reflection and called
        // directly, as reaching the list's end would.
        val loadMore = ReflectionHelpers.getField<OnLoadMoreListener>(list, "loadMoreListener")
        loadMore.onLoadMore()
        Robo.waitFor("the failure") { ShadowToast.getTextOfLatestToast() == "Connection reset" }
        loadMore.onLoadMore()
        Robo.waitFor("the page asked for again") { calls.size == 2 }
        // The first argument of each call is the page: both ask for page 2, so the failed page is
        // requested again rather than skipped.
        assertEquals(listOf(2, 2), calls.map { it[0] })
    }

    @Test
    fun aTypeWithoutJobsInTheCityShowsTheEmptyView() {
        val main = home()
        val menu = row(main.findViewById(R.id.fragment_home_recyclerView), 0).findViewById<RecyclerView>(R.id.fragment_home_menu_list)
        // Entry 2 is a type with no jobs in 上海市.
        row(menu, 2).performClick()
        val jobs = Robolectric.buildActivity(JobListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Robo.waitFor("the empty view") { jobs.findViewById<View>(R.id.empty_view).visibility == View.VISIBLE }
        // The list is hidden while the empty view shows.
        assertEquals(View.GONE, jobs.findViewById<View>(R.id.activity_jobList_recyclerView).visibility)
    }

    @Test
    fun floatMenuOpensTheInviteOrTheItemsPage() {
        val main = home()
        val float = main.findViewById<RecyclerView>(R.id.fragment_home_floatMenu_recyclerView)
        // The float menu fills after the home list, so the test waits for its two entries.
        Robo.waitFor("the float menu") { float.adapter!!.itemCount == 2 }
        row(float, 0).performClick()
        assertEquals(InviteActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        row(float, 1).performClick()
        val web = shadowOf(main).nextStartedActivityForResult
        assertEquals(WebViewActivity::class.java.name, web.intent.component!!.className)
        // The second entry opens a web page for a result, with the url ending in tasks.html and
        // request code 49.
        assertTrue(web.intent.getStringExtra("url").endsWith("tasks.html"))
        assertEquals(49, web.requestCode)
    }

    @Test
    fun theUpdateDialogShowsUntilIgnored() {
        // Update dialogs are told apart by their title; shown dialogs add up over the whole test.
        fun updateDialogs() = ShadowDialog.getShownDialogs().filter { it is AlertDialog && shadowOf(it).title == "发现新版本" }
        home()
        Robo.waitFor("the update dialog") { updateDialogs().size == 1 }
        val dialog = updateDialogs()[0] as AlertDialog
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Idling lets the dismissal run before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        home()
        // The count stays at one after a second start, so once ignored the update is not offered
        // again.
        assertEquals(1, updateDialogs().size)
    }

    @Test
    fun aTapOnTheAgentIconCallsOnceAndTheWechatDialogCopiesTheIdAndCloses() {
        // A logged-in user is needed for the agent icon to place a call.
        Robo.loggedInUser()
        shadowOf(Robo.app).grantPermissions(Manifest.permission.CALL_PHONE)
        val main = home()
        val agent = main.findViewById<View>(R.id.fragment_home_agent_img)
        val now = SystemClock.uptimeMillis()
        // A raw DOWN and UP pair, rather than performClick, goes through the view's touch handling
        // as a finger does.
        agent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        agent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1f, 1f, 0))
        // the finger is lifted and the next frame is drawn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val calls = ArrayList<Intent>()
        // Each poll moves newly started intents into calls, since started() consumes them.
        Robo.waitFor("the call to the agent") { calls += started(main); calls.isNotEmpty() }
        // time for the answer to a second request, if the tap made one
        Thread.sleep(500)
        // Idling after the sleep delivers any late second request, so the next read would catch a
        // duplicate call.
        shadowOf(Looper.getMainLooper()).idle()
        calls += started(main)
        // Exactly one intent, and it is the call.
        assertEquals(listOf(Intent.ACTION_CALL), calls.map { it.action })
        // Returning from the call with RESULT_OK leads, after two seconds of looper time, to the
        // WeChat dialog.
        shadowOf(main).receiveResult(calls[0], Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(shadowOf(dialog).message.toString().endsWith("xiaozhi_wang"))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertFalse(dialog.isShowing)
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The positive button puts the WeChat id on the clipboard as well as closing the dialog.
        assertEquals("xiaozhi_wang", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun withoutThePhonePermissionTheAgentIconCallsOnceItIsGranted() {
        Robo.loggedInUser()
        val main = home()
        click(main, R.id.fragment_home_agent_img)
        Robo.waitFor("the phone permission asked for") {
            shadowOf(main).lastRequestedPermission?.requestedPermissions?.contains(Manifest.permission.CALL_PHONE) == true
        }
        val request = shadowOf(main).lastRequestedPermission
        // The grant is set in the shadow app before the result is delivered, so a check made while
        // handling it passes.
        shadowOf(Robo.app).grantPermissions(Manifest.permission.CALL_PHONE)
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // single fails on zero or several calls, so the grant leads to exactly one.
        val call = started(main).single { it.action == Intent.ACTION_CALL }
        // The call goes to the number in the intent's tel: data.
        assertEquals("tel:4008001001", call.dataString)
    }

    @Test
    fun aPickedCityComesBackToTheHomeTabAndReloadsFromPageOne() {
        val main = home()
        val list = main.findViewById<RecyclerView>(R.id.fragment_home_recyclerView)
        var answers = 0
        // answers counts the adapter's full change notifications, one per page applied.
        list.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                answers++
            }
        })
        // what the list asks for at the end of a full page (the stand-in has no city with one)
        (main.supportFragmentManager.findFragmentByTag("HomeFragment") as HomeFragment).loadNextPage()
        Robo.waitFor("the second page") { answers == 1 }
        // The extra page adds no titles, so the list still holds the first page's two jobs.
        assertEquals(shanghaiJobs, titles(list, 1))
        val picker = openCitySelect(main)
        assertEquals(listOf("北京市", "成都市", "东莞市", "广州市", "杭州市", "昆山市", "宁波市", "上海市", "苏州市", "深圳市", "无锡市", "郑州市"),
                titles(picker.findViewById(R.id.activity_city_list_recyclerview), id = R.id.item_city_list_tv))
        pick(main, picker, "苏州市")
        // 10086 is the picker's result code for a chosen city.
        assertEquals(10086, shadowOf(picker).resultCode)
        // Only Suzhou's single job shows, so the new city is loaded from page one and not appended
        // to Shanghai's pages.
        Robo.waitFor("the jobs of Suzhou") { titles(list, 1) == listOf("精密组装技工") }
        assertEquals("苏州市", main.findViewById<TextView>(R.id.fragment_home_loc_tv).text.toString())
    }

    @Test
    fun theLetterBarScrollsToItsFirstCityAndTheLocatedCityIsPicked() {
        val picker = openCitySelect(home())
        val cityTv = picker.findViewById<TextView>(R.id.activity_city_list_city_tv)
        Robo.waitFor("the located city") { cityTv.text.toString() == "上海市" }
        // 100 ms lets the bar be laid out, so its height is known for the touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val bar = picker.findViewById<SideBar>(R.id.activity_city_list_slidebar)
        val now = SystemClock.uptimeMillis()
        // A touch one pixel above the bar's bottom edge picks its last letter.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1f, bar.height - 1f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        val cities = picker.findViewById<RecyclerView>(R.id.activity_city_list_recyclerview)
        val layout = cities.layoutManager as LinearLayoutManager
        // The scroll reaches the end of the twelve cities, so position 11 is visible.
        assertEquals(11, layout.findLastVisibleItemPosition())
        // rows bound from the bottom up: the letter S heads its first city (上海市), not its last
        val letters = (7..9).map { cities.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<View>(R.id.item_city_list_letter).visibility }
        // Positions 7 to 9 are 上海市, 苏州市 and 深圳市, all under S, so only the first shows the letter.
        assertEquals(listOf(View.VISIBLE, View.GONE, View.GONE), letters)
        cityTv.performClick()
        assertEquals(10086, shadowOf(picker).resultCode)
        // The located city's label returns that city as a CityInfo under "city", with the same
        // 10086 code.
        assertEquals("上海市", shadowOf(picker).resultIntent.getParcelableExtra<CityInfo>("city")!!.name)
    }

    @Test
    fun thePickerHasOneTitleBarWhoseCloseKeepsTheCity() {
        val main = home()
        val picker = openCitySelect(main)
        // The picker hides the shared title bar and shows only its own close button.
        assertEquals(View.GONE, picker.findViewById<View>(R.id.base_title_bar).visibility)
        assertTrue(picker.findViewById<View>(R.id.activity_city_list_close).isShown)
        click(picker, R.id.activity_city_list_close)
        assertTrue(picker.isFinishing)
        // Closing sets no chosen-city result, so the home label keeps 上海市.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
        assertEquals("上海市", main.findViewById<TextView>(R.id.fragment_home_loc_tv).text.toString())
    }

    @Test
    fun withoutTheLocationPermissionThePickerOffersARetry() {
        val main = home()
        // The permission is taken away after home() has located the city, so only the picker meets
        // the refusal.
        shadowOf(Robo.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val picker = openCitySelect(main)
        // The denial is delivered by hand with the recorded request code, since Robolectric does
        // not answer requests.
        val request = shadowOf(picker).lastRequestedPermission
        picker.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请检查定位权限", ShadowToast.getTextOfLatestToast())
        assertEquals(View.GONE, picker.findViewById<View>(R.id.activity_city_list_header).visibility)
        assertEquals(View.VISIBLE, picker.findViewById<View>(R.id.activity_city_list_header2).visibility)
        // the retry opens the location settings; back from them with the permission granted, the city is located
        click(picker, R.id.activity_city_list_header2)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The started-for-result queue is drained until the location settings intent; first throws
        // if there is none.
        val settings = generateSequence { shadowOf(picker).nextStartedActivityForResult }
                .first { it.intent.action == Settings.ACTION_LOCATION_SOURCE_SETTINGS }
        // Granted before the return, as if the user allowed it in settings.
        shadowOf(Robo.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // The result code is RESULT_CANCELED, as the settings screen does not set one, yet the
        // return still has the picker locate again.
        shadowOf(picker).receiveResult(settings.intent, Activity.RESULT_CANCELED, null)
        Robo.waitFor("the located city") { picker.findViewById<TextView>(R.id.activity_city_list_city_tv).text.toString() == "上海市" }
        // With a located city the first header comes back.
        assertEquals(View.VISIBLE, picker.findViewById<View>(R.id.activity_city_list_header).visibility)
    }
}
