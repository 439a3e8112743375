package com.lx.bluecollar.activity

import android.Manifest
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.support.v4.app.FragmentManager
import android.support.v4.widget.DrawerLayout
import android.view.KeyEvent
import android.view.View

import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.ashokvarma.bottomnavigation.BottomNavigationItem
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.channey.utils.SpUtil
import com.channey.utils.TextUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.SampleApplicationLike
import com.lx.bluecollar.bean.common.AdConfigInfo
import com.lx.bluecollar.bean.common.CityInfo
import com.lx.bluecollar.bean.common.PlatformConfigInfo
import com.lx.bluecollar.callback.DeviceInfoCallback
import com.lx.bluecollar.fragment.HomeFragment
import com.lx.bluecollar.fragment.MsgFragment
import com.lx.bluecollar.fragment.UserCenterFragment
import com.lx.bluecollar.fragment.WageFragment
import com.lx.bluecollar.presenter2.MainPresenter
import com.lx.bluecollar.util.ApiClient
import com.lx.bluecollar.util.EventTracker
import com.lx.bluecollar.util.UploadUtils
import com.lx.bluecollar.util.Util
import com.tbruyelle.rxpermissions.RxPermissions
import kotlinx.android.synthetic.main.activity_main.*

import java.util.ArrayList

/**
 * Main screen hosting four tab fragments behind a bottom navigation bar. It also runs a one-shot
 * location lookup that reports to the home fragment, and a debug drawer that picks the server
 * environment.
 */
class MainActivity : BaseActivity(), BottomNavigationBar.OnTabSelectedListener {

    private lateinit var fragmentManager: FragmentManager
    private lateinit var msgFragment: MsgFragment
    private lateinit var wageFragment: WageFragment
    private lateinit var userCenterFragment: UserCenterFragment
    /**
     * Index of the last tab passed to onTabSelected; it is stored even when the position matches
     * none of the four tab constants.
     */
    private var currentTab = 0
    /**
     * The tab constants must match the order of the addItem calls in setupBottomNavigation: work
     * 0, wage 1, message 2, user 3.
     */
    val homeTab = 0
    val msgTab = 2
    val userTab = 3
    val wageTab = 1
    private lateinit var homeFragment: HomeFragment
    private lateinit var locationClient: LocationClient
    private lateinit var presenter: MainPresenter

    override fun getLayoutId(): Int =
        R.layout.activity_main

    /**
     * The fragments are created before initLocation because the location listener calls
     * homeFragment and the permission callback calls homeFragment.onLocationFailed. initLocation
     * only builds the client; it starts in requestLocationPermission.
     */
    override fun initData() {
        homeFragment = HomeFragment()
        msgFragment = MsgFragment()
        userCenterFragment = UserCenterFragment()
        wageFragment = WageFragment()
        fragmentManager = supportFragmentManager
        initLocation()
        presenter = MainPresenter(this)
        Util.collectDeviceInfo(this, object : DeviceInfoCallback {
        })
        ApiClient.init(mApp)
    }

    override fun initView() {
        setupBottomNavigation()
        setupDebugConfig()
    }

    /**
     * onCitiesLoaded is what requests the location permission and starts the location client, so
     * location begins only after a city list is delivered.
     */
    override fun onFirstStart() {
        presenter.loadCities()
        presenter.loadPlatformConfig()
        if (UploadUtils.isInstalledAppUploadExpired(this)) {
            UploadUtils.uploadInstalledApps(this)
        }
        presenter.loadAdConfig()
        // The current time is stored under first_active_time before the heartbeat is sent, and
        // only when Util.isFirstActiveTimeValid returns true.
        if (Util.isFirstActiveTimeValid(this)) {
            SpUtil.saveString(this, "first_active_time", System.currentTimeMillis().toString())
            presenter.sendHeartbeat(this, EventTracker.buildEvent(EventTracker.category, EventTracker.event, "Android"))
        }
    }

