/*
 * Shows a header row followed by one card per job in a RecyclerView. getItemViewType marks only
 * position 0 as the header, and onCreateViewHolder inflates the header or job layout to match.
 * onBindViewHolder leaves the header as it is and passes job rows to bindJob. bindJob fills in the
 * logo, title, pay text, salary, address, applicant count, trimmed tags and badge icons, and sets
 * a click handler that reports the job's index. setListener must be called before any job row is
 * clicked.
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

/**
 * Shows a fixed header row at position 0 and one job row for every other position. Each job row
 * reads jobs at its adapter position minus one, as the header takes position 0.
 */
class PositionRecommendAdapter(private val context: BaseActivity, private val jobs: ArrayList<JobDetailInfo>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set only through setListener. Because it is lateinit, reading it before that call throws, so
     * the click handler in bindJob needs it set first.
     */
    private lateinit var listener: ItemClickListener

    /**
     * View type for position 0; onCreateViewHolder and onBindViewHolder both compare against it.
     */
    private var headerViewType: Int = 0
    private val itemViewType: Int = 1

    /**
     * Any view type other than headerViewType gets the job layout and a Holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        val holder: RecyclerView.ViewHolder
        if (viewType == headerViewType) {
            val view: View = inflater.inflate(R.layout.item_position_recommend_header, parent,false)
            holder = HeaderHolder(view)
        } else {
            val view: View = inflater.inflate(R.layout.item_job_list, parent,false)
            holder = Holder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemType = getItemViewType(position)
        if (itemType == headerViewType) {
            // The header has no data to bind
        } else if (itemType == itemViewType) {
            // This cast holds because onCreateViewHolder creates a Holder for every non-header
            // type.
            bindJob(holder as Holder, position)
        }
    }

    private fun bindJob(holder: Holder, position: Int) {
        val info = jobs.get(position - 1)
        BannerImageLoader.loadRoundedUrl(context,info.companyLogo,holder.logoImg,R.mipmap.ic_default_logo,6)
        var title = info.positionName
        // Long titles are cut to 7 characters plus an ellipsis
        if (title.length > 9) {
            title = "${title.substring(0,7)}..."
        }
        holder.titleTv.text = title
        if (info.assure) {
            holder.assureImg.visibility = View.VISIBLE
            // The file name carries the screen density multiplier so the icon matches the screen:
            // a multiplier of 2 gives a name ending in "@2x.png".
            val bitmapName = "lxgs_smallPromissIcon@${BannerImageLoader.getScreenDensityMultiplier(context)}x.png"
            BannerImageLoader.loadIcon(context, holder.assureImg, bitmapName)
        } else {
            holder.assureImg.visibility = View.GONE
        }
        // With no hourly wage, the row shows the male and female fees instead. Both views are
        // hidden first, so they stay hidden when neither fee is positive.
        if (TextUtil.isEmptyOrNull(info.hourlyWage) || "0" == info.hourlyWage) {
            holder.subTitleTv.visibility = View.GONE
            holder.priceTv.visibility = View.GONE
            val rewardSb = StringBuilder()
            if (info.userMaleFee.toDouble() > 0) {
                // Male 50 and female 0 give "男:50元 ", and both positive give "男:50元 女:40元".
                rewardSb.append("男:").append(info.userMaleFee).append("元 ")
            }
            if (info.userFemaleFee.toDouble() > 0) {
                rewardSb.append("女:").append(info.userFemaleFee).append("元")
            }
            if (!TextUtil.isEmptyOrNull(rewardSb.toString())) {
                holder.subTitleTv.visibility = View.VISIBLE
                holder.priceTv.visibility = View.VISIBLE
                // A recycled holder may still carry the hourly-wage label.
                holder.subTitleTv.text = ""
                holder.priceTv.text = rewardSb.toString()
            }
        } else {
            holder.subTitleTv.visibility = View.VISIBLE
            holder.priceTv.visibility = View.VISIBLE
            holder.subTitleTv.text = "工时费"
            holder.priceTv.text = info.hourlyWage
        }
        val minSalary = info.minSalary
        val maxSalary = info.maxSalary
        // A minimum of 3000 and a maximum of 5000 show as "3000-5000元".
        holder.salaryTv.text = "${minSalary}-${maxSalary}元"
        val addressBb = StringBuilder()
        // The city is always shown, and "-district" is added only when a district is present.
        addressBb.append(info.city)
        if (!TextUtil.isEmptyOrNull(info.district)) {
            addressBb.append("-").append(info.district)
        }
        holder.addressTv.text = addressBb.toString()
        holder.countTv.text = "已报名 ${info.applyCount}"
        // Holders are recycled, so tags from the previously bound job must be cleared or they
        // would pile up.
        holder.tagList.removeAllViews()
        val count = indexOfTagOverflow(info.tags)
        // A count of 0 gives an empty range and adds no tags.
        for(index in 0..count - 1) {
            val tv: TextView = LayoutInflater.from(context).inflate(R.layout.item_tag, holder.tagList, false) as TextView
            // getDimension returns pixels, so the size is set in px units so it is not scaled a
            // second time.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.resources.getDimension(R.dimen.sp_3))
            tv.setTextColor(context.resources.getColor(R.color.black_999999))
            tv.text = info.tags[index].value
            holder.tagList.addView(tv)
        }
        holder.tagList.relayoutToCompress()
        // The reported index is into jobs, not the adapter position: adapter position 1 reports 0.
        holder.itemView.setOnClickListener {
            if (listener != null) {
                listener.onItemClick(it, position - 1)
            }
        }
        // Because of the header offset, the last job sits at position jobs.size. Its divider is
        // made INVISIBLE, so the row keeps its height.
        if (position == jobs.size) {
            holder.lineTv.visibility = View.INVISIBLE
        } else {
            holder.lineTv.visibility = View.VISIBLE
        }
        if (info.zx) {
            val iconName = "zx_small@${BannerImageLoader.getScreenDensityMultiplier(context)}x.png"
            holder.zxImg.visibility = View.VISIBLE
            BannerImageLoader.loadIcon(context, holder.zxImg, iconName)
        } else {
            holder.zxImg.visibility = View.GONE
        }
    }

    /**
     * Returns how many tags fit before their joined text grows past 16 characters.
     */
    fun indexOfTagOverflow(tags: ArrayList<TagInfo>): Int {
        // Each tag's value is added in turn, and the function returns the index of the first tag
        // that pushes the length past 16, which equals the number of tags before it. Values of 8,
        // 8 and 1 characters reach 16 and then 17, so it returns 2. An empty list or one where
        // every tag fits returns tags.size. A first tag over 16 characters returns 0.
        val sb = StringBuilder()
        tags.forEachIndexed { index, _ ->
            sb.append(tags.get(index).value)
            // forEachIndexed is inline, so this return leaves indexOfTagOverflow itself, not just
            // the lambda.
            if (sb.length > 16) return index
        }
        return tags.size
    }

    override fun getItemCount(): Int {
        // The extra row is the header, so an empty job list still shows it.
        return jobs.size + 1
    }

    fun setListener(listener: ItemClickListener) {
        this.listener = listener
    }

    override fun getItemViewType(position: Int): Int {
        if (0 == position) return headerViewType
        return itemViewType
    }

    /**
     * Looks up the views of item_job_list once, when the holder is created, so each bind reuses
     * them.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val logoImg: ImageView = itemView.findViewById(R.id.item_job_img)
        val titleTv: TextView = itemView.findViewById(R.id.item_job_title_tv)
        val assureImg: AppCompatImageView = itemView.findViewById(R.id.item_job_assure_img)
        val subTitleTv: TextView = itemView.findViewById(R.id.item_job_subTitle_tv)
        val priceTv: TextView = itemView.findViewById(R.id.item_job_price_tv)
        private val salaryTitleTv: TextView = itemView.findViewById(R.id.item_job_salary_title_tv)
        val salaryTv: TextView = itemView.findViewById(R.id.item_job_salary_tv)
        val addressTv: TextView = itemView.findViewById(R.id.item_job_address_tv)
        val countTv: TextView = itemView.findViewById(R.id.item_job_count_tv)
        val tagList: FlowLayout = itemView.findViewById(R.id.item_job_tag_list)
        val lineTv: TextView = itemView.findViewById(R.id.item_job_line_tv)
        val zxImg: AppCompatImageView = itemView.findViewById(R.id.item_job_zx_img)
    }

    /**
     * Has no fields, because nothing in the header is bound.
     */
    class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
