/*
 * Lists reserve addresses, each showing its name, a recommended badge, the address, a distance
 * label and a map button. Tapping the row goes to the listener set by setListener, and tapping the
 * map button goes to the one set by setMapClickListener. Both report the bound position. Both are
 * lateinit, so each must be set before the user can tap the matching target.
 */
package com.lx.bluecollar.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.channey.utils.TextUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.bean.position.ReserveAddrInfo
import com.lx.bluecollar.listener.ItemClickListener

class ReserveAddrListAdapter(private val context: Context, private val list: ArrayList<ReserveAddrInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Row-click listener. Reading it before setListener throws.
     */
    private lateinit var listener: ItemClickListener
    /**
     * Map-button listener. Reading it before setMapClickListener throws.
     */
    private lateinit var onMapClickListener: ItemClickListener

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        bindItem(holder as Holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup?, viewType: Int): Holder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_reserve_addr_list, parent, false)
        return Holder(view)
    }

    fun bindItem(holder: Holder, position: Int) {
        val info = list.get(position)
        holder.nameTv.text = info.name
        // GONE removes the badge's space when the address is not recommended.
        if (info.recommended) {
            holder.suggestionTv.visibility = View.VISIBLE
        } else {
            holder.suggestionTv.visibility = View.GONE
        }
        // INVISIBLE keeps the row's layout when the address is empty. The old text from a recycled
        // holder stays in the view but is not shown.
        if (TextUtil.isEmptyOrNull(info.address)) {
            holder.locationTv.visibility = View.INVISIBLE
        } else {
            holder.locationTv.visibility = View.VISIBLE
            holder.locationTv.text = info.address
        }
        holder.distanceTv.text = info.distanceLabel
        // Hides the divider on the last row only.
        if (position == list.size - 1) {
            holder.splitLineTv.visibility = View.INVISIBLE
        } else {
            holder.splitLineTv.visibility = View.VISIBLE
        }
        // The button has its own click listener, so Android gives a tap on it to this handler and
        // not to the row's handler.
        holder.mapBtn.setOnClickListener {
            if (onMapClickListener != null) {
                onMapClickListener.onItemClick(it, position)
            }
        }
        holder.itemView.setOnClickListener {
            if (listener != null) {
                listener.onItemClick(it!!, position)
            }
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setListener(listener: ItemClickListener) {
        this.listener = listener
    }

    fun setMapClickListener(listener: ItemClickListener) {
        this.onMapClickListener = listener
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTv: TextView = itemView.findViewById(R.id.item_appointment_addr_list_name_tv)
        val suggestionTv: TextView = itemView.findViewById(R.id.item_appointment_addr_list_suggestion_tv)
        val locationTv: TextView = itemView.findViewById(R.id.item_appointment_addr_list_location_tv)
        val distanceTv: TextView = itemView.findViewById(R.id.item_appointment_addr_list_distance_tv)
        val mapBtn: LinearLayout = itemView.findViewById(R.id.item_appointment_addr_list_map_btn)
        val splitLineTv: TextView = itemView.findViewById(R.id.item_appointment_addr_list_splitline)
    }
}