    fun setupBottomNavigation() {
        // The listener is set before initialise so that selecting homeTab at the end goes through
        // onTabSelected, which adds and shows the home fragment.
        activity_main_navigation.setMode(1).setBackgroundStyle(1).setBarBackgroundColor(R.color.white).setTabSelectedListener(this)
        // Each item shares the same inactive and active colours and differs only in icons and
        // title.
        var item = BottomNavigationItem(R.mipmap.home_tab_work_active, getString(R.string.title_tab_work))
        item.setInactiveIconResource(R.mipmap.home_tab_work_unactive)
        item.setInActiveColorResource(R.color.black_999999)
        item.setActiveColorResource(R.color.commonTextRed)

        val item2 = BottomNavigationItem(R.mipmap.home_tab_wage_active, getString(R.string.title_tab_weeklyWage))
        item2.setInactiveIconResource(R.mipmap.home_tab_wage_unactive)
        item2.setInActiveColorResource(R.color.black_999999)
        item2.setActiveColorResource(R.color.commonTextRed)

        val item3 = BottomNavigationItem(R.mipmap.home_tab_msg_active, getString(R.string.title_tab_msg))
        item3.setInactiveIconResource(R.mipmap.home_tab_msg_unactive)
        item3.setInActiveColorResource(R.color.black_999999)
        item3.setActiveColorResource(R.color.commonTextRed)

        val item4 = BottomNavigationItem(R.mipmap.home_tab_user_active, getString(R.string.title_tab_user))
        item4.setInactiveIconResource(R.mipmap.home_tab_user_unactive)
        item4.setInActiveColorResource(R.color.black_999999)
        item4.setActiveColorResource(R.color.commonTextRed)

        // The order of these addItem calls defines the tab positions that onTabSelected compares
        // against homeTab, wageTab, msgTab and userTab.
        activity_main_navigation.addItem(item).addItem(item2).addItem(item3).addItem(item4).initialise()
        activity_main_navigation.selectTab(homeTab)
    }

    /**
     * Called once the me tab finds a user logged in. The other tabs load their data when they are
     * first shown and again each time they are shown, so they need nothing more here.
     */
    fun refreshTabs() {
    }

    /**
     * Goes through the navigation bar rather than the fragment manager, so the bar highlight and
     * the shown fragment stay in step via onTabSelected.
     */
    fun selectTab(tabPos: Int) {
        activity_main_navigation.selectTab(tabPos)
    }

    override fun onTabReselected(position: Int) {}

    override fun onTabUnselected(position: Int) {}

    /**
     * Each fragment is added to activity_main_content the first time its tab is chosen. After that
     * it is only shown while the other three are hidden, so fragments keep their state between
     * switches. For example, the first tap on position 1 adds wageFragment, shows it and hides the
     * rest. A later tap on 0 just shows homeFragment again.
     */
    override fun onTabSelected(position: Int) {
        currentTab = position
        // commitNowAllowingStateLoss applies the transaction at once, so isAdded is already true
        // on the next call and a fragment is not added twice. It also lets the switch happen after
        // the activity state has been saved.
        val transaction = fragmentManager.beginTransaction()
        if (position == homeTab) {
            if (!homeFragment.isAdded) {
                transaction.add(R.id.activity_main_content, homeFragment, "HomeFragment")
            }
            transaction.show(homeFragment).hide(wageFragment).hide(msgFragment).hide(userCenterFragment).commitNowAllowingStateLoss()
        } else if (position == wageTab) {
            if (!wageFragment.isAdded) {
                transaction.add(R.id.activity_main_content, wageFragment, "WageFragment")
            }
            transaction.show(wageFragment).hide(homeFragment).hide(msgFragment).hide(userCenterFragment).commitNowAllowingStateLoss()
        } else if (position == msgTab) {
            if (!msgFragment.isAdded) {
                transaction.add(R.id.activity_main_content, msgFragment, "MsgFragment")
            }
            transaction.show(msgFragment).hide(homeFragment).hide(wageFragment).hide(userCenterFragment).commitNowAllowingStateLoss()
        } else if (position == userTab) {
            if (!userCenterFragment.isAdded) {
                transaction.add(R.id.activity_main_content, userCenterFragment, "UserCenterFragment")
            }
            transaction.show(userCenterFragment).hide(msgFragment).hide(homeFragment).hide(wageFragment).commitNowAllowingStateLoss()
        }
    }

    fun requestLocationPermission() {
        // requestEach emits one result per requested permission; only fine location is handled.
        RxPermissions(this@MainActivity).requestEach(Manifest.permission.ACCESS_FINE_LOCATION).subscribe { permission ->
            when (permission.name) {
                "android.permission.ACCESS_FINE_LOCATION" -> if (permission.granted) {
                    // A grant restarts the location client, which starts the lookup. A denial
                    // shows a toast and reports the failure to homeFragment instead.
                    locationClient.restart()
                } else {
                    showToast("请检查定位权限")
                    homeFragment.onLocationFailed()
                }
                else -> {
                }
            }
        }
    }

    fun initLocation() {
        // The first fix is saved on the application, together with city info resolved from its
        // city name. The client is then stopped so each restart yields one fix, and the location
        // is passed to homeFragment.
        locationClient = Util.initBdLoc(this, object : BDAbstractLocationListener() {
            override fun onReceiveLocation(bdLocation: BDLocation) {
                mApp.bdLocation = bdLocation
                mApp.locCityInfo = getCityInfo(bdLocation.city)
                locationClient.stop()
                homeFragment.onLocationReceived(bdLocation)
            }
        })
    }

