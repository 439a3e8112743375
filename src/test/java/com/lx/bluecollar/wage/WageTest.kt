/*
 * Robolectric tests for the weekly-wage tab of MainActivity and the screens it opens, driven by
 * tapping views and reading the intents that the shadow activity records. Expected values come
 * straight from the api via toBlocking().first(), so each test compares the screen with the same
 * data the screen loads. Login state is set with Robo.loggedInUser() before or after building the
 * activity, and that order picks the path under test. Results of screens started for a result are
 * handed back by hand with receiveResult, since nothing runs them.
 */
package com.lx.bluecollar.wage

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.channey.utils.SpUtil
import com.github.jdsjlzx.interfaces.OnLoadMoreListener
import com.github.jdsjlzx.recyclerview.LRecyclerView
import com.lx.bluecollar.R
import com.lx.bluecollar.Robo
import com.lx.bluecollar.Robo.api
import com.lx.bluecollar.Robo.text
import com.lx.bluecollar.activity.MainActivity
import com.lx.bluecollar.activity.common.WebViewActivity
import com.lx.bluecollar.activity.user.LoginActivity
import com.lx.bluecollar.activity.weeklysalay.DakaActivity
import com.lx.bluecollar.activity.weeklysalay.SalaryCardActivity
import com.lx.bluecollar.activity.weeklysalay.WageRecordsActivity
import com.lx.bluecollar.activity.weeklysalay.WageRulesDescActivity
import com.lx.bluecollar.bean.weeklysalary.WageRecordInfo
import com.lx.bluecollar.config.WebUrls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** The weekly-wage tab, the wage rules and the pay records. */
@RunWith(RobolectricTestRunner::class)
class WageTest {
    /**
     * Each call builds a fresh MainActivity through the whole setup() lifecycle, so login state
     * must be arranged before the call when the first load should see it.
     */
    private fun wageTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.selectTab(main.wageTab)
        return main
    }

    /** Taps the view and returns the screen it started. */
    private fun open(main: Activity, id: Int): Intent {
        // The shadow keeps started intents in a queue and nextStartedActivity takes the oldest, so
        // any intent left queued by an earlier tap would be returned here instead.
        main.findViewById<View>(id).performClick()
        return shadowOf(main).nextStartedActivity
    }

    @Test
    fun wageTabAsksToLogInThenShowsTheWeeksAndOpensItsEntries() {
        // No login has been set yet, so the tab starts in its logged-out state.
        val main = wageTab()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fragment_wage_login_btn).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.fragment_wage_amount_group).visibility)
        assertEquals(LoginActivity::class.java.name, open(main, R.id.fragment_wage_salary_card_group).component!!.className)
        main.findViewById<View>(R.id.fragment_wage_login_btn).performClick()
        val login = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(LoginActivity::class.java.name, login.component!!.className)

        Robo.loggedInUser()
        val weeks = api.wageIndex.toBlocking().first().content
        // The amounts are blanked so the wait below can only pass once the reload after the login
        // result has written them.
        main.findViewById<TextView>(R.id.fragment_wage_curweekwage_amount_tv).text = ""
        main.findViewById<TextView>(R.id.fragment_wage_lastweekwage_amount_tv).text = ""
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null)
        // The wait keys on last week's amount only; this week's is checked right after it.
        Robo.waitFor("the weeks' wages") { text(main, R.id.fragment_wage_lastweekwage_amount_tv).isNotEmpty() }
        assertEquals(weeks.thisWeek, text(main, R.id.fragment_wage_curweekwage_amount_tv))
        assertEquals(weeks.lastWeek, text(main, R.id.fragment_wage_lastweekwage_amount_tv))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fragment_wage_amount_group).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.fragment_wage_login_btn).visibility)

        // Once logged in, the same salary-card tap opens the card screen instead of login.
        assertEquals(SalaryCardActivity::class.java.name, open(main, R.id.fragment_wage_salary_card_group).component!!.className)
        assertEquals(WageRecordsActivity::class.java.name, open(main, R.id.fragment_wage_salary_record_group).component!!.className)
        val rules = open(main, R.id.fragment_rules_intro_tv)
        assertEquals(WebViewActivity::class.java.name, rules.component!!.className)
        assertEquals(WebUrls.ruleDescUrl, rules.getStringExtra("url"))
    }

    @Test
    fun rulesAreAcceptedOnceThenTheClockOpensAndDecliningReturns() {
        Robo.loggedInUser()
        val main = wageTab()
        for (accept in listOf(false, true)) {
            main.findViewById<View>(R.id.fragment_wage_daka_group).performClick()
            // The clock tap starts the rules screen for a result, and that intent is replayed
            // below to build the screen and to return its result.
            val intent = shadowOf(main).nextStartedActivityForResult.intent
            val rules = Robolectric.buildActivity(WageRulesDescActivity::class.java, intent).setup().get()
            val page = rules.findViewById<WebView>(R.id.activity_wage_rules_webview)
            assertEquals(WebUrls.ruleDescUrl, shadowOf(page).lastLoadedUrl)
            // Robolectric's WebView loads nothing, so the page-finished callback is fired by hand;
            // the accept and decline buttons are shown only after it.
            shadowOf(page).webViewClient.onPageFinished(page, WebUrls.ruleDescUrl)
            assertEquals(View.VISIBLE, rules.findViewById<View>(R.id.activity_wage_rules_btn_group).visibility)
            rules.findViewById<View>(if (accept) R.id.activity_wage_rules_pos_btn else R.id.activity_wage_rules_neg_btn).performClick()
            assertTrue(rules.isFinishing)
            // The rules screen's own result code goes back to main, which decides from it whether
            // to save the flag and open the clock.
            shadowOf(main).receiveResult(intent, shadowOf(rules).resultCode, null)
            assertEquals(accept, SpUtil.getString(main, "HAD_READ_RULES").isNotEmpty())
            val started = generateSequence { shadowOf(main).nextStartedActivity }.map { it.component?.className }.toList()
            assertEquals(accept, started.contains(DakaActivity::class.java.name))
        }
        // With the rules accepted in the second pass, a third tap opens the clock directly.
        assertEquals(DakaActivity::class.java.name, open(main, R.id.fragment_wage_daka_group).component!!.className)
    }

    private fun payRecords(): WageRecordsActivity {
        val main = wageTab()
        // The records screen is built from the intent the wage tab really sent, so its extras come
        // along.
        val intent = open(main, R.id.fragment_wage_salary_record_group)
        return Robolectric.buildActivity(WageRecordsActivity::class.java, intent).setup().get()
    }

    @Test
    fun payRecordsShowTheFirstPageGroupedByMonth() {
        Robo.loggedInUser()
        val page = api.paymentHistory(1, 20).toBlocking().first().content
        // An empty first page would let the row loop below check nothing.
        assertTrue(page.isNotEmpty())
        val screen = payRecords()
        val list = screen.findViewById<LRecyclerView>(R.id.activity_wage_records_recyclerView)
        // Waits until the adapter holds the whole page and rows are attached, since only attached
        // rows can be checked.
        Robo.waitFor("the pay records") { list.adapter!!.itemCount == page.size && list.childCount > 0 }
        assertEquals(View.GONE, screen.findViewById<View>(R.id.empty_view).visibility)
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            val record = page[list.getChildAdapterPosition(row)]
            // A row shows the month header when it is first or its month differs from the one
            // before, e.g. months 2024年01月, 2024年01月, 2024年02月 give headers on rows 0 and 2.
            val header = i == 0 || record.payMonth != page[i - 1].payMonth
            assertEquals(header, row.findViewById<View>(R.id.item_wage_record_header_group).visibility == View.VISIBLE)
            if (header) assertEquals(record.payMonth, text(row, R.id.item_wage_record_month_tv))
            assertEquals(record.positionName, text(row, R.id.item_wage_record_company_tv))
            assertEquals("${record.start}至${record.end}", text(row, R.id.item_wage_record_weekduring_tv))
            assertTrue(text(row, R.id.item_wage_record_weeklywage_tv).contains(record.amount))
        }
    }

    @Test
    fun noRecordsShowTheEmptyViewAndAFullPageLoadsTheNextOneAfterIt() {
        Robo.loggedInUser()
        val screen = payRecords()
        val list = screen.findViewById<LRecyclerView>(R.id.activity_wage_records_recyclerView)
        val loading = screen.findViewById<View>(R.id.base_loading)
        // The first real load must finish first, or its reply could overwrite the lists passed in
        // below.
        Robo.waitFor("the pay records") { list.adapter!!.itemCount > 0 && loading.visibility == View.GONE }
        screen.onRecordsLoaded(ArrayList())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.empty_view).visibility)
        assertEquals(View.GONE, list.visibility)
        assertEquals(screen.getString(R.string.empty_notice_content_salary_records), text(screen, R.id.empty_view_title))

        screen.onRecordsLoaded(ArrayList((1..20).map { WageRecordInfo("职位$it", "100.00", "2024-01-07", "2024-01-12", "2024年01月", "2024-01-01", 1) }))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.empty_view).visibility)
        Robo.waitFor("a full page") { list.childCount > 0 }
        list.scrollToPosition(19)
        Robo.waitFor("the end of the list") { (list.layoutManager as LinearLayoutManager).findLastVisibleItemPosition() == 19 }
        val calls = Robo.failingOnce("paymentHistory")
        // State 0 is RecyclerView.SCROLL_STATE_IDLE; going idle at the last item is what triggers
        // loading more.
        list.onScrollStateChanged(0)
        assertEquals("the next page is asked for", View.VISIBLE, loading.visibility)
        Robo.waitFor("the failed page") { loading.visibility == View.GONE }
        // the list asks again (as a retry at its end does): for the same page
        ReflectionHelpers.getField<OnLoadMoreListener>(list, "loadMoreListener").onLoadMore()
        Robo.waitFor("the next page") { calls.size == 2 && loading.visibility == View.GONE }
        // Both requests ask for page 2, so the failed request did not move the page counter on.
        assertEquals(listOf(2, 2), calls.map { it[0] })
        assertEquals(20, list.adapter!!.itemCount)
    }
}
