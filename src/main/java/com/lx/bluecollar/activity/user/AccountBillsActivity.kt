/*
 * Shows the account's bills in a pull-to-refresh, load-more list and fetches them one page at a
 * time through the presenter. The page field is the shared state. Refresh resets it to 1 and
 * load-more raises it. showBills clears the list only on page 1 and appends otherwise, while
 * showError steps the page back after a failed load-more. Both the success and error paths end in
 * finishLoading, and the list is hidden behind an empty view whenever no bills are held.
 */
package com.lx.bluecollar.activity.user

import android.content.Context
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
import com.lx.bluecollar.adapter.AccountBillAdapter
import com.lx.bluecollar.bean.account.BillInfo
import com.lx.bluecollar.presenter2.AccountBillsPresenter
import com.lx.bluecollar.util.EventTracker

class AccountBillsActivity : BaseActivity() {

    private val title = "明细"

    private lateinit var mPresenter: AccountBillsPresenter

    private lateinit var mDataAdapter: AccountBillAdapter

    private lateinit var mAdapter: LRecyclerViewAdapter

    /**
     * Backs AccountBillAdapter, which mAdapter wraps, so changes must be announced through
     * mAdapter.
     */
    private val bills = ArrayList<BillInfo>()

    /**
     * 1-based. Refresh sets it to 1 and load-more to 2; if that load fails, showError returns it
     * to 1 so the next load-more asks for 2 again.
     */
    private var page = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_bill_list
    }

    override fun initPresenter() {
        mPresenter = AccountBillsPresenter(this)
    }

    override fun initViews() {
        setTitle(title)
        initRecyclerView()
    }

    override fun loadData() {
        // Starts the first load through the refresh listener set in initRecyclerView, so page 1 is
        // requested.
        findViewById<LRecyclerView>(R.id.activity_bill_recyclerView).refresh()
        mPresenter.sendHeartbeat(this, EventTracker.buildPageView("balance-list"))
    }

    fun initRecyclerView() {
        mDataAdapter = AccountBillAdapter(this, bills)
        mAdapter = LRecyclerViewAdapter(mDataAdapter)
        findViewById<LRecyclerView>(R.id.activity_bill_recyclerView).adapter = mAdapter

        val layoutManager = LinearLayoutManager(this)
        findViewById<LRecyclerView>(R.id.activity_bill_recyclerView).layoutManager = layoutManager
        findViewById<LRecyclerView>(R.id.activity_bill_recyclerView).setPullRefreshEnabled(true)
        findViewById<LRecyclerView>(R.id.activity_bill_recyclerView).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                page = 1
                mPresenter.loadPage(page)
            }
        })
        findViewById<LRecyclerView>(R.id.activity_bill_recyclerView).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                page++
                mPresenter.loadPage(page)
            }
        })
    }

    fun updateListState() {
        if (bills.size == 0) {
            showEmptyState(true)
        } else {
            showEmptyState(false)
        }
        finishLoading()

        mAdapter.notifyDataSetChanged()
    }

    /**
     * list must be non-null. On page 2, ten new bills added to twenty give thirty rows; a refresh
     * on page 1 leaves only the new page.
     */
    fun showBills(list: ArrayList<BillInfo>?) {
        if (page == 1) {
            bills.clear()
        }
        bills.addAll(list!!)
        updateListState()
    }

    override fun showError(msg: String?) {
        showToast(msg!!)
        // A failed load-more asks for the same page the next time.
        if (page > 1) page--
        finishLoading()
    }

    fun showEmptyState(show: Boolean) {
        // The empty view's icon and text are set on every call, before visibility is toggled
        // either way.
        setEmptyView(R.mipmap.ic_empty_account_bill, R.string.empty_notice_title_account_bills)
        if (show) {
            findViewById<View>(R.id.empty_view).visibility = View.VISIBLE
            findViewById<LRecyclerView>(R.id.activity_bill_recyclerView).visibility = View.GONE
        } else {
            findViewById<View>(R.id.empty_view).visibility = View.GONE
            findViewById<LRecyclerView>(R.id.activity_bill_recyclerView).visibility = View.VISIBLE
        }
    }

    /**
     * Called after both success and error, so the list leaves its loading state and the progress
     * bar hides on either outcome.
     */
    fun finishLoading() {
        val listView = findViewById<LRecyclerView>(R.id.activity_bill_recyclerView)
        listView.refreshComplete(20)
        val pb = findViewById<ProgressBar>(R.id.activity_loading)
        pb.visibility = View.GONE
    }

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, AccountBillsActivity::class.java)
            context.startActivity(intent)
        }
    }
}
