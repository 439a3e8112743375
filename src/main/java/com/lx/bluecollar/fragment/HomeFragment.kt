/*
 * Runs the home tab: a list whose header holds a banner carousel and four category entries,
 * followed by a paged job feed, plus a floating menu list and a location label. initData creates
 * the host reference, the presenter and the floating-menu adapter. initViews needs those, and
 * initEvents needs the header adapter built by initViews, so the three must run in that order. The
 * presenter answers through the public on* methods, which refill the shared lists and notify the
 * adapters. pageNo and hasMore are shared by the scroll listener, the requests and onJobsLoaded.
 */
package com.lx.bluecollar.fragment

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View

import com.baidu.location.BDLocation
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.MainActivity
import com.lx.bluecollar.activity.common.CitySelectActivity
import com.lx.bluecollar.activity.common.WebViewActivity
import com.lx.bluecollar.activity.position.JobDetailActivity
import com.lx.bluecollar.activity.position.JobListActivity
import com.lx.bluecollar.activity.position.PositionSearchActivity
import com.lx.bluecollar.activity.user.InviteActivity
import com.lx.bluecollar.activity.user.LoginActivity
import com.lx.bluecollar.adapter.HomePageAdapter
import com.lx.bluecollar.adapter.common.FloatMenuAdapter
import com.lx.bluecollar.config.StaticResPath
import com.lx.bluecollar.bean.common.BannerInfo
import com.lx.bluecollar.bean.common.CityInfo
import com.lx.bluecollar.bean.common.FloatMenuInfo
import com.lx.bluecollar.bean.common.FloatingMenuConfigInfo
import com.lx.bluecollar.bean.common.HomePageMenuItemInfo
import com.lx.bluecollar.bean.common.VersionInfo
import com.lx.bluecollar.bean.position.JobDetailInfo
import com.lx.bluecollar.bean.user.JobConfigInfo
import com.lx.bluecollar.bean.user.UserAgentInfo
import com.lx.bluecollar.listener.ItemClickListener
import com.lx.bluecollar.presenter2.HomePresenter
import com.lx.bluecollar.util.AppUtils
import com.lx.bluecollar.util.BannerImageLoader
import com.lx.bluecollar.util.EventTracker
import com.channey.utils.ClipboardUtil
import com.channey.utils.SpUtil
import com.channey.utils.TextUtil
import com.upgrade.channey.common_upgrade.UpgradeHelper
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseFragment(), View.OnClickListener, ItemClickListener {

    // Set by casting the host in initData, so any use before then throws, as does a host that is
    // not a MainActivity.
    private lateinit var mActivity: MainActivity
    // setBanners refills this one list in place, so the adapter is always handed the same object.
    private val banners = ArrayList<BannerInfo>()
    // Indexed by click position in the header menu listener and filled only by buildMenuItems.
    private var menuItems = ArrayList<HomePageMenuItemInfo>()
    // The adapter holds this list by reference. onJobsLoaded clears it for page 1 and appends for
    // later pages, and onItemClick indexes it by position.
    private var jobList = ArrayList<JobDetailInfo>()
    // 1-based number of the page last requested: requestFirstPage resets it, loadNextPage
    // increments it, and onJobsLoaded reads it to choose between replacing and appending.
    private var pageNo = 1

    private var atTop = false
    private var atBottom = false
    // True only when the last page held at least 20 jobs; it gates the bottom-of-list paging in
    // the scroll listener.
    private var hasMore: Boolean = false

    private lateinit var mAdapter: HomePageAdapter
    // Time in milliseconds of the latest ACTION_DOWN on the agent image, read on ACTION_UP.
    private var touchDownTime: Long = 0

    private lateinit var mPresenter: HomePresenter

    // 悬浮窗
    private var floatMenuItems = ArrayList<FloatMenuInfo>()
    // Built over floatMenuItems, so updateFloatMenu only has to change that list and notify.
    private lateinit var mMenuAdapter: FloatMenuAdapter
    // Becomes true once a location result or a location failure arrives; until then the location
    // label and icon only show a toast.
    private var locationReady: Boolean = false
    // Set in onFloatingMenuConfigLoaded before the floating items are filled from the same config,
    // so a clicked item always finds it assigned.
    private lateinit var mFloatingMenuConfigInfo: FloatingMenuConfigInfo
    // Saved by onAgentInfoLoaded and read later when the delayed handler message shows the WeChat
    // dialog.
    private var userAgentInfo: UserAgentInfo? = null
    // Full city name, kept without the shortening used for the label, and passed to the city
    // picker.
    private var cityName: String = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initData() {
        mActivity = activity as MainActivity
        // The presenter gets this fragment and reports back through the on* methods below.
        mPresenter = HomePresenter(this)

        mMenuAdapter = FloatMenuAdapter(mActivity, floatMenuItems)
    }

    override fun initViews() {
        // Needs mActivity, so initData must have run first.
        setupHeaderAdapter()

        BannerImageLoader.loadIcon(context, fragment_home_agent_img, "call.png")

        setupFloatMenu()
    }

    override fun setListeners() {
        fragment_home_loc_icon.setOnClickListener(this)
        fragment_home_loc_tv.setOnClickListener(this)

        fragment_home_agent_img.setOnClickListener(this)
        // A press held longer than 10 * 1500 = 15000 ms opens the debug drawer and consumes the
        // release; a shorter press goes on to the View, which performs the click itself.
        fragment_home_agent_img.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Starts the press timer that ACTION_UP compares against.
                    touchDownTime = System.currentTimeMillis()
                }
                MotionEvent.ACTION_UP -> {
                    val pressTime = System.currentTimeMillis() - touchDownTime

                    if (pressTime > 10 * 1500) {
                        mActivity.openDebugDrawer()
                        return@setOnTouchListener true
                    }
                }
                else -> {
                }
            }
            false
        }

        title_search_btn.setOnClickListener(this)
    }

    fun setupHeaderAdapter() {
        val layoutInflater = LayoutInflater.from(context)
        // Inflated with no parent and not attached; the adapter places it as its header.
        val headerView = layoutInflater.inflate(R.layout.item_homepage_header, null, false)
        // This holder and the one passed to the adapter wrap the same headerView, so initBanner
        // and initMenu set up the views the adapter shows.
        val holder = HomePageAdapter.HeaderHolder(headerView)

        mAdapter =
            HomePageAdapter(mActivity, jobList, HomePageAdapter.HeaderHolder(headerView))
        // 初始化轮播图
        mAdapter.initBanner(holder)
        // 初始化菜单
        mAdapter.initMenu(holder, object : ItemClickListener {
            // Picks the branch by comparing the entry's title with the four menu strings. Each
            // branch sends a tracking event and then opens the job list with its type key; a title
            // matching none of them does nothing.
            override fun onItemClick(view: View, position: Int) {
                val menuInfo = menuItems[position]
                val title = menuInfo.title
                if (title == getString(R.string.menu_home_1)) {
                    mPresenter.sendHeartbeat(
                        mActivity,
                        EventTracker.buildButtonEvent("home:incentive")
                    )
                    openJobList("incentive")

                } else if (title == getString(R.string.menu_home_2)) {
                    mPresenter.sendHeartbeat(
                        mActivity,
                        EventTracker.buildButtonEvent("home:shipping")
                    )
                    openJobList("shipping")
                } else if (title == getString(R.string.menu_home_3)) {
                    mPresenter.sendHeartbeat(
                        mActivity,
                        EventTracker.buildButtonEvent("home:nonlocal")
                    )
                    openJobList("nonlocal")
                } else if (title == getString(R.string.menu_home_4)) {
                    mPresenter.sendHeartbeat(
                        mActivity,
                        EventTracker.buildButtonEvent("home:zx")
                    )
                    openJobList("zx")
                }
            }
        })
        // Job row clicks come back to this fragment's onItemClick.
        mAdapter.setItemClickListener(this)

        // 初始化适配器
        val llm = LinearLayoutManager(context)
        fragment_home_recyclerView.adapter = mAdapter // 设置适配器
        fragment_home_recyclerView.layoutManager = llm // 设置布局管理器

        fragment_home_recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The top test comes first, so a list too short to scroll counts as at the top and
                // never triggers paging. Example: page 1 returns 20 jobs, so hasMore is true;
                // reaching the bottom requests page 2; if page 2 returns 7, hasMore stays false
                // and paging stops.
                if (!recyclerView.canScrollVertically(-1)) {
                    atTop = true
                } else if (!recyclerView.canScrollVertically(1)) {
                    atBottom = true
                    if (hasMore) {
                        loadNextPage()
                    }
                }
            }
        })

        // 设置下拉刷新作用域
        fragment_home_refreshLayout.setOnRefreshListener {
            // Reloads page 1 together with banners, job config and floating menu. The spinner is
            // stopped by refreshList or onJobsFailed.
            requestFirstPage()
            loadAllData()
        }
    }

    private fun setupFloatMenu() {
        val llm = LinearLayoutManager(mActivity)
        mMenuAdapter.setItemClickListener(object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                // An empty link falls back to the invite screen if the config allows it, else a
                // toast; any other link opens in the web view.
                val link = floatMenuItems[position].imageLink
                if (TextUtil.isEmpty(link)) {
                    // 没有详情了
                    if (mFloatingMenuConfigInfo.invite) {
                        InviteActivity.start(mActivity)
                    } else {
                        showToast("该活动已过期")
                    }
                } else {
                    WebViewActivity.start(mActivity, link, 49)
                }
            }
        })

        // 初始化适配器
        fragment_home_floatMenu_recyclerView.adapter = mMenuAdapter // 设置适配器
        fragment_home_floatMenu_recyclerView.layoutManager = llm // 设置布局管理器
    }

    override fun initEvents() {
        // Needs mAdapter from setupHeaderAdapter. Each call appends four more entries.
        buildMenuItems()
        requestFirstPage()
        loadAllData()

        // The presenter reports the result through checkVersion(info).
        mPresenter.checkVersion()
    }

    fun buildMenuItems() {
        menuItems.add(HomePageMenuItemInfo(StaticResPath.ImgPath.homePageMenu1, getString(R.string.menu_home_1)))
        menuItems.add(
            HomePageMenuItemInfo(
            StaticResPath.ImgPath.homePageMenu2,
            getString(R.string.menu_home_2)
        ))
        menuItems.add(HomePageMenuItemInfo(StaticResPath.ImgPath.homePageMenu3, getString(R.string.menu_home_3)))
        menuItems.add(HomePageMenuItemInfo(StaticResPath.ImgPath.homePageMenu4, getString(R.string.menu_home_4)))
        mAdapter.setMenuItems(menuItems)
    }

    override fun onItemClick(view: View, position: Int) {
        val jobInfo = jobList[position]
        // 投递&详情页面!
        JobDetailActivity.start(activity, jobInfo.id, "home")
    }

    // Stops the spinner. After a failed next page, pageNo keeps its increment and hasMore stays
    // false, so scrolling asks for nothing more until a refresh resets to page 1.
    fun onJobsFailed(msg: String) {
        mActivity.showErrorMessage(msg)
        fragment_home_refreshLayout.isRefreshing = false
    }

    fun onJobsLoaded(list: ArrayList<JobDetailInfo>) {
        // 下拉刷新
        hasMore = list.size >= 20
        if (pageNo == 1) {
            jobList.clear()
        }
        jobList.addAll(list)
        refreshList()
    }

    fun refreshList() {
        fragment_home_refreshLayout.isRefreshing = false
        mAdapter.notifyDataSetChanged()
    }


    // Setting pageNo before the request makes the reply replace the list.
    private fun requestFirstPage() {
        pageNo = 1
        mPresenter.loadJobList(pageNo)
    }

    // Three separate requests. Their replies arrive through onBannersLoaded or loadDefaultBanners,
    // onJobConfigLoaded and onFloatingMenuConfigLoaded.
    private fun loadAllData() {
        mPresenter.loadBanners()
        mPresenter.loadJobConfig()
        mPresenter.loadFloatingMenu()
    }


    // Only called from the scroll listener, and only while hasMore is true.
    fun loadNextPage() {
        // No further page is asked for until this one answers.
        hasMore = false
        pageNo++
        mPresenter.loadJobList(pageNo)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.fragment_home_loc_icon, R.id.fragment_home_loc_tv -> {
                if (locationReady) {
                    openCitySelect(cityName)
                } else {
                    showToast("系统定位中")
                }
            }
            R.id.title_search_btn -> {
                openSearch()
            }
            R.id.fragment_home_agent_img -> {
                // A logged-in user gets the agent loaded, which onAgentInfoLoaded turns into a
                // call. Otherwise the login screen opens with request code 5.
                if (mActivity.isLoggedIn()) {
                    mPresenter.loadAgent()
                } else {
                    openLogin()
                }
            }

        }
    }

    private fun openSearch() {
        PositionSearchActivity.start(context)
    }

    private fun openCitySelect(location: String) {
        val intent = Intent(activity, CitySelectActivity::class.java)
        intent.putExtra("city", location)
        // Request code 9 is the branch in onActivityResult that applies the chosen city.
        startActivityForResult(intent, 9)
    }

    fun onLocationReceived(location: BDLocation) {
        // Set before the label update so the picker opens from now on.
        locationReady = true
        onCityChanged(location.city)
    }

    fun onLocationFailed() {
        // Set even on failure, so the picker still opens, starting from whatever cityName held.
        locationReady = true
        fragment_home_loc_tv.text = getString(R.string.loc_failure)
    }

    // Stores the name, shortens the label past three characters (e.g. "ABCDE" shows as "ABC...",
    // "ABC" stays as is), selects the matching city in the data store and reloads page 1.
    private fun onCityChanged(city: String) {
        mActivity.hideLoading()
        cityName = city
        val displayCity = when {
            city.length > 3 -> "${city.substring(0, 3)}..."
            else -> city
        }
        fragment_home_loc_tv.text = displayCity
        // Exact name match, first hit wins. With no match, currentCityInfo keeps its old value.
        for (cityInfo in mActivity.dataStore.cities) {
            if (city == cityInfo.name) {
                mActivity.dataStore.currentCityInfo = cityInfo
                break
            }
        }

        // 切换重新获取列表数据
        requestFirstPage()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // A result without data, such as a cancelled picker, changes nothing.
            9 -> if (data != null) {
                val cityInfo = data.getParcelableExtra<CityInfo>("city")
                onCityChanged(cityInfo.name)
                loadAllData()
            }
            70 -> {
                // Shows the WeChat dialog 2000 ms later through the handler.
                handler.sendEmptyMessageDelayed(0, 2 * 1000L)
            }
        }
    }


    // Bound to the looper of the thread that builds the fragment. Any message, whatever its what,
    // shows the dialog, and userAgentInfo must already be set by onAgentInfoLoaded.
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            showWechatDialog(userAgentInfo!!)
        }
    }

    // The message is the notice string followed by the WeChat id. Both buttons log an event and
    // close the dialog, and only the positive one copies the id to the clipboard.
    private fun showWechatDialog(agentInfo: UserAgentInfo) {
        val msg = resources.getString(R.string.clip_wechat_notice) + agentInfo.wechat
        mActivity.showDialog(
            msg, "", resources.getString(R.string.think_again), resources.getString(R.string.wechat_number_copy),
            View.OnClickListener {
                mPresenter.sendHeartbeat(
                    mActivity,
                    EventTracker.buildButtonEvent("questionnaire-neg")
                )
                mActivity.dismissDialog()
            }, View.OnClickListener {
                mPresenter.sendHeartbeat(
                    mActivity,
                    EventTracker.buildButtonEvent("questionnaire-pos")
                )
                ClipboardUtil.copyToClipboard(context, agentInfo.wechat)
                mActivity.dismissDialog()
            })
    }

    fun openJobList(type: String) {
        JobListActivity.start(mActivity, type)
    }

    // Request code 5 is not one of the codes handled in onActivityResult.
    private fun openLogin() {
        val intent = Intent(mActivity, LoginActivity::class.java)
        startActivityForResult(intent, 5)
    }

    fun onBannersLoaded(list: ArrayList<BannerInfo>) {
        setBanners(list)
    }

    // Three local placeholder banners ordered 1 to 3; msg is not used.
    fun loadDefaultBanners(msg: String?) {
        val newBanners = ArrayList<BannerInfo>()
        newBanners.add(BannerInfo("id", "code1", "", 1, "", "", ""))
        newBanners.add(BannerInfo("id", "code2", "", 2, "", "", ""))
        newBanners.add(BannerInfo("id", "code3", "", 3, "", "", ""))
        setBanners(newBanners)
    }


    private fun setBanners(newBanners: ArrayList<BannerInfo>) {
        banners.clear()
        banners.addAll(newBanners)
        mAdapter.setBanners(banners)
    }

    // Stored on the activity's data store; nothing in this class reads it back.
    fun onJobConfigLoaded(info: JobConfigInfo) {
        mActivity.dataStore.jobConfigInfo = info
    }

    override fun onResume() {
        super.onResume()
        // Logs a page view on every resume, not just the first.
        mPresenter.sendHeartbeat(mActivity, EventTracker.buildPageView("home"))
    }

    fun onFloatingMenuConfigLoaded(info: FloatingMenuConfigInfo) {
        mFloatingMenuConfigInfo = info
        mActivity.dataStore.floatingMenuConfigInfo = info
        updateFloatMenu(info)
    }

    fun onMessageIgnored(msg: String) {

    }

    // Replaces the items with the config's activityIndex list, in its order.
    private fun updateFloatMenu(info: FloatingMenuConfigInfo) {
        floatMenuItems.clear()
        floatMenuItems.addAll(info.activityIndex)
        mMenuAdapter.notifyDataSetChanged()
    }

    fun checkVersion(info: VersionInfo) {
        // The dialog shows only while this saved flag is true; ignoring an update saves false,
        // which stops later prompts.
        val showDialog = SpUtil.getBoolean(activity, "show_update_dialog")
        if (showDialog!!) {
            showUpdateDialog(info)
        }
    }

    private fun showUpdateDialog(info: VersionInfo) {
        // 更新弹窗
        val updateAboveN = AppUtils.isVersionCodeAbove15(info.versionCode)
        // Package name plus ".fileProvider", handed to the helper with the content and download
        // URL.
        val authority = context.packageName + ".fileProvider"
        if (updateAboveN) {
            UpgradeHelper.with(activity)
                .setForced(info.isForcedUpdate())
                .setGotoMarket(info.gotoMarket())
                .setOnIgnoreListener(object : UpgradeHelper.OnIgnoreListener {
                    override fun onIgnore() {
                        SpUtil.saveBoolean(activity, "show_update_dialog", false)
                    }
                })
                .show(info.content, info.appUrl, authority)
        }
    }

    // Keeps the agent for the later WeChat dialog, logs the event, then dials; info must be
    // non-null.
    fun onAgentInfoLoaded(info: UserAgentInfo?) {
        userAgentInfo = info
        mPresenter.sendHeartbeat(mActivity, EventTracker.buildButtonEvent("home:applyOnTelephone-index"))
        callNumber(info!!.phone)

    }

    fun onResultMessage(code: String, msg: String?) {
        if (code == "1") {
            // Code "1" (a transport error) is shown by the activity, everything else by this tab.
            // msg must be non-null in both cases.
            mActivity.showToast(msg!!)
        } else {
            showToast(msg!!)
        }
    }

    // Any message still waiting from request code 70 would otherwise fire after the views are
    // gone.
    override fun onDestroyView() {
        super.onDestroyView()
        // the WeChat dialog that was to follow the call
        handler.removeCallbacksAndMessages(null)
    }
}
