/*
 * Drives a home list whose position 0 is a header with a banner carousel and a four-column menu
 * grid, followed by one row per entry in jobs. Each job row shows a logo, a shortened title,
 * assure and zx icons, either the hourly wage or the male and female rewards, the salary range,
 * the location, the apply count and as many tags as fit a length budget. Banner and menu data live
 * in this adapter and are pushed into the header views by setBanners and setMenuItems. initMenu
 * must run before setMenuItems, and setItemClickListener must run before a job row is tapped.
 */
package com.lx.bluecollar.adapter

import android.content.Intent
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import cn.lankton.flowlayout.FlowLayout

import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.activity.common.WebViewActivity
import com.lx.bluecollar.activity.position.JobDetailActivity
import com.lx.bluecollar.bean.common.BannerInfo
import com.lx.bluecollar.bean.common.HomePageMenuItemInfo
import com.lx.bluecollar.bean.common.TagInfo
import com.lx.bluecollar.bean.position.JobDetailInfo
import com.lx.bluecollar.listener.ItemClickListener
import com.lx.bluecollar.util.BannerImageLoader
import com.channey.utils.TextUtil
import com.youth.banner.Banner
import com.youth.banner.listener.OnBannerListener

/**
 * headerHolder is built by the caller and returned for every header request, so setBanners can
 * reach its views before the list creates any row.
 */
