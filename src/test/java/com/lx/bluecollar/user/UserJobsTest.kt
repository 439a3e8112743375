/*
 * End-to-end Robolectric tests of the user-centre flows: first login, stale session, me-tab
 * entries, logout, the real-name check, agent, invite, messages, reward and wage lists, and web
 * pages. Most tests set up a user with `Robo`, open the main screen on a tab, and tap a view.
 * `opened` then checks the recorded intent's class and request code and opens that screen,
 * returning the intent paired with the activity. Results go back with `receiveResult`, because
 * Robolectric never delivers them on its own. The token lives both in `SpUtil` and in
 * `SampleApplicationLike`, and the file-level helpers at the bottom mask phones, read withdrawal
 * extras, confirm a call and invoke the page bridge.
 */
package com.lx.bluecollar.user

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import com.channey.utils.SpUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.Robo
import com.lx.bluecollar.SampleApplicationLike
import com.lx.bluecollar.Robo.api
import com.lx.bluecollar.Robo.click
import com.lx.bluecollar.Robo.mainOnTab
import com.lx.bluecollar.Robo.opened
import com.lx.bluecollar.Robo.row
import com.lx.bluecollar.Robo.started
import com.lx.bluecollar.Robo.text
import com.lx.bluecollar.Robo.type
import com.lx.bluecollar.activity.account.UserBalanceActivity
import com.lx.bluecollar.activity.account.WithdrawActivity
import com.lx.bluecollar.activity.card.BankCardListActivity
import com.lx.bluecollar.activity.common.WebViewActivity
import com.lx.bluecollar.activity.position.MyReservationActivity
import com.lx.bluecollar.activity.user.EntryRewardRecordsActivity
import com.lx.bluecollar.activity.user.FavoriteListActivity
import com.lx.bluecollar.activity.user.InviteActivity
import com.lx.bluecollar.activity.user.LoginActivity
import com.lx.bluecollar.activity.user.MsgListActivity
import com.lx.bluecollar.activity.user.MyHourlyWageActivity
import com.lx.bluecollar.activity.user.RealNameIdentityActivity
import com.lx.bluecollar.activity.user.SupplementDetailActivity
import com.lx.bluecollar.activity.user.UserAgentActivity
import com.lx.bluecollar.activity.user.UserInfoActivity
import com.lx.bluecollar.activity.user.WorkRecordsActivity
import com.lx.bluecollar.api.ApiManager
import com.lx.bluecollar.bean.user.UserInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast

