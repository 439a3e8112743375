/*
 * Shows the user's reservations page by page, with per-row actions for map navigation, job details
 * and cancellation, plus a free-call button. Refresh and load-more listeners ask
 * MyReservationPresenter for a page, and showReservations and refreshView merge the rows into the
 * shared reservations list and end loading through hideLoading. The free-call button asks the
 * presenter for the agent, and onAgentInfo stores it in agentInfo and places the call. When
 * onActivityResult gets request code 70, the handler waits 2000 ms and then offers to copy the
 * agent's WeChat id, which relies on agentInfo having been set by then.
 */
package com.lx.bluecollar.activity.position

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.github.jdsjlzx.interfaces.OnLoadMoreListener
import com.github.jdsjlzx.interfaces.OnRefreshListener
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.activity.common.BaiduMapActivity
import com.lx.bluecollar.adapter.MyReservationListAdapter
import com.lx.bluecollar.bean.common.LocLatLng
import com.lx.bluecollar.bean.position.MyReservationInfo
import com.lx.bluecollar.bean.user.UserAgentInfo
import com.lx.bluecollar.listener.ItemClickListener
import com.lx.bluecollar.presenter2.MyReservationPresenter
import com.lx.bluecollar.util.EventTracker
import kotlinx.android.synthetic.main.activity_my_reservation.*

class MyReservationActivity : BaseActivity(), View.OnClickListener {
    companion object {
        fun start(context: Context) {
            val intent = Intent(context, MyReservationActivity::class.java)
            context.startActivity(intent)
        }
    }

    private val title = "我的预约"
    private lateinit var adapter: MyReservationListAdapter
    private lateinit var recyclerAdapter: LRecyclerViewAdapter
    private lateinit var presenter: MyReservationPresenter

    // onAgentInfo sets this, and the handler reads it when its delayed message fires, so it must
    // be non-null at that point.
    private var agentInfo: UserAgentInfo? = null
    private val reservations = arrayListOf<MyReservationInfo>()
    private var page = 1
    // The no-argument Handler uses the looper of the thread that creates the activity. Any message
    // it gets, whatever its what value, shows the dialog.
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            showWechatDialog(agentInfo!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // the WeChat dialog that was to follow the call
        handler.removeCallbacksAndMessages(null)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_reservation
    }

    override fun initData() {
        presenter = MyReservationPresenter(this)
    }

    override fun initListeners() {
        setTitle(title)
        initRecyclerView()
    }

    override fun fetchData() {
        // triggers the list refresh
        activity_my_reservation_recyclerview.refresh()
        presenter.sendHeartbeat(this, EventTracker.buildPageView("myOrderList"))
    }

