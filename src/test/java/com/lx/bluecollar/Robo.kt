package com.lx.bluecollar

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.channey.utils.SpUtil
import com.lx.bluecollar.activity.MainActivity
import com.lx.bluecollar.api.ApiService
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.bankcard.BankCardPostInfo
import com.lx.bluecollar.bean.common.BankInfo
import com.lx.bluecollar.bean.user.RealNameIdentityInfo
import com.lx.bluecollar.bean.user.SupplementBody
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.util.ReflectionHelpers
import rx.Observable
import java.io.IOException
import java.io.OutputStream
import java.io.PrintStream
import java.lang.reflect.Proxy

/** What the tests do as the device, the user and the SMS inbox, and as the hand and eye on the app's screens. */
object Robo {
    private val console = StringBuffer()

    init {
        val out = System.out
        System.setOut(PrintStream(object : OutputStream() {
            override fun write(b: Int) {
                out.write(b)
                console.append(b.toChar())
            }

            override fun write(b: ByteArray, off: Int, len: Int) {
                out.write(b, off, len)
                console.append(String(b, off, len, Charsets.UTF_8))
            }
        }, true, "UTF-8"))
    }

    val app: Application get() = RuntimeEnvironment.getApplication()

    /** The app's own API client, pointed at the stand-in. */
    val api: ApiService get() = Client.getInstance(app).apiService

    /** Runs the main looper until the condition holds; answers arrive from the API stand-in on io threads. */
    fun waitFor(what: String, timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /**
     * From now on the app's API calls of the named method are recorded (their arguments, in order),
     * and the next one fails as a dropped connection does.
     */
    fun failingOnce(method: String): List<List<Any?>> {
        val manager = Client.getInstance(app)
        val service = ReflectionHelpers.getField<ApiService>(manager, "apiService")
        val calls = ArrayList<List<Any?>>()
        ReflectionHelpers.setField(manager, "apiService", Proxy.newProxyInstance(ApiService::class.java.classLoader,
                arrayOf(ApiService::class.java)) { _, called, args ->
            if (called.name == method) calls += args.orEmpty().toList()
            if (called.name == method && calls.size == 1) Observable.error<Any>(IOException("Connection reset"))
            else called.invoke(service, *args.orEmpty())
        })
        return calls
    }

    /** The last SMS code the stand-in's SMS gateway sent to the phone. */
    fun smsCode(phone: String) = lastCode("an SMS to $phone", "SMS to $phone: \\D*(\\d{6})")

    /** The code in the last line the stand-in printed that matches the pattern, waiting for one. */
    private fun lastCode(what: String, pattern: String): String {
        var code: String? = null
        waitFor(what) {
            code = Regex(pattern).findAll(console).lastOrNull()?.groupValues?.get(1)
            code != null
        }
        return code!!
    }

    /** The device's location fix in the given city, with the permission granted. */
    fun locate(city: String, latitude: Double = 31.2304, longitude: Double = 121.4737) {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        ShadowCityGeocoder.city = city
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val fix = Location(LocationManager.GPS_PROVIDER)
        fix.latitude = latitude
        fix.longitude = longitude
        fix.time = System.currentTimeMillis()
        fix.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
    }

    /**
     * A registered user logged in through the app's own API client, with the token kept where the
     * login screen keeps it.
     */
    fun loggedInUser(phone: String = "139" + (10000000..99999999).random(), name: String = "张三", gender: String = "1"): String {
        api.requestVerifyCode(phone).toBlocking().first()
        var token = api.login(phone, smsCode(phone)).toBlocking().first().content
        if (!token.registerToken.isNullOrEmpty()) {
            token = api.registerUser(SupplementBody("", phone, name, gender, token.registerToken)).toBlocking().first().content
        }
        SpUtil.saveString(app, "token", "Bearer " + token.accessToken)
        SpUtil.saveString(app, "user_id", token.userId)
        SampleApplicationLike.getSampleApplicationLike().token = "Bearer " + token.accessToken
        return phone
    }

    /** A logged-in user (as loggedInUser) who has passed the real-name check. */
    fun verifiedUser(): String {
        val phone = loggedInUser()
        api.submitRealNameIdentity(RealNameIdentityInfo("上海市黄浦区南京东路100号", "1990-03-07",
                "back.jpg", "", "310101199003071230", "2035.06.01", "2015.06.01", "front.jpg", "", "上海市公安局黄浦分局",
                "李明", "汉", "男")).toBlocking().first()
        return phone
    }

    /** The code of the last card-binding SMS the stand-in sent to the phone. */
    fun cardSmsCode(phone: String) = lastCode("a card SMS to $phone", "SMS to $phone: 您正在绑定[^\\n]*?验证码(\\d{6})")

    /** A card of the bank bound to the logged-in, verified user, the way the two bind steps bind it. */
    fun boundCard(phone: String, number: String, bank: BankInfo = BankInfo("ICBC", "工商银行")) {
        val user = api.userInfo.toBlocking().first().content
        val post = BankCardPostInfo(bank.abbr, bank.shortName, "", user.idCard, user.realName, number, phone)
        api.addBankCard(post).toBlocking().first()
        post.code = cardSmsCode(phone)
        api.verifyBankCard(post).toBlocking().first()
    }

    /** MainActivity started as the launcher starts it, in 上海市, on the given tab. */
    fun mainOnTab(tab: Int): MainActivity {
        locate("上海市")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.selectTab(tab)
        shadowOf(Looper.getMainLooper()).idle()
        return main
    }

    /** The screen created from the Intent, as the platform starts it. */
    fun <T : Activity> open(type: Class<T>, intent: Intent = Intent(app, type)): T = Robolectric.buildActivity(type, intent).setup().get()

    /**
     * The Intent of the screen the activity started next (for a result or not), once one is on record,
     * after checking its class and request code (-1: a plain start).
     */
    fun started(from: Activity, type: Class<out Activity>, request: Int): Intent {
        var started: ShadowActivity.IntentForResult? = null
        // a permission request is recorded as a start too: it is passed over
        waitFor("a started ${type.simpleName}") {
            started = shadowOf(from).nextStartedActivityForResult
            started != null && started!!.intent.component != null
        }
        assertEquals(type.name, started!!.intent.component!!.className)
        assertEquals(request, if (request < 0) started!!.requestCode else started!!.requestCode and 0xffff)
        return started!!.intent
    }

    /** The screen the activity started next (as started checks it), created from its Intent. */
    fun <T : Activity> opened(from: Activity, type: Class<T>, request: Int): Pair<Intent, T> {
        val intent = started(from, type, request)
        return intent to open(type, intent)
    }

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    /** The row at the position, after the list has laid out its rows on a phone-sized screen, scrolled to it if it was off it. */
    fun row(list: RecyclerView, position: Int): View {
        for (scroll in listOf(false, true)) {
            if (scroll) list.scrollToPosition(position)
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 800)
            list.findViewHolderForAdapterPosition(position)?.let { return it.itemView }
        }
        throw AssertionError("no row at $position")
    }
}
