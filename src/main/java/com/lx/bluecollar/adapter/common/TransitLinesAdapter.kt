/*
 * Pages through public-transit route options, one page per TransitRouteLine. The page view itself
 * serves as the ViewPager key: instantiateItem adds it to the container and returns it,
 * isViewFromObject compares by equality, and destroyItem removes it. Each page's title joins the
 * bus and subway line names, the middle line shows the trip duration and the total walking
 * distance, and the introduction lists the entrance and exit stops. Long titles and introductions
 * are shortened around an ellipsis.
 */
package com.lx.bluecollar.adapter.common

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.baidu.mapapi.search.route.TransitRouteLine
import com.lx.bluecollar.R

/**
 * 公交线路
 */
class TransitLinesAdapter(private val context:Context,
                          private val lines:ArrayList<TransitRouteLine>):PagerAdapter(){

    override fun isViewFromObject(view: View?, obj: Any?): Boolean {
        return view == obj
    }

    override fun getCount(): Int {
        return lines.size
    }

    override fun instantiateItem(container: ViewGroup?, position: Int): Any {
        // Inflated without a parent and added to the container by hand further down, as
        // PagerAdapter expects from instantiateItem.
        val view = LayoutInflater.from(context).inflate(R.layout.item_transit_line, null, false)
        val titleTv: TextView = view.findViewById<TextView>(R.id.item_transit_line_title_tv)
        val walkingInfoTv: TextView = view.findViewById<TextView>(R.id.item_transit_line_walking_distance_tv)
        val introductionTv: TextView = view.findViewById<TextView>(R.id.item_transit_line_introduction_tv)

        val line = lines[position]
        val busLineSteps = getStepsByType(line, TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE)
        val walkingSteps = getStepsByType(line, TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING)
        // If a route has no bus step, all three texts keep their layout defaults, even when the
        // route has subway steps.
        if (busLineSteps.isNotEmpty()) {
            titleTv.text = buildTitle(line)
            val distance = sumDistance(walkingSteps)
            // The distance is the sum of the walking steps' distance values, shown in metres next
            // to the formatted duration.
            walkingInfoTv.text = "${formatDuration(line.duration)} | 步行${distance}米"
            introductionTv.text = buildIntroduction(line)
        }

        container!!.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup?, position: Int, obj: Any) {
        container!!.removeView(obj as View)
    }

    private fun getStepsByType(line: TransitRouteLine, stepType:TransitRouteLine.TransitStep.TransitRouteStepType): List<TransitRouteLine.TransitStep> {
        val list = ArrayList<TransitRouteLine.TransitStep>()
        line.allStep.forEach {
            if (stepType == it.stepType){
                list.add(it)
            }
        }
        return list
    }

    private fun buildTitle(line: TransitRouteLine): String {
        val title = StringBuilder()
        line.allStep.forEach {
            if (it.stepType == TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE ||
                    it.stepType == TransitRouteLine.TransitStep.TransitRouteStepType.SUBWAY) {
                val vehicleInfo = it.vehicleInfo
                title.append(vehicleInfo.title)
                title.append("-")
            }
        }
        var str = title.toString()
        // Example: a 25-character title keeps its first 10 and last 9 characters around "...",
        // giving 22 characters. The tail still ends with the trailing "-", which the next step
        // removes.
        if (str.length >= 22) {
            val head = str.subSequence(0,10)
            val tail = str.subSequence(str.length-9,str.length)
            str = "$head...$tail"
        }
        // Every name is appended with "-", so this removes the trailing separator; for example
        // "A-B-" becomes "A-B".
        if (str.endsWith("-")) {
            str = str.replaceRange(str.length-1, str.length, "")
        }
        return str
    }

    private fun sumDistance(steps:List<TransitRouteLine.TransitStep>): Int {
        var distance = 0
        steps.forEach {
            distance += it.distance
        }
        return distance
    }

    private fun buildIntroduction(line: TransitRouteLine): String {
        val introduction = StringBuilder()
        line.allStep.forEach {
            if (it.stepType == TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE ||
                    it.stepType == TransitRouteLine.TransitStep.TransitRouteStepType.SUBWAY) {
                introduction.append(it.entrance.title)
                introduction.append(" - ")
                introduction.append(it.exit.title)
            }
        }
        var str = introduction.toString()
        // Keeps the first 13 and last 10 characters around "..."; a 25-character text becomes 26
        // characters, so the result is not always shorter. The stop pairs of different steps are
        // joined without a separator.
        if (str.length >= 25) {
            str = str.replaceRange(13, str.length - 10, "...")
        }
        return str
    }

    /**
     * Example: 3725 seconds gives 1 hour and 2 minutes, shown as 1小时2分钟. Leftover seconds are
     * dropped, a zero part is left out, and anything under 60 seconds gives an empty string.
     */
    private fun formatDuration(second:Int): String {
        val hour = second / 3600
        val min = second % 3600 / 60
        var hourStr = ""
        if (hour > 0) {
            hourStr = "${hour}小时"
        }
        var minStr = ""
        if (min > 0) {
            minStr = "${min}分钟"
        }
        return "$hourStr$minStr"
    }
}
