/*
 * Lets the user pick a bound bank card and withdraw the amount passed in by start or
 * startWithReward. The presenter's card list arrives through setBankCards, which copies it into
 * bankCardList and preselects the first card. Later choices from the picker come back through
 * onItemClick into showBankCard. Submit does nothing until a card is selected, then branches on
 * withdrawType: "2" calls withdraw, while "0" and "1" call withdrawWithReward with reward_id.
 * Either success callback sets result 10086 and finishes; returning from card binding under
 * request code 1 reloads the list.
 */
package com.lx.bluecollar.activity.account

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.activity.card.BindCardStep1Activity
import com.lx.bluecollar.api.ApiManager
import com.lx.bluecollar.bean.account.BankCardInfo
import com.lx.bluecollar.listener.ItemClickListener
import com.lx.bluecollar.presenter2.WithdrawPresenter
import com.lx.bluecollar.util.BannerImageLoader

class WithdrawActivity : BaseActivity(), View.OnClickListener, ItemClickListener {

    /**
     * "2" remains whenever the intent has no "withdraw_type" extra, which is the case when the
     * screen is opened with start().
     */
    private var withdrawType = "2"

    private var rewardId: String? = null
    private val title = "提现"
    private lateinit var activity: BaseActivity
    private var amount = ""      //可提现的余额
    private var bankCard: BankCardInfo? = null   //可提现的银行卡
    //保存银行卡列表数据
    private val bankCardList = ArrayList<BankCardInfo>()

    override fun getLayoutId(): Int =
        R.layout.activity_withdraw

    private lateinit var presenter: WithdrawPresenter

    override fun initData() {
        presenter = WithdrawPresenter(this)

        // Both start and startWithReward put "amount", so it is present for either launch path.
        amount = intent.getStringExtra("amount")
        // This stays null when the screen is opened with start(); only types "0" and "1" read it.
        rewardId = intent.getStringExtra("reward_id")
        withdrawType = intent.getStringExtra("withdraw_type") ?: withdrawType
        activity = this
    }

    override fun initView() {

        setTitle(title)

        val amountView = findViewById<TextView>(R.id.activity_withdraw_amount_tv)
        amountView.text = "￥$amount"
    }

    override fun initListener() {
        val chooseBankCard = findViewById<RelativeLayout>(R.id.activity_withdraw_bankcard_group)
        val submitWithdraw = findViewById<TextView>(R.id.activity_withdraw_submit_btn)

        chooseBankCard.setOnClickListener(this)
        submitWithdraw.setOnClickListener(this)
    }

