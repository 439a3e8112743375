/*
 * Lets the user pick one of their bound bank cards as the salary card and submit it through
 * SalaryCardPresenter, which calls back into the public methods here. Tapping the card row asks
 * the presenter for the card list. onCardListLoaded then either offers to bind a card or opens a
 * picker over cardList, and a pick flows through onItemClick into showBankCard. selectedCard is
 * the shared state: showBankCard sets it and enables submit, and submit, the picker and the
 * success dialog all read it. Returning from BindCardStep1Activity with the matching result code
 * reloads the list.
 */
package com.lx.bluecollar.activity.weeklysalay

import android.content.Intent
import android.support.v7.widget.AppCompatButton
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.channey.utils.BounceAnimUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.activity.card.BindCardStep1Activity
import com.lx.bluecollar.api.ApiManager
import com.lx.bluecollar.bean.account.BankCardInfo
import com.lx.bluecollar.listener.ItemClickListener
import com.lx.bluecollar.presenter2.SalaryCardPresenter
import com.lx.bluecollar.util.BannerImageLoader
import com.lx.bluecollar.util.EventTracker

//工资卡
class SalaryCardActivity : BaseActivity(), View.OnClickListener, ItemClickListener {

    private val tag = "SalaryCardActivity"
    private val title = "工资卡"//页面标题
    private val cardList = ArrayList<BankCardInfo>()
    /**
     * This is lateinit, so initPresenter must assign it before loadData, a click or
     * onActivityResult uses it.
     */
    private lateinit var presenter: SalaryCardPresenter
    /**
     * Null until a card is shown or a list loads; showCardPicker and showSubmitSuccess dereference
     * it with !!.
     */
    private var selectedCard: BankCardInfo? = null //当前选中银行卡

    override fun getLayoutId(): Int = R.layout.activity_salary_card

    override fun initPresenter() {
        presenter = SalaryCardPresenter(this)
    }

    override fun initView() {
        setTitle(title)
        val submitBtn = findViewById<AppCompatButton>(R.id.activity_salary_card_submit_btn)
        // Submit starts disabled. Only showBankCard passes true, and it sets selectedCard first,
        // so an enabled submit always has a card id to send.
        setViewEnabled(submitBtn, false)
    }

    override fun loadData() {
        presenter.loadSalaryCard()
    }

