/*
 * Shows a route on a map from the device's current location to a reservation location passed in by
 * intent, and lets the user switch among transit, driving, walking and riding. initData reads the
 * intent extras and the saved map preference, creates the location client, and prepares the map
 * and the route searcher. When locateOrRoute runs, it either asks for location permission, whose
 * granted fix leads to routing, or routes at once from the app's stored fix.
 * routeFromReserveLocation reverse-geocodes the destination for its city, builds both route ends
 * and picks a mode; the route-plan callbacks then replace the single overlay held in
 * mRouteOverlay, and transit results also fill a pager of alternative lines.
 */
package com.lx.bluecollar.activity.common

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatImageView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.baidu.mapapi.search.route.BikingRoutePlanOption
import com.baidu.mapapi.search.route.BikingRouteResult
import com.baidu.mapapi.search.route.DrivingRoutePlanOption
import com.baidu.mapapi.search.route.DrivingRouteResult
import com.baidu.mapapi.search.route.IndoorRouteResult
import com.baidu.mapapi.search.route.MassTransitRouteResult
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener
import com.baidu.mapapi.search.route.PlanNode
import com.baidu.mapapi.search.route.RoutePlanSearch
import com.baidu.mapapi.search.route.TransitRouteLine
import com.baidu.mapapi.search.route.TransitRoutePlanOption
import com.baidu.mapapi.search.route.TransitRouteResult
import com.baidu.mapapi.search.route.WalkingRoutePlanOption
import com.baidu.mapapi.search.route.WalkingRouteResult
import com.channey.utils.SpUtil
import com.channey.utils.TextUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.adapter.common.TransitLinesAdapter
import com.lx.bluecollar.bean.common.LocLatLng
import com.lx.bluecollar.overlay.BikingOverlay
import com.lx.bluecollar.overlay.DrivingOverlay
import com.lx.bluecollar.overlay.RouteOverlay
import com.lx.bluecollar.overlay.TransitOverlay
import com.lx.bluecollar.overlay.WalkingOverlay
import com.lx.bluecollar.util.Util
import com.lx.bluecollar.util.MapHelper
import com.lx.bluecollar.util.ScreenUtils
import com.tbruyelle.rxpermissions.Permission
import com.tbruyelle.rxpermissions.RxPermissions

/**
 * Acts as its own click listener for the title and mode buttons and as the listener for every
 * route-plan result from routeSearch, so each search started in switchMode is answered by one of
 * the onGet...Result methods below.
 */
class BaiduMapActivity : BaseActivity(), View.OnClickListener, OnGetRoutePlanResultListener {


    companion object {

        /**
         * A null distance is stored as a null extra, which getDoubleExtra in initData reads back
         * as 0.0, so such a launch always starts in transit mode.
         */
        fun launch(context: Context, locLatLng: LocLatLng, distance: Double?) {
            val intent = Intent(context, BaiduMapActivity::class.java)
            intent.putExtra("reserve_addr", locLatLng)
            intent.putExtra("distance", distance)
            context.startActivity(intent)
        }

    }

    /**
     * Assigned once in initMap from the MapView; every overlay is drawn onto it.
     */
    private var map: BaiduMap? = null
    /**
     * Created in initRoutePlanSearch and destroyed in onDestroy.
     */
    private lateinit var routeSearch: RoutePlanSearch
    /**
     * The one route overlay currently on the map; each successful result removes it before drawing
     * a new one, so routes from different modes never stack.
     */
    private var mRouteOverlay: RouteOverlay? = null
    /**
     * Either "baidu" or "gaode" once initData runs; changed only by the setting dialog.
     */
    private lateinit var defaultMap: String
    /**
     * Destination from the intent; it is dereferenced with !! in routing and drawing, so the
     * activity requires launch to have supplied it.
     */
    private var reserveLocation: LocLatLng? = null
    /**
     * Start and end of every search; both are assigned together in the reverse-geocode callback
     * and read by the four search methods.
     */
    private lateinit var startNode: PlanNode
    private lateinit var terminalNode: PlanNode
    /**
     * City of the destination, taken from the reverse geocode; it stays null if the geocode gives
     * no address and is passed as-is to the transit search.
     */
    private var city: String? = null


