/*
 * Drives the user-facing screens under Robolectric: login, profile completion, the user-centre and
 * message tabs, the agent hotline, invitations, the entry-reward empty state and web-page sharing.
 * Each test builds real activities and works them through the Robo helpers (type, click, started,
 * opened, text). Asynchronous answers are awaited with Robo.waitFor, and results are read from the
 * latest toast, dialog, started intent or activity result. Tests that need a user call
 * Robo.loggedInUser before building their screens, and server state is set up or checked through
 * the shared api with toBlocking().first().
 */
package com.lx.bluecollar.user

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import com.ashokvarma.bottomnavigation.BottomNavigationBar
import com.channey.utils.SpUtil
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
import com.lx.bluecollar.SampleApplicationLike
import com.lx.bluecollar.activity.common.WebViewActivity
import com.lx.bluecollar.activity.user.EntryRewardRecordsActivity
import com.lx.bluecollar.activity.user.InviteActivity
import com.lx.bluecollar.activity.user.LoginActivity
import com.lx.bluecollar.activity.user.MsgListActivity
import com.lx.bluecollar.activity.user.MyHourlyWageActivity
import com.lx.bluecollar.activity.user.SupplementDetailActivity
import com.lx.bluecollar.activity.user.UserAgentActivity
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

/** The rules, branches and error paths the user's jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class UserRulesTest {

    @Test
    fun loginRefusesABadPhoneAndAWrongCodeAndLetsAKnownUserStraightIn() {
        // loggedInUser hands back the user's phone, and dropping the stored token makes the login
        // screen start logged out while that phone still belongs to an existing user.
        val phone = Robo.loggedInUser()
        SpUtil.removeKey(Robo.app, "token")
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Ten digits is one short of the eleven the toast asks for, so sending a code is refused
        // on the spot.
        type(login, R.id.activity_login_phone_ed, "1380013800")
        click(login, R.id.activity_login_timerbutton)
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast())
        type(login, R.id.activity_login_phone_ed, phone)
        click(login, R.id.activity_login_timerbutton)
        // Sending the code answers asynchronously, so the test waits for the confirming toast
        // before reading the code.
        Robo.waitFor("the code sent") { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        val code = Robo.smsCode(phone)
        // The wrong code must differ from the real one: a real code of 000000 gets 111111, any
        // other real code gets 000000.
        type(login, R.id.activity_login_code_ed, if (code == "000000") "111111" else "000000")
        click(login, R.id.activity_login_login_btn)
        Robo.waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "验证码不正确" }
        type(login, R.id.activity_login_code_ed, code)
        click(login, R.id.activity_login_login_btn)
        // Success shows up as the screen finishing. The checks below want result 10086, no further
        // screen (a known user skips profile completion) and the same token in SpUtil as in the
        // application object.
        Robo.waitFor("the login") { login.isFinishing }
        assertEquals(10086, shadowOf(login).resultCode)
        assertNull(shadowOf(login).peekNextStartedActivityForResult())
        assertEquals(SampleApplicationLike.getSampleApplicationLike().token, SpUtil.getString(login, "token"))
        assertEquals(phone, api.userInfo.toBlocking().first().content.phone)
    }

    @Test
    fun profileCompletionRefusesEachBadFieldWithItsMessage() {
        // The profile screen is opened with a phone number and a token passed as intent extras.
        val intent = Intent(Robo.app, SupplementDetailActivity::class.java)
                .putExtra("telephone_number", "13800138000").putExtra("token", "t")
        val profile = Robolectric.buildActivity(SupplementDetailActivity::class.java, intent).setup().get()
        val male = profile.findViewById<CheckBox>(R.id.activity_supplement_detail_checkbox1)
        val female = profile.findViewById<CheckBox>(R.id.activity_supplement_detail_checkbox2)
        // Checking male after female leaves female unchecked, so the two boxes act as one choice.
        female.isChecked = true
        male.isChecked = true
        assertFalse(female.isChecked)
        // Each case makes exactly one field wrong and keeps the earlier ones valid. The messages
        // therefore show the order of the checks: empty name, one-character name, non-Chinese
        // name, no gender, then a 17-character ID number.
        listOf(Triple("", true, "") to "请输入姓名",
                Triple("李", true, "") to profile.getString(R.string.err_msg_name_invalid),
                Triple("Li Lei", true, "") to "只能输入汉字",
                Triple("李雷", false, "") to "请选择性别",
                Triple("李雷", true, "31010119900307123") to "请输入正确的身份证号"
        ).forEach { (input, message) ->
            type(profile, R.id.activity_supplement_detail_name_ed, input.first)
            // Female is already unchecked, so unchecking male here leaves no gender chosen.
            male.isChecked = input.second
            type(profile, R.id.activity_supplement_detail_idcard_ed, input.third)
            click(profile, R.id.activity_supplement_detail_start_btn)
            assertEquals(message, ShadowToast.getTextOfLatestToast())
            // The screen stays open after every refusal.
            assertFalse(profile.isFinishing)
        }
    }

    @Test
    fun meTabEntriesAskForLoginWhereTheCodeDoes() {
        // The ids below belong to the user-centre fragment on this tab. This test logs no user in.
        val main = mainOnTab(3)
        listOf(R.id.fragment_usercenter_header_group, R.id.fragment_usercenter_login_btn, R.id.fragment_usercenter_balance_group,
                R.id.fragment_usercenter_attention_group, R.id.fragment_usercenter_apply_group, R.id.fragment_usercenter_agent_group,
                R.id.fragment_usercenter_reward_group, R.id.fragment_usercenter_experience_group, R.id.fragment_usercenter_card_group,
                R.id.fragment_usercenter_invite_group).forEach {
            // Every one of these entries sends a logged-out user to LoginActivity.
            click(main, it)
            started(main, LoginActivity::class.java, 5)
        }
        // The hourly-wage entry opens its own screen even without a login.
        click(main, R.id.fragment_usercenter_hourlywage_group)
        started(main, MyHourlyWageActivity::class.java, 72)
    }

    @Test
    fun agentHotlineDialsTheHotlineAfterThePhonePermission() {
        Robo.loggedInUser()
        val main = mainOnTab(3)
        // The hotline number comes from the platform config, so the click waits until that config
        // has arrived.
        Robo.waitFor("the platform config") { main.appLike.platformConfigInfo != null }
        click(main, R.id.fragment_usercenter_agent_group)
        val (intent, agent) = opened(main, UserAgentActivity::class.java, -1)
        click(agent, R.id.activity_myAgent_hotline_tv)
        assertEquals("拨打客服电话：400-800-1000", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // The number in the dial URI loses its dashes: 400-800-1000 becomes tel:4008001000.
        assertEquals("tel:4008001000", dialledAfterGrant(agent))
        // without the platform config the number offered is the one shown, the layout's
        main.appLike.platformConfigInfo = null
        // The same intent reopens the agent screen, and that screen now reads the null config.
        val bare = open(UserAgentActivity::class.java, intent)
        click(bare, R.id.activity_myAgent_hotline_tv)
        // With no config, the dialog offers whatever text the hotline view already holds.
        assertEquals("拨打客服电话：" + text(bare, R.id.activity_myAgent_hotline_tv), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
    }

    @Test
    fun inviteRefusesAMissingNameABadPhoneAndTheUserHimself() {
        // The third case reuses the logged-in user's own phone.
        val phone = Robo.loggedInUser()
        val invite = Robolectric.buildActivity(InviteActivity::class.java).setup().get()
        listOf(Pair("", "13600136000") to "请输入好友姓名", Pair("小红", "1360013600") to "请输入11位手机号",
                Pair("小红", phone) to "不能邀请自己").forEach { (input, message) ->
            type(invite, R.id.activity_invite_name_ed, input.first)
            type(invite, R.id.activity_invite_phone_ed, input.second)
            click(invite, R.id.activity_invite_submit_btn)
            // Some refusals may come back asynchronously, so each case waits for its own toast
            // instead of reading it at once.
            Robo.waitFor(message) { ShadowToast.getTextOfLatestToast() == message }
        }
        // No invitation went through, so the invited count stays at 0.
        assertEquals("0", text(invite, R.id.activity_invite_invited_tv))
    }

    @Test
    fun messagesAskForLoginThenLoadAndTheirListsPageByTwentyOrShowTheEmptyState() {
        val main = mainOnTab(2)
        click(main, R.id.fragment_msg_applyMsg_group)
        // started hands back the intent for LoginActivity. That intent is answered below once a
        // user exists.
        val toLogin = started(main, LoginActivity::class.java, 5)
        Robo.loggedInUser()
        // 10086 is the result code a successful login sets, and it makes the tab reload as logged
        // in.
        shadowOf(main).receiveResult(toLogin, 10086, null)
        // The reload is done when the system-message summary shows its welcome text.
        Robo.waitFor("the summary") { text(main, R.id.fragment_msg_systemMsg_content_tv) == "欢迎加入" }

        click(main, R.id.fragment_msg_applyMsg_group)
        // No application messages exist yet, so the list shows its empty state and the title for
        // application messages.
        val (toEmpty, empty) = opened(main, MsgListActivity::class.java, 37)
        Robo.waitFor("the empty state") { empty.findViewById<View>(R.id.empty_view).visibility == View.VISIBLE }
        assertEquals(empty.getString(R.string.empty_notice_title_msg_apply), text(empty, R.id.empty_view_title))
        shadowOf(main).receiveResult(toEmpty, Activity.RESULT_CANCELED, null)

        // 22 messages means 11 reserve-and-cancel cycles.
        applyMessages(22)
        click(main, R.id.fragment_msg_applyMsg_group)
        val list = opened(main, MsgListActivity::class.java, 37).second
        val rows = list.findViewById<RecyclerView>(R.id.activity_msgList_recyclerView)
        // The first load stops at 20 rows, and scrolling far past the end fetches the remaining 2.
        Robo.waitFor("the first page") { rows.adapter?.itemCount == 20 }
        row(rows, 0)
        rows.scrollBy(0, 100000)
        Robo.waitFor("the second page") { rows.adapter?.itemCount == 22 }
    }

    @Test
    fun entryRewardsEmptyStateSendsTheUserToFindAJob() {
        Robo.loggedInUser(name = "李娜", gender = "2")
        val main = mainOnTab(3)
        // The name is shown masked: 李娜 becomes *娜, with the first character replaced.
        Robo.waitFor("the user") { text(main, R.id.fragment_usercenter_name_tv) == "*娜" }
        click(main, R.id.fragment_usercenter_reward_group)
        val (toRewards, rewards) = opened(main, EntryRewardRecordsActivity::class.java, 53)
        Robo.waitFor("the empty state") { rewards.findViewById<View>(R.id.empty_view).visibility == View.VISIBLE }
        assertEquals(rewards.getString(R.string.empty_notice_title_reward), text(rewards, R.id.empty_view_title))
        // The empty state's button finishes the rewards screen.
        click(rewards, R.id.empty_view_btn)
        assertTrue(rewards.isFinishing)
        // Passing that screen's result code back to main moves the bottom navigation to position
        // 0.
        shadowOf(main).receiveResult(toRewards, shadowOf(rewards).resultCode, null)
        assertEquals(0, main.findViewById<BottomNavigationBar>(R.id.activity_main_navigation).currentSelectedPosition)
    }

    @Test
    fun webPagesShareThroughTheBridgeAndTheTitleBar() {
        Robo.loggedInUser()
        val main = mainOnTab(3)
        // The red-bag entry needs the floating menu config, so the click waits for it.
        Robo.waitFor("the floating menu config") { main.appLike.floatingMenuConfigInfo != null }
        click(main, R.id.fragment_usercenter_redbag_group)
        val tasks = opened(main, WebViewActivity::class.java, 49).second
        // A share call from the page with type invite produces text beginning with the inviter's
        // invite line.
        val invite = sharedText(tasks) {
            bridge(tasks.findViewById<WebView>(R.id.activity_webview_webview), "share", """{"type":"invite","pageId":"tasks"}""")
        }
        assertTrue(invite.startsWith("张三邀请你一起找好工作"))

        click(main, R.id.fragment_usercenter_share_group)
        val share = opened(main, WebViewActivity::class.java, 49).second
        // On the share page the title bar's right button reads as the share label, and tapping it
        // shares the API's "app" share info, whose title starts the text.
        assertEquals(share.getString(R.string.webview_share), text(share, R.id.base_title_right))
        val app = api.getShareInfo("app").toBlocking().first().content
        assertTrue(sharedText(share) { click(share, R.id.base_title_right) }.startsWith(app.title))
    }

    /** The text handed to the share chooser when the first target of the panel the action opens is picked. */
    private fun sharedText(web: Activity, action: () -> Unit): String {
        // Keeping the previous dialog lets the wait tell a newly shown panel from an older one.
        val before = ShadowAlertDialog.getLatestAlertDialog()
        action()
        Robo.waitFor("the share panel") { ShadowAlertDialog.getLatestAlertDialog().let { it != before && it.isShowing } }
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0)
        // Picking the first target starts a chooser for result. The shared text sits in the intent
        // wrapped as EXTRA_INTENT, and each !! fails the test if a part is missing.
        val chooser = shadowOf(web).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        return chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
    }

    /** Application messages for the logged-in user: each reservation made and cancelled writes two. */
    private fun applyMessages(count: Int) = repeat(count / 2) {
        // Each cycle books the first offered time at the same job and place, then cancels the
        // first reservation still valid. An odd count rounds down, so applyMessages(5) makes 4
        // messages.
        val time = api.getReservationTimes("J1006", "长安镇招聘点").toBlocking().first().content[0]
        api.reserveJob("J1006", "长安镇招聘点", time).toBlocking().first()
        val id = api.getReservations(1, 20).toBlocking().first().content.first { it.reservationValid() }.id
        api.cancelReservation(id).toBlocking().first()
    }
}