    override fun bindListeners() {
        findViewById<TextView>(R.id.activity_salary_card_number_tv).setOnClickListener(this)
        findViewById<TextView>(R.id.activity_salary_card_arrow_tv).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.activity_salary_card_submit_btn).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Both the number text and the arrow reload the list from the presenter rather than
            // reusing cardList, and the picker opens once it arrives.
            R.id.activity_salary_card_number_tv,
            R.id.activity_salary_card_arrow_tv -> {
                //刷新银行卡列表
                refreshCards()
            }
            R.id.activity_salary_card_submit_btn -> {
                val submitBtn = findViewById<AppCompatButton>(R.id.activity_salary_card_submit_btn)
                BounceAnimUtil.playBounce(submitBtn)
                presenter.sendHeartbeat(this, EventTracker.buildEvent(EventTracker.element, EventTracker.action, "weekmoney-salarycard:salaryCard"))
                // Only the card's id is sent; the outcome comes back through onSetCardResult or
                // showSubmitError.
                presenter.setSalaryCard(selectedCard!!.id)
            }
        }
    }

    override fun onItemClick(view: View, position: Int) {
        // The position indexes cardList directly, because showCardPicker builds the picker from
        // that same list.
        val bankCard = cardList[position]
        showBankCard(bankCard)
    }

    /**
     * 加载银行图标
     */
    fun loadBankIcon(shortName: String) {
        // The file name ends with the code passed in, so a code "ABC" gives
        // ".../bank_icon_2x_ABC.png", with ic_default_bank_logo as the placeholder.
        val bankIconUrl = ApiManager.h5BaseUrl + "static/img/app/bank/bank_icon_2x_${shortName}.png"
        BannerImageLoader.loadUrlWithPlaceholder(this, bankIconUrl, findViewById<ImageView>(R.id.activity_salary_card_icon_img), R.mipmap.ic_default_bank_logo)
    }

    /**
     * 显示银行卡信息
     */
    fun showBankCard(bankCard: BankCardInfo) {
        selectedCard = bankCard
        findViewById<ImageView>(R.id.activity_salary_card_icon_img).visibility = View.VISIBLE
        // Keeps only the last four characters, so a number ending in 4321 shows as the bank name
        // followed by "（4321）".
        val cardNumber = selectedCard!!.bankCard.substring(selectedCard!!.bankCard.length - 4)
        findViewById<TextView>(R.id.activity_salary_card_number_tv).text = "${selectedCard!!.bankName}（$cardNumber）"
        // The icon is chosen by bankCode, not by the display name.
        loadBankIcon(bankCard.bankCode)
        // 启用提交按钮
        val submitBtn = findViewById<AppCompatButton>(R.id.activity_salary_card_submit_btn)
        setViewEnabled(submitBtn, true)
    }

    /**
     * 根据数据显示卡片
     */
    fun updateCardDisplay(bankCard: BankCardInfo?) {
        // Null means there is no card to show, so the row prompts for a choice and the icon is
        // hidden. The submit button keeps whatever enabled state it had.
        if (bankCard == null) {
            findViewById<TextView>(R.id.activity_salary_card_number_tv).text = "请选择银行卡"
            findViewById<ImageView>(R.id.activity_salary_card_icon_img).visibility = View.GONE
        } else {
            showBankCard(bankCard)
        }
    }

    fun showLoadError(msg: String?) {
        showToast(msg!!)
    }

    /**
     * 显示银行卡选择弹窗
     */
    fun showCardPicker() {
        showBankCardPicker(this, cardList, selectedCard!!, this, "选择工资卡")
    }

    /**
     * 显示银行卡提交成功弹窗
     */
    fun showSubmitSuccess() {
        // Uses the same last-four rule as showBankCard, with cardType added after the bank name.
        val cardNumber = selectedCard!!.bankCard.substring(selectedCard!!.bankCard.length - 4)
        val cardDesc = "${selectedCard!!.bankName}${selectedCard!!.cardType}（$cardNumber）"
        showDialog("提交成功", "工资卡：$cardDesc", object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissDialog()
                // Confirming the dialog also closes the page.
                finish()
            }
        })
    }

    fun onSetCardResult(success: Boolean) {
        if (success) {
            showSubmitSuccess()
        } else {
            showToast("设置工资卡失败")
        }
    }

    fun showSubmitError(msg: String?) {
        showToast(msg!!)
    }

    fun onCardListLoaded(bankCardList: ArrayList<BankCardInfo>?) {
        if (bankCardList == null || bankCardList.size == 0) {
            showNoCardDialog()
        } else {
            cardList.clear()
            cardList.addAll(bankCardList)
            // A card chosen earlier survives a reload. Otherwise the first card is preselected, so
            // showCardPicker has a non-null current item.
            if (selectedCard == null) {
                selectedCard = cardList[0]
            }
            showCardPicker()
        }
    }

    fun showFetchError(msg: String?) {
        showToast(msg!!)
    }

    /**
     * 显示弹窗：暂无绑定银行卡
     */
    fun showNoCardDialog() {
        showDialog("暂无绑定银行卡", "", "去绑卡", null, object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismissDialog()
                // Request code 1 ties this launch to the check in onActivityResult.
                BindCardStep1Activity.start(this@SalaryCardActivity, 1)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only result code 10086 on request 1 reloads the list; every other request or result
            // is ignored.
            1 -> if (resultCode == 10086) {
                //刷新银行卡列表
                refreshCards()
            }
            else -> {
            }
        }
    }

    /**
     * 当前银行卡列表
     */
    fun refreshCards() {
        presenter.loadBankCardList()
    }
}
