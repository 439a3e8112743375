/*
 * Lists plain address strings, one TextView per row, with a divider view that is hidden under the
 * last row. Rows come from item_jiezhan_address, and bindHolder reads the address at the given
 * position. Taps go to the public listener field, which callers assign directly and which must be
 * set before a row is tapped.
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

class JiezhanAddressAdapter(private val context: Context, private val addresses: ArrayList<String>)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    lateinit var listener: ItemClickListener

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as Holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): Holder {

        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_jiezhan_address, parent, false)
        return Holder(view)
    }

    fun bindHolder(holder: Holder, position: Int) {
        val info = addresses[position]
        holder.addressView.setText(info)

        // Only the final row hides its divider. The else branch restores it because a recycled
        // holder may still be GONE from an earlier last-row bind. With three addresses, positions
        // 0 and 1 show the line and position 2 hides it.
        if (position == addresses.size - 1) {
            holder.lineView.setVisibility(View.GONE)
        } else {
            holder.lineView.setVisibility(View.VISIBLE)
        }

        holder.itemView.setOnClickListener { v ->
            if (listener != null) {
                listener.onItemClick(v!!, position)
            }
        }
    }

    override fun getItemCount(): Int {
        return addresses.size
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val addressView: TextView =
            itemView.findViewById(R.id.item_jiezhan_address_tv)
        val lineView: TextView =
            itemView.findViewById(R.id.item_jiezhan_address_line_tv)
    }
}
