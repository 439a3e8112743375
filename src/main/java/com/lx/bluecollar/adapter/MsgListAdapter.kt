/*
 * Lists messages, each row showing a title, the content and the message time, formatted twice from
 * the same datetime value through TimeDensityUtil.formatTimestamp. Rows are inflated from
 * item_msg_list into a Holder that caches its four TextViews, and no click handling is attached.
 */
package com.lx.bluecollar.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.channey.utils.TimeDensityUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.bean.common.MessageInfo

class MsgListAdapter(
    private val context: Context,
    private val messages: ArrayList<MessageInfo>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as Holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    /**
     * viewType is ignored; every row uses the same layout.
     */
    fun createHolder(parent: ViewGroup, viewType: Int): Holder {

        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_msg_list, parent, false)
        return Holder(view)
    }

    fun bindHolder(holder: Holder, position: Int) {
        val info = messages[position]
        holder.contentTitleView.setText(info.title)
        // titleView holds a short month-day date, not the message title; the message title goes to
        // contentTitleView.
        holder.titleView.setText(TimeDensityUtil.formatTimestamp(info.datetime, "MM-dd"))
        // The full form gives month and day with Chinese unit characters, plus a 24-hour time to
        // the second.
        holder.contentDateView.setText(
            TimeDensityUtil.formatTimestamp(
                info.datetime,
                "MM月dd日 HH:mm:ss"
            )
        )
        holder.contentView.setText(info.content)
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleView: TextView = itemView
            .findViewById(R.id.item_msg_title_tv)
        val contentTitleView: TextView = itemView
            .findViewById(R.id.item_msg_contentTitle_tv)
        val contentDateView: TextView = itemView
            .findViewById(R.id.item_msg_contentDate_tv)
        val contentView: TextView = itemView
            .findViewById(R.id.item_msg_content_tv)
    }
}
