/*
 * Robolectric tests of what MainActivity does from its start: loading the located city and its
 * jobs, the wage and user tabs with and without a logged-in user, a refused location permission,
 * the debug drawer's environment switch and the double back press. Each test builds the activity
 * through start(). State that must exist at creation, such as the location given to Robo.locate or
 * the user from Robo.loggedInUser, is set up before that call, and a later start() is needed to
 * see a change. Results are read from views, stored SpUtil values and Robolectric's records of
 * toasts, dialogs, started activities and permission requests.
 */
package com.lx.bluecollar

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.os.Process
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.AppCompatRadioButton
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.channey.utils.SpUtil
import com.lx.bluecollar.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast
import java.security.Permission
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StartTest {

    /**
     * setup() takes the activity through create, start, resume and visible before returning it, so
     * its views are inflated and its first requests are already made.
     */
    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * The type argument picks the view class at the call site, so assertions read a TextView or
     * RecyclerView without a cast.
     */
    private fun <T : View> MainActivity.view(id: Int): T = findViewById(id)

    @Test
    fun startLoadsTheAppStateAndShowsTheJobsOfTheLocatedCity() {
        // Called before the activity is built, so the location is in place when the activity asks
        // for it during creation.
        Robo.locate("上海市")
        val activity = start()
        val list = activity.view<RecyclerView>(R.id.fragment_home_recyclerView)
        // Position 0 of this list is a header row (HomeTest reads banners and the menu there), so
        // a count above one means at least one job row has arrived.
        Robo.waitFor("the home tab's jobs") { (list.adapter?.itemCount ?: 0) > 1 }
        assertEquals("上海市", activity.view<TextView>(R.id.fragment_home_loc_tv).text.toString())
        val state = activity.appLike
        assertEquals("上海市", state.locCityInfo.name)
        assertTrue(state.cities.isNotEmpty())
        // Both values come in after the start, so the assertions below wait for the config object
        // and for a stored upload time above zero.
        Robo.waitFor("the platform config and the installed-apps upload") {
            state.platformConfigInfo != null && SpUtil.getLong(activity, "installed_apps_upload_time") > 0
        }
        // the first activation is stored, and the ad, which has an image, is shown
        assertNotEquals("", SpUtil.getString(activity, "first_active_time"))
        // The ad counts only as an AlertDialog whose custom view is an ImageView, which tells it
        // apart from other dialogs shown at start.
        assertTrue(ShadowDialog.getShownDialogs().any { it is AlertDialog && shadowOf(it).view is ImageView })
    }

    @Test
    fun tabsShowTheirDataOnTheirFirstShowOrTheLoginPrompt() {
        // A var, because a second activity is started once a user is logged in.
        var activity = start()
        activity.selectTab(activity.wageTab)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.fragment_wage_login_btn).visibility)
        activity.selectTab(activity.userTab)
        assertEquals(View.VISIBLE, activity.view<View>(R.id.fragment_usercenter_login_btn).visibility)

        // The user exists only from here on, so the next start() is the one that sees it.
        val phone = Robo.loggedInUser()
        activity = start()
        activity.selectTab(activity.wageTab)
        assertEquals(View.GONE, activity.view<View>(R.id.fragment_wage_login_btn).visibility)
        val thisWeek = activity.view<TextView>(R.id.fragment_wage_curweekwage_amount_tv)
        Robo.waitFor("this week's wage") { thisWeek.text.isNotEmpty() }
        activity.selectTab(activity.userTab)
        val telephone = activity.view<TextView>(R.id.fragment_usercenter_telephone_tv)
        Robo.waitFor("the user's phone") { telephone.text.isNotEmpty() }
        // Only the first three characters are compared between the returned phone and the shown
        // one.
        assertEquals(phone.take(3), telephone.text.take(3))
    }

    @Test
    fun aDeniedLocationPermissionShowsTheFailure() {
        val activity = start()
        // Robolectric records the permission request but never answers it, so the test waits for
        // the record and then delivers a denial itself with the recorded request code.
        Robo.waitFor("the location permission request") { shadowOf(activity).lastRequestedPermission != null }
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                intArrayOf(PackageManager.PERMISSION_DENIED))
        // Idling the main looper runs the work the denial posted, so the toast and label are set
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("请检查定位权限", ShadowToast.getTextOfLatestToast())
        assertEquals(activity.getString(R.string.loc_failure), activity.view<TextView>(R.id.fragment_home_loc_tv).text.toString())
        // A refused permission leaves no stored location behind.
        assertNull(activity.appLike.bdLocation)
    }

    @Test
    fun theDebugDrawerRestartsTheAppIntoAnotherEnvironmentOnly() {
        val activity = start()
        val drawer = activity.view<DrawerLayout>(R.id.container)
        val menu = activity.view<View>(R.id.debug_mode_config)
        // the environment it runs in: closing changes nothing
        drawer.openDrawer(menu, false)
        drawer.closeDrawer(menu, false)
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS)
        assertFalse(activity.isFinishing)

        drawer.openDrawer(menu, false)
        // Checking the button for environment 2 is the change; the close that follows is what
        // triggers the restart.
        activity.view<AppCompatRadioButton>(R.id.debug_config_envconfig_2).isChecked = true
        drawer.closeDrawer(menu, false)
        assertEquals("RESTART AFTER 3s.", ShadowToast.getTextOfLatestToast())
        // The new environment is stored before the delay, so the restarted app reads it.
        assertEquals(2L, SpUtil.getLong(activity, "environment"))
        // Three seconds of main-looper time run the delayed restart: a new MainActivity with
        // FLAG_ACTIVITY_CLEAR_TASK, the old one finishing and the process killed.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        val restart = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, restart.component!!.className)
        assertTrue(restart.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertTrue(activity.isFinishing)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val activity = start()
        // The first back press only warns; nothing finishes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        var exitStatus: Int? = null
        // A SecurityManager that turns System.exit into a SecurityException after recording the
        // status, so the test JVM keeps running; checkPermission is empty so every other check
        // still passes.
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: Permission) {}
            override fun checkExit(status: Int) {
                exitStatus = status
                throw SecurityException("exit")
            }
        })
        try {
            // No looper time passes between the two presses, which keeps the second inside the
            // two-second window.
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        } catch (e: SecurityException) {
        } finally {
            // Restoring the manager in finally, even when the exit is never reached, keeps later
            // tests free of it.
            System.setSecurityManager(null)
        }
        assertTrue(activity.isFinishing)
        // A recorded 0 means the app called System.exit(0) after finishing.
        assertEquals(0, exitStatus)
    }
}