class HomePageAdapter(val context: BaseActivity,
                      private val jobs: ArrayList<JobDetailInfo>,
                      private val headerHolder: HeaderHolder) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * headerType 0 marks the header at position 0 and contentType 1 marks job rows, as
     * getItemViewType decides.
     */
    private var headerType = 0
    private val contentType = 1
    /**
     * imageUrls and banners are filled in the same order, so the index of a banner click selects
     * the BannerInfo whose image was shown.
     */
    private val imageUrls = ArrayList<String>()
    private val banners = ArrayList<BannerInfo>()
    private val menuItems = ArrayList<HomePageMenuItemInfo>()
    private lateinit var menuAdapter: HomePageMenuAdapter

    private lateinit var listener: ItemClickListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // Only one header instance exists, and only position 0 has the header type.
        if (headerType == viewType) {
            holder = headerHolder
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.item_job_list, parent, false)
            holder = ContentHolder(view)
        }
        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder !is HeaderHolder) {
            val contentHolder = holder as ContentHolder
            // Position 0 is the header, so job rows are offset by one: position 1 shows jobs[0].
            val info = jobs[position - 1]

            BannerImageLoader.loadRoundedUrl(context, info.companyLogo, contentHolder.image, R.mipmap.ic_default_logo, 6)

            var title = info.positionName
            // A title longer than 9 characters keeps its first 7 characters plus "...", so a
            // 10-character title becomes 7 characters and an ellipsis, while a 9-character title
            // is left as is.
            if (title.length > 9) {
                title = title.substring(0, 7) + "..."
            }

            contentHolder.title.text = title

            if (info.assure) {
                contentHolder.assureImage.visibility = View.VISIBLE
                val iconName = "lxgs_smallPromissIcon@" + BannerImageLoader.getScreenDensityMultiplier(context) + "x.png"
                BannerImageLoader.loadIcon(context, contentHolder.assureImage, iconName)
            } else {
                contentHolder.assureImage.visibility = View.GONE
            }

            // A present hourly wage other than "0" takes precedence; otherwise the male and female
            // fees are shown in the same two views.
            if (!TextUtil.isEmptyOrNull(info.hourlyWage) && "0" != info.hourlyWage) {
                contentHolder.subTitle.visibility = View.VISIBLE
                contentHolder.price.visibility = View.VISIBLE

                contentHolder.subTitle.text = "工时费"
                contentHolder.price.text = info.hourlyWage
            } else {
                contentHolder.subTitle.visibility = View.GONE
                contentHolder.price.visibility = View.GONE

                val rewardSb = StringBuilder()
                // With userMaleFee "100" and userFemaleFee "0" the text is "男:100元 "; if both fees
                // are zero or less, the text stays empty and both views stay hidden.
                if (info.userMaleFee.toDouble() > 0) {
                    rewardSb.append("男:").append(info.userMaleFee).append("元 ")
                }
                if (info.userFemaleFee.toDouble() > 0) {
                    rewardSb.append("女:").append(info.userFemaleFee).append("元")
                }

                if (!TextUtil.isEmptyOrNull(rewardSb.toString())) {
                    contentHolder.subTitle.visibility = View.VISIBLE
                    contentHolder.price.visibility = View.VISIBLE
                    // A recycled holder may still carry the hourly-wage label.
                    contentHolder.subTitle.text = ""

                    contentHolder.price.text = rewardSb.toString()
                }
            }

            val minSalary = info.minSalary
            val maxSalary = info.maxSalary
            // A minSalary of 4000 and a maxSalary of 6000 give "4000-6000元".
            contentHolder.salary.text = "$minSalary-${maxSalary}元"

            val addressBb = StringBuilder()
            addressBb.append(info.city)
            if (!TextUtil.isEmptyOrNull(info.district)) {
                addressBb.append("-").append(info.district)
            }

            contentHolder.address.text = addressBb.toString()

            contentHolder.count.text = "已报名 " + info.applyCount

            // The old tag views are removed first because the holder may have been recycled from
            // another job.
            contentHolder.tagList.removeAllViews()
            // Only the leading tags counted by measureTagCount are inflated, and the rest are
            // dropped.
            val count = measureTagCount(info.tags)
            for (i in 0..count - 1) {
                val tagView = LayoutInflater.from(context).inflate(R.layout.item_tag, contentHolder.tagList, false) as TextView
                tagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.resources.getDimension(R.dimen.sp_3))
                tagView.setTextColor(context.resources.getColor(R.color.black_999999))
                tagView.text = info.tags[i].value
                contentHolder.tagList.addView(tagView)
            }
            contentHolder.tagList.relayoutToCompress()

            // The listener gets the index into jobs, not the adapter position.
            contentHolder.itemView.setOnClickListener {
                listener.onItemClick(it, position - 1)
            }

            // Position jobs.size is the last row, whose divider is hidden; INVISIBLE keeps the
            // space the divider takes.
            if (position == jobs.size) {
                contentHolder.line.visibility = View.INVISIBLE
            } else {
                contentHolder.line.visibility = View.VISIBLE
            }

            if (info.zx) {
                contentHolder.zxImage.visibility = View.VISIBLE
                val iconName = "zx_small@" + BannerImageLoader.getScreenDensityMultiplier(context) + "x.png"
                BannerImageLoader.loadIcon(context, contentHolder.zxImage, iconName)
            } else {
                contentHolder.zxImage.visibility = View.GONE
            }
        }
    }

    /**
     * Counts how many leading tags fit. The values are joined one by one, and the first tag that
     * pushes the total length above 16 is left out along with every tag after it. Tags of length
     * 6, 6 and 6 give running totals of 6, 12 and 18, so the result is 2. An empty list returns 0,
     * and so does a first tag longer than 16.
     */
    fun measureTagCount(tags: ArrayList<TagInfo>): Int {
        val sb = StringBuilder()
        var i = 0
        while (i < tags.size) {
            sb.append(tags[i].value)
            if (sb.length > 16) {
                return i
            }
            i++
        }
        return i
    }

    override fun getItemCount(): Int {
        // The extra item is the header.
        return jobs.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        return if (position == 0) headerType else contentType
    }

    fun initBanner(holder: HeaderHolder) {
        // Sets the loader, the current images and the click handler, but does not call start;
        // setBanners starts the carousel once images arrive.
        holder.banner.setImageLoader(BannerImageLoader())
        holder.banner.setImages(imageUrls)

        holder.banner.setIndicatorGravity(6)

        holder.banner.setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {
                val banner = banners[position]
                // A link containing "http" opens in WebViewActivity; any other value is passed to
                // JobDetailActivity with the source "banner".
                if (banner.imageLink.contains("http")) {
                    val intent = Intent(context, WebViewActivity::class.java)
                    intent.putExtra("url", banner.imageLink)
                    context.startActivity(intent)
                } else {
                    JobDetailActivity.start(context, banner.imageLink, "banner")
                }
            }
        })
    }

    /**
     * The items are copied into banners instead of keeping newBanners, so later changes by the
     * caller do not affect click mapping until this runs again.
     */
    fun setBanners(newBanners: ArrayList<BannerInfo>) {
        banners.clear()
        banners.addAll(newBanners)

        imageUrls.clear()
        for (info in newBanners) {
            imageUrls.add(info.imageUrl)
        }
        // The images are set again and the carousel restarted so that the new list shows.
        headerHolder.banner.setImages(imageUrls)
        headerHolder.banner.start()
    }

    /**
     * The grid adapter is built on menuItems itself, so later updates only need to refill that
     * list and notify the adapter.
     */
    fun initMenu(holder: HeaderHolder, listener: ItemClickListener) {
        menuAdapter = HomePageMenuAdapter(context, menuItems)
        menuAdapter.setOnItemClickListener(listener)
        val layoutManager = GridLayoutManager(context, 4)
        holder.menuList.setAdapter(menuAdapter)
        holder.menuList.setLayoutManager(layoutManager)
    }

    /**
     * Reads the lateinit menuAdapter, so it throws if initMenu has not run.
     */
    fun setMenuItems(list: ArrayList<HomePageMenuItemInfo>) {
        menuItems.clear()
        menuItems.addAll(list)

        menuAdapter.notifyDataSetChanged()
    }

    fun setItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    class HeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val banner: Banner = itemView.findViewById(R.id.home_fragment_banner)
        val menuList: RecyclerView = itemView.findViewById(R.id.fragment_home_menu_list)
    }

    class ContentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: ImageView
        val title: TextView
        val assureImage: AppCompatImageView
        val subTitle: TextView
        val price: TextView
        private val salaryTitle: TextView
        val salary: TextView
        val address: TextView
        val count: TextView
        val tagList: FlowLayout
        val line: TextView
        val zxImage: AppCompatImageView

        init {
            image = itemView.findViewById(R.id.item_job_img)
            title = itemView.findViewById(R.id.item_job_title_tv)
            assureImage = itemView.findViewById(R.id.item_job_assure_img)
            subTitle = itemView.findViewById(R.id.item_job_subTitle_tv)
            price = itemView.findViewById(R.id.item_job_price_tv)
            salaryTitle = itemView.findViewById(R.id.item_job_salary_title_tv)
            salary = itemView.findViewById(R.id.item_job_salary_tv)
            address = itemView.findViewById(R.id.item_job_address_tv)
            count = itemView.findViewById(R.id.item_job_count_tv)
            tagList = itemView.findViewById(R.id.item_job_tag_list)
            line = itemView.findViewById(R.id.item_job_line_tv)
            zxImage = itemView.findViewById(R.id.item_job_zx_img)
        }
    }
}
