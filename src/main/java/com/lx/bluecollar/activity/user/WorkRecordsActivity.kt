/*
 * Lists the user's work records in a paged list that supports pull-to-refresh. One shared page
 * counter drives both paths: a refresh resets it to 1, and load-more increments it before asking
 * the presenter for that page. onRecordsLoaded takes a fetched page, replaces the records on page
 * 1 and appends them on later pages, and then showRecords updates load-more, the empty state and
 * the adapter. Both a result and an error end in finishLoading, which ends the list's refresh
 * state and hides the loading view.
 */
package com.lx.bluecollar.activity.user

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.github.jdsjlzx.interfaces.OnLoadMoreListener
import com.github.jdsjlzx.interfaces.OnRefreshListener
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.adapter.WorkRecordAdapter
import com.lx.bluecollar.bean.user.WorkRecordInfo
import com.lx.bluecollar.presenter2.WorkRecordsPresenter
import com.lx.bluecollar.util.EventTracker
import kotlinx.android.synthetic.main.activity_workrecords_list.*

class WorkRecordsActivity : BaseActivity() {

    private lateinit var mPresenter: WorkRecordsPresenter
    private lateinit var mAdapter: LRecyclerViewAdapter
    private lateinit var mDataAdapter: WorkRecordAdapter
    private var page = 1
    // Holds every record loaded since the last refresh, and this is the list handed to
    // WorkRecordAdapter.
    private val records = ArrayList<WorkRecordInfo>()
    private val title = "我的工作经历"

    override fun getLayoutId(): Int {
        return R.layout.activity_workrecords_list
    }

    override fun initData() {
        mPresenter = WorkRecordsPresenter(this)
    }

    override fun initViews() {
        setTitle(title)
        initRecyclerView()
    }

    override fun loadData() {
        activity_workRecords_recyclerView.refresh()
        mPresenter.sendHeartbeat(this, EventTracker.buildPageView("experience-list"))
    }

    fun initRecyclerView() {
        mDataAdapter = WorkRecordAdapter(this, records)
        mAdapter = LRecyclerViewAdapter(mDataAdapter)
        activity_workRecords_recyclerView.adapter = mAdapter
        val layoutManager = LinearLayoutManager(this)
        activity_workRecords_recyclerView.layoutManager = layoutManager
        activity_workRecords_recyclerView.setPullRefreshEnabled(true)

        activity_workRecords_recyclerView.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                page = 1
                mPresenter.loadPage(page)
            }
        })

        activity_workRecords_recyclerView.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                page++
                mPresenter.loadPage(page)
            }
        })
    }

    fun showRecords(list: ArrayList<WorkRecordInfo>) {
        // a full page of 20 records means more may follow
        activity_workRecords_recyclerView.setLoadMoreEnabled(list.size >= 20);

        // This checks the accumulated records, not the page just received. For example, 20 records
        // followed by an empty page 2 still shows the list, with its 20 items.
        if (records.size == 0) showEmptyState(true) else showEmptyState(false)

        finishLoading()
        mAdapter.notifyDataSetChanged()
    }

    fun onRecordsLoaded(list: ArrayList<WorkRecordInfo>?) {
        // Page 1 replaces the contents. For example, if 35 records are loaded and a refresh brings
        // back 20, the list ends with 20, while later pages append.
        if (page == 1)
            records.clear()
        // A null list throws here, so a page with no records has to arrive as an empty list.
        records.addAll(list!!)
        showRecords(list)
    }

    override fun showError(msg: String?) {
        showToast(msg!!)
        // Ending the loading state after a failure lets the user pull to refresh again.
        finishLoading()
    }

    fun showEmptyState(show: Boolean) {
        if (show) {
            activity_workRecords_recyclerView.visibility = View.GONE
            empty_view.visibility = View.VISIBLE
            setEmptyView(R.mipmap.ic_empty_work_history, R.string.empty_notice_title_work_reword, R.string.empty_notice_content_work_reword)
        } else {
            activity_workRecords_recyclerView.visibility = View.VISIBLE
            empty_view.visibility = View.GONE
        }
    }

    fun finishLoading() {
        // 20 matches the page size that showRecords uses to decide whether load-more stays
        // enabled.
        activity_workRecords_recyclerView.refreshComplete(20)
        activity_loading.visibility = View.GONE
    }
}
