/*
 * Runs the message-center screen, which shows a system, an application and a wallet summary;
 * tapping one opens MsgListActivity with type 0, 1 or 2, or LoginActivity when no user is logged
 * in. The summary is loaded through MsgSummaryPresenter only for a logged-in user: on first init,
 * each time the fragment is shown again, and on return from login (request 5) or the list (request
 * 37). updateSummary resets all three sections to "no new message" and then fills in those that
 * have a message. onResume sends a page-view heartbeat, and repeated taps on a hidden view show
 * build info. A separate view cache overrides the base one.
 */
package com.lx.bluecollar.fragment

import android.content.Intent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.channey.utils.TimeDensityUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.activity.user.LoginActivity
import com.lx.bluecollar.activity.user.MsgListActivity
import com.lx.bluecollar.bean.common.MsgSummaryData
import com.lx.bluecollar.presenter2.MsgSummaryPresenter
import com.lx.bluecollar.util.EventTracker

class MsgFragment : BaseFragment(), View.OnClickListener {
    /**
     * This field hides Fragment's activity within this class and is set in initData, so it is
     * usable only after onActivityCreated.
     */
    private lateinit var activity: BaseActivity
    private lateinit var presenter: MsgSummaryPresenter
    private val title = "消息中心"
    /**
     * Counts taps on the version-control view.
     */
    private var clickCount = 0

    override fun getLayoutId() = R.layout.fragment_msg

    override fun initData() {
        activity = getActivity() as BaseActivity
        presenter = MsgSummaryPresenter(this)
    }

    /**
     * initViews runs after initData, so the presenter already exists here.
     */
    override fun initViews() = refreshIfVisible()
    override fun initEvents() = Unit

