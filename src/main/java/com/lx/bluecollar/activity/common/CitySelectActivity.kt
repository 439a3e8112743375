/*
 * Lets the user choose a city, either from the app-wide city list or from the city reported by
 * Baidu location, and returns it to the caller. initData creates the location client and asks for
 * fine location permission. If permission is granted, the client restarts and its listener fills
 * the located-city header; if it is denied, a toast and the prompt header appear. loadData copies
 * and sorts the app's cities and then asks for permission again. Every pick stores the city as the
 * app's currentCityInfo and finishes with result code 10086 and a "city" extra.
 */
package com.lx.bluecollar.activity.common

import android.Manifest
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.adapter.common.CityListAdapter
import com.lx.bluecollar.bean.common.CityInfo
import com.lx.bluecollar.listener.ItemClickListener
import com.lx.bluecollar.sort.CityInfoComparator
import com.lx.bluecollar.util.Util
import com.lx.bluecollar.widget.indexrecyclerview.SideBar
import com.tbruyelle.rxpermissions.Permission
import com.tbruyelle.rxpermissions.RxPermissions
import kotlinx.android.synthetic.main.activity_city_list.*
import rx.functions.Action1

import java.util.Collections

/**
 * function:选择城市界面
 */
class CitySelectActivity : BaseActivity(), View.OnClickListener, ItemClickListener {

    private lateinit var cityAdapter: CityListAdapter

    /**
     * The adapter is given this same list instance in initRecyclerView, and loadData changes it in
     * place instead of replacing it.
     */
    private val cityList: ArrayList<CityInfo> = ArrayList()
    private lateinit var locationClient: LocationClient
    /**
     * This stays null until a location fix arrives; while it is null, a tap on the city text
     * returns currentCityInfo unchanged.
     */
    private var selectedCity: String? = null

    companion object {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_city_list
    }

    override fun initData() {
        // initLocation must run first, because the permission callback calls
        // locationClient.restart() and locationClient is lateinit.
        initLocation()  //初始化定位
        requestLocationPermission()
    }

    override fun initView() {
        setTitle("选择城市")
        // The layout's own bar holds the title and 关闭, so the base bar stays hidden.
        setToolbarVisible(false)
        initRecyclerView()
        setSideBarListener()
    }

    override fun setListener() {
        activity_city_list_city_tv.setOnClickListener(this)
        activity_city_list_notice_tv.setOnClickListener(this)
        activity_city_list_header2.setOnClickListener(this)
        activity_city_list_close.setOnClickListener(this)
    }

    fun setSideBarListener() {
        activity_city_list_slidebar.setOnTouchingLetterChangedListener(object :
            SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(letter: String) {
                if (cityAdapter != null) {

                }

                // Only the first character of the touched letter is used, for example "B" becomes
                // 'B'; a result of -1 means no section starts with that letter, so the list does
                // not scroll.
                val position = cityAdapter.findPositionBySection(letter[0])
                if (position != -1) {
                    activity_city_list_recyclerview.layoutManager
                        .scrollToPosition(position)
                }
            }
        })
        activity_city_list_slidebar.setVisibility(View.VISIBLE)
    }

    fun initRecyclerView() {
        cityAdapter = CityListAdapter(this, cityList)
        cityAdapter.setItemClickListener(this)
        var layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        activity_city_list_recyclerview.setLayoutManager(layoutManager)
        activity_city_list_recyclerview.setAdapter(cityAdapter)
    }

    override fun loadData() {
        // If the app-wide list is null or empty, cityList is left as it is and the second
        // permission request is skipped.
        if (getAppLike().cities != null) {
            val cities = getAppLike().cities!!
            if (cities.size > 0) {
                cityList.clear()
                cityList.addAll(cities)
                // The sort has to happen before any tap, because onItemClick treats the tapped
                // position as an index into this sorted list.
                Collections.sort(cityList, CityInfoComparator())
                // This is the second permission request after the one in initData, and every grant
                // restarts the location client.
                requestLocationPermission()
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.activity_city_list_close -> {
                finish()
            }
            R.id.activity_city_list_notice_tv,
            R.id.activity_city_list_header2 -> {
                //弹出对话框
                showDialog("请确保已打开定位权限", "", View.OnClickListener {
                    // After settings are opened, the notice is reset to the locating text, and
                    // permission is requested again when the user comes back (onActivityResult),
                    // so a newly granted permission starts a location fix.
                    openLocationSettings()
                    activity_city_list_notice_tv.setText(resources.getString(R.string.loc_doing))
                })
            }
            R.id.activity_city_list_city_tv -> {
                // A located city name is resolved with getCityInfo and saved as the current city;
                // without a fix, the stored current city is returned as it is.
                var cityInfo: CityInfo?
                if (selectedCity == null) {
                    cityInfo = getAppLike().currentCityInfo
                } else {
                    cityInfo = getCityInfo(selectedCity!!)
                    getAppLike().currentCityInfo = cityInfo
                }
                // The result data reuses the intent that launched this activity, not a new Intent.
                intent.putExtra("city", cityInfo)
                setResult(10086, intent)
                finish()
            }
        }
    }

    override fun onItemClick(view: View, position: Int) {
        var info: CityInfo = cityList.get(position)
        selectCity(info)
    }

    fun selectCity(info: CityInfo) {
        // The pick is stored app-wide before returning, and it becomes the fallback for later taps
        // on the located-city text.
        getAppLike().currentCityInfo = info
        var intent = Intent()
        intent.putExtra("city", info)
        setResult(10086, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // back from the location settings
        if (requestCode == 71) {
            requestLocationPermission()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the client here keeps location callbacks from touching views after the activity
        // is destroyed.
        locationClient.stop()
    }

    /**
     * 显示成功定位到的城市
     */
    fun showLocationHeader() {
        activity_city_list_header.visibility = View.VISIBLE
        activity_city_list_header2.visibility = View.GONE
    }

    /**
     * 显示定位失败的城市
     */
    fun showLocationPromptHeader() {
        activity_city_list_header.visibility = View.GONE
        activity_city_list_header2.visibility = View.VISIBLE
    }

    /**
     * 请求定位权限
     */
    fun requestLocationPermission() {
        val rxPermissions = RxPermissions(this)
        // requestEach emits one Permission for each requested permission; only one permission is
        // requested, so the when needs a single branch.
        rxPermissions.requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
            .subscribe(object : Action1<Permission> {
                override fun call(permission: Permission) {
                    when (permission.name) {
                        Manifest.permission.ACCESS_FINE_LOCATION -> {
                            if (permission.granted) {
                                // restart is used rather than start, since this can run several
                                // times: from initData, loadData and on return from settings.
                                locationClient.restart()  //重新初始化定位
                            } else {
                                showToast("请检查定位权限")
                                showLocationPromptHeader()
                            }
                        }
                    }
                }
            })
    }

    /**
     * 初始化定位客户端
     */
    fun initLocation() {
        locationClient = Util.initBdLoc(this, object : BDAbstractLocationListener() {
            override fun onReceiveLocation(bdLocation: BDLocation) {
                // On each fix, locCityInfo gets the resolved CityInfo, while selectedCity keeps
                // only the raw name, which is resolved again when the city text is tapped.
                getAppLike().locCityInfo = getCityInfo(bdLocation.city)
                selectedCity = bdLocation.city
                activity_city_list_city_tv.text = bdLocation.city
                // This replaces the loc_doing text set by the settings dialog.
                activity_city_list_notice_tv.text = resources.getString(R.string.loc_gps)
                showLocationHeader()
            }
        })
    }

}