/** The user's jobs, each from the app's start against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class UserJobsTest {

    @Test
    fun firstLoginCompletesTheProfileAndTheMeTabShowsTheUser() {
        val main = mainOnTab(3)
        click(main, R.id.fragment_usercenter_login_btn)
        val (toLogin, login) = opened(main, LoginActivity::class.java, 5)
        // A random eight-digit tail gives a fresh 11-digit number on each run, so the login is
        // always a first login.
        val phone = "137" + (10000000..99999999).random()
        type(login, R.id.activity_login_phone_ed, phone)
        click(login, R.id.activity_login_timerbutton)
        // The code can only be read after the timer button has asked for one for this phone, so
        // the order of these steps matters.
        type(login, R.id.activity_login_code_ed, Robo.smsCode(phone))
        click(login, R.id.activity_login_login_btn)
        val (toProfile, profile) = opened(login, SupplementDetailActivity::class.java, 6)
        type(profile, R.id.activity_supplement_detail_name_ed, "韩梅梅")
        profile.findViewById<CheckBox>(R.id.activity_supplement_detail_checkbox2).isChecked = true
        click(profile, R.id.activity_supplement_detail_start_btn)
        Robo.waitFor("the profile sent") { profile.isFinishing }
        // The profile's result goes to the login screen, and receiving it must make the login
        // screen finish.
        shadowOf(login).receiveResult(toProfile, shadowOf(profile).resultCode, null)
        assertTrue(login.isFinishing)
        // The saved token carries the "Bearer " prefix.
        assertTrue(SpUtil.getString(main, "token")!!.startsWith("Bearer "))
        shadowOf(main).receiveResult(toLogin, shadowOf(login).resultCode, null)
        // The shown name has its first character replaced by an asterisk.
        Robo.waitFor("the user on the me tab") { text(main, R.id.fragment_usercenter_name_tv) == "*梅梅" }
        assertEquals(masked(phone), text(main, R.id.fragment_usercenter_telephone_tv))
        assertEquals(View.GONE, main.findViewById<View>(R.id.fragment_usercenter_login_btn).visibility)
    }

    @Test
    fun aStaleSessionLeadsBackToLoginAndLoggingInAgainWorks() {
        val phone = Robo.loggedInUser()
        // The token is made stale both in storage and in memory, so the next request actually
        // sends it.
        SpUtil.saveString(Robo.app, "token", "Bearer stale")
        SampleApplicationLike.getSampleApplicationLike().token = "Bearer stale"
        val main = mainOnTab(3)
        // The me tab must start login on its own, under request code 5, when the session is
        // refused.
        val login = opened(main, LoginActivity::class.java, 5).second
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast())
        // The refused token is also cleared from storage.
        assertTrue(SpUtil.getString(main, "token").isNullOrEmpty())
        type(login, R.id.activity_login_phone_ed, phone)
        click(login, R.id.activity_login_timerbutton)
        // The test waits for the code-sent toast before it reads the code.
        Robo.waitFor("a new code") { ShadowToast.getTextOfLatestToast() == "验证码已发送" }
        type(login, R.id.activity_login_code_ed, Robo.smsCode(phone))
        click(login, R.id.activity_login_login_btn)
        Robo.waitFor("the login") { login.isFinishing }
        assertEquals(phone, api.userInfo.toBlocking().first().content.phone)
    }

    @Test
    fun meTabShowsTheUserAndOpensEachEntry() {
        val phone = Robo.loggedInUser()
        val user = api.userInfo.toBlocking().first().content
        val main = mainOnTab(3)
        Robo.waitFor("the user") { text(main, R.id.fragment_usercenter_name_tv) == "*三" }
        assertEquals(masked(phone), text(main, R.id.fragment_usercenter_telephone_tv))
        assertEquals(user.balance, text(main, R.id.fragment_usercenter_balance_tv))
        // These counts are what the logged-in user's data is expected to hold.
        assertEquals("0", text(main, R.id.fragment_usercenter_attention_tv))
        assertEquals("1", text(main, R.id.fragment_usercenter_applyCount_tv))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fragment_usercenter_reward_withdraw_flag).visibility)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fragment_usercenter_hourlywage_withdraw_flag).visibility)

        // The menu config is awaited first, so every entry below is tapped with it loaded.
        Robo.waitFor("the floating menu config") { main.appLike.floatingMenuConfigInfo != null }
        // Each item is `(id to class) to requestCode`, destructured as `(entry, request)`.
        // `entry.first` is the view to tap and `entry.second` is the expected activity.
        listOf(R.id.fragment_usercenter_header_group to UserInfoActivity::class.java to 35,
                R.id.fragment_usercenter_balance_group to UserBalanceActivity::class.java to 36,
                R.id.fragment_usercenter_attention_group to FavoriteListActivity::class.java to 52,
                R.id.fragment_usercenter_apply_group to MyReservationActivity::class.java to 68,
                R.id.fragment_usercenter_reward_group to EntryRewardRecordsActivity::class.java to 53,
                R.id.fragment_usercenter_hourlywage_group to MyHourlyWageActivity::class.java to 72,
                R.id.fragment_usercenter_experience_group to WorkRecordsActivity::class.java to 54,
                R.id.fragment_usercenter_card_group to BankCardListActivity::class.java to -1,
                R.id.fragment_usercenter_invite_group to InviteActivity::class.java to 40,
                R.id.fragment_usercenter_redbag_group to WebViewActivity::class.java to 49,
                R.id.fragment_usercenter_share_group to WebViewActivity::class.java to 49,
                R.id.fragment_usercenter_aboutus_group to WebViewActivity::class.java to 50
        ).forEach { (entry, request) ->
            click(main, entry.first)
            val intent = started(main, entry.second, request)
            // Only these three entries must carry the user as "user_info".
            if (entry.first in listOf(R.id.fragment_usercenter_header_group, R.id.fragment_usercenter_balance_group,
                            R.id.fragment_usercenter_card_group)) {
                assertEquals(phone, intent.getParcelableExtra<UserInfo>("user_info")!!.phone)
            }
        }
    }

    @Test
    fun profileShowsTheMaskedPhoneAndLogoutDropsTheToken() {
        val phone = Robo.loggedInUser()
        val main = mainOnTab(3)
        Robo.waitFor("the user") { text(main, R.id.fragment_usercenter_name_tv) == "*三" }
        click(main, R.id.fragment_usercenter_header_group)
        val (toProfile, profile) = opened(main, UserInfoActivity::class.java, 35)
        assertEquals(masked(phone), text(profile, R.id.user_info_telephone))
        // For this user, the profile hides the name row.
        assertEquals(View.GONE, profile.findViewById<View>(R.id.user_info_name_group).visibility)
        click(profile, R.id.user_info_logout_btn)
        val confirm = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals("确认退出登录？", shadowOf(confirm).message.toString())
        // The logout happens only after the confirm dialog's positive button is pressed.
        confirm.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        Robo.waitFor("the logout") { profile.isFinishing }
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast())
        assertTrue(SpUtil.getString(main, "token").isNullOrEmpty())
        // The result is fed back so the me tab redraws in its logged-out state, with the login
        // button shown and the name hidden.
        shadowOf(main).receiveResult(toProfile, shadowOf(profile).resultCode, null)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.fragment_usercenter_login_btn).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.fragment_usercenter_name_tv).visibility)
    }

    @Test
    fun realNameIdentityReadsTheCardShownAndVerifiesTheUserUnderIt() {
        Robo.loggedInUser()
        // The camera permission is granted and a camera is registered, so the capture button has a
        // camera to open.
        shadowOf(Robo.app).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        val main = mainOnTab(3)
        Robo.waitFor("the user") { text(main, R.id.fragment_usercenter_name_tv) == "*三" }
        click(main, R.id.fragment_usercenter_header_group)
        val profile = opened(main, UserInfoActivity::class.java, 35).second
        click(profile, R.id.user_info_realName_group)
        val (toIdentity, identity) = opened(profile, RealNameIdentityActivity::class.java, 38)
        // no card held to the camera: the OCR finds none and the side is photographed again
        click(identity, R.id.activity_realname_capture_btn)
        Robo.waitFor("no card read") { ShadowToast.getTextOfLatestToast() == "未能识别身份证人像面，请重新拍摄" }
        assertEquals(identity.getString(R.string.realname_prompt_front), text(identity, R.id.activity_realname_prompt_tv))
        // These properties set the name and number that the card read should return. The `finally`
        // clears them, so later captures and tests start without them.
        System.setProperty("ocr.idcard.name", "赵雪")
        System.setProperty("ocr.idcard.number", "440306199506120040")
        try {
            click(identity, R.id.activity_realname_capture_btn)
            // After the portrait side is read, the prompt moves on to the back side.
            Robo.waitFor("the portrait side read") {
                text(identity, R.id.activity_realname_prompt_tv) == identity.getString(R.string.realname_prompt_back)
            }
            click(identity, R.id.activity_realname_capture_btn)
            Robo.waitFor("both sides read") { identity.findViewById<View>(R.id.activity_realname_result_group).visibility == View.VISIBLE }
        } finally {
            System.clearProperty("ocr.idcard.name")
            System.clearProperty("ocr.idcard.number")
        }
        assertEquals("赵雪", text(identity, R.id.activity_realname_name_tv))
        assertEquals("440306199506120040", text(identity, R.id.activity_realname_idcard_tv))
        click(identity, R.id.activity_realname_submit_btn)
        Robo.waitFor("the identity sent") { identity.isFinishing }
        shadowOf(profile).receiveResult(toIdentity, shadowOf(identity).resultCode, shadowOf(identity).resultIntent)
        assertEquals("赵雪", text(profile, R.id.user_info_name_tv))
        // The ID number is masked down to its first and last character.
        assertEquals("4****************0", text(profile, R.id.user_info_idcard_tv))
        val user = api.userInfo.toBlocking().first().content
        // After submitting, the API reports the user as checked, with the name and number that
        // were read.
        assertEquals(listOf(1, "赵雪", "440306199506120040"), listOf(user.realNameStatus, user.realName, user.idCard))
    }

    @Test
    fun agentShowsTheRecruiterCallsCopiesWechatAndChanges() {
        Robo.loggedInUser()
        val main = mainOnTab(3)
        Robo.waitFor("the user") { text(main, R.id.fragment_usercenter_name_tv) == "*三" }
        click(main, R.id.fragment_usercenter_agent_group)
        val agent = opened(main, UserAgentActivity::class.java, -1).second
        assertEquals("王小职", text(agent, R.id.activity_myAgent_name_tv))
        assertEquals("4008001001", text(agent, R.id.activity_myAgent_telephone_tv))

        click(agent, R.id.activity_myAgent_telephoneTitle_group)
        assertEquals("拨打小职姐电话：4008001001", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())
        // The call button opens a confirm dialog first, then the permission request, then the
        // dial.
        assertEquals("tel:4008001001", dialledAfterGrant(agent))

        click(agent, R.id.activity_myAgent_wxTitle_group)
        val clipboard = agent.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The wechat id is copied to the clipboard as the first clip item.
        assertEquals("xiaozhi_wang", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(agent.getString(R.string.notice_agent_wx_copy_success), ShadowToast.getTextOfLatestToast())

        click(agent, R.id.activity_myAgent_submit_btn)
        Robo.waitFor("the reasons") { shadowOf(Robo.app).latestPopupWindow?.isShowing == true }
        val reasons = shadowOf(Robo.app).latestPopupWindow.contentView
        val reasonRows = reasons.findViewById<RecyclerView>(R.id.dialog_reason_select_recyclerView)
        // Taps the third reason row.
        row(reasonRows, 2).performClick()
        // Compares the resource each row's icon was drawn from: row 0 must be unticked and row 2
        // ticked.
        assertEquals(listOf(R.mipmap.ic_checkbox_off, R.mipmap.ic_checkbox_on), listOf(0, 2).map {
            shadowOf(row(reasonRows, it).findViewById<View>(R.id.item_change_reason_icon).background).createdFromResId
        })
        reasons.findViewById<View>(R.id.dialog_reason_select_btn).performClick()
        Robo.waitFor("the change") { ShadowToast.getTextOfLatestToast() == "更换小职姐成功" }
        // A second change right away is refused with a days-left toast.
        click(agent, R.id.activity_myAgent_submit_btn)
        Robo.waitFor("the days left") { ShadowToast.getTextOfLatestToast() == "还剩30天才可更换小职姐" }
    }

    @Test
    fun inviteShowsTheFiguresAndSendsAnInvitation() {
        Robo.loggedInUser()
        val main = mainOnTab(3)
        Robo.waitFor("the user and the menu config") {
            text(main, R.id.fragment_usercenter_name_tv) == "*三" && main.appLike.floatingMenuConfigInfo != null
        }
        click(main, R.id.fragment_usercenter_invite_group)
        val invite = opened(main, InviteActivity::class.java, 40).second
        Robo.waitFor("the figures") { text(invite, R.id.activity_invite_cps_tv) == "50" }
        assertEquals("0", text(invite, R.id.activity_invite_invited_tv))
        type(invite, R.id.activity_invite_name_ed, "小红")
        // A random phone keeps each run's invitee new.
        type(invite, R.id.activity_invite_phone_ed, "136" + (10000000..99999999).random())
        click(invite, R.id.activity_invite_submit_btn)
        // The invited count must go from 0 to 1.
        Robo.waitFor("the invitation counted") { text(invite, R.id.activity_invite_invited_tv) == "1" }
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun messagesShowTheSummaryListAKindAndMarkItRead() {
        Robo.loggedInUser()
        // Tab 2 is the messages tab.
        val main = mainOnTab(2)
        Robo.waitFor("the summary") { text(main, R.id.fragment_msg_systemMsg_content_tv) == "欢迎加入" }
        assertEquals("1", text(main, R.id.fragment_msg_systemMsg_unread_tv))
        click(main, R.id.fragment_msg_systemMsg_group)
        val (toList, list) = opened(main, MsgListActivity::class.java, 37)
        val rows = list.findViewById<RecyclerView>(R.id.activity_msgList_recyclerView)
        Robo.waitFor("the messages") { (rows.adapter?.itemCount ?: 0) == 1 }
        assertEquals("欢迎加入", text(row(rows, 0), R.id.item_msg_contentTitle_tv))
        // Even a cancelled return makes the summary reload and drop its unread badge.
        shadowOf(main).receiveResult(toList, Activity.RESULT_CANCELED, null)
        Robo.waitFor("the summary read") {
            main.findViewById<View>(R.id.fragment_msg_systemMsg_unread_tv).visibility == View.GONE
        }
        // read, the latest message is still shown, without its badge
        assertEquals("欢迎加入", text(main, R.id.fragment_msg_systemMsg_content_tv))
    }

    @Test
    fun rewardsHourlyWagesAndWorkRecordsListTheirRowsAndWithdraw() {
        Robo.loggedInUser()
        // `single()` fails unless each list holds exactly one row, matching the one row each
        // screen must show.
        val reward = api.getRewards(1, 20).toBlocking().first().content.single()
        val wage = api.getHourlyWages(1, 20).toBlocking().first().content.single()
        val record = api.workRecords(1, 20).toBlocking().first().content.single()
        val main = mainOnTab(3)
        Robo.waitFor("the user") { text(main, R.id.fragment_usercenter_name_tv) == "*三" }

        click(main, R.id.fragment_usercenter_reward_group)
        val rewards = opened(main, EntryRewardRecordsActivity::class.java, 53).second
        val rewardRows = rewards.findViewById<RecyclerView>(R.id.activity_entryReward_recyclerView)
        Robo.waitFor("the rewards") { rewardRows.adapter?.itemCount == 1 }
        val rewardRow = row(rewardRows, 0)
        assertEquals(reward.positionName, text(rewardRow, R.id.item_entryreward_name_tv))
        assertEquals(rewards.getString(R.string.can_withdraw), text(rewardRow, R.id.item_entryreward_status_tv))
        // Tapping the status text of a withdrawable reward starts the withdraw screen with request
        // code 39.
        rewardRow.findViewById<View>(R.id.item_entryreward_status_tv).performClick()
        val withdrawReward = started(rewards, WithdrawActivity::class.java, 39)
        // The withdraw type is "0" for a reward and "1" for an hourly wage, with the amount and id
        // taken from the row.
        assertEquals(listOf(reward.userFee, reward.id, "0"), extras(withdrawReward))

        // The me tab's views still take taps while the other screens are open, so each list is
        // reached from the same main screen.
        click(main, R.id.fragment_usercenter_hourlywage_group)
        val wages = opened(main, MyHourlyWageActivity::class.java, 72).second
        val wageRows = wages.findViewById<RecyclerView>(R.id.activity_hourlywage_recyclerView)
        Robo.waitFor("the hourly wages") { wageRows.adapter?.itemCount == 1 }
        row(wageRows, 0).performClick()
        val withdrawWage = started(wages, WithdrawActivity::class.java, 39)
        assertEquals(listOf(wage.wage, wage.id, "1"), extras(withdrawWage))

        click(main, R.id.fragment_usercenter_experience_group)
        val records = opened(main, WorkRecordsActivity::class.java, 54).second
        val recordRows = records.findViewById<RecyclerView>(R.id.activity_workRecords_recyclerView)
        Robo.waitFor("the work records") { recordRows.adapter?.itemCount == 1 }
        assertEquals(record.corpName, text(row(recordRows, 0), R.id.item_workRecords_companyname_tv))
        // A record with no end date shows an open-ended range.
        assertTrue(text(row(recordRows, 0), R.id.item_workRecords_date_tv).endsWith(" ~ 至今"))
    }

    @Test
    fun webPagesComeFromTheH5HostAndTheBridgeGoesBack() {
        // No user is set up, so the pages load while logged out.
        val main = mainOnTab(3)
        Robo.waitFor("the floating menu config") { main.appLike.floatingMenuConfigInfo != null }
        listOf(R.id.fragment_usercenter_aboutus_group to "about.html", R.id.fragment_usercenter_redbag_group to "tasks.html",
                R.id.fragment_usercenter_share_group to "share/app.html").forEach { (entry, page) ->
            click(main, entry)
            // The about page uses request code 50 and the others use 49.
            val web = opened(main, WebViewActivity::class.java, if (page == "about.html") 50 else 49).second
            val url = shadowOf(web.findViewById<WebView>(R.id.activity_webview_webview)).lastLoadedUrl
            // Each page's URL is the H5 host followed by the page path.
            assertEquals(ApiManager.h5BaseUrl + page, url)
        }
        main.selectTab(1)
        click(main, R.id.fragment_rules_intro_tv)
        // 0x31 is 49, the same code as the other web entries.
        val rules = opened(main, WebViewActivity::class.java, 0x31).second
        val webView = rules.findViewById<WebView>(R.id.activity_webview_webview)
        assertEquals(ApiManager.h5BaseUrl + "weekly-wage/rules.html", shadowOf(webView).lastLoadedUrl)
        // The page's goBack call must finish the activity.
        bridge(webView, "goBack")
        assertTrue(rules.isFinishing)
    }
}

/**
 * Keeps the first three and last four characters around four asterisks, so "13712345678" becomes
 * "137****5678".
 */
