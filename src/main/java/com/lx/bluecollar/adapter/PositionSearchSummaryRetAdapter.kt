/*
 * Lists search summary results. Each item's view type is its type field converted to Int, and
 * createHolder and bindItem turn that number back into a string to compare with
 * PositionSearchSummaryRet.RESULT_TYPE_POSITION. Every type inflates the same layout and gets a
 * Holder. Only rows of the position type get their name, reward and salary filled in, while every
 * row gets its divider and click handling. The listener is optional.
 */
package com.lx.bluecollar.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.channey.utils.TextUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.bean.position.PositionSearchSummaryRet
import com.lx.bluecollar.listener.ItemClickListener

class PositionSearchSummaryRetAdapter(private val context: Context, private val list: ArrayList<PositionSearchSummaryRet>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Nullable, so clicks are ignored until setListener is called.
     */
    private var listener: ItemClickListener? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        // This cast holds because createHolder returns a Holder for every view type.
        bindItem(holder as Holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup?, viewType: Int): Holder {
        val view: View
        // Both branches inflate the same layout, so the view type does not change the holder that
        // is created.
        when (viewType.toString()) {
            PositionSearchSummaryRet.RESULT_TYPE_POSITION -> {
                view = LayoutInflater.from(context).inflate(R.layout.item_position_search_summary_ret,parent,false)
            }
            else -> {
                view = LayoutInflater.from(context).inflate(R.layout.item_position_search_summary_ret,parent,false)
            }
        }
        return Holder(view)
    }

    fun bindItem(holder: Holder, position: Int) {
        val info = list.get(position)
        // The type goes to Int and back to a string, so a type written as "01" becomes "1" before
        // it is compared.
        when (getItemViewType(position).toString()) {
            PositionSearchSummaryRet.RESULT_TYPE_POSITION -> {
                holder.nameTv.text = info.positionName
                val reward = StringBuilder()
                // A fee shows only when it is present and not "0". Male "50" with female "0" gives
                // "男:50", while female "30" alone gives " 女:30" with a leading space.
                if (!TextUtil.isEmptyOrNull(info.userMaleFee) && "0" != info.userMaleFee) {
                    reward.append("男:" + info.userMaleFee)
                }
                if (!TextUtil.isEmptyOrNull(info.userFemaleFee) && "0" != info.userFemaleFee) {
                    reward.append(" 女:" + info.userFemaleFee)
                }
                // INVISIBLE rather than GONE keeps the reward area's space, so rows line up.
                if (reward.length == 0) {
                    holder.rewardTitleTv.visibility = View.INVISIBLE
                    holder.rewardTv.visibility = View.INVISIBLE
                } else {
                    holder.rewardTitleTv.visibility = View.VISIBLE
                    holder.rewardTv.visibility = View.VISIBLE
                    holder.rewardTv.text = reward
                }
                holder.salaryTv.text = "${info.minSalary}-${info.maxSalary}元"
            }
        }
        // The last row's divider is hidden but still takes up space.
        if (position == list.size - 1) {
            holder.lineTv.visibility = View.INVISIBLE
        } else {
            holder.lineTv.visibility = View.VISIBLE
        }
        holder.itemView.setOnClickListener {
            // Reports the row view and the position this row was bound at.
            listener?.onItemClick(holder.itemView, position)
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun setListener(listener: ItemClickListener) {
        this.listener = listener
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameTv: TextView = itemView.findViewById(R.id.item_position_search_summary_ret_name_tv)
        val rewardTitleTv: TextView = itemView.findViewById(R.id.item_position_search_summary_reward_title_tv)
        val rewardTv: TextView = itemView.findViewById(R.id.item_position_search_summary_reward_tv)
        val salaryTv: TextView = itemView.findViewById(R.id.item_position_search_summary_salary_tv)
        val lineTv: TextView = itemView.findViewById(R.id.item_position_search_summary_line_tv)
    }

    override fun getItemViewType(position: Int): Int {
        return list.get(position).type.toInt()
    }
}
