/*
 * Lists the user's payout records page by page, in a pull-to-refresh LRecyclerView backed by
 * WageRecordsAdapter over records. page is the shared cursor. A pull resets it to 1, and load-more
 * increments it before asking WageRecordsPresenter. onRecordsLoaded checks it to replace or
 * append, and onLoadError rolls it back. Each load ends in hideLoading, which completes the list's
 * refresh and hides the progress bar.
 */
package com.lx.bluecollar.activity.weeklysalay

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.ProgressBar
import com.github.jdsjlzx.interfaces.OnLoadMoreListener
import com.github.jdsjlzx.interfaces.OnRefreshListener
import com.github.jdsjlzx.recyclerview.LRecyclerView
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.adapter.WageRecordsAdapter
import com.lx.bluecollar.bean.weeklysalary.WageRecordInfo
import com.lx.bluecollar.presenter2.WageRecordsPresenter

//发薪记录页面
class WageRecordsActivity : BaseActivity() {
    companion object WageRecordsLauncher {
        fun start(activity: BaseActivity) {
            val intent = Intent(activity, WageRecordsActivity::class.java)
            activity.startActivityForResult(intent, 64)
        }
    }

    private val tag = "WageRecordsActivity"
    private val title = "发薪记录"//页面标题
    private lateinit var presenter: WageRecordsPresenter

    /**
     * This same list object is handed to WageRecordsAdapter, and wrapperAdapter is notified after
     * each change to it.
     */
    private val records = ArrayList<WageRecordInfo>()//流水记录
    private lateinit var adapter: WageRecordsAdapter
    private lateinit var wrapperAdapter: LRecyclerViewAdapter
    /**
     * The 1-based number of the most recently requested page.
     */
    private var page: Int = 1
    private var initialPage: Int = 1

    override fun getLayoutId(): Int = R.layout.activity_wage_records

    override fun initPresenter() {
        presenter = WageRecordsPresenter(this)
    }

    override fun initView() {
        setTitle(title)
        setToolbarVisible(false)
        setupRecyclerView()
    }

    override fun loadData() {
        findViewById<LRecyclerView>(R.id.activity_wage_records_recyclerView).refresh()
    }

    fun setupRecyclerView() {
        adapter = WageRecordsAdapter(this, records)
        // The list gets the wrapper, not the adapter, so change notifications go through
        // wrapperAdapter (see onRecordsChanged).
        wrapperAdapter = LRecyclerViewAdapter(adapter)
        findViewById<LRecyclerView>(R.id.activity_wage_records_recyclerView).adapter = wrapperAdapter
        findViewById<LRecyclerView>(R.id.activity_wage_records_recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<LRecyclerView>(R.id.activity_wage_records_recyclerView).setPullRefreshEnabled(true)
        findViewById<LRecyclerView>(R.id.activity_wage_records_recyclerView).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                // A pull always restarts from the first page, whatever was loaded before.
                page = 1
                presenter.loadPage(page)
            }
        })
        findViewById<LRecyclerView>(R.id.activity_wage_records_recyclerView).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // Pre-increment: after page 1 has loaded, the next load-more requests page 2 and
                // leaves page at 2.
                presenter.loadPage(++page)
            }
        })
    }

    fun onRecordsChanged() {
        // The empty view shows only when no record is held at all. An empty later page leaves the
        // list visible.
        if (records.size == 0) {
            toggleEmptyView(true)
        } else {
            toggleEmptyView(false)
        }
        hideLoading()
        wrapperAdapter.notifyDataSetChanged()
    }

    fun onRecordsLoaded(loaded: ArrayList<WageRecordInfo>) {
        // Page 1 is a fresh load and replaces the list; later pages append to it.
        if (page == 1) {
            records.clear()
        }
        records.addAll(loaded)
        // The page size is 20. A full page of 20 keeps load-more on, while 7 items marks the last
        // page and turns it off.
        findViewById<LRecyclerView>(R.id.activity_wage_records_recyclerView).setLoadMoreEnabled(if (loaded.size < 20) false else true)
        onRecordsChanged()
    }

    fun onLoadError(msg: String?) {
        showToast(msg!!)
        // A failed load-more asks for the same page the next time.
        if (page > 1) page--
        hideLoading()
    }

    /**
     * 显示或隐藏空页面
     */
    fun toggleEmptyView(show: Boolean) {
        // The empty view's image and text are set on every toggle, before it is shown or hidden.
        setEmptyView(R.mipmap.ic_empty_salary_records, R.string.empty_notice_content_salary_records)
        if (show) {
            findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
            findViewById<LRecyclerView>(R.id.activity_wage_records_recyclerView).visibility = View.GONE
        } else {
            findViewById<View>(R.id.empty_view).visibility = View.GONE
            findViewById<LRecyclerView>(R.id.activity_wage_records_recyclerView).visibility = View.VISIBLE
        }
    }

    override fun hideLoading() {
        super.hideLoading()
        // 20 matches the page size checked in onRecordsLoaded.
        findViewById<LRecyclerView>(R.id.activity_wage_records_recyclerView).refreshComplete(20)
        findViewById<ProgressBar>(R.id.activity_loading).visibility = View.GONE
    }
}
