/*
 * Shows each string in values as one text row, using the item_return_stages layout, with no click
 * handling.
 */
package com.lx.bluecollar.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lx.bluecollar.R

class ReturnStagesAdapter(private val context: Context, private val values: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // This cast holds because createHolder always returns a Holder.
        bindItem(holder as Holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup?, viewType: Int): Holder {
        val view: View = LayoutInflater.from(context).inflate(R.layout.item_return_stages, parent, false)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        // One row per string, so an empty list shows nothing.
        return values.size
    }

    /**
     * The holder parameter is nullable but is dereferenced with !!, so passing null throws a
     * NullPointerException.
     */
    fun bindItem(holder: Holder?, position: Int) {
        val stage = values.get(position)
        holder!!.labelTv.text = stage
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val labelTv: TextView = itemView.findViewById(R.id.item_return_stages_tv)
    }
}
