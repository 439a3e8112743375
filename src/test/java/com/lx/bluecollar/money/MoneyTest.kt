/*
 * Robolectric tests that drive the balance, bills and withdrawal screens through their real
 * activities and check each screen against what `api` reports, read blocking. Each test first sets
 * up a user through `Robo`, either verified or only logged in, and binds cards where needed. The
 * test then opens each next screen itself from the intent the previous screen recorded, because
 * Robolectric only records started activities. Results go back by hand with `receiveResult`, and
 * `Robo.waitFor` polls until the asynchronous loads have filled the views. A user must exist
 * before `balance()` is called, since its default intent reads `api.userInfo`.
 */
package com.lx.bluecollar.money

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.github.jdsjlzx.recyclerview.LRecyclerView
import com.lx.bluecollar.R
import com.lx.bluecollar.Robo
import com.lx.bluecollar.Robo.api
import com.lx.bluecollar.Robo.click
import com.lx.bluecollar.Robo.mainOnTab
import com.lx.bluecollar.Robo.open
import com.lx.bluecollar.Robo.row
import com.lx.bluecollar.Robo.text
import com.lx.bluecollar.activity.MainActivity
import com.lx.bluecollar.activity.account.UserBalanceActivity
import com.lx.bluecollar.activity.account.WithdrawActivity
import com.lx.bluecollar.activity.card.BindCardStep1Activity
import com.lx.bluecollar.activity.user.AccountBillsActivity
import com.lx.bluecollar.activity.user.RealNameIdentityActivity
import com.lx.bluecollar.bean.common.BankInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.math.BigDecimal
import java.time.Duration

/** Balance and bills, withdrawals from the balance and from a reward. */
@RunWith(RobolectricTestRunner::class)
class MoneyTest {

    /** The me tab of the started app, with the logged-in user's info loaded. */
    private fun meTab(): MainActivity {
        // Tab 3 is the me tab, as the KDoc above says.
        val main = mainOnTab(3)
        // The phone text is the signal that the user info has come back. Assertions made before it
        // fills would see empty views.
        Robo.waitFor("the user's info") { text(main, R.id.fragment_usercenter_telephone_tv).isNotEmpty() }
        return main
    }

    /** The balance screen as the me tab opens it, its value shown. */
    private fun balance(intent: Intent = Intent(Robo.app, UserBalanceActivity::class.java)
            .putExtra("user_info", api.userInfo.toBlocking().first().content)): UserBalanceActivity {
        // The default `intent` argument is built at call time from a fresh `api.userInfo` read, so
        // the user must already be set up when this is called.
        val balance = open(UserBalanceActivity::class.java, intent)
        Robo.waitFor("the balance") { text(balance, R.id.activity_balance_value_tv).isNotEmpty() }
        // Advances the main looper 1.5 s, so anything posted with a delay after the value appears
        // has run before the caller asserts or taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        return balance
    }

    /**
     * `assertEquals` on BigDecimal uses `equals`, which also compares scale. So "10.0" and "10.00"
     * count as different, and the API value and the shown text must share a scale.
     */
    private fun balanceNow() = BigDecimal(api.balance.toBlocking().first().content.balance)

    /**
     * Goes straight through the API to the first bound card, without the UI. With no bound card,
     * `content[0]` throws. `toPlainString` keeps the amount out of exponent notation.
     */
    private fun withdrawNow(amount: BigDecimal) =
            api.withdraw(api.bankCards.toBlocking().first().content[0].id, amount.toPlainString()).toBlocking().first()

    /**
     * Gives 0 while the adapter is still unset, so the waits can poll before the list is wired up.
     */
    private fun bills(list: RecyclerView) = list.adapter?.itemCount ?: 0

    @Test
    fun balanceFromTheMeTabShowsItsMinimumAndTheBills() {
        Robo.verifiedUser()
        val main = meTab()
        main.findViewById<View>(R.id.fragment_usercenter_balance_group).performClick()
        // The tap only records the intent. The test opens it itself, so the balance screen gets
        // exactly the extras the me tab put in.
        val started = shadowOf(main).nextStartedActivityForResult
        val balance = balance(started.intent)
        assertEquals(balanceNow(), BigDecimal(text(balance, R.id.activity_balance_value_tv)))
        assertEquals("余额满10元可提现", text(balance, R.id.activity_balance_minAmount_tv))
        assertEquals(View.VISIBLE, balance.findViewById<View>(R.id.activity_balance_value_tv).visibility)
        assertTrue(balance.findViewById<View>(R.id.activity_balance_btn).isEnabled)

        // The bills screen is opened from the intent the balance screen recorded, not from a
        // hand-made one.
        click(balance, R.id.activity_balance_seeDetails_tv)
        val bills = open(AccountBillsActivity::class.java, shadowOf(balance).nextStartedActivity)
        val list = bills.findViewById<RecyclerView>(R.id.activity_bill_recyclerView)
        Robo.waitFor("the bills") { bills(list) > 0 }
        // The first row must be a credit, shown with a leading "+".
        val bill = row(list, 0)
        assertEquals("周薪", text(bill, R.id.item_bill_title))
        assertTrue(text(bill, R.id.item_bill_account).startsWith("+"))
    }