    override fun loadData() {
        presenter.loadBankCards()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // An empty list means no card is bound yet, so the card-binding flow opens with
            // request code 1 instead of the picker.
            R.id.activity_withdraw_bankcard_group -> if (bankCardList.size == 0) {
                BindCardStep1Activity.start(activity, 1)
            } else {
                chooseBankCard()
            }
            // bankCard stays null until setBankCards or the picker selects one, so taps before
            // that do nothing.
            R.id.activity_withdraw_submit_btn -> if (bankCard != null) {
                submitWithdraw(withdrawType)
            }
        }
    }

    private fun submitWithdraw(withdrawType: String) {
        // Any withdrawType other than "0", "1" or "2" matches no branch and sends no request.
        when (withdrawType) {
            // "0"、"1" 需带 rewardId 提现
            "0", "1" -> presenter.withdrawWithReward(bankCard!!.id, amount, rewardId!!)
            "2" -> {
                // A plain withdrawal needs only the selected card's id and the amount.
                val bankId = bankCard!!.id
                presenter.withdraw(bankId, amount)
            }
        }
    }

    override fun onItemClick(view: View, position: Int) {
        // The position indexes bankCardList, the same list handed to showBankCardPicker.
        showBankCard(bankCardList[position])
    }

    fun showBankCard(info: BankCardInfo) {
        bankCard = info
        val bankIcon = findViewById<ImageView>(R.id.activity_withdraw_bankIcon_img)
        bankIcon.visibility = View.VISIBLE
        val withdrawCard = bankCard!!.bankCard
        // This keeps the last four characters, e.g. "6222000011117890" gives "7890".
        val cardSuffix = withdrawCard.substring(withdrawCard.length - 4)
        val name = bankCard!!.bankName
        // The label reads like "Name（7890）".
        val cardLabel = findViewById<TextView>(R.id.activity_withdraw_bankcard_num)
        cardLabel.text = "$name（$cardSuffix）"

        // The picker is dismissed on every selection, including the automatic one made in
        // setBankCards.
        dismissBankCardPicker()

        loadBankIcon(info.bankCode)
    }

    fun loadBankIcon(shortName: String) {
        // The icon path is built from the bank code, e.g. code "X" gives h5BaseUrl +
        // "static/img/app/bank/bank_icon_2x_X.png".
        var fullUrl = ApiManager.h5BaseUrl
        fullUrl += "static/img/app/bank/bank_icon_2x_$shortName.png"

        val icon = findViewById<ImageView>(R.id.activity_withdraw_bankIcon_img)
        BannerImageLoader.loadUrlWithPlaceholder(this, fullUrl, icon, R.mipmap.ic_default_bank_logo)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        //绑定银行卡回来
        when (requestCode) {
            1 -> {
                if (resultCode == 10086) {
                    // Reloading lets a newly bound card appear, and setBankCards then preselects
                    // the first entry.
                    presenter.loadBankCards()
                }
            }
        }
    }

    override fun onWithdrawSuccess() {
        showToast("提现成功")
        // UserBalanceActivity checks for 10086 under request code 39 to reload the balance;
        // onWithdrawDone does the same.
        setResult(10086)
        finish()
    }

    override fun showErrorMessage(message: String?) {
        showToast(message!!)
    }

    override fun onWithdrawDone() {
        showToast("提现成功")
        setResult(10086)
        finish()
    }

    override fun showWarning(warn: String?) {
        showToast(warn!!)
    }

    override fun setBankCards(data: ArrayList<BankCardInfo>?) {
        // This branch only changes the label and hides the icon; bankCardList and bankCard keep
        // whatever they held before.
        if (data == null || data.size == 0) {
            val bankCardName = findViewById<TextView>(R.id.activity_withdraw_bankcard_num)
            bankCardName.text = "未绑定银行卡"
            val bankIcon = findViewById<ImageView>(R.id.activity_withdraw_bankIcon_img)
            bankIcon.visibility = View.GONE
        } else {
            // The list is cleared first so that a reload replaces the old cards instead of
            // appending to them.
            bankCardList.clear()
            bankCardList.addAll(data)
            showBankCard(bankCardList[0])
        }
    }

    override fun showHint(msg: String?) {
        showToast(msg!!)
    }

    fun chooseBankCard() {
        // Reached only when bankCardList is non-empty, so a card has been selected.
        showBankCardPicker(activity, bankCardList, bankCard!!, this, "选择到账银行卡")
    }

    companion object {

        /**
         * No reward_id or withdraw_type is added, so the activity uses the default type "2".
         */
        fun start(context: BaseActivity, amount: String, requestCode: Int) {
            val target = Intent(context, WithdrawActivity::class.java)
            target.putExtra("amount", amount)
            context.startActivityForResult(target, requestCode)
        }

        /**
         * Use this for types "0" and "1", which need rewardId at submit time.
         */
        fun startWithReward(context: BaseActivity, amount: String, rewardId: String, withdrawType: String, requestCode: Int) {
            val intent = Intent(context, WithdrawActivity::class.java)
            intent.putExtra("amount", amount)
            intent.putExtra("reward_id", rewardId)
            intent.putExtra("withdraw_type", withdrawType)
            context.startActivityForResult(intent, requestCode)
        }
    }
}
