package com.lx.bluecollar

import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.lx.bluecollar.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startShowsTheJobsOfTheLocatedCity() {
        Robo.locate("上海市")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.fragment_home_recyclerView)
        Robo.waitFor("the home tab's jobs") { (list.adapter?.itemCount ?: 0) > 1 }
        assertEquals("上海市", activity.findViewById<TextView>(R.id.fragment_home_loc_tv).text.toString())
    }
}
