/*
 * Lists the user's reservations grouped under year headers, with the reservation time, position
 * name, address and three action buttons in each row. bindHolder compares each row's formatted
 * year with the previous row's to decide whether to show the header, so rows of one year need to
 * be adjacent in the list. Navigate, detail and cancel taps are forwarded with the position to
 * three optional ItemClickListeners set by the setter methods, and a button whose listener is
 * unset does nothing. Valid reservations get a green header background and a visible cancel
 * button.
 */
package com.lx.bluecollar.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.channey.utils.TimeDensityUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.bean.position.MyReservationInfo
import com.lx.bluecollar.listener.ItemClickListener

class MyReservationListAdapter(
    private val activity: BaseActivity,
    private val reservations: ArrayList<MyReservationInfo>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var naviListener: ItemClickListener? = null
    private var detailListener: ItemClickListener? = null
    private var cancelListener: ItemClickListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as Holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): Holder {

        val view = LayoutInflater.from(activity)
            .inflate(R.layout.item_my_reservation, parent, false)
        return Holder(view)
    }

    fun bindHolder(holder: Holder, position: Int) {
        val info = reservations[position]
        var year = TimeDensityUtil.formatTimestamp(info.date, "yyyy年")
        // The year header appears only on the first row, or when the year string differs from the
        // previous row's. For example, if rows 0 and 1 share a year and row 2 has another year,
        // headers show on rows 0 and 2 only.
        var prePos = position - 1
        if (prePos >= 0 && TimeDensityUtil.formatTimestamp(
                reservations[prePos].date,
                "yyyy年"
            ) == year
        ) {
            holder.yearView.visibility = View.GONE
        } else {
            holder.yearView.visibility = View.VISIBLE
            holder.yearView.setText(year)
        }
        holder.dateView.setText(TimeDensityUtil.formatTimestamp(info.date, "yyyy-MM-dd HH:mm:ss"))

        // reservationValid decides both the header color and whether the cancel button is shown,
        // so invalid reservations show no cancel action.
        if (info.reservationValid()) {
            holder.dateGroup.setBackgroundResource(R.drawable.bg_green_solid_with_topcorner)
            holder.cancelButton.visibility = View.VISIBLE
        } else {
            holder.dateGroup.setBackgroundResource(R.drawable.bg_gray_solid_with_topcorner)
            holder.cancelButton.visibility = View.GONE
        }

        holder.positionNameView.setText(info.position.positionName)
        holder.locationView.setText(info.address)

        // Each listener is read at tap time, so a setter called after binding still takes effect
        // for rows already on screen.
        holder.naviButton.setOnClickListener { v ->
            naviListener?.onItemClick(v, position)
        }
        holder.detailButton.setOnClickListener { v ->
            detailListener?.onItemClick(v, position)
        }
        holder.cancelButton.setOnClickListener { v ->
            cancelListener?.onItemClick(v, position)
        }
    }

    override fun getItemCount(): Int {
        return reservations.size
    }

    fun setOnNaviClickListener(listener: ItemClickListener) {
        naviListener = listener
    }

    fun setOnDetailClickListener(listener: ItemClickListener) {
        detailListener = listener
    }

    fun setOnCancelClickListener(listener: ItemClickListener) {
        cancelListener = listener
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val yearView: TextView = itemView
            .findViewById(R.id.item_my_reservation_year_tv)
        val dateView: TextView = itemView
            .findViewById(R.id.item_my_reservation_date_tv)
        val dateGroup: RelativeLayout = itemView
            .findViewById(R.id.item_my_reservation_date_group)
        val positionNameView: TextView = itemView
            .findViewById(R.id.item_my_reservation_position_name_tv)
        val locationView: TextView = itemView
            .findViewById(R.id.item_my_reservation_location_tv)
        val naviButton: TextView = itemView
            .findViewById(R.id.item_my_reservation_navi_btn)
        val detailButton: TextView = itemView
            .findViewById(R.id.item_my_reservation_detail_btn)
        val cancelButton: TextView = itemView
            .findViewById(R.id.item_my_reservation_cancel_btn)
    }
}
