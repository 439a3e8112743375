package com.lx.bluecollar

import android.Manifest
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.channey.utils.SpUtil
import com.lx.bluecollar.api.Client
import com.lx.bluecollar.bean.bankcard.BankCardPostInfo
import com.lx.bluecollar.bean.common.BankInfo
import com.lx.bluecollar.bean.user.RealNameIdentityInfo
import com.lx.bluecollar.bean.user.SupplementBody
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.OutputStream
import java.io.PrintStream

/** What the tests do as the device, the user and the SMS inbox. */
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

    /** The last SMS code the stand-in's SMS gateway sent to the phone. */
    fun smsCode(phone: String): String {
        var code: String? = null
        waitFor("an SMS to $phone") {
            code = Regex("SMS to $phone: \\D*(\\d{6})").findAll(console).lastOrNull()?.groupValues?.get(1)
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
    fun loggedInUser(phone: String = "139" + (10000000..99999999).random()): String {
        val api = Client.getInstance(app).apiService
        api.requestVerifyCode(phone).toBlocking().first()
        var token = api.login(phone, smsCode(phone)).toBlocking().first().content
        if (!token.registerToken.isNullOrEmpty()) {
            token = api.registerUser(SupplementBody("", phone, "张三", "1", token.registerToken)).toBlocking().first().content
        }
        SpUtil.saveString(app, "token", "Bearer " + token.accessToken)
        SpUtil.saveString(app, "user_id", token.userId)
        SampleApplicationLike.getSampleApplicationLike().token = "Bearer " + token.accessToken
        return phone
    }

    /** A logged-in user (as loggedInUser) who has passed the real-name check. */
    fun verifiedUser(): String {
        val phone = loggedInUser()
        Client.getInstance(app).apiService.submitRealNameIdentity(RealNameIdentityInfo("上海市黄浦区南京东路100号", "1990-03-07",
                "back.jpg", "", "310101199003071230", "2035.06.01", "2015.06.01", "front.jpg", "", "上海市公安局黄浦分局",
                "李明", "汉", "男")).toBlocking().first()
        return phone
    }

    /** The code of the last card-binding SMS the stand-in sent to the phone. */
    fun cardSmsCode(phone: String): String {
        var code: String? = null
        waitFor("a card SMS to $phone") {
            code = Regex("SMS to $phone: 您正在绑定[^\\n]*?验证码(\\d{6})").findAll(console).lastOrNull()?.groupValues?.get(1)
            code != null
        }
        return code!!
    }

    /** A card of the bank bound to the logged-in, verified user, the way the two bind steps bind it. */
    fun boundCard(phone: String, number: String, bank: BankInfo = BankInfo("ICBC", "工商银行")) {
        val api = Client.getInstance(app).apiService
        val user = api.userInfo.toBlocking().first().content
        val post = BankCardPostInfo(bank.abbr, bank.shortName, "", user.idCard, user.realName, number, phone)
        api.addBankCard(post).toBlocking().first()
        post.code = cardSmsCode(phone)
        api.verifyBankCard(post).toBlocking().first()
    }
}
