/*
 * Drives a job search screen: text typed into the input is debounced and sent to
 * PositionSearchPresenter for suggestion summaries. A submitted keyword, from the keyboard search
 * action, a hot or history tag, or the guide line, swaps the input for a read-only cover and loads
 * paged job results. The presenter answers through the public setters and error callbacks, which
 * fill the backing lists and switch which of the suggestion, job, recommendation, hot-keyword,
 * history and guide views are visible. The shared page counter decides whether an incoming batch
 * replaces or extends a list, so it must be set before each request. Each search also writes the
 * keyword to a stored history, newest first and trimmed to ten entries on each save.
 */
package com.lx.bluecollar.activity.position

import android.content.Context
import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.lankton.flowlayout.FlowLayout

import com.channey.utils.SpUtil
import com.channey.utils.TextUtil
import com.github.jdsjlzx.recyclerview.LRecyclerView
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.adapter.CommonJobAdapter
import com.lx.bluecollar.adapter.PositionRecommendAdapter
import com.lx.bluecollar.adapter.PositionSearchSummaryRetAdapter
import com.lx.bluecollar.bean.position.JobDetailInfo
import com.lx.bluecollar.bean.position.PositionSearchSummaryRet
import com.lx.bluecollar.listener.ItemClickListener
import com.lx.bluecollar.listener.KeyboardHelper
import com.lx.bluecollar.presenter2.PositionSearchPresenter
import com.lx.bluecollar.util.EventTracker
import com.lx.bluecollar.util.ShapeUtils

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

/**
 * Listens to its own header buttons through onClick and to KeyboardHelper so that showKeyboard
 * knows whether the soft keyboard is already open.
 */
class PositionSearchActivity : BaseActivity(), View.OnClickListener, KeyboardHelper.OnKeyboardChangeListener {

    private lateinit var presenter: PositionSearchPresenter
    private lateinit var summaryAdapter: PositionSearchSummaryRetAdapter
    private lateinit var lRecyclerAdapter: LRecyclerViewAdapter
    private lateinit var keyboardHelper: KeyboardHelper
    private lateinit var recommendAdapter: PositionRecommendAdapter
    private lateinit var jobAdapter: CommonJobAdapter
    /**
     * Mirrors the last state reported by KeyboardHelper; showKeyboard reads it to skip forcing the
     * keyboard open twice.
     */
    private var keyboardShown: Boolean = false
    private val summaryList = arrayListOf<PositionSearchSummaryRet>()
    /**
     * Page for the next job request; 1 means setJobResults and setSummaryResults replace their
     * list, and any higher value means they append.
     */
    private var page = 1
    private val hotSearchingList = arrayListOf<String>()
    /**
     * A var because initPresenter replaces it with the stored list; index 0 is the most recent
     * keyword.
     */
    private var searchHistory = arrayListOf<String>()
    private val jobList = arrayListOf<JobDetailInfo>()
    /**
     * Replaced as a whole on every recommendation response, with no paging.
     */
    private val recommendList = arrayListOf<JobDetailInfo>()