    override fun setClickListeners() {
        super.setClickListeners()
        free_call_btn.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.free_call_btn -> {
                // The reply comes back through onAgentInfo, which places the call.
                presenter.loadAgent()
            }
        }
    }

    fun initRecyclerView() {
        adapter = MyReservationListAdapter(this, reservations = reservations)
        adapter.setOnNaviClickListener(object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val info = reservations[position]
                val lat = info.latitude.toDouble()
                val lng = info.longitude.toDouble()

                // A coordinate of exactly 0.0 on either axis counts as no location, so the user
                // sees a toast instead of the map.
                if (lat != 0.0 && lng != 0.0) {
                    BaiduMapActivity.launch(this@MyReservationActivity, locLatLng = LocLatLng(info.name, info.address, lat, lng),
                            distance = info.distance)
                } else {
                    showToast(resources.getString(R.string.address_dnt_support_func))
                }
            }
        })

        adapter.setOnDetailClickListener(object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Rows without a position cannot open details. The detail screen opens for a
                // result with request code 55.
                if (reservations[position].position != null) {
                    JobDetailActivity.startForResult(this@MyReservationActivity, reservations[position].position.id, "MyReservationActivity", 55)
                }
            }
        })
        adapter.setOnCancelClickListener(object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val info = reservations[position]
                // The reservation is cancelled by its own id, not by its row index.
                presenter.cancelReservation(info.id)
            }
        })
        recyclerAdapter = LRecyclerViewAdapter(adapter)
        activity_my_reservation_recyclerview.adapter = recyclerAdapter
        val layoutManager = LinearLayoutManager(this)
        activity_my_reservation_recyclerview.layoutManager = layoutManager
        activity_my_reservation_recyclerview.setPullRefreshEnabled(true)

        activity_my_reservation_recyclerview.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh() {
                // A refresh restarts at page 1 so that showReservations clears the old rows.
                page = 1
                presenter.loadReservations(page)
            }
        })

        activity_my_reservation_recyclerview.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore() {
                // This requests the page after the last one loaded.
                page++
                presenter.loadReservations(page)
            }
        })
    }

    fun refreshView() {
        if (reservations.size == 0) {
            showEmptyView(true)
        } else {
            showEmptyView(false)
        }
        hideLoading()
        recyclerAdapter.notifyDataSetChanged()
    }

    fun showEmptyView(show: Boolean) {

        if (show) {
            empty_view.visibility = View.VISIBLE
            setEmptyView(R.mipmap.ic_empty_reservations,
                    emptyTitle = R.string.empty_notice_title_reservation, emptyContent = R.string.empty_notice_content_reservation, hasBtn = true, btnName = R.string.btn_goto_reserve, listener = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The calling activity gets result code 10087 in its onActivityResult, which
                    // tells this exit apart from a plain back press.
                    setResult(10087)
                    finish()
                }

            })
            activity_my_reservation_recyclerview.visibility = View.GONE
        } else {
            empty_view.visibility = View.GONE
            activity_my_reservation_recyclerview.visibility = View.VISIBLE
        }
    }

    // Besides the base behaviour, this stops the list's refresh or load-more indicator and hides
    // the full-screen loading view. refreshView and showError both end here.
    override fun hideLoading() {
        super.hideLoading()
        // ends the running refresh or load, page size 20
        activity_my_reservation_recyclerview.refreshComplete(20)
        activity_loading.visibility = View.GONE
    }

    fun showReservations(list: ArrayList<MyReservationInfo>) {
        // Fewer than 20 rows means the last page, so load-more is turned off; 20 or more keeps it
        // on.
        activity_my_reservation_recyclerview.setLoadMoreEnabled(list.size >= 20)
        // Page 1 replaces the list and later pages append to it.
        if (page == 1) {
            reservations.clear()
        }
        reservations.addAll(list)
        refreshView()
    }

    override fun showError(msg: String?) {
        showToast(msg)
        hideLoading()
    }

    fun resetAndRefresh() {
        // The refresh listener also sets page to 1, so the list restarts from the first page
        // either way.
        page = 1
        activity_my_reservation_recyclerview.refresh()
    }

    fun handleResult(code: String, msg: String) {
        if ("1" == code) {
            showToast(msg)
        } else {
            showToast(msg)
        }
    }

    fun onAgentInfo(info: UserAgentInfo?) {
        agentInfo = info
        // The button event is sent before the dialer opens.
        presenter.sendHeartbeat(this, EventTracker.buildButtonEvent("myOrderList:applyOnTelephone-reserve"))
        // info must not be null here, or !! throws.
        callPhone(info!!.phone)
    }

    fun handleResultStrict(code: String, msg: String?) {
        if (code == "1") {
            // msg must not be null in either branch, or !! throws.
            showToast(msg!!)
        } else {
            showToast(msg!!)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            70 -> {
                // The 2000 ms delay shows the WeChat dialog after the return. onDestroy removes
                // the pending message if the screen closes first.
                handler.sendEmptyMessageDelayed(0, 2000)
            }
        }
    }

    private fun showWechatDialog(agentInfo: UserAgentInfo) {
        // The agent's WeChat id is appended to the notice text from resources.
        val msg = resources.getString(R.string.clip_wechat_notice) + agentInfo.wechat

        showDialog(msg, title = "", negStr = resources.getString(R.string.think_again),
                posStr = resources.getString(R.string.wechat_number_copy), negListener = View.OnClickListener {
            // Each button sends its own event before the dialog closes.
            presenter.sendHeartbeat(this, EventTracker.buildButtonEvent("questionnaire-neg"))
            dismissDialog()
        }, posListener = View.OnClickListener {
            presenter.sendHeartbeat(this, EventTracker.buildButtonEvent("questionnaire-pos"))
            // Only the positive button copies the WeChat id to the clipboard.
            copyToClipboard(agentInfo.wechat)
            dismissDialog()
        })
    }
}
