/*
 * Lists hourly wage records, showing the position name, the wage put into an HTML string resource,
 * the date range and a status label whose text and color depend on the numeric status. Rows are
 * inflated from item_hourly_wage into a Holder and bound by position from wageList. The activity
 * passed in supplies strings and colors, and is the context for starting WithdrawActivity when a
 * row with a withdrawable status is tapped.
 */
package com.lx.bluecollar.adapter

import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.activity.account.WithdrawActivity
import com.lx.bluecollar.bean.user.HourWageDetailInfo

class HourlyWageAdapter(
    val activity: BaseActivity,
    private val wageList: ArrayList<HourWageDetailInfo>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as Holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): Holder {

        val view = LayoutInflater.from(activity)
            .inflate(R.layout.item_hourly_wage, parent, false)
        return Holder(view)
    }

    fun bindHolder(holder: Holder, position: Int) {
        val info = wageList[position]
        holder.nameView.setText(info.positionName)

        // hourly_wage_text2 is used as a format pattern with one argument, the wage, and the
        // result is parsed as HTML so markup in the resource styles the amount.
        val amountTemplate = activity.getString(R.string.hourly_wage_text2)
        val amountHtml = String.format(amountTemplate, info.wage)
        val amountText = Html.fromHtml(amountHtml)

        holder.amountView.setText(amountText)
        // Start and end dates are joined by a fixed separator character, with no spaces.
        holder.rangeView.setText("${info.startDate}至${info.endDate}")

        // The defaults match status 0, so any status not listed below shows the in-process label
        // in blue.
        var statusStr = R.string.reward_status_process
        var statusColor = R.color.blue_3480FB
        when (info.status) {
            0 -> {
                statusStr = R.string.reward_status_process
                statusColor = R.color.blue_3480FB
            }
            1 -> {
                statusStr = R.string.reward_status_auditing
                statusColor = R.color.yellow_FF6200
            }
            // Statuses 2 and 3 show the same discard label in gray.
            2 -> {
                statusStr = R.string.reward_status_discard
                statusColor = R.color.black_999999
            }
            3 -> {
                statusStr = R.string.reward_status_discard
                statusColor = R.color.black_999999
            }
            4 -> {
                statusStr = R.string.can_withdraw
                statusColor = R.color.green_0F9B23
            }
            5 -> {
                statusStr = R.string.in_withdraw
                statusColor = R.color.red_E70000
            }
            9 -> {
                statusStr = R.string.reward_status_complete
                statusColor = R.color.black_999999
            }
            // Status 8 uses the same green as status 4 and, like 4, opens the withdraw screen on
            // tap.
            8 -> {
                statusStr = R.string.rewithdraw//重新提现
                statusColor = R.color.green_0F9B23
            }
        }
        holder.statusView.setText(activity.getString(statusStr))
        // statusColor holds a color resource id, which is resolved to a color value here.
        holder.statusView.setTextColor(activity.resources.getColor(statusColor))
        // Only statuses 4 and 8 react to a tap; for those, the wage and record id go to
        // WithdrawActivity.startWithReward together with fixed extra arguments.
        holder.itemView.setOnClickListener {
            if (info.status == 4 || info.status == 8) {
                WithdrawActivity.startWithReward(
                    activity,
                    info.wage,
                    info.id,
                    "1",
                    39
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return wageList.size
    }

    /**
     * Holder caches the row's TextViews so that binding does not repeat the view lookups.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView
            .findViewById(R.id.item_hourly_wage_name_tv)
        val amountView: TextView = itemView
            .findViewById(R.id.item_hourly_wage_amount_tv)
        val statusView: TextView = itemView
            .findViewById(R.id.item_hourly_wage_status_tv)
        val rangeView: TextView = itemView
            .findViewById(R.id.item_hourly_wage_range_tv)
        private val lineView: TextView = itemView
            .findViewById(R.id.item_hourly_wage_line_tv)
    }
}
