/*
 * Covers the bank card screens under Robolectric: the card list, the manage screen, binding in two
 * steps, and the salary card. Each test sets up a user and cards through Robo and api, then
 * replays the hand-offs between screens by taking a recorded start intent, building that activity,
 * and passing its result code and intent back with receiveResult. In the success cases checked
 * here the child screens return result code 10086, and the parent list reloads when it comes back.
 * Server state read through api confirms each change.
 */
package com.lx.bluecollar.money

import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.lx.bluecollar.R
import com.lx.bluecollar.Robo
import com.lx.bluecollar.Robo.api
import com.lx.bluecollar.Robo.click
import com.lx.bluecollar.Robo.mainOnTab
import com.lx.bluecollar.Robo.open
import com.lx.bluecollar.Robo.opened
import com.lx.bluecollar.Robo.row
import com.lx.bluecollar.Robo.started
import com.lx.bluecollar.Robo.text
import com.lx.bluecollar.Robo.type
import com.lx.bluecollar.activity.card.BankCardListActivity
import com.lx.bluecollar.activity.card.BindCardStep1Activity
import com.lx.bluecollar.activity.card.BindCardStep2Activity
import com.lx.bluecollar.activity.card.CardManageActivity
import com.lx.bluecollar.activity.user.RealNameIdentityActivity
import com.lx.bluecollar.activity.weeklysalay.SalaryCardActivity
import com.lx.bluecollar.bean.bankcard.BankCardPostInfo
import com.lx.bluecollar.bean.common.BankInfo
import com.turui.bank.ocr.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Bank cards: the list, managing and removing a card, binding one in two steps, the salary card. */
@RunWith(RobolectricTestRunner::class)
class CardsTest {

    /**
     * The shadow of the latest alert dialog, or null when none has shown, so waits can poll its
     * title or message without a null check at each call.
     */
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()?.let { shadowOf(it) }

    /** The card list as the me tab opens it. */
    private fun cardList() = open(BankCardListActivity::class.java, Intent(Robo.app, BankCardListActivity::class.java)
            .putExtra("user_info", api.userInfo.toBlocking().first().content))

    /**
     * The card list's RecyclerView; it is looked up again on each call, so reads after a reload
     * see the current adapter.
     */
    private fun cards(list: BankCardListActivity) = list.findViewById<RecyclerView>(R.id.cards_list_recyclerview)

    /** The bind screen's bank picked from the bank list popup. */
    private fun pickBank(bind: BindCardStep1Activity, position: Int) {
        // The bank list is a popup window; the helper waits for it to show, then taps the row at
        // position in the popup's RecyclerView.
        click(bind, R.id.bind_card_bank_group)
        Robo.waitFor("the bank list") { shadowOf(Robo.app).latestPopupWindow?.isShowing == true }
        val banks = shadowOf(Robo.app).latestPopupWindow.contentView.findViewById<RecyclerView>(R.id.cards_list_recyclerview)
        row(banks, position).performClick()
    }

    @Test
    fun cardsFromTheMeTabAreListedManagedAndRemoved() {
        // A verified user with one bound card whose number ends in 7890.
        Robo.verifiedUser().let { Robo.boundCard(it, "6222021234567890") }
        // mainOnTab(3) opens the main screen on the me tab; a non-empty phone label shows that the
        // user info has loaded.
        val main = mainOnTab(3)
        Robo.waitFor("the user's info") { text(main, R.id.fragment_usercenter_telephone_tv).isNotEmpty() }
        click(main, R.id.fragment_usercenter_card_group)
        val list = open(BankCardListActivity::class.java, shadowOf(main).nextStartedActivity)
        Robo.waitFor("the cards") { cards(list).adapter!!.itemCount == 1 }
        assertEquals("工商银行", text(row(cards(list), 0), R.id.item_bank_card_name_tv))
        // The list masks all but the last four digits, while the manage screen shows the first
        // four and the last four.
        assertEquals("**** **** **** 7890", text(row(cards(list), 0), R.id.item_bank_card_num_tv))

        row(cards(list), 0).performClick()
        // The manage screen is opened for result with request code 65.
        val (manage, card) = opened(list, CardManageActivity::class.java, 65)
        assertEquals("工商银行", text(card, R.id.activity_card_manager_name_tv))
        assertEquals("储蓄卡", text(card, R.id.activity_card_manager_type_tv))
        assertEquals("6222 **** **** 7890", text(card, R.id.activity_card_manager_num_tv))
        click(card, R.id.activity_card_manager_btn)
        Robo.waitFor("the removal") { card.isFinishing }
        // Removal finishes with result code 10086, which is handed back with no intent, and the
        // list then reloads to zero cards.
        assertEquals(10086, shadowOf(card).resultCode)
        shadowOf(list).receiveResult(manage, 10086, null)
        Robo.waitFor("the list reloaded") { cards(list).adapter!!.itemCount == 0 }
    }

