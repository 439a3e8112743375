/*
 * Lists reason strings as rows, each with a checkbox icon and a divider, and passes row taps to an
 * optional ItemClickListener. The adapter keeps no selection state: each bind marks the first row
 * checked and every other row unchecked. A row tap reports the tapped view and the position the
 * row was bound with.
 */
package com.lx.bluecollar.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lx.bluecollar.R
import com.lx.bluecollar.listener.ItemClickListener

class ChangeReasonAdapter : RecyclerView.Adapter<ChangeReasonAdapter.Holder> {

    private val context: Context
    private val reasons: ArrayList<String>
    private var listener: ItemClickListener? = null

    constructor(context: Context, reasons: ArrayList<String>) {
        this.context = context
        this.reasons = reasons
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val info: String = reasons[position]
        holder.titleView.text = info

        // The icon depends only on the position, so taps do not change which row shows the checked
        // icon.
        if (position == 0) {
            holder.iconView.setBackgroundResource(R.mipmap.ic_checkbox_on)
        } else {
            holder.iconView.setBackgroundResource(R.mipmap.ic_checkbox_off)
        }

        // GONE removes the divider and its space from the last row, unlike INVISIBLE.
        if (position == reasons.size - 1) {
            holder.lineView.visibility = View.GONE
        } else {
            holder.lineView.visibility = View.VISIBLE
        }

        // The listener field is read at tap time, so a listener set after binding still receives
        // taps. Until one is set, taps are ignored.
        holder.itemView.setOnClickListener (object : View.OnClickListener {
            override fun onClick(view: View) {
                if (listener != null) {
                    listener!!.onItemClick(view, position)
                }
            }
        })

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val itemView: View = LayoutInflater.from(context).inflate(R.layout.item_changeagent_reason, parent, false)
        return Holder(itemView)
    }


    override fun getItemCount(): Int {
        return reasons.size
    }

    /**
     * Replaces any earlier listener.
     */
    fun setOnItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    class Holder : RecyclerView.ViewHolder {

        val titleView: TextView
        val iconView: TextView
        val lineView: TextView

        constructor(itemView: View) : super(itemView) {
            titleView = itemView.findViewById(R.id.item_change_reason_tv) as TextView
            iconView = itemView.findViewById(R.id.item_change_reason_icon) as TextView
            lineView = itemView.findViewById(R.id.item_change_reason_line) as TextView
        }
    }
}
