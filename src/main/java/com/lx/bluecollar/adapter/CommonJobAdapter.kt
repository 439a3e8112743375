/*
 * Binds job listings into rows for a RecyclerView. Each bind loads a rounded company logo,
 * shortens long titles, and shows or hides two badge icons whose file names include the
 * screen-density multiplier. It then picks the pay line (hourly wage first, otherwise per-gender
 * fees) and writes the salary range, address and applicant count. findTagCutoff decides how many
 * tags fit in the tag row. Every view is reset on each bind because holders are recycled, and row
 * taps go to the optional ItemClickListener.
 */
package com.lx.bluecollar.adapter

import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import cn.lankton.flowlayout.FlowLayout
import com.channey.utils.TextUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.bean.common.TagInfo
import com.lx.bluecollar.bean.position.JobDetailInfo
import com.lx.bluecollar.listener.ItemClickListener
import com.lx.bluecollar.util.BannerImageLoader

class CommonJobAdapter : RecyclerView.Adapter<CommonJobAdapter.Holder> {


    private val jobs: ArrayList<JobDetailInfo>
    private val activity: BaseActivity

    private var listener: ItemClickListener? = null

    constructor(context: BaseActivity, jobs: ArrayList<JobDetailInfo>) {
        this.activity = context
        this.jobs = jobs
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val info: JobDetailInfo = jobs[position]

        BannerImageLoader.loadRoundedUrl(activity, info.companyLogo, holder.logoView, R.mipmap.ic_default_logo, 6)

        var title: String = info.positionName

        // Titles longer than 9 characters keep their first 7 characters plus "...". For example, a
        // 12-character title becomes 10 characters, while titles of 8 or 9 characters are shown
        // whole.
        if (title.length > 9) {
            title = title.substring(0, 7) + "..."
        }

        holder.titleView.text = title

        if (info.assure) {
            holder.assureView.visibility = View.VISIBLE
            val builder = StringBuilder()
            builder.append("lxgs_smallPromissIcon@")
            builder.append(BannerImageLoader.getScreenDensityMultiplier(activity))
            builder.append("x.png")
            BannerImageLoader.loadIcon(activity, holder.assureView, builder.toString())
        } else {
            holder.assureView.visibility = View.GONE
        }

        // A non-empty hourly wage other than "0" takes priority, and the fee text is then not
        // shown.
        if (!TextUtil.isEmptyOrNull(info.hourlyWage) && "0" != (info.hourlyWage)) {
            holder.subTitleView.visibility = View.VISIBLE
            holder.priceView.visibility = View.VISIBLE
            holder.subTitleView.text = "工时费"
            holder.priceView.text = info.hourlyWage
        } else {
            holder.subTitleView.visibility = View.GONE
            holder.priceView.visibility = View.GONE
            val rewardSb = StringBuilder()

            if (info.userMaleFee.toDouble() > 0) {
                rewardSb.append("男:")
                rewardSb.append(info.userMaleFee)
                rewardSb.append("元")
                rewardSb.append(" ")
            }

            if (info.userFemaleFee.toDouble() > 0) {
                rewardSb.append("女:")
                rewardSb.append(info.userFemaleFee)
                rewardSb.append("元")
            }

            // If neither fee is positive, the builder stays empty and both views stay GONE.
            if (!TextUtil.isEmptyOrNull(rewardSb.toString())) {
                holder.subTitleView.visibility = View.VISIBLE
                holder.priceView.visibility = View.VISIBLE
                // A recycled holder may still carry the hourly-wage label.
                holder.subTitleView.text = ""
                holder.priceView.text = rewardSb.toString()
            }
        }

        val minSalary: Int = info.minSalary
        val maxSalary: Int = info.maxSalary

        // For example, 3000 and 5000 give "3000-5000元".
        holder.salaryView.text = minSalary.toString() + "-" + maxSalary + "元"

        val addressBb = StringBuilder()
        addressBb.append(info.city)

        // The dash is added only when there is a district, so a city alone is shown without one.
        if (!TextUtil.isEmptyOrNull(info.district)) {
            addressBb.append("-")
            addressBb.append(info.district)
        }
        holder.addressView.text = addressBb.toString()

        holder.countView.text = "已报名 " + info.applyCount

        // Clears the tags from the row's earlier bind before adding this job's tags.
        holder.tagLayout.removeAllViews()

        // Tags from index size onward are not shown. When size is 0, the loop below adds nothing.
        val size: Int = findTagCutoff(info.tags)

        for (j in 0..size - 1) {
            val itemTag: TextView = LayoutInflater.from(activity).inflate(R.layout.item_tag, holder.tagLayout, false) as TextView
            itemTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.resources.getDimension(R.dimen.sp_3))
            itemTag.setTextColor(activity.resources.getColor(R.color.black_999999))
            itemTag.text = info.tags[j].value
            holder.tagLayout.addView(itemTag)
        }
        holder.tagLayout.relayoutToCompress()

        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (listener != null) {
                    listener!!.onItemClick(view!!, position)
                }
            }
        })

        // INVISIBLE keeps the last row's height the same as the other rows.
        if (position == jobs.size - 1) {
            holder.lineView.visibility = View.INVISIBLE
        } else {
            holder.lineView.visibility = View.VISIBLE
        }

        if (info.zx) {
            holder.zxView.visibility = View.VISIBLE
            val builder = StringBuilder()
            builder.append("zx_small@")
            builder.append(BannerImageLoader.getScreenDensityMultiplier(activity))
            builder.append("x.png")
            BannerImageLoader.loadIcon(activity, holder.zxView, builder.toString())
        } else {
            holder.zxView.visibility = View.GONE
        }

    }

    /**
     * Adds up the tag texts in order and returns the index of the first tag that pushes the total
     * past 16 characters, which equals the number of tags that fit. For example, tag lengths 6, 6
     * and 6 give totals of 6, 12 and 18, so it returns 2. If the limit is never passed, it returns
     * tags.size, and an empty list returns 0. A first tag longer than 16 characters returns 0, so
     * no tags are shown.
     */
    fun findTagCutoff(tags: ArrayList<TagInfo>): Int {
        val sb: StringBuilder = StringBuilder()

        for (i in 0..tags.size - 1) {
            sb.append(tags[i].value)

            if (sb.length > 16) {
                return i
            }
        }
        return tags.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(activity).inflate(R.layout.item_job_list, parent, false))
    }

    override fun getItemCount(): Int {
        return jobs.size
    }

    fun setOnItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    class Holder : RecyclerView.ViewHolder {

        val logoView: ImageView
        val titleView: TextView
        val assureView: AppCompatImageView
        val subTitleView: TextView
        val priceView: TextView
        private val salaryTitleView: TextView
        val salaryView: TextView
        val addressView: TextView
        val countView: TextView
        val tagLayout: FlowLayout
        val lineView: TextView
        val zxView: AppCompatImageView

        constructor(itemView: View) : super(itemView) {
            logoView = itemView.findViewById(R.id.item_job_img) as ImageView
            titleView = itemView.findViewById(R.id.item_job_title_tv) as TextView
            assureView = itemView.findViewById(R.id.item_job_assure_img) as AppCompatImageView
            subTitleView = itemView.findViewById(R.id.item_job_subTitle_tv) as TextView
            priceView = itemView.findViewById(R.id.item_job_price_tv) as TextView
            salaryTitleView = itemView.findViewById(R.id.item_job_salary_title_tv) as TextView
            salaryView = itemView.findViewById(R.id.item_job_salary_tv) as TextView
            addressView = itemView.findViewById(R.id.item_job_address_tv) as TextView
            countView = itemView.findViewById(R.id.item_job_count_tv) as TextView
            tagLayout = itemView.findViewById(R.id.item_job_tag_list) as FlowLayout
            lineView = itemView.findViewById(R.id.item_job_line_tv) as TextView
            zxView = itemView.findViewById(R.id.item_job_zx_img) as AppCompatImageView
        }
    }
}
