/*
 * Binds a list of entry reward records to rows of item_entry_reward, showing the position name, an
 * optional assure icon, the reward amount, the return conditions, a status label and the reason
 * text. The status code picks both the label's string and its color, and it also decides whether
 * tapping the label opens the withdraw page. Taps on the check button go to listener with the row
 * position, so listener must be assigned before such a tap.
 */
package com.lx.bluecollar.adapter

import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.activity.account.WithdrawActivity
import com.lx.bluecollar.bean.user.EntryRewardRecordInfo
import com.lx.bluecollar.listener.ItemClickListener
import com.lx.bluecollar.util.BannerImageLoader

/**
 * records is read by index on every bind and its size is the item count, so the rows change only
 * after the adapter is notified of changes to the list.
 */
class EntryRewardAdapter(val context: BaseActivity, private val records: ArrayList<EntryRewardRecordInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is lateinit, so reading it before assignment throws; set it before the first
     * check-button tap.
     */
    lateinit var listener: ItemClickListener

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because createHolder returns a Holder for every view type.
        bindHolder(holder as Holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_entry_reward, parent, false)
        return Holder(view)
    }

    fun bindHolder(holder: Holder, position: Int) {
        val info = records[position]

        holder.nameView.text = info.positionName

        // Visibility is set in both branches because a recycled holder may still show the icon
        // from an earlier record.
        if (info.assure) {
            holder.assureImage.visibility = View.VISIBLE
            val bitmapName = "lxgs_smallPromissIcon@" + BannerImageLoader.getScreenDensityMultiplier(context) + "x.png"
            BannerImageLoader.loadIcon(context, holder.assureImage, bitmapName)
        } else {
            holder.assureImage.visibility = View.GONE
        }

        // A userFee of 500 gives the text 入职奖励500元.
        holder.rewardView.text = "入职奖励" + info.userFee + "元"

        holder.requirementView.text = info.returnConditions

        // These defaults stay in place for any status the when block does not list, such as 6 or
        // 7, so those records show the in-process label in blue.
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

            // Statuses 2 and 3 both show the discard label in gray.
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

            // Status 8 uses the same green as status 4, and it is the only other status that makes
            // the label open the withdraw page.
            8 -> {
                statusStr = R.string.rewithdraw
                statusColor = R.color.green_0F9B23
            }

            9 -> {
                statusStr = R.string.reward_status_complete
                statusColor = R.color.black_999999
            }
        }

        holder.statusView.text = context.getString(statusStr)
        holder.statusView.setTextColor(context.resources.getColor(statusColor))

        // The handler is attached again on each bind, so it always reads the record last bound to
        // this holder.
        holder.statusView.setOnClickListener {
            // only withdrawable or failed-withdraw records open the withdraw page
            if (info.status == 4
                || info.status == 8) {
                WithdrawActivity.startWithReward(context, info.userFee, info.id, "0", 39)
            }
        }

        holder.noticeView.text = info.reason

        // position is captured at bind time, so the reported index is the one this row had when it
        // was last bound.
        holder.checkButton.setOnClickListener {
            if (listener != null) {
                listener.onItemClick(holder.checkButton, position)
            }
        }
    }

    override fun getItemCount(): Int {
        return records.size
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.item_entryreward_name_tv)
        val assureImage: AppCompatImageView = itemView.findViewById(R.id.item_entryreward_assure_img)
        val rewardView: TextView = itemView.findViewById(R.id.item_entryreward_reward_tv)
        val requirementView: TextView = itemView.findViewById(R.id.item_entryreward_requirement_tv)
        val statusView: TextView = itemView.findViewById(R.id.item_entryreward_status_tv)
        val noticeView: TextView = itemView.findViewById(R.id.item_entryreward_notice_tv)
        val checkButton: TextView = itemView.findViewById(R.id.item_entryreward_check_btn)
    }
}
