/*
 * Exercises the map screen that draws a route from the device's cached location to a reservation
 * place, reading the map's private state through reflection. locatedAt places the device at a
 * coordinate and stores the first location it reports on the application object before any map is
 * opened. mapOfFirstPlace reaches the map through the place list's map button, so the map gets the
 * intent the list builds. The overlay drawn last is found as the map's marker-click listener, and
 * the markers are the map's overlays list. The tests cover the transport modes, null route
 * results, denied location permissions and the preferred map app setting.
 */
package com.lx.bluecollar.jobdetail

import android.Manifest
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.channey.utils.SpUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.Robo
import com.lx.bluecollar.Robo.api
import com.lx.bluecollar.Robo.row
import com.lx.bluecollar.SampleApplicationLike
import com.lx.bluecollar.activity.common.BaiduMapActivity
import com.lx.bluecollar.activity.position.ReserveAddrListActivity
import com.lx.bluecollar.overlay.BikingOverlay
import com.lx.bluecollar.overlay.DrivingOverlay
import com.lx.bluecollar.overlay.TransitOverlay
import com.lx.bluecollar.overlay.WalkingOverlay
import com.lx.bluecollar.util.Util
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

/** The route from the device to a reservation's place, drawn through the map stand-in. */
@RunWith(RobolectricTestRunner::class)
class MapRouteTest {
    private val app get() = Robo.app

    /** The device at the point, its fix cached as the app's start caches it. */
    private fun locatedAt(latitude: Double, longitude: Double) {
        // The position is registered with Robo first; then a client from Util.initBdLoc is
        // started, and its listener captures the first location it delivers.
        Robo.locate("上海市", latitude, longitude)
        var fix: BDLocation? = null
        Util.initBdLoc(app, object : BDAbstractLocationListener() {
            override fun onReceiveLocation(location: BDLocation) {
                fix = location
            }
        }).start()
        // Polls until the listener has run; the captured location is then stored on the
        // application object, where the app's start keeps it.
        Robo.waitFor("a fix") { fix != null }
        SampleApplicationLike.getSampleApplicationLike().bdLocation = fix
    }

    /** The map of J1001's first place (浦东招聘中心), opened by its map button in the place list. */
    private fun mapOfFirstPlace(): BaiduMapActivity {
        // J1001's places come from api and go into addr_list together with job_id, the extras the
        // place list reads.
        val places = api.getReservePlaces("J1001").toBlocking().first().content
        val intent = Intent(app, ReserveAddrListActivity::class.java)
                .putParcelableArrayListExtra("addr_list", ArrayList(places)).putExtra("job_id", "J1001")
        // The list is built and set up directly; tapping row 0's map button records the map's
        // start on the list, and the map is built from that intent.
        val list = Robolectric.buildActivity(ReserveAddrListActivity::class.java, intent).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.activity_store_list_recyclerView)
        row(rows, 0).findViewById<View>(R.id.item_appointment_addr_list_map_btn).performClick()
        return Robolectric.buildActivity(BaiduMapActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
    }

    private fun map(activity: BaiduMapActivity): BaiduMap = activity.findViewById<MapView>(R.id.activity_bdmap_view).map

    /** The overlay drawn last: the map's marker listener. */
    private fun route(activity: BaiduMapActivity): Any? = ReflectionHelpers.getField(map(activity), "markerClickListener")

    /**
     * Reads the map's private overlays field and casts each entry to Marker.
     */
    private fun markers(activity: BaiduMapActivity): List<Marker> = ReflectionHelpers.getField<List<*>>(map(activity), "overlays").map { it as Marker }