    @Test
    fun removingACardThatIsGoneShowsTheReason() {
        Robo.verifiedUser().let { Robo.boundCard(it, "6222021234567890") }
        val info = api.bankCards.toBlocking().first().content[0]
        // The card is removed on the server first, so the manage screen opens with a card that no
        // longer exists.
        api.removeBankCard(info.id).toBlocking().first()
        val card = open(CardManageActivity::class.java, Intent(Robo.app, CardManageActivity::class.java).putExtra("cardInfo", info))
        click(card, R.id.activity_card_manager_btn)
        // The server's refusal appears as a toast, and the screen stays open.
        Robo.waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "银行卡不存在" }
        assertFalse(card.isFinishing)
    }

    @Test
    fun addingACardAsksForTheRealNameCheckFirst() {
        // The user is logged in but not verified, so adding a card first shows the real-name
        // dialog.
        Robo.loggedInUser()
        val list = cardList()
        click(list, R.id.cards_list_btn_wrapper)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("请先进行实名认证", shadowOf(dialog).message.toString())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The real-name check is started for result with request code 38.
        val check = started(list, RealNameIdentityActivity::class.java, 38)
        // the check passed: the next tap goes on to binding
        shadowOf(list).receiveResult(check, 10086, Intent())
        // After the check returns 10086, the same tap starts BindCardStep1Activity with request
        // code 1.
        click(list, R.id.cards_list_btn_wrapper)
        started(list, BindCardStep1Activity::class.java, 1)
    }

    @Test
    fun bindACardInTwoStepsAndItIsInTheList() {
        val phone = Robo.verifiedUser()
        val list = cardList()
        click(list, R.id.cards_list_btn_wrapper)
        val (step1, bind) = opened(list, BindCardStep1Activity::class.java, 1)
        // The owner's name is filled from the verified user's info; bank row 1 is the one expected
        // in the bank field.
        Robo.waitFor("the owner's name") { text(bind, R.id.bind_card_ownername) == "李明" }
        pickBank(bind, 1)
        assertEquals("农业银行", text(bind, R.id.bind_card_bank))
        // The number is typed with spaces, as a user would enter it.
        type(bind, R.id.bind_card_number, "6228 4800 1234 5678")
        type(bind, R.id.bind_card_phone, phone)
        // The phone field groups digits 3-4-4 with spaces, so 13812345678 would read 138 1234
        // 5678.
        assertEquals(phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7), text(bind, R.id.bind_card_phone))
        click(bind, R.id.bind_card_btn)

        // Step two is opened from step one for result with request code 1.
        val (step2, verify) = opened(bind, BindCardStep2Activity::class.java, 1)
        // The notice masks the middle four digits of the phone.
        assertEquals("验证码已发送至手机 ${phone.substring(0, 3)}****${phone.substring(7)}，请注意查收", text(verify, R.id.bindcard_step2_note1))
        type(verify, R.id.bindcard_step2_authcode_ed, Robo.cardSmsCode(phone))
        click(verify, R.id.bindcard_step2_btn_confirm)
        Robo.waitFor("the card bound") { verify.isFinishing }
        assertEquals("绑卡成功", ShadowToast.getTextOfLatestToast())

        // Step two's result goes to step one, which finishes with 10086; that result is in turn
        // handed to the list, which reloads to show the new card.
        shadowOf(bind).receiveResult(step2, shadowOf(verify).resultCode, shadowOf(verify).resultIntent)
        assertEquals(10086, shadowOf(bind).resultCode)
        shadowOf(list).receiveResult(step1, 10086, shadowOf(bind).resultIntent)
        Robo.waitFor("the new card in the list") { cards(list).adapter!!.itemCount == 1 }
        assertEquals("农业银行", text(row(cards(list), 0), R.id.item_bank_card_name_tv))
    }

    @Test
    fun bindingChecksTheBankTheNumberAndThePhone() {
        Robo.verifiedUser()
        val bind = open(BindCardStep1Activity::class.java)
        Robo.waitFor("the owner's name") { text(bind, R.id.bind_card_ownername) == "李明" }
        // The checks run in order: bank, number present, number length, then the server's phone
        // check.
        click(bind, R.id.bind_card_btn)
        assertEquals("请选择所属银行", ShadowToast.getTextOfLatestToast())
        pickBank(bind, 0)
        click(bind, R.id.bind_card_btn)
        assertEquals("请输入银行卡卡号", ShadowToast.getTextOfLatestToast())
        // Thirteen and twenty-one digits are both refused for length, while the sixteen-digit
        // number scanned below gets past that check.
        for (number in listOf("6222 0212 3456 7", "6222 0212 3456 7890 1234 5")) {
            type(bind, R.id.bind_card_number, number)
            click(bind, R.id.bind_card_btn)
            assertEquals("您输入的卡号位数不正确，请确认", ShadowToast.getTextOfLatestToast())
        }

        // the number scanned from the card
        click(bind, R.id.bind_card_number_icon)
        // The scan icon starts CaptureActivity with request code 2; a capture screen built from
        // that intent plus EXTRA_SCAN_NUMBER returns the number, which fills the field unchanged.
        val scan = started(bind, CaptureActivity::class.java, 2)
        val capture = Robolectric.buildActivity(CaptureActivity::class.java, Intent(scan)
                .putExtra(CaptureActivity.EXTRA_SCAN_NUMBER, "6222 0212 3456 7890")).setup().get()
        shadowOf(bind).receiveResult(scan, shadowOf(capture).resultCode, shadowOf(capture).resultIntent)
        assertEquals("6222 0212 3456 7890", text(bind, R.id.bind_card_number))

        // the stand-in refuses a phone number that is not a mobile one
        type(bind, R.id.bind_card_phone, "2345678901")
        click(bind, R.id.bind_card_btn)
        Robo.waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "请输入正确的预留手机号" }
        // No step-two screen was started after the refusal.
        assertNull(shadowOf(bind).nextStartedActivityForResult)
    }

    @Test
    fun secondStepChecksTheCodeAndResendCountsDownAgain() {
        val phone = Robo.verifiedUser()
        val user = api.userInfo.toBlocking().first().content
        // The card info is posted through api first, as step one would, and the same info is
        // handed to step two under bank_card_post_info.
        val post = BankCardPostInfo("CMB", "招商银行", "", user.idCard, user.realName, "6225880112345678", phone)
        api.addBankCard(post).toBlocking().first()
        val verify = open(BindCardStep2Activity::class.java, Intent(Robo.app, BindCardStep2Activity::class.java).putExtra("bank_card_post_info", post))
        val timer = verify.findViewById<TextView>(R.id.bindcard_step2_timerbutton)
        // The resend button is disabled on opening, while its count-down runs.
        assertFalse(timer.isEnabled)

        click(verify, R.id.bindcard_step2_btn_confirm)
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())
        val code = Robo.cardSmsCode(phone)
        // Reversing the real code and appending a digit makes a wrong code that is one character
        // longer, so it can never match.
        type(verify, R.id.bindcard_step2_authcode_ed, code.reversed() + "1")
        click(verify, R.id.bindcard_step2_btn_confirm)
        Robo.waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "验证码不正确" }

        // Advancing the looper by 61 seconds runs out the count-down, which brings back the
        // get-code label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        assertEquals("获取验证码", timer.text.toString())
        // Tapping resend disables the button again; once loading hides, the label counts down in
        // seconds.
        timer.performClick()
        assertFalse(timer.isEnabled)
        Robo.waitFor("the new code") { verify.findViewById<View>(R.id.base_loading).visibility == View.GONE }
        assertTrue(timer.text.endsWith("秒后重发"))
        // The code is read again after the resend, so it matches whatever the latest request
        // issued.
        type(verify, R.id.bindcard_step2_authcode_ed, Robo.cardSmsCode(phone))
        click(verify, R.id.bindcard_step2_btn_confirm)
        Robo.waitFor("the card bound") { verify.isFinishing }
        assertEquals("招商银行", api.bankCards.toBlocking().first().content[0].bankName)
    }

    @Test
    fun salaryCardFromTheWageTabIsPickedSubmittedAndShownNextTime() {
        val phone = Robo.verifiedUser()
        Robo.boundCard(phone, "6222021234567890")
        // The second card is bound with its own BankInfo, and the picker lists it as item 1.
        Robo.boundCard(phone, "6228480012345678", BankInfo("ABC", "农业银行"))
        // mainOnTab(1) opens the main screen on the wage tab.
        val main = mainOnTab(1)
        click(main, R.id.fragment_wage_salary_card_group)
        val salary = open(SalaryCardActivity::class.java, shadowOf(main).nextStartedActivity)
        Robo.waitFor("no salary card yet") { text(salary, R.id.activity_salary_card_number_tv) == "请选择银行卡" }
        // With no salary card chosen, the submit button stays disabled.
        assertFalse(salary.findViewById<View>(R.id.activity_salary_card_submit_btn).isEnabled)

        click(salary, R.id.activity_salary_card_arrow_tv)
        Robo.waitFor("the card picker") { dialog()?.title?.toString() == "选择工资卡" }
        val picker = ShadowAlertDialog.getLatestAlertDialog()
        // The picker opens with item 0 checked; choosing item 1 shows the bank name with the
        // card's last four digits.
        assertEquals(0, picker.listView.checkedItemPosition)
        shadowOf(picker).clickOnItem(1)
        assertEquals("农业银行（5678）", text(salary, R.id.activity_salary_card_number_tv))
        click(salary, R.id.activity_salary_card_submit_btn)
        Robo.waitFor("the submission") { dialog()?.message?.toString() == "提交成功" }
        val done = ShadowAlertDialog.getLatestAlertDialog()
        // The success dialog's title puts the card type between the bank name and the digits.
        assertEquals("工资卡：农业银行储蓄卡（5678）", shadowOf(done).title.toString())
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(true, salary.isFinishing)

        // A new screen shows the saved salary card and enables submit.
        val again = open(SalaryCardActivity::class.java)
        Robo.waitFor("the salary card") { text(again, R.id.activity_salary_card_number_tv) == "农业银行（5678）" }
        assertEquals(true, again.findViewById<View>(R.id.activity_salary_card_submit_btn).isEnabled)
    }

    @Test
    fun salaryCardWithoutCardsBindsOneFirst() {
        val phone = Robo.verifiedUser()
        val salary = open(SalaryCardActivity::class.java)
        Robo.waitFor("no salary card yet") { text(salary, R.id.activity_salary_card_number_tv) == "请选择银行卡" }
        click(salary, R.id.activity_salary_card_number_tv)
        // With no cards, tapping the number shows the no-card notice; its positive button starts
        // binding with request code 1.
        Robo.waitFor("the notice") { dialog()?.message?.toString() == "暂无绑定银行卡" }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val bind = started(salary, BindCardStep1Activity::class.java, 1)
        // The card is bound through Robo rather than the step screens before the result comes
        // back; the screen then opens the picker with that single card.
        Robo.boundCard(phone, "6222021234567890")
        shadowOf(salary).receiveResult(bind, 10086, Intent())
        Robo.waitFor("the card picker") { dialog()?.title?.toString() == "选择工资卡" }
        assertEquals(1, ShadowAlertDialog.getLatestAlertDialog().listView.count)
    }
}
