/*
 * Lists the reserve addresses handed in by the caller and returns the one the user taps as this
 * activity's result, then finishes. start writes the list and an optional job id into the intent.
 * initPresenter reads them before initViews builds the adapter over the same addrs list. Each page
 * view and tap sends a tracking heartbeat, plus a second copy suffixed with the job id when one
 * was given. The contact button loads the agent when logged in, dialAgentPhone stores that agent
 * and dials, and a later result with request code 70 schedules a dialog that offers to copy the
 * agent's WeChat id.
 */
package com.lx.bluecollar.activity.position

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.activity.common.BaiduMapActivity
import com.lx.bluecollar.activity.user.LoginActivity
import com.lx.bluecollar.adapter.ReserveAddrListAdapter
import com.lx.bluecollar.bean.common.LocLatLng
import com.lx.bluecollar.bean.position.ReserveAddrInfo
import com.lx.bluecollar.bean.user.UserAgentInfo
import com.lx.bluecollar.listener.ItemClickListener
import com.lx.bluecollar.presenter.position.ReserveAddrListPresenter
import com.lx.bluecollar.util.EventTracker
import com.lx.bluecollar.widget.FloatActionButton

class ReserveAddrListActivity : BaseActivity(), View.OnClickListener, ItemClickListener {

    private val title = "预约面试地点"

    private lateinit var mPresenter: ReserveAddrListPresenter

    private lateinit var mAdapter: ReserveAddrListAdapter

    private var userAgentInfo: UserAgentInfo? = null

    private var jobId: String? = null

    /**
     * Replaced in initPresenter by the list from the intent; the adapter and both click handlers
     * index into it by row position, so it must be set before initList runs.
     */
    private var addrs: ArrayList<ReserveAddrInfo> = ArrayList()

    // Shows the WeChat dialog a while after the user returns from the dialer
    private val handler = object: Handler() {
        // userAgentInfo comes from dialAgentPhone, and messages are queued only from
        // onActivityResult.
        override fun handleMessage(msg: Message) {
            showWechatDialog(userAgentInfo!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // the WeChat dialog that was to follow the call
        handler.removeCallbacksAndMessages(null)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_reserve_addr_list
    }

    override fun initPresenter() {
        mPresenter = ReserveAddrListPresenter(this)

        // These keys must match the ones written in start; job_id is absent when start got a null
        // positionId.
        addrs = intent.getParcelableArrayListExtra("addr_list")
        jobId = intent.getStringExtra("job_id")
    }

    override fun initViews() {
        setTitle(title)
        showLoading(false)
        initList()
    }

    override fun loadData() {
        mAdapter.notifyDataSetChanged()
        // Sends the general page view, then a job-specific one; for job id 123 the second name is
        // "chooseOrderAddress:123".
        mPresenter.sendHeartbeat(this, EventTracker.buildPageView("chooseOrderAddress"))

        if (jobId != null) {
            mPresenter.sendHeartbeat(this, EventTracker.buildPageView("chooseOrderAddress:" + jobId))
        }
    }

    override fun initListeners() {
        findViewById<FloatActionButton>(R.id.activity_store_list_contactAgentBtn).setOnClickListener(this)
    }

    fun initList() {
        mAdapter = ReserveAddrListAdapter(this, addrs)
        mAdapter.setListener(this)
        mAdapter.setMapClickListener(object: ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                val info = addrs[position]
                val lat = info.latitude.toDouble()
                val lng = info.longitude.toDouble()

                // A zero in either coordinate counts as having no location: latitude "31.2" with
                // longitude "0" shows the toast instead of opening the map.
                if (lat == 0.0 || lng == 0.0) {
                    showToast(resources.getString(R.string.address_dnt_support_func))
                } else {
                    BaiduMapActivity.launch(this@ReserveAddrListActivity, LocLatLng(info.name, info.address, lat, lng), info.distance)
                }
            }
        })

        val recyclerView = findViewById<RecyclerView>(R.id.activity_store_list_recyclerView)
        recyclerView.adapter = mAdapter

        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
    }

    /**
     * A row tap reports the chosen address to the caller under "appointment_addr" with result code
     * 10086, and closes the screen.
     */
    override fun onItemClick(view: View, position: Int) {
        mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("chooseOrderAddress-select"))
        if (jobId != null) {
            mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("chooseOrderAddress-select:" + jobId))
        }

        val data = Intent()
        data.putExtra("appointment_addr", addrs[position])
        setResult(10086, data)
        finish()
    }

    override fun onClick(v: View?) {
        when(v!!.id) {
            // Without a login, the user is sent to LoginActivity with request code 5 instead of
            // loading the agent.
            R.id.activity_store_list_contactAgentBtn -> if (isLoggedIn()) {
                mPresenter.loadAgent()
            } else {
                LoginActivity.start(this, 5)
            }
        }
    }

    /**
     * Keeps the agent so the delayed handler can later show its WeChat id; info must be non-null
     * because its phone is read directly.
     */
    fun dialAgentPhone(info: UserAgentInfo?) {
        userAgentInfo = info
        mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("chooseOrderAddress:applyOnTelephone-address"))
        if (jobId != null) {
            mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("chooseOrderAddress:applyOnTelephone-address:" + jobId))
        }

        callPhone(info!!.phone)
    }

    fun showResultMessage(code: String, msg: String?) {
        if (code == "1") {
            showToast(msg!!)
        } else {
            showToast(msg!!)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // Only request code 70 reacts, posting a message that fires 2000 ms later; all other
            // codes are ignored here.
            70 -> handler.sendEmptyMessageDelayed(0, 2000)
        }
    }

    /**
     * The message is the notice string followed by the agent's WeChat id. Either button sends its
     * questionnaire heartbeats and closes the dialog, but only the positive one copies the id to
     * the clipboard.
     */
    private fun showWechatDialog(agentInfo: UserAgentInfo) {
        val msg = resources.getString(R.string.clip_wechat_notice) + agentInfo.wechat
        val negText = resources.getString(R.string.think_again)
        val posText = resources.getString(R.string.wechat_number_copy)

        showDialog(msg, "", negText, posText, View.OnClickListener {
            mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("questionnaire-neg"))
            if (jobId != null) {
                mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("questionnaire-neg:" + jobId))
            }

            dismissDialog()
        }, View.OnClickListener {
            mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("questionnaire-pos"))
            if (jobId != null) {
                mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("questionnaire-pos:" + jobId))
            }

            copyToClipboard(agentInfo.wechat)
            dismissDialog()
        })
    }

    companion object {

        /**
         * requestCode comes back to the caller in onActivityResult. job_id is put only
         * when positionId is non-null.
         */
        fun start(activity: BaseActivity, addrs: ArrayList<ReserveAddrInfo>, positionId: String?, requestCode: Int) {
            val intent = Intent(activity, ReserveAddrListActivity::class.java)
            intent.putParcelableArrayListExtra("addr_list", addrs)
            if (positionId != null) {
                intent.putExtra("job_id", positionId)
            }
            activity.startActivityForResult(intent, requestCode)
        }
    }
}
