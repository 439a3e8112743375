/*
 * Shows the agent passed in through the start intent (blurred avatar, name, phone, WeChat, QQ and
 * start date) and lets the user call the agent or the hotline, copy the WeChat ID, or ask to
 * change agents. A change goes from the submit button to presenter.loadAgentCount, then
 * showRemainingDays either reports the days left or fills the reason list and opens a bottom
 * popup. The popup's commit calls resignAgent with the chosen reason, and onChangeSuccess asks the
 * presenter to load the agent again. Calls go through dialPhone, which parks the number in
 * pendingPhone while the CALL_PHONE permission is requested.
 */
package com.lx.bluecollar.activity.user

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.channey.utils.TimeDensityUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.adapter.ChangeReasonAdapter
import com.lx.bluecollar.bean.user.UserAgentInfo
import com.lx.bluecollar.listener.ItemClickListener
import com.lx.bluecollar.presenter2.UserAgentPresenter
import com.lx.bluecollar.util.AppUtils
import com.lx.bluecollar.util.BannerImageLoader
import com.lx.bluecollar.util.EventTracker
import kotlinx.android.synthetic.main.activity_my_agent.*

class UserAgentActivity : BaseActivity(), View.OnClickListener {

    // Null until the intent extra or a presenter callback fills it; onClick ignores every tap
    // while it is null.
    private var agentInfo: UserAgentInfo? = null
    private val defaultPosition = 0
    // Stays at 0 until a row is tapped, so committing without a tap submits reasons[0], the
    // reason5 string that loadReasons adds first.
    private var selectedPosition = defaultPosition
    // Built once on first use and reused on every later showChangeReasonPop.
    private var changeReasonPop: PopupWindow? = null
    // Set only inside initReasonList, which runs during the first showChangeReasonPop.
    private lateinit var changeReasonAdapter: ChangeReasonAdapter
    private val reasons = ArrayList<String>()
    // Lateinit, so initData must run before loadData or any click, or the access throws.
    private lateinit var presenter: UserAgentPresenter
    // The number whose call waits for the phone permission.
    private var pendingPhone = ""

