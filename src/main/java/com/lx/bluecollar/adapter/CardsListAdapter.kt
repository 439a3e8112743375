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
import com.lx.bluecollar.bean.account.BankCardInfo
import com.lx.bluecollar.listener.ItemClickListener
import com.lx.bluecollar.util.BannerImageLoader

/**
 * The user's bank cards: bank icon, bank name, card type and the number with all but its last
 * four digits hidden. It shows the caller's list itself, so changes show after a notify call.
 */
class CardsListAdapter(private val context: Context, private val cards: List<BankCardInfo>) :
        RecyclerView.Adapter<CardsListAdapter.Holder>() {

    private var listener: ItemClickListener? = null

    fun setItemClickListener(listener: ItemClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(context).inflate(R.layout.item_bank_card, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val card = cards[position]
        // For example, bankCode "ICBC" gives h5BaseUrl + "static/img/app/bank/bank_icon_2x_ICBC.png".
        val iconUrl = ApiManager.h5BaseUrl + "static/img/app/bank/bank_icon_2x_" + card.bankCode + ".png"
        BannerImageLoader.loadUrlWithPlaceholder(context, iconUrl, holder.iconView, R.mipmap.ic_default_bank_logo)
        holder.nameView.text = card.bankName
        holder.typeView.text = card.cardType
        holder.numberView.text = maskCardNumber(card.bankCard)
        holder.itemView.setOnClickListener {
            // The position at click time, so a row bound before a change still reports its own card.
            val clicked = holder.adapterPosition
            if (clicked != RecyclerView.NO_POSITION) {
                listener?.onItemClick(holder.itemView, clicked)
            }
        }
    }

    override fun getItemCount(): Int {
        return cards.size
    }

    /**
     * "6222021234567890" shows as "**** **** **** 7890"; a number of four digits or fewer shows as
     * it is.
     */
    private fun maskCardNumber(number: String): String {
        if (number.length <= 4) {
            return number
        }
        return "**** **** **** " + number.substring(number.length - 4)
    }

    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView = itemView.findViewById(R.id.item_bank_card_icon_img)
        val nameView: TextView = itemView.findViewById(R.id.item_bank_card_name_tv)
        val typeView: TextView = itemView.findViewById(R.id.item_bank_card_type_tv)
        val numberView: TextView = itemView.findViewById(R.id.item_bank_card_num_tv)
    }
}