internal fun masked(phone: String) = phone.take(3) + "****" + phone.takeLast(4)

/**
 * Reads the three withdraw extras in a fixed order, giving null for any that are missing.
 */
internal fun extras(intent: Intent) = listOf("amount", "reward_id", "withdraw_type").map { intent.getStringExtra(it) }

/** After a tap on a number's call button: the phone permission asked for, granted, and the number dialled. */
internal fun dialledAfterGrant(activity: Activity): String {
    // The latest alert dialog must be the call confirm shown by the tap.
    ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
    // Exactly one permission must be asked for.
    assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
    shadowOf(Robo.app).grantPermissions(Manifest.permission.CALL_PHONE)
    // Robolectric does not answer permission requests, so the result is passed in by hand with the
    // recorded request code.
    activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode,
            arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(PackageManager.PERMISSION_GRANTED))
    val dial = shadowOf(activity).nextStartedActivityForResult.intent
    assertEquals(Intent.ACTION_DIAL, dial.action)
    // The dial intent's data is the number as a "tel:" URI.
    return dial.dataString!!
}

/** Calls the page script's bridge (window.JSInterfaceInstance) as the page would. */
internal fun bridge(webView: WebView, method: String, vararg args: String) {
    // The bridge object is looked up under the name the activity registered it with.
    val bridge = shadowOf(webView).getJavascriptInterface("JSInterfaceInstance")
    // Exactly one declared method may have this name, otherwise `single` throws. It is made
    // accessible and invoked with the string arguments.
    bridge.javaClass.declaredMethods.single { it.name == method }.apply { isAccessible = true }.invoke(bridge, *args)
    // The main looper is idled so work the bridge posts, such as finishing the activity, has run
    // before the caller asserts.
    shadowOf(Looper.getMainLooper()).idle()
}
