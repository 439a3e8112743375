/*
 * Binds weekly wage records to a list in which a month header is shown only above the first row of
 * each month, and other rows of that month show a divider line instead. positionCache remembers
 * which adapter position first showed each month, and findMonthPosition searches it while
 * bindHolder decides between header and divider. Each row also gets the job name, pay day and week
 * range, plus a wage line whose string resource is chosen by the record type, filled with the
 * amount and rendered as HTML.
 */
package com.lx.bluecollar.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lx.bluecollar.R
import com.lx.bluecollar.bean.weeklysalary.WageRecordInfo

class WageRecordsAdapter(private val context: Context,
                         private val records:ArrayList<WageRecordInfo>):
        RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    //月份列表的position
    private val positionCache = SparseArray<String>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as Holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_wage_record, parent, false)
        return Holder(view)
    }

    fun bindHolder(holder: Holder, position: Int) {
        val info = records[position]
        val indexOfValue = findMonthPosition(info.payMonth)
        // Worked example with months A, A, B bound in order: position 0 finds no A, so it shows
        // the header and caches {0:A}; position 1 finds A and checks the row above; position 2
        // finds no B, so it shows the header and caches {0:A, 2:B}.
        if (indexOfValue == -1){
            holder.headerGroup.visibility = View.VISIBLE
            holder.lineTv.visibility = View.INVISIBLE
            holder.monthTv.text = info.payMonth
            positionCache.put(position, info.payMonth)
        }else{

            // When the cached entry is not this row, the header appears only if the record above
            // has a different month; in the example above, position 1 matches A at position 0, so
            // it gets the divider line and no header.
            if (indexOfValue != position){
                val lastInfo = records[position - 1]
                if (info.payMonth == lastInfo.payMonth){
                    holder.headerGroup.visibility = View.GONE
                    holder.lineTv.visibility = View.VISIBLE
                }else{
                    holder.headerGroup.visibility = View.VISIBLE
                    holder.lineTv.visibility = View.INVISIBLE
                    holder.monthTv.text = info.payMonth
                }
            }else{
                holder.headerGroup.visibility = View.VISIBLE
                holder.lineTv.visibility = View.INVISIBLE
                holder.monthTv.text = info.payMonth
            }
        }
        holder.companyTv.text = info.positionName
        holder.dateTv.text = info.payDay
        holder.weekDuringTv.text = "${info.start}至${info.end}"

        // The residual salary text is the default, so any type other than the three listed falls
        // back to it.
        var wageText = context.resources.getString(R.string.residual_salary)
        when(info.type){
           WageRecordInfo.TYPE_ZX ->{
               wageText = context.resources.getString(R.string.weekly_wage)
           }
            WageRecordInfo.TYPE_SALARY ->{
                wageText = context.resources.getString(R.string.residual_salary)
            }
            WageRecordInfo.TYPE_SUBSIDY ->{
                wageText = context.resources.getString(R.string.platform_subsidy)
            }
        }
        // The chosen resource is a format string that takes the amount; the result goes through
        // Html.fromHtml, so markup inside the resource styles the shown text.
        wageText = String.format(wageText, info.amount)
        holder.weeklyWageTv.text = Html.fromHtml(wageText)
    }

    override fun getItemCount(): Int {
        return records.size
    }

    /**
     * Returns the SparseArray's internal index of the first cached month equal to value, not the
     * adapter position stored as its key, or -1 when that month has not been cached yet.
     */
    fun findMonthPosition(value:String):Int{
        for (index in 0..positionCache.size()-1){
            val month = positionCache.valueAt(index)
            if (month == value){
                return index
            }
        }
        return -1
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val headerGroup: LinearLayout = itemView.findViewById<LinearLayout>(R.id.item_wage_record_header_group)
        val monthTv: TextView = itemView.findViewById<TextView>(R.id.item_wage_record_month_tv)
        val companyTv: TextView = itemView.findViewById<TextView>(R.id.item_wage_record_company_tv)
        val dateTv: TextView = itemView.findViewById<TextView>(R.id.item_wage_record_date_tv)
        val weeklyWageTv: TextView = itemView.findViewById<TextView>(R.id.item_wage_record_weeklywage_tv)
        val weekDuringTv: TextView = itemView.findViewById<TextView>(R.id.item_wage_record_weekduring_tv)
        val lineTv: TextView = itemView.findViewById<TextView>(R.id.item_wage_record_line_tv)

    }
}
