/*
 * Fills a RecyclerView with bill rows, each showing the bill type, a formatted date, a signed
 * amount and a divider. Each Holder looks up its four TextViews once, when its row is inflated,
 * and onBindViewHolder then rewrites all four for each bill. The last row hides its divider.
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
import com.lx.bluecollar.bean.account.BillInfo

class AccountBillAdapter : RecyclerView.Adapter<AccountBillAdapter.Holder> {

    private val context: Context
    private val bills: ArrayList<BillInfo>

    constructor(context: Context, bills: ArrayList<BillInfo>) {
        this.context = context
        this.bills = bills
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val info: BillInfo = bills[position]
        holder.titleView.text = info.type
        holder.dateView.text = TimeDensityUtil.formatTimestamp(info.billDate, "yyyy-MM-dd HH:mm:ss")

        val money: Double = info.amount.toDouble()

        // Only positive amounts get a "+" prefix. For example, "12.5" becomes "+12.5", while "-3"
        // and "0" are shown unchanged.
        if (money > 0) {
            holder.amountView.text = "+" + info.amount
        } else {
            holder.amountView.text = info.amount
        }

        // Both branches set the visibility because holders are recycled. INVISIBLE keeps the
        // divider's space, so the last row keeps the same height as the others.
        if (position == bills.size - 1) {
            holder.dividerView.visibility = View.INVISIBLE
        } else {
            holder.dividerView.visibility = View.VISIBLE
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_account_bill, parent, false))
    }

    override fun getItemCount(): Int {
        return bills.size
    }

    class Holder : RecyclerView.ViewHolder {

        val titleView: TextView
        val dateView: TextView
        val amountView: TextView
        val dividerView: TextView

        constructor(itemView: View) : super(itemView) {
            titleView = itemView.findViewById(R.id.item_bill_title) as TextView
            dateView = itemView.findViewById(R.id.item_bill_date) as TextView
            amountView = itemView.findViewById(R.id.item_bill_account) as TextView
            dividerView = itemView.findViewById(R.id.item_bill_line) as TextView
        }
    }
}
