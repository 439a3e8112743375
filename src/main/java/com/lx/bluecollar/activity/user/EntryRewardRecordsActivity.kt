/*
 * Shows a paged list of entry reward records and opens a record's image when the user taps it.
 * Pull-to-refresh sets page to 1 and asks the presenter for it. Reaching the end increments page
 * and asks for the next one. The presenter answers through addRecords or showError, which both
 * read the shared page counter, so it must still hold the requested page when the answer arrives.
 * refreshView and showEmptyView then switch between the list and the empty view.
 */
package com.lx.bluecollar.activity.user

import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.github.jdsjlzx.interfaces.OnLoadMoreListener
import com.github.jdsjlzx.interfaces.OnRefreshListener
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.adapter.EntryRewardAdapter
import com.lx.bluecollar.bean.user.EntryRewardRecordInfo
import com.lx.bluecollar.listener.ItemClickListener
import com.lx.bluecollar.presenter2.EntryRewardRecordsPresenter
import com.lx.bluecollar.util.EventTracker
import kotlinx.android.synthetic.main.activity_entryreward_list.*

class EntryRewardRecordsActivity : BaseActivity() {

    override fun getLayoutId() = R.layout.activity_entryreward_list

    private val pageTitle = "我的入职奖励"

    // This is the list handed to the adapter in setupRecyclerView; addRecords clears and appends
    // to it in place rather than replacing it.
    private var records = ArrayList<EntryRewardRecordInfo>()

    override fun initPresenter() {
        mPresenter = EntryRewardRecordsPresenter(this)
    }

    override fun initViews() {
        setTitle(pageTitle)

        setupRecyclerView()
    }

    override fun loadData() {
        // Starts the first load by triggering the pull-to-refresh listener set in
        // setupRecyclerView, so initViews must have run first; page is reset to 1 there.
        activity_entryReward_recyclerView.refresh()
        mPresenter.sendHeartbeat(this, EventTracker.buildPageView("award-list"))
    }

    private lateinit var mPresenter: EntryRewardRecordsPresenter
    private lateinit var mDataAdapter: EntryRewardAdapter
    private lateinit var mAdapter: LRecyclerViewAdapter

    fun setupRecyclerView() {
        mDataAdapter = EntryRewardAdapter(this, records)
        // The click position indexes records directly, so records must match what the adapter is
        // showing.
        mDataAdapter.listener = (object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                mPresenter.sendHeartbeat(this@EntryRewardRecordsActivity, EventTracker.buildButtonEvent("award-list:prove"))
                showImage(records[position].image)
            }
        })

        // refreshView notifies this wrapper rather than mDataAdapter.
        mAdapter = LRecyclerViewAdapter(mDataAdapter)

        activity_entryReward_recyclerView.adapter = mAdapter

        val layoutManager = LinearLayoutManager(this)
        activity_entryReward_recyclerView.layoutManager = layoutManager

        activity_entryReward_recyclerView.setPullRefreshEnabled(true)
        activity_entryReward_recyclerView.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                // Resetting to 1 makes addRecords clear the old records instead of appending to
                // them.
                page = 1
                mPresenter.loadEntryRewardRecords(page)
            }
        })

        activity_entryReward_recyclerView.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // The page is advanced before the request is sent; showError steps it back if the
                // request fails.
                page++
                mPresenter.loadEntryRewardRecords(page)
            }
        })
    }

    // A 1-based page number shared by both listeners, addRecords and showError.
    private var page = 1

    fun refreshView() {
        hideLoading()
        // With no records, the list is hidden and the empty view is shown; the adapter is only
        // notified when there is something to show.
        if (records.size == 0) {
            showEmptyView(true)
        } else {
            showEmptyView(false)
            mAdapter.notifyDataSetChanged()
        }
    }

    fun addRecords(list: ArrayList<EntryRewardRecordInfo>?) {
        // Example: a refresh sets page to 1 and 20 items arrive, so records holds 20 and load-more
        // stays on; page 2 then returns 7, records grows to 27 and load-more turns off.
        if (1 == page) {
            records.clear()
        }
        records.addAll(list!!)

        // A page shorter than 20 items means there is nothing more to load
        activity_entryReward_recyclerView.setLoadMoreEnabled(list.size >= 20)
        refreshView()
    }

    override fun showError(msg: String?) {
        showToast(msg!!)
        // A failed load-more asks for the same page the next time.
        if (page > 1) page--
        hideLoading()
    }

    fun showEmptyView(show: Boolean) {
        if (show) {
            empty_view.visibility = View.VISIBLE

            // The empty view's button leaves this screen through finishWithResult.
            setEmptyView(R.mipmap.ic_empty_entry_reward, R.string.empty_notice_title_reward, R.string.empty_notice_content_reward,
                    show, R.string.btn_goto_findjob, View.OnClickListener { finishWithResult() })

            activity_entryReward_recyclerView.visibility = View.GONE
        } else {
            empty_view.visibility = View.GONE

            activity_entryReward_recyclerView.visibility = View.VISIBLE
        }
    }

    fun finishWithResult() {
        // Returns result code 10087 to the caller, the same code that FavoriteListActivity
        // returns.
        setResult(10087)
        finish()
    }

    override fun hideLoading() {
        super.hideLoading()
        // Ends the refresh or load-more indicator; the 20 matches the page size checked in
        // addRecords.
        activity_entryReward_recyclerView.refreshComplete(20)
        activity_loading.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 39 reloads from page 1 through the refresh listener; other request codes
        // are ignored.
        when (requestCode) {
            39 -> {
                activity_entryReward_recyclerView.refresh()
            }
        }
    }
}
