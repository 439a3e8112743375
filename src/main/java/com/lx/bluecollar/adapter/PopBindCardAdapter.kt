/*
 * Binds each BankInfo of the list to an item_pop_bank row: the icon is loaded from a URL built on
 * ApiManager.h5BaseUrl with a default-logo placeholder, and the divider is hidden under the last
 * row. A tap goes to the listener given to setItemClickListener, which is read at click time, so
 * it may be set before or after rows are bound.
 */
package com.lx.bluecollar.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lx.bluecollar.R
import com.lx.bluecollar.api.ApiManager
import com.lx.bluecollar.bean.common.BankInfo
import com.lx.bluecollar.listener.ItemClickListener
import com.lx.bluecollar.util.BannerImageLoader

/**
 * The bank picker of the bind-card popup: each row is a bank's icon and short name. It shows the
 * caller's list itself, so changes show after a notify call.
 */
class PopBindCardAdapter(private val context: Context, private val banks: List<BankInfo>) :
        RecyclerView.Adapter<PopBindCardAdapter.Holder>() {

    private var listener: ItemClickListener? = null

    fun setItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_pop_bank, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val bank = banks[position]
        // The bank code (abbr) names the icon, as on the bind-card screen.
        val iconUrl = ApiManager.h5BaseUrl + "static/img/app/bank/bank_icon_2x_" + bank.abbr + ".png"
        BannerImageLoader.loadUrlWithPlaceholder(context, iconUrl, holder.iconView, R.mipmap.ic_default_bank_logo)
        holder.nameView.text = bank.shortName
        // Hides the divider only under the last row, e.g. position 4 of 5 banks; INVISIBLE keeps
        // its space, unlike GONE.
        holder.lineView.visibility = if (position == banks.size - 1) View.INVISIBLE else View.VISIBLE
        holder.itemView.setOnClickListener {
            // The position at tap time, so a row bound before the list changed reports its current
            // bank; NO_POSITION (e.g. a row just removed) drops the tap.
            val clicked = holder.adapterPosition
            if (clicked != RecyclerView.NO_POSITION) {
                listener?.onItemClick(holder.itemView, clicked)
            }
        }
    }

    override fun getItemCount(): Int {
        return banks.size
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.item_pop_bank_icon_img)
        val nameView: TextView = itemView.findViewById(R.id.item_pop_bank_name_tv)
        val lineView: View = itemView.findViewById(R.id.item_pop_bank_line)
    }
}
