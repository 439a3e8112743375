/*
 * Shows home-page menu entries in a RecyclerView, each as a ContentBelowIconView filled with the
 * entry's title and icon URL. onCreateViewHolder inflates item_homepage_menu into a Holder that
 * looks up the menu view once, and onBindViewHolder casts back to Holder and binds from menuList
 * by position. A tap on a row passes the row view and its position to the ItemClickListener given
 * to setOnItemClickListener, so that setter has to be called before rows can be tapped.
 */
package com.lx.bluecollar.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lx.bluecollar.R
import com.lx.bluecollar.bean.common.HomePageMenuItemInfo
import com.lx.bluecollar.listener.ItemClickListener
import com.lx.bluecollar.widget.ContentBelowIconView

class HomePageMenuAdapter(private val context: Context, private val menuList: ArrayList<HomePageMenuItemInfo>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Assigned only through setOnItemClickListener and read when a row is tapped.
     */
    private lateinit var listener: ItemClickListener

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only returns a Holder.
        bindHolder(holder as Holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createHolder(parent, viewType)
    }

    fun createHolder(parent: ViewGroup, viewType: Int): Holder {

        val view = LayoutInflater.from(context)
            .inflate(R.layout.item_homepage_menu, parent, false)
        return Holder(view)
    }

    fun bindHolder(holder: Holder, position: Int) {
        val info = menuList[position]
        holder.menuView
            .setTitle(info.title)
        holder.menuView
            .setIcon(info.iconUrl)

        // The listener receives the position captured when this row was bound.
        holder.itemView.setOnClickListener {
            if (listener != null) {
                listener.onItemClick(holder.itemView, position)
            }
        }
    }

    fun setOnItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return menuList.size
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val menuView: ContentBelowIconView = itemView
            .findViewById(R.id.item_homepage_menu_view)

    }
}
