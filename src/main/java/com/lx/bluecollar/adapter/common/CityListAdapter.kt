/*
 * Lists cities grouped by index letter, showing the letter header and line only on the first city
 * of each letter. indexPositions caches that first position per letter as rows are bound.
 * findPositionBySection lets a side index jump to a letter. Row clicks go to the
 * ItemClickListener, but a click is dropped if it comes within two seconds of the last accepted
 * one.
 */
package com.lx.bluecollar.adapter.common

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.bean.common.CityInfo
import com.lx.bluecollar.listener.ItemClickListener

class CityListAdapter(private val context: BaseActivity,
                      private val dataList: ArrayList<CityInfo>):
        RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Must be set through setItemClickListener before any row is clicked; reading an uninitialized
     * lateinit property throws.
     */
    private lateinit var listener: ItemClickListener
    /**
     * Time of the last accepted click in milliseconds, shared by all rows; starting at 0 means the
     * first click is always accepted.
     */
    private var lastClickTime: Long = 0
    /**
     * Maps each index letter to its first position in the list. Only that position shows the
     * letter header and line.
     */
    private val indexPositions = HashMap<String, Int>()

    override fun onBindViewHolder(h: RecyclerView.ViewHolder, position: Int) {
        val holder = h as CityListAdapter.CityListItemVH
        val info = dataList[position]

        holder.nameTv.text = info.name
        val index = info.index
        // Rows may be bound in any order (bottom-up when scrolling up), so the letter's first row
        // is looked up in the list.
        val pos = indexPositions.getOrPut(index) { dataList.indexOfFirst { it.index == index } }
        // Header and line are set in both branches so a recycled holder does not keep the header
        // of its previous row.
        if (pos == position) {
            holder.letterTv.visibility = View.VISIBLE
            holder.line1Tv.visibility = View.VISIBLE
            holder.letterTv.text = index
        } else {
            holder.letterTv.visibility = View.GONE
            holder.line1Tv.visibility = View.GONE
        }

        // The position is captured at bind time, so the listener receives the position this holder
        // had when it was last bound.
        holder.itemView.setOnClickListener {
            val isQuickClick = isFastClick()
            if(!isQuickClick){
                listener.onItemClick(holder.itemView, position)
            }
        }
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.item_city_list, parent, false)
        return CityListAdapter.CityListItemVH(view)
    }

    fun setItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    /**
     * Returns the first position whose index starts with section, compared upper-cased, or -1.
     * Each index reached must be non-empty.
     */
    fun findPositionBySection(section:Char):Int{
        (0..itemCount - 1).forEach {
            val sortStr = dataList[it].index
            val s = sortStr.toUpperCase()
            val firstChar = s[0]
            // The section is compared as given, so a lower-case section never matches the
            // upper-cased first character.
            if (firstChar == section){
                return it
            }
        }
        return -1
    }

    /**
     * Example: clicks at 0 ms, 1500 ms and 2500 ms after an accepted one give accepted, rejected,
     * accepted, because only accepted clicks move lastClickTime and a gap of exactly 2000 ms still
     * counts as fast.
     */
    fun isFastClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime <= 2000) {
            return true
        }
        lastClickTime = currentTime
        return false
    }

    class CityListItemVH(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val letterTv = itemView.findViewById(R.id.item_city_list_letter) as TextView
        val line1Tv = itemView.findViewById(R.id.item_city_list_line1) as TextView
        val nameTv = itemView.findViewById(R.id.item_city_list_tv) as TextView
    }
}
