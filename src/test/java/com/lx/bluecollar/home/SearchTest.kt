/*
 * Robolectric tests of PositionSearchActivity: suggestions while typing, searching with the
 * keyboard's search key, hot words, the stored history and the guide shown for a word without
 * jobs. search() starts MainActivity located in 上海市, taps the search button once the city label
 * shows, builds the search screen from the started intent and returns it only after hot words
 * appear. tags, titles and results read the screen's tag groups and lists, while history reads the
 * saved word list straight from SpUtil, so tests check what is stored as well as what is shown.
 */
package com.lx.bluecollar.home

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.channey.utils.SpUtil
import com.github.jdsjlzx.interfaces.OnLoadMoreListener
import com.github.jdsjlzx.recyclerview.LRecyclerView
import com.lx.bluecollar.R
import com.lx.bluecollar.Robo
import com.lx.bluecollar.Robo.row
import com.lx.bluecollar.Robo.text
import com.lx.bluecollar.activity.MainActivity
import com.lx.bluecollar.activity.position.PositionSearchActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** The job search, opened from the home tab. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {

    /** The search screen as the home tab's search button opens it, once the hot words are shown. */
    private fun search(): PositionSearchActivity {
        Robo.locate("上海市")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The search button is tapped only after the location is shown.
        Robo.waitFor("the location") { main.findViewById<TextView>(R.id.fragment_home_loc_tv).text.toString() == "上海市" }
        main.findViewById<View>(R.id.title_search_btn).performClick()
        // The search screen is built from the intent the home tab started, so it gets what the
        // home tab passed.
        val search = Robolectric.buildActivity(PositionSearchActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        Robo.waitFor("the hot words") { tags(search, R.id.activity_position_search_hotSearching_list).isNotEmpty() }
        return search
    }

    /**
     * Each child of a tag group is a TextView whose text is one word, read in display order.
     */
    private fun tags(search: PositionSearchActivity, id: Int): List<String> {
        val group = search.findViewById<ViewGroup>(id)
        return (0 until group.childCount).map { (group.getChildAt(it) as TextView).text.toString() }
    }

    /**
     * first throws if no tag in the group has the word.
     */
    private fun tap(search: PositionSearchActivity, id: Int, word: String) {
        val group = search.findViewById<ViewGroup>(id)
        (0 until group.childCount).map { group.getChildAt(it) as TextView }.first { it.text.toString() == word }.performClick()
    }

    /**
     * A hidden list reads as empty, so waits on it hold until the list is shown and filled; from
     * skips header rows and title picks which label of each row is read.
     */
    private fun titles(search: PositionSearchActivity, id: Int, from: Int = 0, title: Int = R.id.item_job_title_tv): List<String> {
        val list = search.findViewById<RecyclerView>(id)
        // Only VISIBLE counts; INVISIBLE and GONE both return an empty list.
        if (list.visibility != View.VISIBLE) return emptyList()
        return (from until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(title).text.toString() }
    }

    /**
     * Titles of the found-jobs list, which has no header row.
     */
    private fun results(search: PositionSearchActivity) = titles(search, R.id.activity_position_search_detail_recyclerView)

    /**
     * The history as stored under searching_history, read from the app context and not from the
     * screen.
     */
    private fun history() = SpUtil.getStringList(Robo.app, "searching_history")

    @Test
    fun typedWordsShowSuggestionsAndTheSearchKeyShowsTheJobs() {
        val search = search()
        val box = search.findViewById<EditText>(R.id.activity_position_search_input_btn)
        // Setting text alone, without the search key, brings suggestions.
        box.setText("电子厂")
        Robo.waitFor("the suggestions") {
            titles(search, R.id.activity_position_search_summary_recyclerView, title = R.id.item_position_search_summary_ret_name_tv) == listOf("电子厂普工")
        }
        // A suggestion opens its job at once.
        row(search.findViewById(R.id.activity_position_search_summary_recyclerView), 0).performClick()
        assertEquals("J1001", shadowOf(search).nextStartedActivity.getStringExtra("job_id"))
        // The search key runs the search and stores the word in history.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Robo.waitFor("the jobs found") { results(search) == listOf("电子厂普工") }
        assertEquals(listOf("电子厂"), history())
        row(search.findViewById(R.id.activity_position_search_detail_recyclerView), 0).performClick()
        val detail = shadowOf(search).nextStartedActivity
        assertEquals("J1001", detail.getStringExtra("job_id"))
        // come_from tells the detail screen the job was opened from the search results.
        assertEquals("search-summary", detail.getStringExtra("come_from"))

        // after a further page of jobs, a new word's suggestions replace the old ones
        ReflectionHelpers.getField<OnLoadMoreListener>(search.findViewById(R.id.activity_position_search_detail_recyclerView),
                "loadMoreListener").onLoadMore()
        // One second leaves time for the next page's answer off the main thread; idling then
        // applies it.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        // The text label reopens the input box for a new word.
        search.findViewById<View>(R.id.activity_position_search_input_tv).performClick()
        box.setText("仓库")
        Robo.waitFor("the new suggestions") {
            // Only the new word's suggestion shows, so those for 电子厂 were replaced, not kept
            // beside it.
            titles(search, R.id.activity_position_search_summary_recyclerView, title = R.id.item_position_search_summary_ret_name_tv) == listOf("仓库分拣员")
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun aResultRowLastShowingAnHourlyWageShowsFeesWithoutItsLabelAndTagsKeepTheirSize() {
        val search = search()
        val box = search.findViewById<EditText>(R.id.activity_position_search_input_btn)
        box.setText("周薪")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Robo.waitFor("the jobs found") { results(search).firstOrNull() == "周薪操作工" }
        val list = search.findViewById<RecyclerView>(R.id.activity_position_search_detail_recyclerView)
        // Result row 0 is the hourly job, so its subtitle shows 工时费.
        assertEquals("工时费", text(row(list, 0), R.id.item_job_subTitle_tv))
        val tag = row(list, 0).findViewById<ViewGroup>(R.id.item_job_tag_list).getChildAt(0) as TextView
        assertEquals(search.resources.getDimension(R.dimen.sp_3), tag.textSize, 0.01f)
        // The second search reuses row 0 for a priced job, so what the hourly wage set in it must
        // be undone.
        search.findViewById<View>(R.id.activity_position_search_input_tv).performClick()
        box.setText("电子厂")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Robo.waitFor("the jobs found") { results(search) == listOf("电子厂普工") }
        assertEquals("男:1500元 女:1200元", text(row(list, 0), R.id.item_job_price_tv))
        // An empty subtitle shows that the hourly label did not carry over.
        assertEquals("", text(row(list, 0), R.id.item_job_subTitle_tv))
    }

    @Test
    fun aTappedHotWordIsSearchedAndRefreshedAsTapped() {
        val search = search()
        // Tapping a hot word searches it as if typed and put into the box.
        tap(search, R.id.activity_position_search_hotSearching_list, "物流")
        Robo.waitFor("the jobs found") { results(search).isNotEmpty() }
        val found = results(search)
        // The tapped word is shown in the text label.
        assertEquals("物流", search.findViewById<TextView>(R.id.activity_position_search_input_tv).text.toString())
        search.findViewById<LRecyclerView>(R.id.activity_position_search_detail_recyclerView).refresh()
        // the answer comes after the presenter's 500 ms delay
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        // The refresh repeats the search for the tapped word, so the results are unchanged.
        assertEquals(found, results(search))
        // The word is stored once, though it was searched twice.
        assertEquals(listOf("物流"), history())
        // No toast, so the refresh raised no failure message.
        assertNull(ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun historyKeepsTheLastTenWordsNewestFirstUntilCleared() {
        // The stored history starts full with ten words, 普工1 to 普工10, oldest last.
        SpUtil.saveStringList(Robo.app, "searching_history", (1..10).map { "普工$it" })
        val search = search()
        assertEquals((1..10).map { "普工$it" }, tags(search, R.id.activity_position_search_searchingHistory_list))
        tap(search, R.id.activity_position_search_searchingHistory_list, "普工5")
        // The results group shows once the tapped word is searched.
        Robo.waitFor("the search for 普工5") { search.findViewById<View>(R.id.activity_position_search_recyclerView_group).visibility == View.VISIBLE }
        // A repeated word moves to the front and is not stored twice, so there are still ten
        // entries.
        assertEquals(listOf("普工5") + (1..10).filter { it != 5 }.map { "普工$it" }, history())
        search.findViewById<View>(R.id.activity_position_search_input_tv).performClick()
        val box = search.findViewById<EditText>(R.id.activity_position_search_input_btn)
        // The reopened box holds the last searched word.
        assertEquals("普工5", box.text.toString())
        box.setText("仓库")
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Robo.waitFor("the jobs found") { results(search) == listOf("仓库分拣员") }
        // A new word goes first and the last, 普工10, is dropped, keeping ten: 仓库, 普工5, then 1 to 4
        // and 6 to 9.
        assertEquals(listOf("仓库", "普工5", "普工1", "普工2", "普工3", "普工4", "普工6", "普工7", "普工8", "普工9"), history())
        search.findViewById<View>(R.id.activity_position_search_history_clear_btn).performClick()
        // Clearing hides the history group and empties the stored list.
        assertEquals(View.GONE, search.findViewById<View>(R.id.activity_position_search_searchingHistory_group).visibility)
        assertEquals(emptyList<String>(), history())
    }

    @Test
    fun aWordWithoutJobsShowsTheGuideThenEveryRecommendedJob() {
        val search = search()
        search.findViewById<EditText>(R.id.activity_position_search_input_btn).setText("宇航员")
        val guide = search.findViewById<TextView>(R.id.activity_position_search_guide)
        // The guide shows the typed word in quotes and must also be on screen.
        Robo.waitFor("the search guide") { guide.text.toString() == "搜索\"宇航员\"" && guide.isShown }
        guide.performClick()
        // from = 1 skips the recommend list's header row; the two jobs are all of Shanghai's jobs.
        Robo.waitFor("the recommended jobs") { titles(search, R.id.activity_position_search_recommend_recyclerView, 1) == listOf("电子厂普工", "仓库分拣员") }
        // Row 1 is the first recommended job, so J1001 opens.
        row(search.findViewById(R.id.activity_position_search_recommend_recyclerView), 1).performClick()
        assertEquals("J1001", shadowOf(search).nextStartedActivity.getStringExtra("job_id"))
    }
}