    /**
     * Assigned in initLocation before any callback can fire; stopped after the first fix and in
     * onDestroy, and restarted when permission is granted.
     */
    private lateinit var locationClient: LocationClient

    override fun getLayoutId(): Int {

        return R.layout.activity_map
    }

    override fun initData() {
        // A missing or empty preference falls back to "baidu", so defaultMap is never empty
        // afterwards.
        defaultMap = SpUtil.getString(this, "default_map")
        if (TextUtil.isEmptyOrNull(defaultMap)) {
            defaultMap = "baidu"
        }
        reserveLocation = intent.getParcelableExtra<LocLatLng>("reserve_addr")
        // A missing extra gives 0.0, which is outside the walking range and so selects transit.
        distance = intent.getDoubleExtra("distance", 0.0)
        // initLocation must run before anything reads locationClient, because onDestroy and
        // handlePermission use it without a check.
        initLocation()
        initMap()
        initRoutePlanSearch()
    }

    override fun initListeners() {
    }

    /**
     * The adapter is built over the same transitLines list that each transit result refills, and
     * selecting a page redraws the map with that line through showTransitLine; the page margin
     * converts 17 dp into pixels for the current screen.
     */
    private fun initTransitPager() {
        val adapter = TransitLinesAdapter(this@BaiduMapActivity, transitLines)
        val viewPager = findViewById<ViewPager>(R.id.activity_bdmap_transit_vp)
        viewPager.offscreenPageLimit = 3
        viewPager.pageMargin = ScreenUtils.dipToPx(this@BaiduMapActivity, 17)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                showTransitLine(position)
            }

        })
    }

    /**
     * No stored fix means the location has never been received, so the route waits for the
     * permission flow and the first onReceiveLocation; otherwise the cached fix is used straight
     * away.
     */
    override fun locateOrRoute() {
        if (getApp().bdLocation == null) {
            requestLocationPermission()
        } else {
            routeFromReserveLocation()
        }

    }

    /**
     * Asynchronous: nothing is searched until the reverse-geocode callback arrives, and that
     * callback reads getApp().bdLocation, so it needs a fix to exist first.
     */
    private fun routeFromReserveLocation() {
        //逆地理编码，获取城市名字
        MapHelper.reverseGeocode(reserveLocation!!.lat, reserveLocation!!.lng, object : OnGetGeoCoderResultListener {
            override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult) {
                // A failed geocode may carry no address; the route is still searched, without a city.
                city = result.addressDetail?.city

                // The start is the fix stored on the app object, not a fresh one.
                startNode = PlanNode.withLocation(LatLng(getApp().bdLocation.latitude, getApp().bdLocation.longitude))

                terminalNode = PlanNode.withLocation(LatLng(reserveLocation!!.lat, reserveLocation!!.lng))
                // Worked example: a distance of 650 walks, while 0 (no extra), 1000 or 1200 use
                // transit, because the range excludes both 0 and 1000.
                if (distance > 0 && distance < 1000) {
                    switchMode("walking")
                } else {
                    switchMode("transit")
                }

            }

            // Only reverse geocoding is requested, so the forward result is ignored.
            override fun onGetGeoCodeResult(result: GeoCodeResult?) {}
        })

    }

    /**
     * The mode buttons call switchMode, which reads the lateinit startNode and terminalNode. Those
     * are assigned only after the first reverse-geocode result arrives; a tap before it does nothing.
     */
    override fun bindClickListeners() {
        super.bindClickListeners()
        // Each mode has an icon and a label, and both go to onClick so either one switches the
        // mode.
        findViewById<AppCompatImageView>(R.id.title_back).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.activity_map_transit_img).setOnClickListener(this)
        findViewById<TextView>(R.id.activity_map_transit_tv).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.activity_map_driving_img).setOnClickListener(this)
        findViewById<TextView>(R.id.activity_map_dirving_tv).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.activity_map_walking_img).setOnClickListener(this)
        findViewById<TextView>(R.id.activity_map_walking_tv).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.activity_map_riding_img).setOnClickListener(this)
        findViewById<TextView>(R.id.activity_map_riding_tv).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.activity_map_setting).setOnClickListener(this)
    }

    private fun initMap() {
        val bMap = findViewById<MapView>(R.id.activity_bdmap_view)
        map = bMap.map
        // Uses the plain street map type, under the route overlays.
        map!!.mapType = BaiduMap.MAP_TYPE_NORMAL
    }

    private fun initRoutePlanSearch() {
        routeSearch = RoutePlanSearch.newInstance()
        // Results of every search are delivered to this activity's callbacks; the searcher is
        // never replaced, so all modes share it.
        routeSearch.setOnGetRoutePlanResultListener(this)
    }


    override fun onGetIndoorRouteResult(result: IndoorRouteResult?) {
    }

    /**
     * On a null result or any error code it shows a toast and leaves the current overlay and pager
     * as they were.
     */
    override fun onGetTransitRouteResult(routeResult: TransitRouteResult?) {
        if (routeResult == null || routeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            showToast("抱歉，未找到结果")
            return
        }
        if (routeResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            return
        }
        if (routeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            if (mRouteOverlay != null) {
                mRouteOverlay!!.removeOverlays()
            }
            // The new overlay also takes marker clicks, so marker taps are handled by whichever
            // route is drawn.
            val overlay = TransitOverlay(this, map)
            mRouteOverlay = overlay
            map!!.setOnMarkerClickListener(overlay)
            // The first route line is drawn at first; the pager lets the user swap in the others.
            overlay.setRouteLine(routeResult.routeLines[0])
            // The list is cleared before refilling because the pager adapter holds this same list,
            // so it shows only this result's lines.
            transitLines.clear()
            transitLines.addAll(routeResult.routeLines)
            // Keeps only the bus-line steps of the first route line, in route order.
            val steps = filterStepsByType(routeResult.routeLines[0], TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE)
            transitSteps.clear()
            transitSteps.addAll(steps)
            // Rebuilds and shows the pager before drawing, so page selection works as soon as the
            // route appears.
            setTransitListVisible(true)
            overlay.setTerminalInfo(reserveLocation!!.name, reserveLocation!!.address)
            overlay.drawOverlays()
            // Zooms so the whole route fits on screen.
            overlay.zoomToBounds()
        }
    }

    /**
     * Set from the intent in initData; read only to choose between walking and transit.
     */
    private var distance: Double = 0.0

    private val transitSteps = ArrayList<TransitRouteLine.TransitStep>()
    /**
     * Shared with TransitLinesAdapter; the pager position indexes into it in showTransitLine.
     */
    private val transitLines = ArrayList<TransitRouteLine>()

    /**
     * Works like the transit callback but draws only the first line and fills no pager, since
     * drivingSearch has already hidden it.
     */
    override fun onGetDrivingRouteResult(routeResult: DrivingRouteResult?) {
        if (routeResult == null || routeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            showToast("抱歉，未找到结果")
            return
        }
        if (routeResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            return
        }
        if (routeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            if (mRouteOverlay != null) {
                mRouteOverlay!!.removeOverlays()
            }
            val overlay = DrivingOverlay(this, map)
            mRouteOverlay = overlay
            map!!.setOnMarkerClickListener(overlay)
            overlay.setRouteLine(routeResult.routeLines[0])
            overlay.setTerminalInfo(reserveLocation!!.name, reserveLocation!!.address)
            overlay.drawOverlays()
            overlay.zoomToBounds()
        }
    }

    /**
     * Same flow as driving, with a WalkingOverlay; the pager was hidden by walkingSearch.
     */
    override fun onGetWalkingRouteResult(routeResult: WalkingRouteResult?) {
        if (routeResult == null || routeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            showToast("抱歉，未找到结果")
            return
        }
        if (routeResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            return
        }
        if (routeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            if (mRouteOverlay != null) {
                mRouteOverlay!!.removeOverlays()
            }
            val overlay = WalkingOverlay(this, map)
            mRouteOverlay = overlay
            map!!.setOnMarkerClickListener(overlay)
            overlay.setRouteLine(routeResult.routeLines[0])
            overlay.setTerminalInfo(reserveLocation!!.name, reserveLocation!!.address)
            overlay.drawOverlays()
            overlay.zoomToBounds()
        }
    }

    override fun onGetMassTransitRouteResult(result: MassTransitRouteResult?) {
    }

    /**
     * Same flow as driving, with a BikingOverlay; the pager was hidden by bikingSearch.
     */
    override fun onGetBikingRouteResult(routeResult: BikingRouteResult?) {
        if (routeResult == null || routeResult.error != SearchResult.ERRORNO.NO_ERROR) {
            showToast("抱歉，未找到结果")
            return
        }
        if (routeResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
            return
        }
        if (routeResult.error == SearchResult.ERRORNO.NO_ERROR) {
            if (mRouteOverlay != null) {
                mRouteOverlay!!.removeOverlays()
            }

            val overlay = BikingOverlay(this, map)
            mRouteOverlay = overlay
            map!!.setOnMarkerClickListener(overlay)
            overlay.setRouteLine(routeResult.routeLines[0])
            overlay.setTerminalInfo(reserveLocation!!.name, reserveLocation!!.address)
            overlay.drawOverlays()
            overlay.zoomToBounds()
        }
    }

    override fun onResume() {
        super.onResume()
        // The MapView must receive the activity's lifecycle calls to pause and resume its
        // rendering.
        findViewById<MapView>(R.id.activity_bdmap_view).onResume()
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.activity_bdmap_view).onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.activity_bdmap_view).onDestroy()
        // Stopping the client and destroying the searcher ends any location or route callbacks
        // that could still arrive for this activity.
        locationClient.stop()
        routeSearch.destroy()
    }

    /**
     * requestEach emits one Permission per requested name, here only fine location, and each goes
     * to handlePermission.
     */
    fun requestLocationPermission() {
        val rxPermissions = RxPermissions(this)
        rxPermissions
                .requestEach(Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe { permission -> handlePermission(permission) }
    }


    /**
     * A grant restarts the client, whose next fix leads to routing through onReceiveLocation; a
     * refusal shows a message, and no route is drawn.
     */
    private fun handlePermission(permission: Permission) {
        when (permission.name) {
            Manifest.permission.ACCESS_FINE_LOCATION ->
                if (permission.granted) {
                    locationClient.restart()
                } else {
                    showMessage("请检查定位权限")
                }

            else -> {
            }
        }
    }

    fun initLocation() {
        // The listener reads locationClient, but only when a fix arrives, which is after this
        // assignment has finished.
        locationClient = Util.initBdLoc(this, object : BDAbstractLocationListener() {
            override fun onReceiveLocation(bdLocation: BDLocation) {
                // The fix and the city info are kept on the app object, so later calls to
                // locateOrRoute route at once without locating again.
                getApp().bdLocation = bdLocation
                getApp().locCityInfo = getCityInfo(bdLocation.city)
                // Stopping after the first fix means routing runs once per start or restart of the
                // client.
                locationClient.stop()
                routeFromReserveLocation()

            }
        })

    }


    /**
     * An unknown mode string changes no icons and starts no search, and so does any mode before
     * the route's two ends are known.
     */
    private fun switchMode(mode: String) {
        // Checking startNode covers both ends, because terminalNode is assigned right after it in
        // the same callback.
        if (!::startNode.isInitialized) return
        // Icons change before the search answers, so the highlighted mode is the one asked for
        // even if its search then fails.
        updateModeIcons(mode)
        when (mode) {
            "driving" -> {
                drivingSearch()
            }
            "walking" -> {
                walkingSearch()
            }
            "riding" -> {
                bikingSearch()
            }
            "transit" -> {
                transitSearch()
            }
        }
    }

    /**
     * Unlike the other modes, transit leaves the pager as it is; onGetTransitRouteResult rebuilds
     * it when lines arrive. The city comes from the reverse geocode and may be null.
     */
    private fun transitSearch() {
        val routePlanOption = TransitRoutePlanOption()
        routePlanOption.mFrom = startNode
        routePlanOption.mTo = terminalNode
        routePlanOption.city(city)
        routeSearch.transitSearch(routePlanOption)
    }

    /**
     * Hides the transit pager first because driving results give no line list to page through.
     */
    private fun drivingSearch() {
        setTransitListVisible(false)
        val routePlanOption = DrivingRoutePlanOption()
        routePlanOption.mFrom = startNode
        routePlanOption.mTo = terminalNode
        routeSearch.drivingSearch(routePlanOption)
    }


    private fun walkingSearch() {
        setTransitListVisible(false)
        val routePlanOption = WalkingRoutePlanOption()
        routePlanOption.mFrom = startNode
        routePlanOption.mTo = terminalNode
        routeSearch.walkingSearch(routePlanOption)
    }

    private fun bikingSearch() {
        setTransitListVisible(false)
        val routePlanOption = BikingRoutePlanOption()
        routePlanOption.mFrom = startNode
        routePlanOption.mTo = terminalNode
        routeSearch.bikingSearch(routePlanOption)
    }


    /**
     * Every mode tap goes through switchMode, so taps before both route ends exist are ignored
     * there.
     */
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.title_back -> finish()
            R.id.activity_map_transit_img, R.id.activity_map_transit_tv -> switchMode("transit")
            R.id.activity_map_driving_img, R.id.activity_map_dirving_tv -> switchMode("driving")
            R.id.activity_map_walking_img, R.id.activity_map_walking_tv -> switchMode("walking")
            R.id.activity_map_riding_img, R.id.activity_map_riding_tv -> switchMode("riding")
            R.id.activity_map_setting -> {
                showMapSettingDialog()
            }
        }
    }

    /**
     * For each known mode exactly one icon is set to its on image with a green label, and the
     * other three are set off with gray labels.
     */
    private fun updateModeIcons(mode: String) {
        when (mode) {
            "driving" -> {
                findViewById<AppCompatImageView>(R.id.activity_map_transit_img).setImageResource(R.mipmap.ic_mode_transit_off)
                findViewById<AppCompatImageView>(R.id.activity_map_driving_img).setImageResource(R.mipmap.ic_mode_driving_on)
                findViewById<AppCompatImageView>(R.id.activity_map_walking_img).setImageResource(R.mipmap.ic_mode_walking_off)
                findViewById<AppCompatImageView>(R.id.activity_map_riding_img).setImageResource(R.mipmap.ic_mode_riding_off)
                findViewById<TextView>(R.id.activity_map_transit_tv).setTextColor(resources.getColor(R.color.black_666666))
                findViewById<TextView>(R.id.activity_map_dirving_tv).setTextColor(resources.getColor(R.color.green_29AC3E))
                findViewById<TextView>(R.id.activity_map_walking_tv).setTextColor(resources.getColor(R.color.black_666666))
                findViewById<TextView>(R.id.activity_map_riding_tv).setTextColor(resources.getColor(R.color.black_666666))
            }
            "walking" -> {
                findViewById<AppCompatImageView>(R.id.activity_map_transit_img).setImageResource(R.mipmap.ic_mode_transit_off)
                findViewById<AppCompatImageView>(R.id.activity_map_driving_img).setImageResource(R.mipmap.ic_mode_driving_off)
                findViewById<AppCompatImageView>(R.id.activity_map_walking_img).setImageResource(R.mipmap.ic_mode_walking_on)
                findViewById<AppCompatImageView>(R.id.activity_map_riding_img).setImageResource(R.mipmap.ic_mode_riding_off)
                findViewById<TextView>(R.id.activity_map_transit_tv).setTextColor(resources.getColor(R.color.black_666666))
                findViewById<TextView>(R.id.activity_map_dirving_tv).setTextColor(resources.getColor(R.color.black_666666))
                findViewById<TextView>(R.id.activity_map_walking_tv).setTextColor(resources.getColor(R.color.green_29AC3E))
                findViewById<TextView>(R.id.activity_map_riding_tv).setTextColor(resources.getColor(R.color.black_666666))
            }
            "riding" -> {
                findViewById<AppCompatImageView>(R.id.activity_map_transit_img).setImageResource(R.mipmap.ic_mode_transit_off)
                findViewById<AppCompatImageView>(R.id.activity_map_driving_img).setImageResource(R.mipmap.ic_mode_driving_off)
                findViewById<AppCompatImageView>(R.id.activity_map_walking_img).setImageResource(R.mipmap.ic_mode_walking_off)
                findViewById<AppCompatImageView>(R.id.activity_map_riding_img).setImageResource(R.mipmap.ic_mode_riding_on)
                findViewById<TextView>(R.id.activity_map_transit_tv).setTextColor(resources.getColor(R.color.black_666666))
                findViewById<TextView>(R.id.activity_map_dirving_tv).setTextColor(resources.getColor(R.color.black_666666))
                findViewById<TextView>(R.id.activity_map_walking_tv).setTextColor(resources.getColor(R.color.black_666666))
                findViewById<TextView>(R.id.activity_map_riding_tv).setTextColor(resources.getColor(R.color.green_29AC3E))
            }
            "transit" -> {
                findViewById<AppCompatImageView>(R.id.activity_map_transit_img).setImageResource(R.mipmap.ic_mode_transit_on)
                findViewById<AppCompatImageView>(R.id.activity_map_driving_img).setImageResource(R.mipmap.ic_mode_driving_off)
                findViewById<AppCompatImageView>(R.id.activity_map_walking_img).setImageResource(R.mipmap.ic_mode_walking_off)
                findViewById<AppCompatImageView>(R.id.activity_map_riding_img).setImageResource(R.mipmap.ic_mode_riding_off)
                findViewById<TextView>(R.id.activity_map_transit_tv).setTextColor(resources.getColor(R.color.green_29AC3E))
                findViewById<TextView>(R.id.activity_map_dirving_tv).setTextColor(resources.getColor(R.color.black_666666))
                findViewById<TextView>(R.id.activity_map_walking_tv).setTextColor(resources.getColor(R.color.black_666666))
                findViewById<TextView>(R.id.activity_map_riding_tv).setTextColor(resources.getColor(R.color.black_666666))
            }
        }

    }

    /**
     * Relies on the pager being visible only after a transit result, when mRouteOverlay holds a
     * TransitOverlay; the same overlay is reused, with only its line swapped, and the map zooms to
     * the new line.
     */
    private fun showTransitLine(position: Int) {
        val overlay = mRouteOverlay!! as TransitOverlay
        overlay.setRouteLine(transitLines[position])
        overlay.drawOverlays()
        overlay.zoomToBounds()
    }

    /**
     * Showing the list rebuilds the pager each time so it reflects the latest transitLines; hiding
     * only sets GONE and keeps the old adapter.
     */
    private fun setTransitListVisible(visible: Boolean) {
        if (visible) {
            initTransitPager()
            findViewById<ViewPager>(R.id.activity_bdmap_transit_vp).visibility = View.VISIBLE
        } else {
            findViewById<ViewPager>(R.id.activity_bdmap_transit_vp).visibility = View.GONE
        }
    }

    /**
     * Keeps matching steps in their original order; for steps walk, bus, walk, bus and type
     * BUSLINE it returns the two bus steps, and an empty list if none match.
     */
    private fun filterStepsByType(routeLine: TransitRouteLine, stepType: TransitRouteLine.TransitStep.TransitRouteStepType): List<TransitRouteLine.TransitStep> {
        val result = ArrayList<TransitRouteLine.TransitStep>()
        for (step in routeLine.allStep) {
            if (stepType == step.stepType) {
                result.add(step)
            }
        }
        return result
    }


    /**
     * Shows a choice between the two map apps, with the saved one in green; tapping either saves
     * it under "default_map", updates defaultMap and closes the dialog.
     */
    private fun showMapSettingDialog() {
        val dialog = AlertDialog.Builder(this)
                .create()
        dialog.show()
        val window = dialog.window
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.setGravity(Gravity.CENTER)
        dialog.setCanceledOnTouchOutside(false)

        val layout = LayoutInflater
                .from(this)
                .inflate(R.layout.view_map_setting, null)
        // The content is set after show(), so this layout takes the place of the dialog's own
        // content.
        window.setContentView(layout)
        // A ColorDrawable with no color is transparent, so only the inflated layout is visible.
        window.setBackgroundDrawable(ColorDrawable())
        val baidu = layout.findViewById<TextView>(R.id.map_setting_baidu)
        val gaode = layout.findViewById<TextView>(R.id.map_setting_gaode)

        if (defaultMap == "baidu") {
            baidu.setTextColor(resources.getColor(R.color.green_29AC3E))
            gaode.setTextColor(resources.getColor(R.color.black_333333))
        } else {
            baidu.setTextColor(resources.getColor(R.color.black_333333))
            gaode.setTextColor(resources.getColor(R.color.green_29AC3E))
        }
        baidu.setOnClickListener {
            defaultMap = "baidu"
            SpUtil.saveString(this, "default_map", "baidu")
            dialog.dismiss()
        }

        gaode.setOnClickListener {
            defaultMap = "gaode"
            SpUtil.saveString(this, "default_map", "gaode")
            dialog.dismiss()
        }

        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }
}
