/*
 * Shows one bank card handed over by the caller and lets the user delete it. The start helper puts
 * the card into the intent and launches the page for a result. initData reads the card back and
 * builds a CardManagePresenter, and initView then fills the card views. The delete button sends
 * the card's id to the presenter. finishWithResult is public, so code outside this class can close
 * the page with result code 10086.
 */
package com.lx.bluecollar.activity.card

import android.content.Intent
import android.view.View

import com.channey.utils.TextUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.api.ApiManager
import com.lx.bluecollar.bean.account.BankCardInfo
import com.lx.bluecollar.presenter.bankcard.CardManagePresenter
import com.lx.bluecollar.util.BannerImageLoader
import kotlinx.android.synthetic.main.activity_card_manager.*

/**
 * function:银行卡管理页面
 */
class CardManageActivity : BaseActivity(), View.OnClickListener {

    private val tag = "CardManageActivity"

    private val title = "银行卡管理"

    private var cardInfo: BankCardInfo? = null
    private lateinit var presenter: CardManagePresenter

    companion object {
        /**
         * The extra key "cardInfo" must match the key read in initData, and the result reaches the
         * caller's onActivityResult under requestCode code.
         */
        fun start(activity: BaseActivity, cardInfo: BankCardInfo, code: Int) {
            val intent = Intent(activity, CardManageActivity::class.java)
            intent.putExtra("cardInfo", cardInfo)
            activity.startActivityForResult(intent, code)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_card_manager
    }

    override fun initData() {
        // The cast is to a nullable type, so a missing extra leaves cardInfo null and initView
        // skips showCardInfo.
        cardInfo = intent.getSerializableExtra("cardInfo") as BankCardInfo?
        presenter = CardManagePresenter(this)
    }

    override fun initView() {
        setTitle(title)
        setBackEnabled(false)
        cardInfo?.let {
            showCardInfo(it)
        }
    }

    /**
     * 展示银行卡信息
     */
    private fun showCardInfo(cardInfo: BankCardInfo) {
        val scale = BannerImageLoader.getScreenDensityMultiplier(this)
        // The image URL is built from the H5 base URL, the screen density multiplier and the bank
        // code; for example, multiplier 3 and bank code ABC give
        // ".../static/img/app/bank/bank_background_3x_ABC.png".
        val bgImgUrl = ApiManager.h5BaseUrl + "static/img/app/bank/bank_background_" + scale + "x_" + cardInfo.bankCode + ".png"
        BannerImageLoader.loadUrlWithPlaceholder(
            this,
            bgImgUrl,
            activity_card_manager_bg_img,
            R.mipmap.ic_default_banner
        )
        activity_card_manager_name_tv.text = cardInfo.bankName
        activity_card_manager_type_tv.text = cardInfo.cardType
        activity_card_manager_num_tv.text = TextUtil.formatCardNumber(cardInfo.bankCard)
    }

    override fun loadData() {

    }

    override fun setListener() {
        activity_card_manager_btn.setOnClickListener(this)
    }

    fun finishWithResult() {
        // The result is set without a data intent, so the caller only gets the result code 10086
        // and must compare against that same literal.
        setResult(10086)
        finish()
    }

    override fun showMessage(msg: String?) {
        showToast(msg!!)
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            // cardInfo must be non-null here, because its id is passed straight to the presenter.
            R.id.activity_card_manager_btn -> {
                //删除
                presenter.deleteCard(cardInfo!!.id)
            }
        }
    }


}
