/*
 * Shows a paged, pull-to-refresh list of messages of one type, chosen by the message_type intent
 * extra (0, 1 or 2). The list view's refresh and load-more listeners ask the presenter for a page,
 * using pageNum as shared state. A received page goes through showMessages, which merges it into
 * messages and redraws through refreshList. setupRecyclerView must run before loadData, because
 * loadData starts a refresh that relies on the listeners and the lateinit adapters it sets up.
 */
package com.lx.bluecollar.activity.user

import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.github.jdsjlzx.interfaces.OnLoadMoreListener
import com.github.jdsjlzx.interfaces.OnRefreshListener
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.adapter.MsgListAdapter
import com.lx.bluecollar.bean.common.MessageInfo
import com.lx.bluecollar.presenter2.MsgListPresenter
import com.lx.bluecollar.util.EventTracker
import kotlinx.android.synthetic.main.activity_msg_list.*

class MsgListActivity : BaseActivity() {

    // Selects the title and the empty-view art; a value outside 0 to 2 leaves the title unchanged
    // and sets no empty-view art.
    private var messageType: Int = 0
    private lateinit var mDataAdapter: MsgListAdapter
    private lateinit var mAdapter: LRecyclerViewAdapter
    private lateinit var mPresenter: MsgListPresenter

    // Shared by reference with MsgListAdapter, so it is only cleared and appended in place and
    // never replaced.
    private var messages: ArrayList<MessageInfo> = ArrayList()

    // Page to request next: reset to 1 by a pull-to-refresh and incremented before each load-more
    // request.
    private var pageNum: Int = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_msg_list
    }

    override fun initData() {
        messageType = intent.getIntExtra("message_type", 0)
        mPresenter = MsgListPresenter(this)
    }

    override fun initView() {
        when (messageType) {
            0 -> setTitle(getString(R.string.msg_type_sys))
            1 -> setTitle(getString(R.string.msg_type_apply))
            2 -> setTitle(getString(R.string.msg_type_wallet))
        }
        setupRecyclerView()
    }

    override fun loadData() {
        activity_msgList_recyclerView.refresh()
        // The request to mark messages as read is sent alongside the refresh, not after its result
        // arrives.
        mPresenter.markMessagesRead(messageType)

        mPresenter.sendHeartbeat(this,EventTracker.buildPageViewWithParams("message-list", messageType.toString()))
    }

    fun setupRecyclerView() {
        mDataAdapter = MsgListAdapter(this, messages)
        mAdapter = LRecyclerViewAdapter(mDataAdapter)
        activity_msgList_recyclerView.adapter = mAdapter
        val layoutManager = LinearLayoutManager(this)
        activity_msgList_recyclerView.layoutManager = layoutManager
        activity_msgList_recyclerView.setPullRefreshEnabled(true)
        // A refresh always restarts from page 1, which makes showMessages replace the list instead
        // of appending to it.
        activity_msgList_recyclerView.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                pageNum = 1
                mPresenter.loadMessages(pageNum, messageType)
            }
        })
        activity_msgList_recyclerView.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                pageNum++
                mPresenter.loadMessages(pageNum, messageType)
            }
        })
    }

    fun refreshList() {
        // Chooses between the empty view and the list, then ends the refresh state and redraws the
        // adapter.
        if (messages.size == 0) {
            this.showEmptyView(true)
        } else {
            this.showEmptyView(false)
        }
        hideLoading()
        mAdapter.notifyDataSetChanged()
    }

    fun showMessages(list: ArrayList<MessageInfo>) {
        // Page 1 replaces the contents and later pages append: after two load-mores pageNum is 3,
        // and a 20-item page grows 40 entries to 60.
        if (pageNum == 1) {
            messages.clear()
        }
        messages.addAll(list)
        refreshList()
    }

    override fun showError(msg: String?) {
        showMessage(msg!!)
        hideLoading()
    }

    fun onMessagesRead() {}

    override fun showToast(msg: String?) {
        showMessage(msg)
    }

    fun showEmptyView(show: Boolean) {
        if (show) {
            empty_view.visibility = View.VISIBLE

            when (messageType) {
                0 -> setEmptyView(R.mipmap.ic_empty_msg_sys, R.string.empty_notice_title_msg_sys)
                1 -> setEmptyView(R.mipmap.ic_empty_msg_apply, R.string.empty_notice_title_msg_apply)
                2 -> setEmptyView(R.mipmap.ic_empty_msg_wallet, R.string.empty_notice_title_msg_wallet)
            }

            activity_msgList_recyclerView.visibility = View.GONE
        } else {
            empty_view.visibility = View.GONE
            activity_msgList_recyclerView.visibility = View.VISIBLE
        }
    }

    override fun hideLoading() {
        super.hideLoading()
        // Ends the list's refresh or load-more state in addition to the base loading indicator.
        activity_msgList_recyclerView.refreshComplete(20)
        activity_loading.visibility = View.GONE
    }
}