    @Test
    fun withdrawFromTheBalanceToTheFirstCardLowersTheBalance() {
        val phone = Robo.verifiedUser()
        // Two cards are bound, the first without a `BankInfo`. The withdraw screen must default to
        // the first card (last four 7890), not the second (5678).
        Robo.boundCard(phone, "6222021234567890")
        Robo.boundCard(phone, "6228480012345678", BankInfo("ABC", "农业银行"))
        val balance = balance()
        // The shown balance is the whole amount the withdraw screen is expected to carry.
        val amount = text(balance, R.id.activity_balance_value_tv)
        click(balance, R.id.activity_balance_btn)
        val started = shadowOf(balance).nextStartedActivityForResult
        // The request code 39 also appears when a reward or an hourly wage is withdrawn in
        // UserJobsTest.
        assertEquals(39, started.requestCode)

        val withdraw = open(WithdrawActivity::class.java, started.intent)
        assertEquals("￥$amount", text(withdraw, R.id.activity_withdraw_amount_tv))
        Robo.waitFor("the first card") { text(withdraw, R.id.activity_withdraw_bankcard_num) == "工商银行（7890）" }
        click(withdraw, R.id.activity_withdraw_submit_btn)
        // A successful submit finishes the activity, so `isFinishing` marks the end of the
        // request.
        Robo.waitFor("the withdrawal") { withdraw.isFinishing }
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast())
        assertEquals(10086, shadowOf(withdraw).resultCode)

