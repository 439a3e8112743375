/*
 * Shows a paged list of followed jobs; tapping one opens its job detail screen for a result. The
 * refresh and load-more listeners set page and ask the presenter for that page. addRecords and
 * showError answer, reading the same page counter. refreshView switches between the list and the
 * empty view and notifies the adapter. A return from the detail screen with request code 55
 * reloads page 1 so the list matches any change made there.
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
import com.lx.bluecollar.activity.position.JobDetailActivity
import com.lx.bluecollar.adapter.CommonJobAdapter
import com.lx.bluecollar.bean.position.JobDetailInfo
import com.lx.bluecollar.listener.ItemClickListener
import com.lx.bluecollar.presenter2.FavoriteListPresenter
import com.lx.bluecollar.util.EventTracker
import kotlinx.android.synthetic.main.activity_favorite_list.*

class FavoriteListActivity : BaseActivity(), ItemClickListener {

    // The activity itself is the adapter's click listener, registered in setupRecyclerView; it
    // passes the item's id and request code 55, which onActivityResult handles.
    override fun onItemClick(view: View, position: Int) {
        JobDetailActivity.startForResult(this, items[position].id, "attention-list", 55)
    }

    override fun getLayoutId() = R.layout.activity_favorite_list

    private val pageTitle = "关注列表"

    // This is the list handed to CommonJobAdapter; addRecords clears and appends to it in place.
    private var items = ArrayList<JobDetailInfo>()

    override fun initPresenter() {
        mPresenter = FavoriteListPresenter(this)
    }

    override fun initViews() {
        setTitle(pageTitle)

        setupRecyclerView()
    }

    override fun loadData() {
        // Calls the presenter directly with the starting page 1 rather than triggering the refresh
        // listener, as EntryRewardRecordsActivity does.
        mPresenter.loadFavorites(page)
        mPresenter.sendHeartbeat(this, EventTracker.buildPageView("attention-list"))
    }

    private lateinit var mPresenter: FavoriteListPresenter
    private lateinit var mDataAdapter: CommonJobAdapter
    private lateinit var mAdapter: LRecyclerViewAdapter

    fun setupRecyclerView() {
        mDataAdapter = CommonJobAdapter(this, items)
        mDataAdapter.setOnItemClickListener(this)

        mAdapter = LRecyclerViewAdapter(mDataAdapter)

        activity_favorite_recyclerView.adapter = mAdapter

        val layoutManager = LinearLayoutManager(this)
        activity_favorite_recyclerView.layoutManager = layoutManager

        activity_favorite_recyclerView.setPullRefreshEnabled(true)
        activity_favorite_recyclerView.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                // Resetting to 1 makes addRecords replace the items instead of appending to them.
                page = 1
                mPresenter.loadFavorites(page)
            }
        })

        activity_favorite_recyclerView.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // The page is advanced before the request; showError undoes this on failure.
                page++
                mPresenter.loadFavorites(page)
            }
        })
    }

    // A 1-based page number shared by the listeners, addRecords, showError and onActivityResult.
    private var page = 1

    // Unlike the entry reward screen, this hides loading and notifies the adapter in both cases,
    // including when the list is empty.
    fun refreshView() {
        if (items.size == 0) {
            showEmptyView(true)
        } else {
            showEmptyView(false)
        }

        hideLoading()
        mAdapter.notifyDataSetChanged()
    }

    fun addRecords(list: ArrayList<JobDetailInfo>) {
        // Example: page 1 returns 20 jobs, so items holds 20 and load-more stays on; page 2
        // returns 5, items grows to 25 and load-more is switched off.
        if (page == 1) {
            items.clear()
        }

        items.addAll(list)

        refreshView()

        // A page shorter than 20 items means there is nothing more to load
        activity_favorite_recyclerView.setLoadMoreEnabled(list.size >= 20)
    }

    override fun showError(msg: String?) {
        showToast(msg)
        // A failed load-more asks for the same page the next time.
        if (page > 1) page--
        refreshView()
    }

    fun showEmptyView(show: Boolean) {
        if (show) {
            activity_favorite_recyclerView.visibility = View.GONE
            empty_view.visibility = View.VISIBLE

            // The empty view's button leaves this screen through finishWithResult.
            setEmptyView(R.mipmap.ic_empty_attention, R.string.empty_notice_title_attention, R.string.empty_notice_content_attention,
                    show, R.string.btn_goto_look, View.OnClickListener { finishWithResult() })
        } else {
            activity_favorite_recyclerView.visibility = View.VISIBLE
            empty_view.visibility = View.GONE
        }
    }

    fun finishWithResult() {
        // Returns result code 10087 to the caller.
        setResult(10087)
        finish()
    }

    override fun hideLoading() {
        super.hideLoading()
        // Ends the refresh or load-more indicator, using the same 20 as the page size checked in
        // addRecords.
        activity_favorite_recyclerView.refreshComplete(20)
        activity_loading.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 55, from onItemClick, is handled; other codes are ignored.
        when (requestCode) {
            // This reloads from page 1, so the result replaces the items.
            55 -> {
                page = 1
                mPresenter.loadFavorites(page)
            }
        }
    }
}
