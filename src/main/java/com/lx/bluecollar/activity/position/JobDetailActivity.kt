/*
 * Shows one job posting and the actions around it: following it, sharing it, and applying online,
 * by phone or through an agent's WeChat. initData reads the intent extras and builds a
 * JobDetailPresenter, and fetchData asks it for the job, by id or by serial number, and for the
 * user's agent when logged in. The presenter answers through public callbacks such as
 * onJobDetailLoaded, onAgentInfoLoaded and toggleAttention. These fill the views and the fields
 * mJobDetail, jobId, userAgentInfo and isAttention, which onClick reads later. Actions that need
 * an account open LoginActivity with request code 5, and onActivityResult resumes flows by request
 * code.
 */
package com.lx.bluecollar.activity.position

import android.annotation.SuppressLint
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.channey.utils.TextUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.activity.user.LoginActivity
import com.lx.bluecollar.activity.user.UserAgentActivity
import com.lx.bluecollar.activity.weeklysalay.WageAgreementActivity
import com.lx.bluecollar.adapter.ReturnStagesAdapter
import com.lx.bluecollar.bean.common.ShareInfo
import com.lx.bluecollar.bean.position.JobApplyRetInfo
import com.lx.bluecollar.bean.position.JobDetailInfo
import com.lx.bluecollar.bean.user.UserAgentInfo
import com.lx.bluecollar.listener.ItemClickListener
import com.lx.bluecollar.presenter2.JobDetailPresenter
import com.lx.bluecollar.util.BannerImageLoader
import com.lx.bluecollar.util.EventTracker
import com.lx.bluecollar.util.ScreenUtils
import com.lx.bluecollar.util.ShareUtils
import com.youth.banner.listener.OnBannerListener
import kotlinx.android.synthetic.main.activity_job_detail.*

