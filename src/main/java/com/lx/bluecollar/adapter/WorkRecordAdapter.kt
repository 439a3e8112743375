/*
 * Shows a person's past work records as rows with a company logo, company name and a date range.
 * Start and end timestamps are formatted as yyyy-MM-dd, and an end of 0 marks work that is still
 * ongoing. The divider line is hidden only on the last row, so dividers appear only between rows.
 */
package com.lx.bluecollar.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.channey.utils.TimeDensityUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.bean.user.WorkRecordInfo
import com.lx.bluecollar.util.BannerImageLoader

class WorkRecordAdapter(private val context:Context,
                        private val records: ArrayList<WorkRecordInfo>):
        RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as Holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.item_workrecords, parent, false)
        return Holder(view)
    }

    fun bindHolder(holder: Holder, position: Int) {
        val info = records[position]
        // The default logo is passed as a placeholder for the image loader, so rows whose logo URL
        // gives no image still show an icon.
        BannerImageLoader.loadUrlWithPlaceholder(context, info.corpLogo, holder.logoImg, R.mipmap.ic_default_logo)
        holder.companyNameTv.text = info.corpName
        val sb = StringBuilder()
        sb.append(TimeDensityUtil.formatTimestamp(info.start, "yyyy-MM-dd"))
        sb.append(" ~ ")
        // An end timestamp of 0 is shown as the fixed text 至今 instead of a formatted date.
        if (info.end == 0L){
            sb.append("至今")
        }else{
            sb.append(TimeDensityUtil.formatTimestamp(info.end, "yyyy-MM-dd"))
        }
        holder.dateTv.text = sb.toString()

        // Visibility is set in both branches because recycled holders keep the state of the row
        // they showed before.
        if (position == records.size-1){
            holder.lineTv.visibility = View.GONE
        }else{
            holder.lineTv.visibility = View.VISIBLE
        }
    }

    override fun getItemCount(): Int {
        return records.size
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val logoImg: ImageView = itemView.findViewById<ImageView>(R.id.item_workRecords_img)
        val companyNameTv: TextView = itemView.findViewById<TextView>(R.id.item_workRecords_companyname_tv)
        val dateTv: TextView = itemView.findViewById<TextView>(R.id.item_workRecords_date_tv)
        val lineTv: TextView = itemView.findViewById<TextView>(R.id.item_workRecords_line_tv)
    }
}