    companion object Launcher {

        // Sends no extras, so the screen always opens with an empty query.
        fun start(context: Context) {
            val intent = Intent(context, PositionSearchActivity::class.java)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_position_search_summary
    }

    override fun initPresenter() {
        presenter = PositionSearchPresenter(this)
        keyboardHelper = KeyboardHelper(this)
        keyboardHelper.setOnKeyboardChangeListener(this)
        // Reads the same key that saveSearchHistory writes and clearSearchHistory removes.
        searchHistory = SpUtil.getStringList(this, "searching_history")
    }

    private fun clearSearchHistory() {
        searchHistory.clear()
        // Clearing both the in-memory and the stored copy keeps the history empty after the screen
        // is reopened.
        SpUtil.removeStringList(this, "searching_history")
        toggleSearchHistory(false)
    }

    override fun initViews() {
        bindInputListeners()
        initSummaryList()
        // Shows the history group only if stored entries exist; hot keywords appear later, when
        // setHotSearchingList delivers them.
        toggleSearchHistory(true)
        initRecommendList()
        initDetailList()
    }

    override fun loadData() {
        presenter.sendHeartbeat(this, EventTracker.buildPageView("search-summary"))
        // The result comes back through setHotSearchingList.
        presenter.loadHotKeywords()
    }

    override fun bindClickListeners() {
        findViewById<TextView>(R.id.activity_position_search_cancel_btn).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.activity_position_search_inputClear_btn).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.activity_position_search_history_clear_btn).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.activity_position_search_input_tv).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.activity_position_search_inputClear_cover).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.activity_position_search_arrow).setOnClickListener(this)
    }

    private fun bindInputListeners() {
        // textChanges emits the current text on subscribe, and skip(1) drops that emission so
        // opening the screen sends no request. The 500 ms debounce sends one request per typing
        // pause: quickly typing three letters gives one call, not three. debounce emits on a
        // background scheduler, so observeOn(mainThread) is needed before the subscriber touches
        // views.
        RxTextView.textChanges(findViewById<AppCompatEditText>(R.id.activity_position_search_input_btn))
            .skip(1)
            .debounce(500, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .map {
                log("apply $it")
                it.toString()
            }
            .subscribe {
                // An empty field, for example after clearInput, restores the start state: no clear
                // button, no guide, no suggestions, with history and hot keywords shown.
                if (it.isEmpty()) {
                    findViewById<AppCompatImageView>(R.id.activity_position_search_inputClear_btn).visibility = View.GONE
                    toggleSearchGuide(false)
                    showSummaryList(false)
                    toggleSearchHistory(true)
                    toggleHotSearching(true)
                } else {
                    findViewById<AppCompatImageView>(R.id.activity_position_search_inputClear_btn).visibility = View.VISIBLE
                    // Reads the field again rather than using the debounced value, so the request
                    // uses whatever text is there now.
                    requestSuggestions(findViewById<AppCompatEditText>(R.id.activity_position_search_input_btn).text.toString())
                }
            }

        // Returns true for every action, so the editor event is always consumed; only the search
        // action with non-blank text hides the keyboard and starts a search.
        findViewById<AppCompatEditText>(R.id.activity_position_search_input_btn).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard()
                val str = findViewById<AppCompatEditText>(R.id.activity_position_search_input_btn).text.toString()
                if (!TextUtil.isEmptyOrNull(str)) {
                    showInputCover(str)
                    resetAndSearch(str)
                }
            }
            true
        }
    }

    override fun onClick(v: View?) {
        // A null view throws here.
        when (v!!.id) {
            R.id.activity_position_search_cancel_btn,
            R.id.activity_position_search_arrow -> finish()
            R.id.activity_position_search_inputClear_btn -> clearInput()
            // Moves the covered keyword back into the editable field for changes; that setText
            // fires textChanges, so suggestions for it are requested after the debounce.
            R.id.activity_position_search_input_tv -> {
                val str = findViewById<AppCompatTextView>(R.id.activity_position_search_input_tv).text
                hideInputCover()
                setInputText(str)
            }
            // clearInput empties the field, and the resulting empty emission brings history and
            // hot keywords back.
            R.id.activity_position_search_inputClear_cover -> {
                hideInputCover()
                clearInput()
            }
            R.id.activity_position_search_history_clear_btn -> clearSearchHistory()
            else -> {
            }
        }
    }

    private fun initSummaryList() {
        summaryAdapter = PositionSearchSummaryRetAdapter(this, summaryList)
        summaryAdapter.setListener(object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                hideKeyboard()
                val summary = summaryList[position]
                // Only position-type results open a detail page; taps on other result types are
                // ignored.
                when (summary.type) {
                    PositionSearchSummaryRet.RESULT_TYPE_POSITION -> {
                        openJobDetail(summary.positionId)
                    }
                }
            }
        })
        findViewById<RecyclerView>(R.id.activity_position_search_summary_recyclerView).adapter = summaryAdapter
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.activity_position_search_summary_recyclerView).layoutManager = layoutManager
    }

    private fun initRecommendList() {
        recommendAdapter = PositionRecommendAdapter(this, recommendList)
        recommendAdapter.setListener(object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                openJobDetail(recommendList[position].id)
            }
        })
        findViewById<RecyclerView>(R.id.activity_position_search_recommend_recyclerView).adapter = recommendAdapter
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.activity_position_search_recommend_recyclerView).layoutManager = layoutManager
    }

    private fun initDetailList() {
        jobAdapter = CommonJobAdapter(this, jobList)
        jobAdapter.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                openJobDetail(jobList[position].id)
            }
        })
        // The job adapter is wrapped so the LRecyclerView can add its header and footer;
        // refreshJobList notifies the wrapper, not jobAdapter.
        lRecyclerAdapter = LRecyclerViewAdapter(jobAdapter)
        findViewById<LRecyclerView>(R.id.activity_position_search_detail_recyclerView).adapter = lRecyclerAdapter
        val layoutManager = LinearLayoutManager(this)
        findViewById<LRecyclerView>(R.id.activity_position_search_detail_recyclerView).layoutManager = layoutManager
        findViewById<LRecyclerView>(R.id.activity_position_search_detail_recyclerView).setPullRefreshEnabled(true)
        findViewById<LRecyclerView>(R.id.activity_position_search_detail_recyclerView).setOnRefreshListener {
            // Pull-to-refresh starts again from page 1 with the searched keyword shown in the cover.
            page = 1
            searchByKeyword(findViewById<AppCompatTextView>(R.id.activity_position_search_input_tv).text.toString(), page)
        }
        findViewById<LRecyclerView>(R.id.activity_position_search_detail_recyclerView).setOnLoadMoreListener {
            // Load-more asks for the next page of the same keyword, and setJobResults appends it.
            page++
            searchByKeyword(findViewById<AppCompatTextView>(R.id.activity_position_search_input_tv).text.toString(), page)
        }
    }

    /**
     * Every call, including refresh and load-more, moves the keyword to the front of the history
     * again.
     */
    private fun searchByKeyword(keyword: String, page: Int) {
        saveSearchHistory(keyword)
        presenter.loadJobs(keyword, page)
    }

    private fun openJobDetail(positionId: String) {
        JobDetailActivity.start(this, positionId, JobDetailSource.SEARCH.toString())
    }

    private fun requestSuggestions(keyword: String) {
        // A typed keyword starts over: its suggestions replace the old ones (setSummaryResults
        // reads page), and its jobs load from page 1.
        page = 1
        presenter.loadSearchSummaries(keyword)
    }

    override fun onKeyboardStateChanged(isShow: Boolean, keyboardHeight: Int) {
        keyboardShown = isShow
    }

    /**
     * Resetting page first makes setJobResults replace the old job list instead of appending to
     * it.
     */
    private fun resetAndSearch(keyword: String) {
        page = 1
        searchByKeyword(keyword, page)
    }

    fun setHotSearchingList(list: ArrayList<String>) {
        // Appends to the entries already held; toggleHotSearching draws the tags only when the
        // list is non-empty.
        hotSearchingList.addAll(list)
        toggleHotSearching(true)
    }

    override fun showMessage(msg: String?) {
        showToast(msg)
    }

    private fun renderHotSearching() {
        // Tags are rebuilt from scratch on each call, so showing the group again does not
        // duplicate them.
        findViewById<FlowLayout>(R.id.activity_position_search_hotSearching_list).removeAllViews()
        val size = hotSearchingList.size
        for (i in 0 until size) {
            val tagView = LayoutInflater.from(this).inflate(R.layout.item_position_search_tag, findViewById<FlowLayout>(R.id.activity_position_search_hotSearching_list), false) as TextView
            tagView.setOnClickListener {
                toggleHotSearching(false)
                toggleSearchHistory(false)
                // the whole keyword, not the shortened text on the tag
                val keyword = hotSearchingList[i]
                showInputCover(keyword)
                resetAndSearch(keyword)
            }

            var str = hotSearchingList[i]
            // Long keywords are cut to 40 characters: a 45-character keyword keeps its first 37
            // characters, and replaceRange(37, 45, "...") adds the ellipsis.
            if (str.length > 40) {
                str = str.replaceRange(37, str.length, "...")
            }
            tagView.text = str
            if (i <= 2) {
                // 前三个标签为绿色
                ShapeUtils.setGradientBackground(tagView, resources.getColor(R.color.green_E5FBE8), radius = 3f)
                tagView.setTextColor(resources.getColor(R.color.green_29AC3E))
            } else {
                ShapeUtils.setGradientBackground(tagView, resources.getColor(R.color.gray_F7F7F7), radius = 3f)
                tagView.setTextColor(resources.getColor(R.color.black_666666))
            }
            findViewById<FlowLayout>(R.id.activity_position_search_hotSearching_list).addView(tagView)
        }
        findViewById<FlowLayout>(R.id.activity_position_search_hotSearching_list).relayoutToCompress()
    }

    private fun renderSearchHistory() {
        findViewById<FlowLayout>(R.id.activity_position_search_searchingHistory_list).removeAllViews()
        // Tags follow list order, so the most recent search comes first.
        for (str in searchHistory) {
            val tagView = LayoutInflater.from(this).inflate(R.layout.item_position_search_tag, findViewById<FlowLayout>(R.id.activity_position_search_searchingHistory_list), false) as TextView
            var text = str
            if (text.length > 40) {
                // Same 40-character cut as the hot tags; the click handler still submits the full
                // str.
                text = text.replaceRange(37, str.length, "...")
            }
            tagView.text = text
            tagView.setOnClickListener {
                toggleHotSearching(false)
                toggleSearchHistory(false)
                showInputCover(str)
                resetAndSearch(str)
            }
            // History tags all use the gray background, unlike the green first hot tags.
            ShapeUtils.setGradientBackground(tagView, resources.getColor(R.color.gray_F7F7F7), radius = 3f)
            findViewById<FlowLayout>(R.id.activity_position_search_searchingHistory_list).addView(tagView)
        }
        findViewById<FlowLayout>(R.id.activity_position_search_searchingHistory_list).relayoutToCompress()
    }

    /**
     * The cover text is the keyword that pull-to-refresh and load-more search again. INVISIBLE,
     * unlike GONE, keeps the input group's layout space while the cover is shown.
     */
    private fun showInputCover(str: String?) {
        findViewById<ConstraintLayout>(R.id.activity_position_search_input_cover_group).visibility = View.VISIBLE
        findViewById<ConstraintLayout>(R.id.activity_position_search_input_group).visibility = View.INVISIBLE
        findViewById<AppCompatTextView>(R.id.activity_position_search_input_tv).text = str
    }

    private fun hideInputCover() {
        findViewById<ConstraintLayout>(R.id.activity_position_search_input_cover_group).visibility = View.GONE
        findViewById<ConstraintLayout>(R.id.activity_position_search_input_group).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.activity_position_search_input_tv).text = ""
    }

    /**
     * Re-enables and focuses the field and puts the cursor at the end of the text before asking
     * for the keyboard.
     */
    private fun setInputText(str: CharSequence) {
        findViewById<AppCompatEditText>(R.id.activity_position_search_input_btn).setText(str)
        findViewById<AppCompatEditText>(R.id.activity_position_search_input_btn).isEnabled = true
        findViewById<AppCompatEditText>(R.id.activity_position_search_input_btn).requestFocus()
        findViewById<AppCompatEditText>(R.id.activity_position_search_input_btn).setSelection(str.length)
        showKeyboard(findViewById<AppCompatEditText>(R.id.activity_position_search_input_btn))
    }

    private fun showKeyboard(view: View) {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_FORCED is requested only while KeyboardHelper reports the keyboard as closed.
        if (!keyboardShown) {
            inputManager.showSoftInput(view, InputMethodManager.SHOW_FORCED)
        }
    }

    /**
     * Called by the presenter with a suggestion batch. requestSuggestions always sets page to 1,
     * so the list is replaced. The load-more flag is set on the job list from the batch size: 12
     * items turn it off and 20 or more turn it on.
     */
    fun setSummaryResults(list: ArrayList<PositionSearchSummaryRet>) {
        findViewById<LRecyclerView>(R.id.activity_position_search_detail_recyclerView).setLoadMoreEnabled(list.size >= 20)
        if (page == 1) {
            summaryList.clear()
        }
        summaryList.addAll(list)
        refreshSummaryList()
    }

    /**
     * Hiding the suggestions shows the history and hot keywords again.
     */
    fun onSummaryError(msg: String) {
        showToast(msg)
        finishLoadMore()
        showSummaryList(false)
    }

    private fun refreshSummaryList() {
        // No suggestions: the guide line offers to search the typed text as it is.
        if (summaryList.isEmpty()) {
            toggleSearchGuide(true)
        } else {
            toggleSearchGuide(false)
            summaryAdapter.notifyDataSetChanged()
            showSummaryList(true)
        }
    }

    /**
     * Showing keeps only the suggestion list visible among the three lists inside the group.
     * Hiding brings history and hot keywords back, each only if it has entries.
     */
    private fun showSummaryList(visible: Boolean) {
        if (visible) {
            findViewById<LinearLayout>(R.id.activity_position_search_recyclerView_group).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.activity_position_search_recommend_recyclerView).visibility = View.GONE
            findViewById<RecyclerView>(R.id.activity_position_search_summary_recyclerView).visibility = View.VISIBLE
            findViewById<LRecyclerView>(R.id.activity_position_search_detail_recyclerView).visibility = View.GONE
            toggleSearchHistory(false)
            toggleHotSearching(false)
        } else {
            findViewById<LinearLayout>(R.id.activity_position_search_recyclerView_group).visibility = View.GONE
            findViewById<RecyclerView>(R.id.activity_position_search_summary_recyclerView).visibility = View.GONE
            toggleSearchHistory(true)
            toggleHotSearching(true)
        }
    }

    /**
     * The tags are re-rendered on every show, not only the first time.
     */
    private fun toggleHotSearching(visible: Boolean) {
        if (visible && hotSearchingList.isNotEmpty()) {
            findViewById<LinearLayout>(R.id.activity_position_search_hotSearching_group).visibility = View.VISIBLE
            renderHotSearching()
        } else {
            findViewById<LinearLayout>(R.id.activity_position_search_hotSearching_group).visibility = View.GONE
        }
    }

    private fun toggleSearchHistory(visible: Boolean) {
        if (visible && searchHistory.isNotEmpty()) {
            findViewById<RelativeLayout>(R.id.activity_position_search_searchingHistory_group).visibility = View.VISIBLE
            renderSearchHistory()
        } else {
            findViewById<RelativeLayout>(R.id.activity_position_search_searchingHistory_group).visibility = View.GONE
        }
    }

    /**
     * The label quotes the current input; tapping it hides the guide, covers the input with that
     * text and runs a full search from page 1.
     */
    private fun toggleSearchGuide(visible: Boolean) {
        if (visible) {
            toggleHotSearching(false)
            toggleSearchHistory(false)
            findViewById<LinearLayout>(R.id.activity_position_search_search_guide_group).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.activity_position_search_recyclerView_group).visibility = View.GONE
            val query = findViewById<AppCompatEditText>(R.id.activity_position_search_input_btn).text
            findViewById<TextView>(R.id.activity_position_search_guide).text = "搜索\"$query\""
            findViewById<TextView>(R.id.activity_position_search_guide).setOnClickListener {
                toggleSearchGuide(false)
                showInputCover(query.toString())
                resetAndSearch(query.toString())
            }
        } else {
            findViewById<LinearLayout>(R.id.activity_position_search_search_guide_group).visibility = View.GONE
        }
    }

    private fun clearInput() {
        // setText(null) empties the field, and the debounced text listener then restores the start
        // state.
        findViewById<AppCompatEditText>(R.id.activity_position_search_input_btn).setText(null)
        findViewById<AppCompatImageView>(R.id.activity_position_search_inputClear_btn).visibility = View.GONE
    }

    /**
     * Same pattern as showSummaryList, but it leaves only the paged job list visible.
     */
    private fun showDetailList(visible: Boolean) {
        if (visible) {
            findViewById<LinearLayout>(R.id.activity_position_search_recyclerView_group).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.activity_position_search_recommend_recyclerView).visibility = View.GONE
            findViewById<RecyclerView>(R.id.activity_position_search_summary_recyclerView).visibility = View.GONE
            findViewById<LRecyclerView>(R.id.activity_position_search_detail_recyclerView).visibility = View.VISIBLE
            toggleSearchHistory(false)
            toggleHotSearching(false)
        } else {
            findViewById<LinearLayout>(R.id.activity_position_search_recyclerView_group).visibility = View.GONE
            findViewById<LRecyclerView>(R.id.activity_position_search_detail_recyclerView).visibility = View.GONE
            toggleSearchHistory(true)
            toggleHotSearching(true)
        }
    }

    /**
     * Page 1 replaces the jobs and later pages append. Page 2 with 20 items gives 40 rows and
     * keeps load-more on, while a batch of 7 turns it off.
     */
    fun setJobResults(list: ArrayList<JobDetailInfo>) {
        findViewById<LRecyclerView>(R.id.activity_position_search_detail_recyclerView).setLoadMoreEnabled(list.size >= 20)
        if (page == 1) {
            jobList.clear()
        }
        jobList.addAll(list)
        refreshJobList()
    }

    /**
     * Only ends the list's loading state and shows the message; the jobs already shown stay in
     * place.
     */
    fun onJobError(msg: String) {
        showToast(msg)
        finishLoadMore()
    }

    private fun refreshJobList() {
        // An empty list after a response, such as a first page with no hits, falls back to
        // recommended jobs instead of showing an empty list.
        if (jobList.size <= 0) {
            requestRecommendedJobs()
        } else {
            showDetailList(true)
            finishLoadMore()
            lRecyclerAdapter.notifyDataSetChanged()
        }
    }

    private fun requestRecommendedJobs() {
        presenter.loadRecommendedJobs()
    }

    private fun finishLoadMore() {
        findViewById<LRecyclerView>(R.id.activity_position_search_detail_recyclerView).refreshComplete(20)
    }

    /**
     * The list is replaced on each response, and refreshRecommendList then makes the
     * recommendations the only visible list.
     */
    fun setRecommendResults(list: ArrayList<JobDetailInfo>) {
        recommendList.clear()
        recommendList.addAll(list)
        refreshRecommendList()
    }

    /**
     * Shows the message only; which views are visible does not change.
     */
    fun onRecommendError(msg: String) {
        showToast(msg)
    }

    private fun refreshRecommendList() {
        recommendAdapter.notifyDataSetChanged()
        toggleRecommendList(true)
    }

    private fun toggleRecommendList(visible: Boolean) {
        if (visible) {
            findViewById<LinearLayout>(R.id.activity_position_search_recyclerView_group).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.activity_position_search_recommend_recyclerView).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.activity_position_search_summary_recyclerView).visibility = View.GONE
            findViewById<LRecyclerView>(R.id.activity_position_search_detail_recyclerView).visibility = View.GONE
            toggleSearchHistory(false)
            toggleHotSearching(false)
        } else {
            findViewById<LinearLayout>(R.id.activity_position_search_recyclerView_group).visibility = View.GONE
            findViewById<RecyclerView>(R.id.activity_position_search_recommend_recyclerView).visibility = View.GONE
            toggleSearchHistory(true)
            toggleHotSearching(true)
        }
    }

    /**
     * A repeated keyword moves to the front, so [a, b, c] plus b gives [b, a, c]. A new keyword on
     * a full list of 10 makes 11, and the oldest entry is dropped. The list is stored and the tags
     * are redrawn each time, without changing whether the history group is visible.
     */
    private fun saveSearchHistory(keyword: String) {
        if (searchHistory.contains(keyword)) {
            searchHistory.remove(keyword)
        }
        searchHistory.add(0, keyword)
        if (searchHistory.size > 10) {
            searchHistory.removeAt(searchHistory.lastIndex)
        }
        SpUtil.saveStringList(this, "searching_history", searchHistory)
        renderSearchHistory()
    }
}
