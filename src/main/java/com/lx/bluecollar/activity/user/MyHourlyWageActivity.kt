/*
 * Lists the user's hourly wage details in a paged, pull-to-refresh list. A refresh resets pageNum
 * to 1, and a load-more increments it before asking the presenter for that page. showWageList
 * merges the returned page into wageList, and refreshList then chooses between the list and an
 * empty view. The empty view's button closes the screen with a result code. setupRecyclerView has
 * to run before loadData, because loadData triggers the refresh listener it installs.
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
import com.lx.bluecollar.adapter.HourlyWageAdapter
import com.lx.bluecollar.bean.user.HourWageDetailInfo
import com.lx.bluecollar.presenter2.HourlyWagePresenter
import com.lx.bluecollar.util.EventTracker
import kotlinx.android.synthetic.main.activity_hourlywage_list.*

class MyHourlyWageActivity : BaseActivity() {

    private lateinit var mDataAdapter: HourlyWageAdapter
    private lateinit var mAdapter: LRecyclerViewAdapter
    private lateinit var mPresenter: HourlyWagePresenter

    private val title = "我的小时工补贴"

    // Shared with HourlyWageAdapter, so it is cleared and appended in place rather than
    // reassigned.
    private var wageList: ArrayList<HourWageDetailInfo> = ArrayList()

    // Next page to fetch; showWageList reads it to decide between replacing and appending.
    private var pageNum = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_hourlywage_list
    }

    override fun initData() {
        mPresenter = HourlyWagePresenter(this)
    }

    override fun initView() {
        setTitle(title)
        setupRecyclerView()
    }

    override fun loadData() {
        activity_hourlywage_recyclerView.refresh()
        mPresenter.sendHeartbeat(this, EventTracker.buildPageView("my-hourlywage"))
    }

    fun setupRecyclerView() {
        mDataAdapter = HourlyWageAdapter(this, wageList)
        mAdapter = LRecyclerViewAdapter(mDataAdapter)
        activity_hourlywage_recyclerView.adapter = mAdapter
        val layoutManager = LinearLayoutManager(this)
        activity_hourlywage_recyclerView.layoutManager = layoutManager
        activity_hourlywage_recyclerView.setPullRefreshEnabled(true)
        activity_hourlywage_recyclerView.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                pageNum = 1
                mPresenter.loadWageDetails(pageNum)
            }
        })
        activity_hourlywage_recyclerView.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                pageNum++
                mPresenter.loadWageDetails(pageNum)
            }
        })
    }

    fun refreshList() {
        // hideLoading runs first, so the refresh state ends even on an empty result; the adapter
        // is notified only when there are rows to show.
        hideLoading()
        if (wageList.size == 0) {
            this.showEmptyView(true)
        } else {
            this.showEmptyView(false)
            mAdapter.notifyDataSetChanged()
        }
    }

    fun showWageList(list: ArrayList<HourWageDetailInfo>?) {
        // Page 1 replaces earlier rows and later pages append: with pageNum 2, a 20-item page
        // turns 20 rows into 40.
        if (1 == pageNum) {
            wageList.clear()
        }
        wageList.addAll(list!!)
        // A short page turns off load-more: 12 items gives 12 >= 20 as false, so no further pages
        // are requested, while a full page of 20 keeps it on.
        activity_hourlywage_recyclerView.setLoadMoreEnabled(list.size >= 20)
        refreshList()
    }

    override fun showError(msg: String?) {
        showMessage(msg!!)
        hideLoading()
    }

    fun showEmptyView(show: Boolean) {
        if (show) {
            empty_view.visibility = View.VISIBLE
            // Besides the icon and texts, the empty view gets a button whose click calls
            // onEmptyAction.
            setEmptyView(
                R.mipmap.ic_empty_hourlywage, R.string.empty_notice_title_hourlywage, R.string.empty_notice_content_hourlywage, show, R.string.btn_goto_look,
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        onEmptyAction()
                    }
                }
            )
            activity_hourlywage_recyclerView.visibility = View.GONE
        } else {
            empty_view.visibility = View.GONE
            activity_hourlywage_recyclerView.visibility = View.VISIBLE
        }
    }

    fun onEmptyAction() {
        // Hands result code 10087 back to the calling activity before closing.
        setResult(10087)
        finish()
    }

    override fun hideLoading() {
        super.hideLoading()
        activity_hourlywage_recyclerView.refreshComplete(20)
        activity_loading.visibility = View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 39 reloads the list from page 1; any other code is ignored.
        when (requestCode) {
            39 -> activity_hourlywage_recyclerView.refresh()
        }
    }
}