    /**
     * Each cast or !! throws if the layout lacks the view.
     */
    override fun setListeners() {
        (findView(R.id.fragment_msg_systemMsg_group) as RelativeLayout).setOnClickListener(this)
        (findView(R.id.fragment_msg_applyMsg_group) as RelativeLayout).setOnClickListener(this)
        (findView(R.id.fragment_msg_walletMsg_group) as RelativeLayout).setOnClickListener(this)
        findView(R.id.fragment_msg_versionControl_view)!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fragment_msg_systemMsg_group -> if (activity.isLoggedIn()) openMessageList(0) else gotoLogin()
            R.id.fragment_msg_applyMsg_group -> if (activity.isLoggedIn()) openMessageList(1) else gotoLogin()
            R.id.fragment_msg_walletMsg_group -> if (activity.isLoggedIn()) openMessageList(2) else gotoLogin()
            R.id.fragment_msg_versionControl_view -> {
                // Shows build info after repeated taps on the hidden view
                if (clickCount > 10) {
                    clickCount = 0
                    // Only source is read at runtime; the other values are literals in the string.
                    showToast("version#1.4.0,env#3,source#${activity.getAppInfo().source}")
                } else clickCount++
            }
        }
    }

    /**
     * Request code 37 is matched in onActivityResult to reload the summary when the list closes.
     */
    fun openMessageList(messageType: Int) {
        val intent = Intent(context, MsgListActivity::class.java)
        intent.putExtra("message_type", messageType)
        startActivityForResult(intent, 37)
    }

    fun setSummary(data: MsgSummaryData) = updateSummary(data)
    fun showMessage(msg: String) { activity.showMessage(msg) }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A fragment shown again by a hide/show transaction does not pass through initViews, so it
        // reloads here.
        if (!hidden) refreshIfVisible()
    }

    fun updateSummary(data: MsgSummaryData) {
        val systemContent = findView(R.id.fragment_msg_systemMsg_content_tv) as TextView
        val systemDate = findView(R.id.fragment_msg_systemMsg_date_tv) as TextView
        val systemUnread = findView(R.id.fragment_msg_systemMsg_unread_tv) as TextView
        val applyContent = findView(R.id.fragment_msg_applyMsg_content_tv) as TextView
        val applyDate = findView(R.id.fragment_msg_applyMsg_date_tv) as TextView
        val applyUnread = findView(R.id.fragment_msg_applyMsg_unread_tv) as TextView
        val walletContent = findView(R.id.fragment_msg_walletMsg_content_tv) as TextView
        val walletDate = findView(R.id.fragment_msg_walletMsg_date_tv) as TextView
        val walletUnread = findView(R.id.fragment_msg_walletMsg_unread_tv) as TextView

        // Every section is reset first, so one that is absent from data does not keep text from an
        // earlier load.
        systemContent.text = resources.getString(R.string.have_no_new_msg_yet)
        systemDate.text = ""; systemUnread.visibility = View.GONE
        applyContent.text = resources.getString(R.string.have_no_new_msg_yet)
        applyDate.text = ""; applyUnread.visibility = View.GONE
        walletContent.text = resources.getString(R.string.have_no_new_msg_yet)
        walletDate.text = ""; walletUnread.visibility = View.GONE

        // A section with a message shows it and its date; the unread badge shows only above zero.
        data.system?.takeIf { it.message != null }?.let { msg ->
            systemContent.text = msg.message!!.title
            // Only month and day are shown.
            systemDate.text = TimeDensityUtil.formatTimestamp(msg.message!!.datetime, "MM-dd")
            if (msg.unread > 0) { systemUnread.visibility = View.VISIBLE; systemUnread.text = msg.unread.toString() }
            else systemUnread.visibility = View.GONE
        }
        data.apply?.takeIf { it.message != null }?.let { msg ->
            applyContent.text = msg.message!!.title
            applyDate.text = TimeDensityUtil.formatTimestamp(msg.message!!.datetime, "MM-dd")
            if (msg.unread > 0) { applyUnread.visibility = View.VISIBLE; applyUnread.text = msg.unread.toString() }
            else applyUnread.visibility = View.GONE
        }
        // The account part of the data fills the wallet views.
        data.account?.takeIf { it.message != null }?.let { msg ->
            walletContent.text = msg.message!!.title
            walletDate.text = TimeDensityUtil.formatTimestamp(msg.message!!.datetime, "MM-dd")
            if (msg.unread > 0) { walletUnread.visibility = View.VISIBLE; walletUnread.text = msg.unread.toString() }
            else walletUnread.visibility = View.GONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // The message list (37) and the login (5) bring a refresh.
            5, 37 -> refreshIfVisible()
        }
    }

    /**
     * The loading indicator is shown only on the first load that is actually requested.
     */
    private var firstLoad = true

    /**
     * The only condition checked is login; when no user is logged in, nothing loads and the views
     * keep whatever they show.
     */
    fun refreshIfVisible() {
        if (activity.isLoggedIn()) {
            if (firstLoad) {
                firstLoad = false
                activity.showLoading()
            }
            presenter.loadMsgSummary()
        }
    }

    override fun onResume() {
        super.onResume()
        val pv = EventTracker.buildPageView("message-type")
        // The heartbeat is sent on every resume, including returns from the list or login screens.
        presenter.sendHeartbeat(activity, pv)
    }

    fun gotoLogin() {
        val intent = Intent(activity, LoginActivity::class.java)
        // Request code 5 is matched in onActivityResult to reload once login returns.
        startActivityForResult(intent, 5)
    }

    // findViewById cache
    private var viewCache: HashMap<Int, View?>? = null
    /**
     * This method keeps the same lookup rules as the base one but uses its own map, so the base
     * cache stays empty for this fragment.
     */
    override fun findView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!![id]
        if (view == null) {
            val root = this.view ?: return null
            view = root.findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
    override fun clearViewCache() { viewCache?.clear() }
    /**
     * super.onDestroyView also calls the overridden clearViewCache, so this map is cleared twice.
     */
    override fun onDestroyView() { super.onDestroyView(); clearViewCache() }
}
