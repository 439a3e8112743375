/*
 * Shows a paged list of jobs of one type, which start passes in the "job_type" extra. initData
 * builds the presenter and reads that type, and initListeners then uses it to pick the title, so
 * it relies on initData running first. The recycler view's refresh and load-more listeners ask
 * JobListPresenter for a page. showJobs and showError take the results, update the shared jobList
 * and page counter, and end the loading state. fetchData starts the first refresh and sends a
 * page-view event carrying the type.
 */
package com.lx.bluecollar.activity.position

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.github.jdsjlzx.interfaces.OnLoadMoreListener
import com.github.jdsjlzx.interfaces.OnRefreshListener
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.adapter.CommonJobAdapter
import com.lx.bluecollar.bean.position.JobDetailInfo
import com.lx.bluecollar.listener.ItemClickListener
import com.lx.bluecollar.presenter2.JobListPresenter
import com.lx.bluecollar.util.EventTracker
import kotlinx.android.synthetic.main.activity_job_list.*

class JobListActivity : BaseActivity(), ItemClickListener {
    companion object {
        /**
         * The type string picks the title in initListeners and goes with every page request made
         * by the list listeners.
         */
        fun start(context: Context, type: String) {
            val intent = Intent(context, JobListActivity::class.java)
            intent.putExtra("job_type", type)
            context.startActivity(intent)
        }
    }

    private val title = "岗位列表" // 岗位列表
    private lateinit var adapter: CommonJobAdapter
    private lateinit var recyclerAdapter: LRecyclerViewAdapter
    private lateinit var presenter: JobListPresenter
    // CommonJobAdapter is given this same list, so rows change only after
    // recyclerAdapter.notifyDataSetChanged in refreshView.
    private val jobList = arrayListOf<JobDetailInfo>()
    // This is the 1-based number of the last page requested. Refresh sets it back to 1, load-more
    // raises it, and showError lowers it again after a failed load-more.
    private var page = 1
    private var jobType = "index"

    override fun getLayoutId(): Int {
        return R.layout.activity_job_list
    }

    override fun initData() {
        presenter = JobListPresenter(this)
        // This replaces the "index" default with whatever the caller passed.
        jobType = intent.getStringExtra("job_type")
    }

    override fun initListeners() {
        // The local copy shadows the field, so the field keeps its default and only the shown
        // title changes.
        var title = title

        // Only these four types get a title from resources; any other type, "index" included,
        // keeps the default title.
        when (jobType) {
            "incentive" -> title = getString(R.string.menu_home_1)
            "shipping" -> title = getString(R.string.menu_home_2)
            "zx" -> title = getString(R.string.menu_home_4)
            "nonlocal" -> title = getString(R.string.menu_home_3)
        }

        setTitle(title)
        initRecyclerView()
    }

    override fun fetchData() {
        // triggers the list refresh
        activity_jobList_recyclerView.refresh()
        presenter.sendHeartbeat(this, EventTracker.buildPageViewWithParams("job-list", jobType))
    }

    fun initRecyclerView() {
        adapter = CommonJobAdapter(this, jobs = jobList)
        adapter.setOnItemClickListener(this)
        recyclerAdapter = LRecyclerViewAdapter(adapter)
        activity_jobList_recyclerView.adapter = recyclerAdapter
        val layoutManager = LinearLayoutManager(this)
        activity_jobList_recyclerView.layoutManager = layoutManager
        activity_jobList_recyclerView.setPullRefreshEnabled(true)

        activity_jobList_recyclerView.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                // Going back to page 1 makes showJobs clear the old rows instead of appending.
                page = 1
                presenter.loadJobList(page, jobType)
            }
        })

        activity_jobList_recyclerView.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // After page 1 has loaded, this requests page 2; if that fails, showError sets
                // page back to 1.
                page++
                presenter.loadJobList(page, jobType)
            }
        })
    }

    fun refreshView() {
        if (jobList.size == 0) {
            showEmptyView(true)
        } else {
            showEmptyView(false)
        }
        finishLoading()
        recyclerAdapter.notifyDataSetChanged()
    }

    fun showJobs(list: ArrayList<JobDetailInfo>) {
        // A page with fewer than 20 rows counts as the last one, so load-more is switched off. For
        // example, 20 rows keep it on and 13 turn it off.
        activity_jobList_recyclerView.setLoadMoreEnabled(list.size >= 20)
        // Page 1 replaces the list and any later page appends to it.
        if (page == 1) {
            jobList.clear()
        }
        jobList.addAll(list)
        refreshView()
    }

    override fun showError(msg: String?) {
        showToast(msg)
        // A failed load-more asks for the same page the next time.
        if (page > 1) page--
        finishLoading()
    }

    override fun onItemClick(view: View, position: Int) {
        // The position indexes jobList directly, and "job-list" is passed as the source name.
        JobDetailActivity.start(this, jobList[position].id, "job-list")
    }

    fun showEmptyView(show: Boolean) {
        if (show) {
            empty_view.visibility = View.VISIBLE
            setEmptyView(R.mipmap.ic_empty_nojob, emptyTitle = R.string.empty_notice_title_job_list, emptyContent = R.string.empty_notice_content_job_list)
            activity_jobList_recyclerView.visibility = View.GONE
        } else {
            empty_view.visibility = View.GONE
            activity_jobList_recyclerView.visibility = View.VISIBLE
        }
    }

    fun finishLoading() {
        // ends the running refresh or load, page size 20
        activity_jobList_recyclerView.refreshComplete(20)
        activity_loading.visibility = View.GONE
    }
}