    @Test
    fun routesByTransitCarWalkingAndBike() {
        // A point in central Shanghai, so the first route drawn is by transit and its line appears
        // in the pager.
        locatedAt(31.2304, 121.4737)
        val activity = mapOfFirstPlace()
        val pager = activity.findViewById<ViewPager>(R.id.activity_bdmap_transit_vp)
        // Eleven kilometres away, the first route is by transit, its line in the pager.
        Robo.waitFor("the transit route") { route(activity) is TransitOverlay }
        assertEquals(View.VISIBLE, pager.visibility)
        // The transit route puts four markers on the map; each other mode puts two.
        assertEquals(4, markers(activity).size)
        // The pager's first page is instantiated into a throwaway FrameLayout to read its title
        // and walking-distance text.
        val page = pager.adapter!!.instantiateItem(FrameLayout(activity), 0) as View
        assertEquals("公交", page.findViewById<TextView>(R.id.item_transit_line_title_tv).text.toString())
        assertTrue(page.findViewById<TextView>(R.id.item_transit_line_walking_distance_tv).text.contains("步行"))

        // Each mode is tapped in turn, and the loop waits until the marker listener is that mode's
        // overlay class; each mode then shows two markers and hides the transit pager.
        for ((mode, overlay) in listOf(R.id.activity_map_dirving_tv to DrivingOverlay::class.java,
                R.id.activity_map_walking_tv to WalkingOverlay::class.java, R.id.activity_map_riding_tv to BikingOverlay::class.java)) {
            activity.findViewById<View>(mode).performClick()
            Robo.waitFor("the route by " + overlay.simpleName) { overlay.isInstance(route(activity)) }
            assertEquals(2, markers(activity).size)
            assertEquals(View.GONE, pager.visibility)
        }
    }

    @Test
    fun aPlaceUnderAKilometreIsWalkedToAndNoRouteIsSaid() {
        // A point within a kilometre of the place, so the first route drawn is walking.
        locatedAt(31.2052, 121.5880)
        val activity = mapOfFirstPlace()
        Robo.waitFor("the walking route") { route(activity) is WalkingOverlay }

        // A null result is passed to each mode's callback; each must toast the no-result text, the
        // toasts are reset between calls so every check sees its own toast, and the walking
        // overlay must stay in place.
        activity.onGetDrivingRouteResult(null)
        assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        activity.onGetWalkingRouteResult(null)
        assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        activity.onGetBikingRouteResult(null)
        assertEquals("抱歉，未找到结果", ShadowToast.getTextOfLatestToast())
        assertTrue(route(activity) is WalkingOverlay)
    }

    @Test
    fun withoutTheLocationPermissionAModeTapDrawsNothing() {
        // Both location permissions are denied and no location is cached for this test.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val activity = mapOfFirstPlace()
        activity.findViewById<View>(R.id.activity_map_dirving_tv).performClick()
        // After idling, no overlay has set a marker listener, so route returns null.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(route(activity))
    }

    @Test
    fun thePreferredMapAppIsKeptAndGetsTheDestination() {
        locatedAt(31.2304, 121.4737)
        // Installing a package under that name makes the package manager report the app as
        // installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.autonavi.minimap" })
        val activity = mapOfFirstPlace()
        Robo.waitFor("the transit route") { route(activity) is TransitOverlay }
        activity.findViewById<View>(R.id.activity_map_setting).performClick()
        // Choosing that entry in the settings dialog stores gaode under default_map.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.map_setting_gaode).performClick()
        assertEquals("gaode", SpUtil.getString(app, "default_map"))

        // Tapping the destination's marker opens Gaode there, in Gaode's coordinates (GCJ-02).
        val terminal = markers(activity).first { it.extraInfo?.getInt("id") == 0x10001 }
        (route(activity) as BaiduMap.OnMarkerClickListener).onMarkerClick(terminal)
        // The started intent targets the app's package; its dlat and dlon query values must match
        // the expected coordinates to within 1e-6.
        val gaode = shadowOf(activity).nextStartedActivity
        assertEquals("com.autonavi.minimap", gaode.`package`)
        assertEquals(31.197983, gaode.data!!.getQueryParameter("dlat")!!.toDouble(), 1e-6)
        assertEquals(121.582657, gaode.data!!.getQueryParameter("dlon")!!.toDouble(), 1e-6)

        // A fresh map screen reads the saved choice, so the chosen entry's text is coloured
        // green_29AC3E.
        val again = mapOfFirstPlace()
        again.findViewById<View>(R.id.activity_map_setting).performClick()
        val chosen = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.map_setting_gaode)
        assertEquals(app.resources.getColor(R.color.green_29AC3E), chosen.currentTextColor)
    }
}
