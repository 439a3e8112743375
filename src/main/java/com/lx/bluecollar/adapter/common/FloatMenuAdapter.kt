/*
 * Shows the floating menu as a list of image-only items. Each item's image URL is loaded with a
 * default logo placeholder. A tap on an item passes the item view and its position to the
 * ItemClickListener set by the caller.
 */
package com.lx.bluecollar.adapter.common

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.bean.common.FloatMenuInfo
import com.lx.bluecollar.listener.ItemClickListener
import com.lx.bluecollar.util.BannerImageLoader

class FloatMenuAdapter(private val context: BaseActivity,
                       private val dataList: ArrayList<FloatMenuInfo>):
        RecyclerView.Adapter<RecyclerView.ViewHolder>(){

    /**
     * Has to be set via setItemClickListener before the first tap; otherwise reading it throws.
     */
    private lateinit var listener: ItemClickListener

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindHolder(holder as Holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun bindHolder(holder: Holder, position: Int) {
        val info = dataList[position]
        loadImage(holder.img, info.imageUrl)
        // Every bind sets a new click listener, replacing the one left on a recycled view.
        holder.itemView.setOnClickListener {
            listener.onItemClick(holder.itemView, position)
        }
    }

    /**
     * Uses the same default logo placeholder as the other list images, so an image that cannot be
     * loaded still leaves the cell filled.
     */
    fun loadImage(imageView: ImageView, url:String){
        BannerImageLoader.loadUrlWithPlaceholder(context, url, imageView, R.mipmap.ic_default_logo)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    fun createHolder(parent: ViewGroup, viewType: Int): Holder {
        val view = LayoutInflater.from(context)
                .inflate(R.layout.item_float_menu, parent, false)
        return Holder(view)
    }

    fun setItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val img = itemView.findViewById<ImageView>(R.id.item_float_menu_img)
    }
}