    /**
     * Cities are stored before the permission request, so by the time a fix arrives the city list
     * is already on the application for the getCityInfo lookup.
     */
    fun onCitiesLoaded(cities: ArrayList<CityInfo>) {
        mApp.cities = cities
        requestLocationPermission()
    }

    override fun showMessage(msg: String?) {
        showToast(msg)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // request 5 returning 10086 switches to the message tab
        when (requestCode) {
            5 -> if (10086 == resultCode) {
                activity_main_navigation.selectTab(msgTab)
            }
            else -> {
            }
        }
    }

    fun setPlatformConfig(info: PlatformConfigInfo) {
        mApp.platformConfigInfo = info
    }

    fun onInfoMessage(msg: String) {
    }

    /**
     * An ad is shown only when imageUrl is non-empty; imageLink is passed along unchanged.
     */
    fun showAd(info: AdConfigInfo) {
        if (!TextUtil.isEmptyOrNull(info.imageUrl)) {
            showAdImage(info.imageUrl, info.imageLink)
        }
    }

    fun onNoticeMessage(msg: String) {
    }

    //------------------------------------------------------debug-------------------------------------------------------------------

    private fun setupDebugConfig() {
        // A transparent scrim keeps the main content fully visible while the debug drawer is open.
        container.setScrimColor(Color.TRANSPARENT)
        // The stored environment is read as a long and narrowed to Int. Only 1, 2 and 3 check a
        // radio button; any other value leaves the group unchecked.
        val environment: Int = SpUtil.getLong(application, "environment").toInt()
        when (environment) {
            1 -> debug_config_envconfig_1.isChecked = true
            2 -> debug_config_envconfig_2.isChecked = true
            3 -> debug_config_envconfig_3.isChecked = true
        }
        debug_config_versionCode_tv.text = "VERSION CODE : 15"
        debug_config_version_tv.text = "VERSION NAME : 1.4.0"
        debug_config_source_tv.text = "SOURCE : ${mApp.source}"
        debug_config_ostype_tv.text = "OS_TYPE : ${mApp.deviceInfo.osType}"
        debug_config_osversion_tv.text = "OS_VERSION : ${mApp.deviceInfo.deviceOSVersion}"
        debug_config_deviceid_tv.text = "DEVICE_ID : ${mApp.deviceInfo.id}"
        debug_config_mac_tv.text = "MAC : ${mApp.deviceInfo.macAddress}"
        debug_config_networkType_tv.text = "NETWORK_TYPE : ${mApp.deviceInfo.netWorkType}"
        debug_config_memory_tv.text = "MEMORY : ${mApp.deviceInfo.memory}"
        debug_config_rootState_tv.text = "ROOT : ${mApp.deviceInfo.isRoot}"
        // closing the drawer applies the chosen environment and restarts the app if it changed
        container.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {

            }

            override fun onDrawerStateChanged(newState: Int) {

            }

            override fun onDrawerClosed(drawerView: View) {
                // When no button is checked the choice falls back to 2.
                val env: Int = when (debug_config_envconfig_radioGroup.checkedRadioButtonId) {
                    R.id.debug_config_envconfig_1 -> {
                        1
                    }
                    R.id.debug_config_envconfig_2 -> {
                        2
                    }
                    R.id.debug_config_envconfig_3 -> {
                        3
                    }
                    else -> {
                        2
                    }
                }
                // The selection is compared with SampleApplicationLike.environment, the value the
                // running app holds, not with the saved preference. A new choice is saved first,
                // then the app restarts 3000 ms later.
                if (env != SampleApplicationLike.environment) {
                    SpUtil.saveLong(this@MainActivity, "environment", env.toLong())
                    showToast("RESTART AFTER 3s.")
                    Handler().postDelayed({ Util.restartApp(this@MainActivity) }, 3000)
                }
            }

            override fun onDrawerOpened(drawerView: View) {

            }
        })
    }

    fun openDebugDrawer() {
        // Opening is skipped when the drawer is already open.
        if (!container.isDrawerOpen(debug_mode_config)) {
            container.openDrawer(debug_mode_config)
        }
    }

    //-------------------------------------------------------debug----------------------------------------------------------------------
    private var lastBackPressTime = 0L

    /**
     * Back is always consumed here, so the default finish-on-back never runs and exitOnDoubleBack
     * decides.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitOnDoubleBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun exitOnDoubleBack() {
        // Two presses within 2000 ms exit. For example, a press at 10000 ms shows the toast and
        // records 10000. A press at 11500 has a gap of 1500, which is not above 2000, so the
        // activity finishes and the process exits. A press at 12500 instead would have a gap of
        // 2500, so it would show the toast again and record 12500.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            showToast("再按一次退出程序")
            lastBackPressTime = System.currentTimeMillis()
        } else {
            finish()
            System.exit(0)
        }
    }
}