        // The result is fed back by hand. The balance screen then reloads, and because the whole
        // balance was withdrawn it must show "0.00".
        shadowOf(balance).receiveResult(started.intent, 10086, null)
        Robo.waitFor("the balance after the withdrawal") { text(balance, R.id.activity_balance_value_tv) == "0.00" }
    }

    @Test
    fun withdrawalNeedsTheMinimumAndTheRealNameCheck() {
        Robo.verifiedUser().let { Robo.boundCard(it, "6222021234567890") }
        // Leaves exactly 9.99. For example, a balance of 50.00 withdraws 40.01, which is under the
        // 10 minimum that the minimum text names.
        withdrawNow(balanceNow() - BigDecimal("9.99"))
        val poor = balance()
        click(poor, R.id.activity_balance_btn)
        assertEquals("可提现金额不足", ShadowToast.getTextOfLatestToast())
        // A refused tap must start no screen at all.
        assertNull(shadowOf(poor).nextStartedActivity)

        // Switches to a user without the real-name check, so the same button now takes the dialog
        // path.
        Robo.loggedInUser()
        val unverified = balance()
        click(unverified, R.id.activity_balance_btn)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("请先进行实名认证", shadowOf(dialog).message.toString())
        // The dialog's positive button is what starts the identity screen, under request code 38.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val check = shadowOf(unverified).nextStartedActivityForResult
        assertEquals(RealNameIdentityActivity::class.java.name, check.intent.component!!.className)
        assertEquals(38, check.requestCode)
        // the check passed: the next tap goes on to the withdrawal
        shadowOf(unverified).receiveResult(check.intent, 10086, Intent())
        click(unverified, R.id.activity_balance_btn)
        // With the check passed, the tap goes straight to the withdraw screen.
        assertEquals(WithdrawActivity::class.java.name, shadowOf(unverified).nextStartedActivity.component!!.className)
    }

    @Test
    fun billsLoadByPageAndRefreshFromTheFirst() {
        Robo.verifiedUser().let { Robo.boundCard(it, "6222021234567890") }
        // 20 withdrawals of 10 each fill at least one full page of 20 bills, on top of any bills
        // the user already had.
        repeat(20) { withdrawNow(BigDecimal.TEN) }
        // `all` is read as a single page of 100, so the test holds only while the user has at most
        // 100 bills.
        val all = api.billsAll(1, 100).toBlocking().first().content.size
        val bills = open(AccountBillsActivity::class.java, Intent(Robo.app, AccountBillsActivity::class.java))
        val list = bills.findViewById<RecyclerView>(R.id.activity_bill_recyclerView)
        Robo.waitFor("the first page") { bills(list) == 20 }
        // the latest first: a withdrawal, its amount already signed
        assertEquals("提现", text(row(list, 0), R.id.item_bill_title))
        assertEquals("-10.00", text(row(list, 0), R.id.item_bill_account))
        // Scrolling far past the end triggers the next page, which must bring the count to `all`.
        list.scrollBy(0, 100000)
        Robo.waitFor("the second page") { bills(list) == all }
        list.scrollBy(0, 100000)
        // A second scroll at the end must add nothing. The looper is idled so any stray load would
        // have landed before the count is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(all, bills(list))
        (list as LRecyclerView).refresh()
        // A refresh drops the loaded pages and reloads only the first 20.
        Robo.waitFor("the first page again") { bills(list) == 20 }
    }

    @Test
    fun withdrawWithoutACardBindsOneAndThePickerMarksTheChosenCard() {
        val phone = Robo.verifiedUser()
        // No card is bound, and the amount is passed as an extra, as the balance screen would pass
        // it.
        val withdraw = open(WithdrawActivity::class.java, Intent(Robo.app, WithdrawActivity::class.java).putExtra("amount", "10.00"))
        Robo.waitFor("the card row") { text(withdraw, R.id.activity_withdraw_bankcard_num) == "未绑定银行卡" }
        click(withdraw, R.id.activity_withdraw_submit_btn)
        // With no card, submit does nothing and the screen stays open.
        assertFalse(withdraw.isFinishing)
        click(withdraw, R.id.activity_withdraw_bankcard_group)
        val bind = shadowOf(withdraw).nextStartedActivityForResult
        assertEquals(BindCardStep1Activity::class.java.name, bind.intent.component!!.className)
        // Cards are bound through `Robo` while the bind screen is only recorded. The fed-back
        // result then makes the withdraw screen reload its cards.
        Robo.boundCard(phone, "6222021234567890")
        Robo.boundCard(phone, "6228480012345678", BankInfo("ABC", "农业银行"))
        shadowOf(withdraw).receiveResult(bind.intent, 10086, Intent())
        Robo.waitFor("the bound card") { text(withdraw, R.id.activity_withdraw_bankcard_num) == "工商银行（7890）" }

        click(withdraw, R.id.activity_withdraw_bankcard_group)
        var picker = ShadowAlertDialog.getLatestAlertDialog()
        // The picker checks the current card, index 0.
        assertEquals(0, picker.listView.checkedItemPosition)
        shadowOf(picker).clickOnItem(1)
        assertEquals("农业银行（5678）", text(withdraw, R.id.activity_withdraw_bankcard_num))
        click(withdraw, R.id.activity_withdraw_bankcard_group)
        picker = ShadowAlertDialog.getLatestAlertDialog()
        // Reopened, the picker checks index 1, the card just chosen.
        assertEquals(1, picker.listView.checkedItemPosition)
        picker.dismiss()

        click(withdraw, R.id.activity_withdraw_submit_btn)
        Robo.waitFor("the withdrawal") { withdraw.isFinishing }
        // Reads the message list of type 2 and takes the first message with the submitted title.
        // The note must name the last four digits 5678, which proves the chosen card was used.
        val note = api.getMessages(1, 20, 2).toBlocking().first().content.first { it.title == "提现申请已提交" }
        assertTrue(note.content, note.content.contains("尾号5678"))
    }

    @Test
    fun rewardFromTheMeTabsNoticeIsWithdrawnWithItsIdAndType() {
        Robo.verifiedUser().let { Robo.boundCard(it, "6222021234567890") }
        // The reward is read before the me tab opens, because the tab's notice dialog shows its
        // amount.
        val reward = api.withdrawable.toBlocking().first().content
        val main = meTab()
        // `getLatestDialog` is null until some dialog has been shown, hence the safe call.
        Robo.waitFor("the reward notice") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val notice = ShadowDialog.getLatestDialog()
        assertEquals(reward.amount, notice.findViewById<TextView>(R.id.dialog_reward_notice_title_tv).text.toString())
        notice.findViewById<View>(R.id.dialog_reward_notice_btn).performClick()
        val started = shadowOf(main).nextStartedActivityForResult
        val withdraw = open(WithdrawActivity::class.java, started.intent)
        assertEquals("￥${reward.amount}", text(withdraw, R.id.activity_withdraw_amount_tv))
        Robo.waitFor("the first card") { text(withdraw, R.id.activity_withdraw_bankcard_num) == "工商银行（7890）" }
        click(withdraw, R.id.activity_withdraw_submit_btn)
        Robo.waitFor("the withdrawal") { withdraw.isFinishing }
        assertEquals("提现成功", ShadowToast.getTextOfLatestToast())
        // the reward is being paid, and the balance is untouched
        assertEquals(5, api.getRewards(1, 20).toBlocking().first().content.first { it.id == reward.id }.status)
        // The reward withdrawal must not draw on the balance, so the balance stays positive.
        assertTrue(balanceNow().signum() > 0)
    }

    @Test
    fun aRefusedWithdrawalShowsTheReasonAndStays() {
        Robo.verifiedUser().let { Robo.boundCard(it, "6222021234567890") }
        val withdraw = open(WithdrawActivity::class.java, Intent(Robo.app, WithdrawActivity::class.java)
                .putExtra("amount", (balanceNow() + BigDecimal.ONE).toPlainString()))
        Robo.waitFor("the first card") { text(withdraw, R.id.activity_withdraw_bankcard_num) == "工商银行（7890）" }
        click(withdraw, R.id.activity_withdraw_submit_btn)
        Robo.waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "提现金额超过可提现余额" }
        // A refused withdrawal keeps the screen open with the refusal toast.
        assertFalse(withdraw.isFinishing)
    }
}