class JobDetailActivity() : BaseActivity(), View.OnClickListener {
    // Taken from the "job_id" extra, then replaced by the loaded job's id in onJobDetailLoaded.
    // This gives collectJob and applyJob an id even when the page was opened by serial number.
    private var jobId: String? = null
    // Used only when jobId is empty or null. In that case it must be present, since fetchData
    // asserts it non-null.
    private var serialNumber: String? = null
    // Assigned in onJobDetailLoaded. Until then onClick answers only back and the agent, whose
    // branches do not read it.
    private lateinit var mJobDetail: JobDetailInfo
    private lateinit var mPresenter: JobDetailPresenter
    // Built on first use by showSalaryDialog and reused for every later showing.
    private var mSalaryIntroDialog: PopupWindow? = null
    // Local copy of the follow state. setFavorite sets it from the server, toggleAttention flips
    // it after a successful collectJob, and updateAttentionIcon draws it.
    private var isAttention = false
    // The banner holds this same list from initBanner onward; bindJobDetail refills it before
    // startBanner.
    private val bannerImages = ArrayList<String>()
    // Value of the "come_from" extra, added to page-view events as "page:" plus this value. A
    // missing extra gives "page:null".
    private var comeFrom: String? = null
    private lateinit var mReturnStagesAdapter: ReturnStagesAdapter
    // Blinking animation on the agent avatar. Each startAvatarAnimation call replaces it, so
    // setAvatarShown ends the latest one.
    private lateinit var mAnimator: ValueAnimator
    // Null until onAgentInfoLoaded. While it is null, a logged-in user's taps on the avatar, the
    // name and the WeChat buttons do nothing, and the delayed handler message asserts it non-null.
    private var userAgentInfo: UserAgentInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_job_detail
    }

    override fun initData() {
        // The companion starters set exactly one of job_id and serial_number.
        jobId = intent.getStringExtra("job_id")
        serialNumber = intent.getStringExtra("serial_number")
        comeFrom = intent.getStringExtra("come_from")

        mPresenter = JobDetailPresenter(this)
    }

    override fun initView() {
        // The banner is set up here with the still empty image list; its images arrive later
        // through bindJobDetail.
        initBanner()

        // The avatar blinks from the start until agent info arrives. bindAgentInfo stops it, and
        // an agent error restarts it.
        startAvatarAnimation(activity_job_detail_avatar_img)
    }

    override fun fetchData() {
        // An empty or absent job id switches to lookup by serial number. If both extras are
        // missing, serialNumber!! throws.
        if (TextUtil.isEmptyOrNull(jobId)) {
            mPresenter.loadJobDetailByNumber(serialNumber!!)
        } else {
            mPresenter.loadJobDetail(jobId!!)
        }

        // The agent is requested only for a logged-in user. Otherwise the avatar keeps blinking
        // until a login returns with request code 5.
        if (isLoggedIn()) {
            mPresenter.loadUserAgent()
        }
    }

    // Every listed view goes to onClick, which tells them apart by view id.
    override fun setClickListeners() {
        activity_job_detail_backArrow_tv.setOnClickListener(this)
        activity_job_detail_share_tv.setOnClickListener(this)
        activity_job_detail_register_phonecall_btn.setOnClickListener(this)
        activity_job_detail_register_phonecall_text.setOnClickListener(this)
        activity_job_detail_salaryIntroduction_tv.setOnClickListener(this)
        activity_job_detail_attention_btn.setOnClickListener(this)
        activity_job_detail_register_online_btn.setOnClickListener(this)
        activity_job_detail_entryBonus_question.setOnClickListener(this)
        activity_job_detail_share_tv.setOnClickListener(this)
        activity_job_detail_entryBonusAssure_btn.setOnClickListener(this)
        activity_job_detail_avatar_img.setOnClickListener(this)
        activity_job_detail_agentName_tv.setOnClickListener(this)
        activity_job_detail_zx_img.setOnClickListener(this)
        activity_job_detail_register_wx_btn.setOnClickListener(this)
        activity_job_detail_register_wx_text.setOnClickListener(this)
        activity_job_detail_agentName_tv.setOnClickListener(this)
    }

    private fun initBanner() {
        activity_job_detail_banner.setImageLoader(BannerImageLoader())
        activity_job_detail_banner.setImages(bannerImages)
        activity_job_detail_banner.setIndicatorGravity(6)
        // BannerListener has an empty click handler, so tapping an image does nothing.
        activity_job_detail_banner.setOnBannerListener(BannerListener())
    }

    // Sets the list again so the banner picks up what bindJobDetail just put into it, then starts
    // playback.
    private fun startBanner() {
        activity_job_detail_banner.setImages(bannerImages)
        activity_job_detail_banner.start()
    }

    class BannerListener : OnBannerListener {
        override fun OnBannerClick(position: Int) {
        }

    }

    override fun onClick(v: View) {
        // Avatar and agent name pass this check because their branch reads userAgentInfo, which is
        // loaded separately from the job.
        if (!::mJobDetail.isInitialized && v.id != activity_job_detail_backArrow_tv.id
                && v.id != activity_job_detail_avatar_img.id && v.id != activity_job_detail_agentName_tv.id) {
            return
        }
        when (v.id) {
            activity_job_detail_backArrow_tv.id -> {
                finish()
            }
            activity_job_detail_attention_btn.id -> {
                if (isLoggedIn()) {
                    // Both events carry the follow state as it was before the toggle, and only the
                    // first adds the job id. isAttention changes later, in toggleAttention, and
                    // only after collectJob reports success.
                    mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("job-detail:attention:" + isAttention + ":" + mJobDetail.id))
                    mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("job-detail:attention:" + isAttention))
                    mPresenter.collectJob(jobId!!)
                } else {
                    // Request code 5 makes onActivityResult reload the agent once the user returns
                    // from login.
                    LoginActivity.start(this, 5)
                }
            }
            activity_job_detail_share_tv.id -> {
                if (isLoggedIn()) {
                    mPresenter.loadShareInfo(mJobDetail.id)
                } else {
                    LoginActivity.start(this, 5)
                }
            }
            activity_job_detail_zx_img.id -> {
                // Opens the description only when there is text. bindJobDetail makes the icon
                // invisible when info.zx is false.
                if (!TextUtil.isEmptyOrNull(mJobDetail.zxDesc)) {
                    showDialog(mJobDetail.zxDesc)
                }
            }
            activity_job_detail_salaryIntroduction_tv.id -> {
                val title = getString(R.string.salary_intro)
                // The popup keeps the title and text it was first built with; later calls only
                // show it again.
                showSalaryDialog(title, mJobDetail.salaryDesc)
            }
            activity_job_detail_entryBonusAssure_btn.id -> {
                showDialog(mJobDetail.assureDescFull)
            }
            activity_job_detail_entryBonus_question.id -> {
                val text = getString(R.string.entry_bounds_notice)
                // entry_bounds_notice is a format string. It is filled with the two
                // return-condition texts and rendered as HTML.
                val info = String.format(text, mJobDetail.returnConditionTypeDesc1, mJobDetail.returnConditionTypeDesc2)
                val spanned = Html.fromHtml(info)
                showDialog(spanned!!)
            }
            activity_job_detail_avatar_img.id, activity_job_detail_agentName_tv.id -> {
                if (isLoggedIn()) {
                    // Logged in but no agent loaded yet: the tap is ignored.
                    if (userAgentInfo != null) {
                        UserAgentActivity.start(this, userAgentInfo!!)
                    }
                } else {
                    LoginActivity.start(this, 5)
                }
            }
            activity_job_detail_register_wx_btn.id, activity_job_detail_register_wx_text.id -> {
                if (isLoggedIn()) {
                    if (userAgentInfo != null) {
                        // Shown only when an agent is known, because the dialog reads the agent's
                        // WeChat id.
                        showWechatCopyDialog()
                        mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("job-detail:applyOnWechat:" + mJobDetail.id))
                        mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("job-detail:applyOnWechat"))
                    }
                } else {
                    LoginActivity.start(this, 5)
                }
            }
            activity_job_detail_register_phonecall_btn.id, activity_job_detail_register_phonecall_text.id -> {
                if (isLoggedIn()) {
                    mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("job-detail:applyOnTelephone:" + mJobDetail.id))
                    mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("job-detail:applyOnTelephone"))
                    // The presenter fetches the agent and answers through callAgentPhone, which
                    // dials the agent's phone number.
                    mPresenter.loadAgentForCall()
                } else {
                    LoginActivity.start(this, 5)
                }
            }
            activity_job_detail_register_online_btn.id -> {
                if (isLoggedIn()) {
                    // An inactive job stops here with a toast; the apply events and the apply
                    // request go out only for active jobs.
                    if (mJobDetail.isActive()) {
                        mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("job-detail:apply:" + mJobDetail.id))
                        mPresenter.sendHeartbeat(this, EventTracker.buildButtonEvent("job-detail:apply"))
                        // The answer arrives in onApplyResult, which either asks for the wage
                        // agreement or moves on to the reservation form.
                        mPresenter.applyJob(jobId!!)
                    } else {
                        showToast("该职位已下架")
                    }
                } else {
                    LoginActivity.start(this, 5)
                }
            }
        }
    }

    // Fills every section of the page from the loaded job. Optional sections are shown or hidden
    // depending on whether their data is present.
    private fun bindJobDetail(info: JobDetailInfo) {
        // Server images replace the list. If there are none, two fixed entries are appended
        // instead.
        if (info.images.size > 0) {
            bannerImages.clear()
            bannerImages.addAll(info.images)
        } else {
            bannerImages.add("default url 1")
            bannerImages.add("default url 2")
        }

        startBanner()

        activity_job_detail_title_tv.text = info.positionName
        activity_job_detail_companyName_tv.text = info.companyName
        activity_job_detail_employCount_tv.text = info.headCount
        // applyCount is converted with toString, while the other counts are assigned directly.
        activity_job_detail_applyCount_tv.text = info.applyCount.toString()
        activity_job_detail_entryCount_tv.text = info.entryCount

        if (info.zx) {
            activity_job_detail_zx_img.visibility = View.VISIBLE
            val iconName = "zx_middle@" + BannerImageLoader.getScreenDensityMultiplier(this) + "x" + ".png"
            BannerImageLoader.loadIcon(this, activity_job_detail_zx_img, iconName)
        } else {
            activity_job_detail_zx_img.visibility = View.INVISIBLE
        }

        val minSalary = info.minSalary
        val maxSalary = info.maxSalary
        // For minSalary 4000 and maxSalary 6000 this shows "4000-6000元".
        activity_job_detail_salary_tv.text = minSalary.toString() + "-" + maxSalary.toString() + "元"

        // Reads mJobDetail rather than info. Both refer to the same object, because
        // onJobDetailLoaded assigns mJobDetail before calling this.
        if (TextUtil.isEmptyOrNull(mJobDetail.salaryDesc)) {
            activity_job_detail_salaryIntroduction_tv.visibility = View.GONE
        }

        // The guarantee section is made visible only when info.assure is true; otherwise its views
        // keep their layout visibility.
        if (info.assure) {
            val bitmapName = "lxgs_smallPromissIcon" + "@" + BannerImageLoader.getScreenDensityMultiplier(this) + "x" + ".png"
            BannerImageLoader.loadIcon(this, activity_job_detail_entryBonusAssure_img, bitmapName)
            activity_job_detail_entryBonusAssure_title.visibility = View.VISIBLE
            activity_job_detail_entryBonusAssure_group.visibility = View.VISIBLE
            var assureDesc = info.assureDesc
            // A text longer than 20 characters is cut to 18 plus "...", so a 25-character text
            // shows as 21 characters.
            if (assureDesc.length > 20) {
                assureDesc = assureDesc.substring(0, 20 - 2) + "..."
            }
            activity_job_detail_entryBonusAssure_desc.text = assureDesc
        }

        // Only positive fees are listed. A male fee of 100 and a female fee of 0 give "男:100元 ".
        val reward = StringBuilder()
        if (info.userMaleFee.toDouble() > 0) {
            reward.append("男:")
            reward.append(info.userMaleFee).append("元 ")
        }
        if (info.userFemaleFee.toDouble() > 0) {
            reward.append("女:")
            reward.append(info.userFemaleFee).append("元")
        }

        // The bonus section appears only when at least one fee is positive; if both are zero, the
        // builder stays empty.
        if (!TextUtil.isEmptyOrNull(reward.toString())) {
            activity_job_detail_entryBonus_group.visibility = View.VISIBLE
            activity_job_detail_entryBonus_title.visibility = View.VISIBLE
            activity_job_detail_entryBonus_tv.text = reward.toString()

            activity_job_detail_entryBonusIntroduction_tv.text = info.returnConditions
        }

        // A new adapter is built on each bind and shown as a vertical list.
        if (info.returnStages != null && info.returnStages.size > 0) {
            activity_job_detail_returnStages_list.visibility = View.VISIBLE
            mReturnStagesAdapter = ReturnStagesAdapter(this, info.returnStages)
            val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            activity_job_detail_returnStages_list.layoutManager = layoutManager
            activity_job_detail_returnStages_list.adapter = mReturnStagesAdapter
            mReturnStagesAdapter.notifyDataSetChanged()
        }

        // The hourly wage is shown unless it is empty or exactly "0". A non-empty subsidy picks
        // the template that takes both the wage and the subsidy.
        if (!TextUtil.isEmptyOrNull(info.hourlyWage) && info.hourlyWage != "0") {
            activity_job_detail_hourlyWage_title.visibility = View.VISIBLE
            activity_job_detail_hourlyWage_tv.visibility = View.VISIBLE

            val wageText: String
            if (TextUtil.isEmptyOrNull(info.subsidy)) {
                wageText = String.format(getString(R.string.hourly_wage_text3), info.hourlyWage)
            } else {
                wageText = String.format(getString(R.string.hourly_wage_text), info.hourlyWage, info.subsidy)
            }
            val spannedWage = Html.fromHtml(wageText)
            activity_job_detail_hourlyWage_tv.text = spannedWage
        }

        activity_job_detail_conditions_tv.text = info.requirement

        // These sections switch both ways, so a rebind with no text hides them again.
        if (TextUtil.isEmptyOrNull(info.shisuDesc)) {
            activity_job_detail_shisu_title.visibility = View.GONE
            activity_job_detail_shisu_tv.visibility = View.GONE
        } else {
            activity_job_detail_shisu_title.visibility = View.VISIBLE
            activity_job_detail_shisu_tv.visibility = View.VISIBLE
            activity_job_detail_shisu_tv.text = info.shisuDesc
        }

        activity_job_detail_content_tv.text = info.content

        activity_job_detail_time_tv.text = info.workTime

        activity_job_detail_address_tv.text = info.address

        activity_job_detail_requirement_tv.text = info.interviewRequirement

        activity_job_detail_notice_tv.text = info.notice

        activity_job_detail_intro_tv.text = info.corpInfo

        if (TextUtil.isEmptyOrNull(info.staffSize)) {
            activity_job_detail_staff_title.visibility = View.GONE
            activity_job_detail_staff_tv.visibility = View.GONE
        } else {
            activity_job_detail_staff_title.visibility = View.VISIBLE
            activity_job_detail_staff_tv.visibility = View.VISIBLE
            activity_job_detail_staff_tv.text = info.staffSize
        }
    }

    // mJobDetail and jobId must be set before bindJobDetail, which reads mJobDetail. A null info
    // throws at the assertion.
    fun onJobDetailLoaded(info: JobDetailInfo?){
        mJobDetail = info!!
        jobId = info.id

        bindJobDetail(info)

        if (isLoggedIn()) {
            // The follow state can only be fetched for a logged-in user; its answer arrives in
            // setFavorite.
            mPresenter.loadFavoriteStatus(info.id)
        }

        // Two page-view events are sent, one with the job id and one without, both tagged with
        // comeFrom.
        mPresenter.sendHeartbeat(this, EventTracker.buildEvent("page:" + comeFrom, EventTracker.metric, "job-detail:" + info.id))
        mPresenter.sendHeartbeat(this, EventTracker.buildEvent("page:" + comeFrom, EventTracker.metric, "job-detail"))
    }

    fun showFailure(msg: String?){
        showToast(msg!!)
    }

    // Builds the bottom popup once. Each call dims the window to half opacity and shows the popup,
    // and the dismiss listener restores full opacity however it closes.
    private fun showSalaryDialog(title: String?, content: String?) {
        if (mSalaryIntroDialog == null) {
            mSalaryIntroDialog = PopupWindow(this)
            val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_salary_intro, null)
            mSalaryIntroDialog!!.contentView = dialogView
            val titleTv = dialogView.findViewById<TextView>(R.id.dialog_salary_intro_title_tv)
            val closeTv = dialogView.findViewById<TextView>(R.id.dialog_salary_intro_close_tv)
            val contentTv = dialogView.findViewById<TextView>(R.id.dialog_salary_intro_content_tv)
            titleTv.text = title

            contentTv.text = content

            closeTv.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (mSalaryIntroDialog != null) {
                        mSalaryIntroDialog!!.dismiss()
                    }
                }
            })
            mSalaryIntroDialog!!.setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    setBackgroundAlpha(1f)
                }
            })
            mSalaryIntroDialog!!.width = WindowManager.LayoutParams.MATCH_PARENT
            mSalaryIntroDialog!!.height = WindowManager.LayoutParams.WRAP_CONTENT
            mSalaryIntroDialog!!.setBackgroundDrawable(ColorDrawable())
            mSalaryIntroDialog!!.isOutsideTouchable = false
            mSalaryIntroDialog!!.animationStyle = R.style.popWindowAnim
            mSalaryIntroDialog!!.isTouchable = true
            mSalaryIntroDialog!!.isFocusable = true
        }

        setBackgroundAlpha(0.5f)
        // At the bottom, centred.
        mSalaryIntroDialog!!.showAtLocation(getRootLayout(), Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
    }

    fun showInfo(msg: String?){
        showToast(msg!!)
    }

    // A false ret leaves the state, the icon and the toasts untouched.
    fun toggleAttention(ret: Boolean){
        if (ret) {
            isAttention = !isAttention
            if (isAttention) {
                showToast("关注成功")
            } else {
                showToast("取消关注成功")
            }
            updateAttentionIcon(isAttention)
        }
    }

    private fun updateAttentionIcon(attentionFlag: Boolean) {
        if (attentionFlag) {
            activity_job_detail_attention_btn.setImageResource(R.mipmap.ic_attention_on)
        } else {
            activity_job_detail_attention_btn.setImageResource(R.mipmap.ic_attention_off)
        }
    }

    // When signRequired is set, the flow goes to the wage agreement instead of the reservation
    // form. Otherwise the form receives the loaded job's details with request code 67.
    fun onApplyResult(ret: JobApplyRetInfo){
        if (ret.signRequired) {
            openWageAgreement()
        } else {
            ReserveInfoConfirmActivity.start(this, mJobDetail.id, mJobDetail.positionName,
                    mJobDetail.interviewRequirement, mJobDetail.notice, mJobDetail.zx, 67)
        }
    }

    // Code "1" shows a plain dialog, and "2" shows a dialog whose second button opens
    // MyReservationActivity. Any other code, including the default empty one, shows a toast.
    fun showCodedMessage(msg: String, code: String = "") {
        when (code) {
            "1" -> {
                showDialog(msg)
            }
            "2" -> {
                val btnAlreadyKnown = resources.getString(R.string.btn_already_known)
                showDialog(msg, "", btnAlreadyKnown, "查看预约", View.OnClickListener { dismissDialog() }, View.OnClickListener {
                    dismissDialog()
                    MyReservationActivity.start(this@JobDetailActivity)
                })
            }
            else -> showToast(msg)
        }

    }

    // Sets the state from the server silently, unlike toggleAttention, which also shows a toast.
    fun setFavorite(isFavorite: Boolean){
        isAttention = isFavorite
        updateAttentionIcon(isFavorite)
    }

    override fun showWarning(msg: String?){
        showToast(msg!!)
    }

    // Each panel item plays a scale animation and shares the given info at its position. A
    // completed share logs the channel and job id and closes the panel. shareInfo is asserted
    // non-null only when an item is tapped.
    fun showShareDialog(shareInfo: ShareInfo?){
        showSharePanel(object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                ScreenUtils.playScaleAnimation(view)
                share(position, shareInfo!!, object : ShareUtils.ShareCallback {
                    override fun onShared(shareType: String) {
                        mPresenter.sendHeartbeat(this@JobDetailActivity, EventTracker.buildEvent(EventTracker.page, EventTracker.share, "job-detail:" + shareType + ":" + mJobDetail.id))
                        hideSharePanel()
                    }

                })
            }
        })
    }

    fun showShareError(msg: String?){
        showToast(msg!!)
    }

    private fun openWageAgreement() {
        WageAgreementActivity.start(this)
    }

    // Answers loadAgentForCall and asserts that the agent is present.
    fun callAgentPhone(info: UserAgentInfo?){
        callPhone(info!!.phone)
    }

    // Code "1" gets a dialog; every other code gets a toast.
    fun showCodeResult(code: String, msg: String?) {
        if (code == "1") {
            showDialog(msg!!)
        } else {
            showToast(msg!!)
        }
    }

    // Stores the agent for the later avatar and WeChat actions, then stops the blinking and shows
    // the agent's name and picture.
    fun onAgentInfoLoaded(info: UserAgentInfo){
        userAgentInfo = info

        bindAgentInfo(info)
    }

    // On failure the avatar keeps blinking: the running animation is ended and a fresh one is
    // started.
    fun onAgentError(code: String, msg: String?){
        setAvatarShown(false)
    }

    // Stops the blinking animation; passing false then starts a new one in its place.
    private fun setAvatarShown(shown: Boolean) {
        mAnimator.end()
        if (!shown) {
            startAvatarAnimation(activity_job_detail_avatar_img)
        }
    }

    // Animates the target's visibility through VISIBLE (0), INVISIBLE and VISIBLE again every 700
    // ms without end, which makes it blink. Ending it leaves the last value, VISIBLE.
    private fun startAvatarAnimation(target: Any) {
        mAnimator = ObjectAnimator.ofInt(target, "visibility", 0, View.INVISIBLE, View.VISIBLE)
        mAnimator.repeatMode = ValueAnimator.RESTART
        mAnimator.repeatCount = ValueAnimator.INFINITE
        mAnimator.duration = 700
        mAnimator.start()
    }

    private fun bindAgentInfo(info: UserAgentInfo) {
        setAvatarShown(true)
        var name = info.name
        // A name longer than two characters keeps its first two plus "...", so a four-character
        // name shows as two characters followed by "...".
        if (name.length > 2) {
            name = name.substring(0, 2) + "..."
        }
        activity_job_detail_agentName_tv.text = name

        BannerImageLoader.loadBlurredUrl(this, info.avatar, activity_job_detail_avatar_img, R.mipmap.ic_default_agent_avatar)
    }

    // Shows the agent's WeChat dialog once the delayed message arrives
    private val handler = @SuppressLint("HandlerLeak") object : Handler() {
        // The message's content is ignored; any message shows the dialog for the current agent.
        override fun handleMessage(msg: Message?) {
            showWechatDialog(userAgentInfo!!)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // the WeChat dialog that was to follow the call
        handler.removeCallbacksAndMessages(null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            5 -> {
                // After a return from login, only the agent is reloaded here.
                if (isLoggedIn()) {
                    mPresenter.loadUserAgent()
                }
            }
            70 -> {
                // The WeChat dialog comes 2000 ms later. onDestroy drops the message if the page
                // closes first.
                handler.sendEmptyMessageDelayed(0, 2000)
            }
            // A signed wage agreement lets the apply flow go on.
            57 -> if (resultCode == RESULT_OK) {
                mPresenter.applyJob(jobId!!)
            }
        }
    }

    // The notice template is filled with the agent's WeChat id and rendered as HTML. The first
    // button only dismisses and logs a decline. The second copies the id, confirms with a toast
    // and logs the copy. Each event is sent once plain, and once more with the job id when it is
    // known.
    private fun showWechatCopyDialog() {
        val msg = resources.getString(R.string.wechat_copy_notice)
        val notice = String.format(msg, userAgentInfo!!.wechat)
        val spanned = Html.fromHtml(notice)
        val btnThinkAgain = resources.getString(R.string.think_again)
        showDialog(spanned, "", btnThinkAgain, "复制微信号", View.OnClickListener {
            dismissDialog()
            mPresenter.sendHeartbeat(this@JobDetailActivity, EventTracker.buildButtonEvent("wechat-apply-neg"))
            if (jobId != null) {
                mPresenter.sendHeartbeat(this@JobDetailActivity, EventTracker.buildButtonEvent("wechat-apply-neg:" + jobId!!))
            }
        }, View.OnClickListener {
            dismissDialog()
            val wechatNumber = userAgentInfo!!.wechat
            copyToClipboard(wechatNumber)
            showToast(getString(R.string.notice_agent_wx_copy_success))
            mPresenter.sendHeartbeat(this@JobDetailActivity, EventTracker.buildButtonEvent("wechat-apply-copy"))
            if (jobId != null) {
                mPresenter.sendHeartbeat(this@JobDetailActivity, EventTracker.buildButtonEvent("wechat-apply-copy:" + jobId!!))
            }
        })
    }

    // Unlike the copy dialog, the message is plain text with the WeChat id appended, and its
    // events are logged under questionnaire names before the dialog closes.
    private fun showWechatDialog(agentInfo: UserAgentInfo) {
        val msg = resources.getString(R.string.clip_wechat_notice) + agentInfo.wechat
        val btnThinkAgain = resources.getString(R.string.think_again)
        val btnWxNumberCopy = resources.getString(R.string.wechat_number_copy)
        showDialog(msg, "", btnThinkAgain, btnWxNumberCopy, View.OnClickListener {
            mPresenter.sendHeartbeat(this@JobDetailActivity, EventTracker.buildButtonEvent("questionnaire-neg"))
            if (jobId != null) {
                mPresenter.sendHeartbeat(this@JobDetailActivity, EventTracker.buildButtonEvent("questionnaire-neg:" + jobId!!))
            }
            dismissDialog()
        }, View.OnClickListener {
            mPresenter.sendHeartbeat(this@JobDetailActivity, EventTracker.buildButtonEvent("questionnaire-pos"))
            if (jobId != null) {
                mPresenter.sendHeartbeat(this@JobDetailActivity, EventTracker.buildButtonEvent("questionnaire-pos:" + jobId!!))
            }

            copyToClipboard(agentInfo.wechat)
            dismissDialog()
        })
    }

    companion object {
        /**
         * Opens by job id, so fetchData uses loadJobDetail.
         */
        fun start(context: Context, jobId: String, comeFrom: String) {
            val intent = Intent(context, JobDetailActivity::class.java)
            intent.putExtra("job_id", jobId)
            intent.putExtra("come_from", comeFrom)
            context.startActivity(intent)
        }

        /**
         * Same extras as start, but the caller gets a result under requestCode.
         */
        fun startForResult(activity: BaseActivity, jobId: String, comeFrom: String, requestCode: Int) {
            val intent = Intent(activity, JobDetailActivity::class.java)
            intent.putExtra("job_id", jobId)
            intent.putExtra("come_from", comeFrom)
            activity.startActivityForResult(intent, requestCode)
        }

        /**
         * Sets no job_id, so fetchData takes the serial-number path.
         */
        fun startBySerialNumber(context: Context, number: String, comeFrom: String) {
            val intent = Intent(context, JobDetailActivity::class.java)
            intent.putExtra("serial_number", number)
            intent.putExtra("come_from", comeFrom)
            context.startActivity(intent)
        }
    }
}