    companion object Starter {
        fun start(context: Context, agentInfo: UserAgentInfo) {
            val intent = Intent(context, UserAgentActivity::class.java)
            // The key must match the one read in initData.
            intent.putExtra("agent_info", agentInfo)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_my_agent

    override fun initData() {
        agentInfo = intent.getParcelableExtra("agent_info")
        presenter = UserAgentPresenter(this)
    }

    override fun showHotline() {
        // When the config is null the hotline view keeps its layout text, which is the number the
        // hotline click dials.
        val config = getAppConfig().platformConfigInfo
        if (config != null) {
            activity_myAgent_hotline_tv.text = config.phone
        }
    }

    override fun loadData() {
        // Fills the views from the intent extra at once, without waiting for the presenter.
        agentInfo?.let { showAgentInfo(it) }
        presenter.sendHeartbeat(this, EventTracker.buildPageView("user-broker"))
    }

    override fun setListeners() {
        activity_myAgent_telephoneTitle_group.setOnClickListener(this)
        activity_myAgent_wxTitle_group.setOnClickListener(this)
        activity_myAgent_qqTitle_group.setOnClickListener(this)
        activity_myAgent_submit_btn.setOnClickListener(this)
        activity_myAgent_hotline_tv.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (agentInfo == null)
            return

        when (v.id) {
            R.id.activity_myAgent_telephoneTitle_group -> {
                presenter.sendHeartbeat(this, EventTracker.buildButtonEvent("user-broker:tel"))
                // The cancel listener only closes the dialog; the confirm listener dials and then
                // closes it.
                showDialog(
                    "拨打小职姐电话：${agentInfo!!.phone}",
                    "",
                    "呼叫",
                    View.OnClickListener { dismissDialog() },
                    View.OnClickListener {
                        dialPhone(agentInfo!!.phone)
                        dismissDialog()
                    })
            }

            R.id.activity_myAgent_wxTitle_group -> {
                presenter.sendHeartbeat(this, EventTracker.buildButtonEvent("user-broker:wechat"))
                // Copies the text shown, which showAgentInfo sets from agentInfo.wechat.
                copyToClipboard(activity_myAgent_wx_tv.text.toString())
                showWechatCopiedNotice()
            }

            R.id.activity_myAgent_submit_btn -> {
                presenter.sendHeartbeat(this, EventTracker.buildButtonEvent("user-broker:change"))
                // The reply is expected through showRemainingDays, which decides whether the
                // reason popup opens.
                presenter.loadAgentCount()
            }

            R.id.activity_myAgent_hotline_tv -> {
                // the number shown, which showHotline takes from the platform config when there is one
                val hotline = activity_myAgent_hotline_tv.text.toString()
                showDialog(
                    "拨打客服电话：$hotline",
                    "",
                    "呼叫",
                    View.OnClickListener { dismissDialog() },
                    View.OnClickListener {
                        dialPhone(hotline)
                        dismissDialog()
                    })
            }
        }
    }

    private fun showWechatCopiedNotice() {
        val message = getString(R.string.notice_agent_wx_copy_success)
        showToast(message)
    }

    fun showChangeReasonPop() {
        // The first call builds the popup and its list; later calls skip straight to showing it.
        if (changeReasonPop == null) {
            changeReasonPop = PopupWindow(this)
            val contentView =
                LayoutInflater.from(this).inflate(R.layout.dialog_reason_select, null)
            changeReasonPop!!.contentView = contentView
            val title: TextView = contentView.findViewById(R.id.dialog_reason_select_title_tv)
            val closeBtn: TextView = contentView.findViewById(R.id.dialog_reason_select_close_tv)
            val reasonView: RecyclerView =
                contentView.findViewById(R.id.dialog_reason_select_recyclerView)

            val commitBtn: TextView = contentView.findViewById(R.id.dialog_reason_select_btn)

            title.text = getString(R.string.agent_change_pop_title)

            initReasonList(reasonView)

            // Only this button and commit close the popup, because outside touches are turned off
            // below.
            closeBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    if (changeReasonPop != null) {
                        changeReasonPop!!.dismiss()
                    }
                }
            })

            commitBtn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(it: View) {
                    // Dismissing first also runs the dismiss listener, which restores full
                    // background alpha before the resign request goes out.
                    changeReasonPop!!.dismiss()
                    presenter.resignAgent(reasons[selectedPosition])
                }
            })

            changeReasonPop!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    setBackgroundAlpha(1.0F)
                }
            })

            changeReasonPop!!.width = ViewGroup.LayoutParams.MATCH_PARENT
            changeReasonPop!!.height = ViewGroup.LayoutParams.WRAP_CONTENT
            changeReasonPop!!.setBackgroundDrawable(ColorDrawable())
            changeReasonPop!!.isOutsideTouchable = false
            changeReasonPop!!.animationStyle = R.style.popWindowAnim
            changeReasonPop!!.isTouchable = true
            changeReasonPop!!.isFocusable = true
        }

        // Dims the screen to half alpha; the dismiss listener sets it back to 1.0.
        setBackgroundAlpha(0.5F)
        changeReasonPop!!.showAtLocation(
            getRootLayout(),
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
            changeReasonPop!!.contentView.width,
            -changeReasonPop!!.contentView.height
        )
        // Refreshes the rows each time the popup opens, since the adapter was built once and the
        // reasons may have been reloaded.
        changeReasonAdapter.notifyDataSetChanged()
    }

    // Wires the adapter, click handling and a vertical LinearLayoutManager onto the popup's
    // RecyclerView; it must run before changeReasonAdapter is read.
    fun initReasonList(recyclerView: RecyclerView) {
        changeReasonAdapter =
            ChangeReasonAdapter(this, reasons)
        changeReasonAdapter.setOnItemClickListener(object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // Uncheck every row, then check the chosen one
                for (count in 0..recyclerView.childCount - 1) {
                    val holder = recyclerView
                        .findViewHolderForAdapterPosition(count) as ChangeReasonAdapter.Holder
                    holder.iconView.setBackgroundResource(R.mipmap.ic_checkbox_off)
                }
                val holder = recyclerView.findViewHolderForAdapterPosition(position) as ChangeReasonAdapter.Holder
                // Only this field records the choice; the checkbox icons are just its display.
                selectedPosition = position
                holder.iconView.setBackgroundResource(R.mipmap.ic_checkbox_on)
            }
        })
        val linearLayoutManager = LinearLayoutManager(this)
        recyclerView.adapter = changeReasonAdapter
        recyclerView.layoutManager = linearLayoutManager
    }

    // Clearing first keeps repeated change attempts from piling up duplicate reasons; the order
    // set here is the order of positions in the popup.
    fun loadReasons() {
        reasons.clear()
        reasons.add(getString(R.string.agent_change_reason5))
        reasons.add(getString(R.string.agent_change_reason1))
        reasons.add(getString(R.string.agent_change_reason2))
        reasons.add(getString(R.string.agent_change_reason3))
        reasons.add(getString(R.string.agent_change_reason4))
    }

    fun showAgentInfo(agentInfo: UserAgentInfo) {
        // Keeps the latest info so later clicks use the new phone number.
        this.agentInfo = agentInfo

        BannerImageLoader.loadBlurredUrl(this, agentInfo.avatar, activity_myAgent_avatar_img, R.mipmap.ic_agent_default_avatar);
        activity_myAgent_titleName_tv.text = agentInfo.name
        activity_myAgent_telephone_tv.text = agentInfo.phone
        activity_myAgent_wx_tv.text = agentInfo.wechat
        activity_myAgent_qq_tv.text = agentInfo.qq
        activity_myAgent_name_tv.text = agentInfo.name
        // Formats the start timestamp as year/month/day and appends a suffix meaning up to now.
        activity_myAgent_date_tv.text =
            TimeDensityUtil.formatTimestamp(agentInfo.startDate, "yyyy/MM/dd") + "-至今"
    }

    // A null result leaves the current fields and agentInfo unchanged.
    fun onAgentInfoLoaded(agentInfo: UserAgentInfo?) {
        if (agentInfo != null) {
            showAgentInfo(agentInfo)
        }
    }

    // The message must be non-null, since it is forced with !!.
    fun onFailure(msg: String?) =
        showToast(msg!!)

    fun onChangeSuccess() {
        showToast("更换小职姐成功")
        // Asks for the new agent so the screen shows it after the change.
        presenter.loadAgent()
    }

    fun onLoadError(msg: String?) =
        showToast(msg!!)

    fun showRemainingDays(days: Int) {
        // For example, days = 3 shows a toast naming 3 days left; days = 0 or less loads the
        // reasons and opens the popup.
        if (days > 0) {
            showToast("还剩" + days + "天才可更换小职姐")
        } else {
            loadReasons()
            showChangeReasonPop()
        }
    }

    fun onSubmitError(msg: String?) =
        showToast(msg!!)

    // Removes the dashes from a number such as an area-code hotline
    fun formatPhoneNumber(number: String): String {
        if (number.contains("-")) {
            // For example "010-1234" splits into "010" and "1234" and joins to "0101234";
            // dropLastWhile removes empty pieces left by a trailing dash.
            val phonesPart = number.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            return phonesPart.joinToString(separator = "")
        }
        return number
    }


    // With the permission granted it opens the dialer at once; otherwise it keeps the raw number
    // for onRequestPermissionsResult.
    fun dialPhone(phone: String) {
        val permissions = ArrayList<String>()
        val callPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
        if (callPermission == PackageManager.PERMISSION_GRANTED) {
            val phoneNumber = formatPhoneNumber(phone)
            startDial(phoneNumber)
        } else {
            // Stored unformatted; the result handler formats it before dialing.
            pendingPhone = phone
            permissions.add(Manifest.permission.CALL_PHONE)
            val denyPermissions = AppUtils.toStringArray(permissions)
            if (permissions.size > 0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    // Request code 1 is the value onRequestPermissionsResult checks.
                    requestPermissions(denyPermissions, 1)
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 1) {
            // Each returned permission is checked on its own; any entry that is not a granted
            // CALL_PHONE shows the disabled-permission toast.
            for (permissionIndex in permissions.indices) {
                if (permissions[permissionIndex] == Manifest.permission.CALL_PHONE
                    && grantResults[permissionIndex] == PackageManager.PERMISSION_GRANTED
                ) {
                    // After a grant this dials the number that started the request.
                    val phoneNumber = formatPhoneNumber(pendingPhone)
                    startDial(phoneNumber)
                } else showToast("已禁用拨打电话权限")
            }
        }
    }

    private fun startDial(phoneNumber: String) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumber"))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }
}
