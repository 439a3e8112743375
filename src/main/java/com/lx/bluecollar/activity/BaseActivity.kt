package com.lx.bluecollar.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.text.SpannableString
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.channey.utils.ClipboardUtil
import com.channey.utils.SpUtil
import com.channey.utils.TextUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.SampleApplicationLike
import com.lx.bluecollar.activity.common.WebViewActivity
import com.lx.bluecollar.activity.position.JobDetailActivity
import com.lx.bluecollar.activity.user.LoginActivity
import com.lx.bluecollar.bean.account.BalanceInfo
import com.lx.bluecollar.bean.account.BankCardInfo
import com.lx.bluecollar.bean.common.CityInfo
import com.lx.bluecollar.bean.common.ShareInfo
import com.lx.bluecollar.listener.ItemClickListener
import com.lx.bluecollar.util.BannerImageLoader
import com.lx.bluecollar.util.ShareUtils

/**
 * Every screen's base. onCreate sets the content view from getLayoutId() inside the base frame (a
 * title bar, shown once a title is set, and a loading indicator), then runs the hooks the screens
 * override in a fixed order: initData, initPresenter, initExtra, initToolbar, initView, initViews,
 * the listener hooks, initEvents, showHotline, fetchData, loadData, onFirstStart (first creation
 * only) and locateOrRoute.
 */
abstract class BaseActivity : AppCompatActivity() {

    /** The app state: one object, reached under the names the screens use. */
    @JvmField
    val appLike: SampleApplicationLike = SampleApplicationLike.getSampleApplicationLike()
    @JvmField
    val locationHolder: SampleApplicationLike = appLike
    val mApp get() = appLike
    val dataStore get() = appLike
    val appData get() = appLike
    fun getApp() = appLike
    fun getAppInfo() = appLike
    fun getAppLike() = appLike
    fun getAppConfig() = appLike
    fun getPlatformConfig() = appLike
    fun getUserInfo() = appLike

    private var dialog: Dialog? = null
    private var pickerDialog: Dialog? = null
    private var shareDialog: Dialog? = null

    abstract fun getLayoutId(): Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initData()
        initPresenter()
        initExtra()
        initToolbar()
        initView()
        initViews()
        initListener()
        initListeners()
        setListener()
        setListeners()
        bindListeners()
        setClickListeners()
        bindClickListeners()
        initEvents()
        showHotline()
        fetchData()
        loadData()
        if (savedInstanceState == null) {
            onFirstStart()
        }
        locateOrRoute()
    }

    /** The screen's layout goes into the base frame, under the title bar and the loading indicator. */
    override fun setContentView(layoutResID: Int) {
        super.setContentView(R.layout.activity_base)
        val content = findViewById<ViewGroup>(R.id.base_content)
        content.addView(LayoutInflater.from(this).inflate(layoutResID, content, false), 0)
        findViewById<View>(R.id.base_title_back).setOnClickListener { onBackPressed() }
    }

    open fun initData() {}
    open fun initPresenter() {}
    open fun initExtra() {}
    open fun initToolbar() {}
    open fun initView() {}
    open fun initViews() {}
    open fun initListener() {}
    open fun initListeners() {}
    open fun setListener() {}
    open fun setListeners() {}
    open fun bindListeners() {}
    open fun setClickListeners() {}
    open fun bindClickListeners() {}
    open fun initEvents() {}
    open fun showHotline() {}
    open fun fetchData() {}
    open fun loadData() {}
    open fun onFirstStart() {}
    open fun locateOrRoute() {}

    // ---------------------------------------------------------------- title bar

    /** Shows the title in the base title bar. */
    override fun setTitle(title: CharSequence?) {
        super.setTitle(title)
        findViewById<TextView>(R.id.base_title_tv).text = title
        setToolbarVisible(true)
    }

    fun setToolbarVisible(visible: Boolean) {
        findViewById<View>(R.id.base_title_bar).visibility = if (visible) View.VISIBLE else View.GONE
    }

    fun setBackEnabled(enabled: Boolean) {
        findViewById<View>(R.id.base_title_back).visibility = if (enabled) View.VISIBLE else View.INVISIBLE
    }

    fun showTitleRightView(show: Boolean) {
        findViewById<View>(R.id.base_title_right).visibility = if (show) View.VISIBLE else View.GONE
    }

    // ---------------------------------------------------------------- messages

    private fun toast(msg: String?) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    open fun showToast(msg: String?) = toast(msg)

    open fun showMessage(msg: String?) = toast(msg)

    open fun showError(msg: String?) = toast(msg)

    open fun showErrorMessage(msg: String?) = toast(msg)

    open fun showWarning(msg: String?) = toast(msg)

    open fun showHint(msg: String?) = toast(msg)

    /** Callbacks of the withdraw and balance presenters; their screens override them. */
    open fun onWithdrawSuccess() {}

    open fun onWithdrawDone() {}

    open fun setBankCards(data: ArrayList<BankCardInfo>?) {}

    open fun showBalance(balance: BalanceInfo?) {}

    // ---------------------------------------------------------------- loading

    @JvmOverloads
    fun showLoading(show: Boolean = true) {
        findViewById<View>(R.id.base_loading).visibility = if (show) View.VISIBLE else View.GONE
    }

    open fun hideLoading() = showLoading(false)

    // ---------------------------------------------------------------- dialogs

    /**
     * A dialog with the message, an optional title and up to two buttons. A button's listener runs
     * instead of closing the dialog (listeners call dismissDialog); a button without one closes it.
     */
    fun showDialog(msg: CharSequence, title: String, negStr: String?, posStr: String?,
                   negListener: View.OnClickListener?, posListener: View.OnClickListener?) {
        dismissDialog()
        val builder = AlertDialog.Builder(this).setMessage(msg)
        if (!TextUtil.isEmptyOrNull(title)) builder.setTitle(title)
        if (negStr != null) builder.setNegativeButton(negStr, null)
        if (posStr != null) builder.setPositiveButton(posStr, null)
        val alert = builder.show()
        dialog = alert
        listOf(AlertDialog.BUTTON_NEGATIVE to negListener, AlertDialog.BUTTON_POSITIVE to posListener).forEach { (which, listener) ->
            alert.getButton(which)?.setOnClickListener { v -> if (listener != null) listener.onClick(v) else alert.dismiss() }
        }
    }

    /** Two buttons: cancel ("取消") and posStr. */
    fun showDialog(msg: CharSequence, title: String, posStr: String, negListener: View.OnClickListener?, posListener: View.OnClickListener?) =
            showDialog(msg, title, "取消", posStr, negListener, posListener)

    /** One button ("确定"). */
    fun showDialog(msg: CharSequence, title: String, posListener: View.OnClickListener?) =
            showDialog(msg, title, null, "确定", null, posListener)

    /** A notice with one button that closes it. */
    fun showDialog(msg: CharSequence) = showDialog(msg, "", null)

    fun dismissDialog() {
        dialog?.dismiss()
        dialog = null
    }

    /** The user's bank cards to pick from, the selected one checked; a pick closes it and goes to the listener. */
    fun showBankCardPicker(activity: BaseActivity, cards: ArrayList<BankCardInfo>, selected: BankCardInfo,
                           listener: ItemClickListener, title: String) {
        val names = cards.map { "${it.bankName}（${it.bankCard.takeLast(4)}）" }.toTypedArray()
        pickerDialog = AlertDialog.Builder(activity).setTitle(title)
                .setSingleChoiceItems(names, cards.indexOf(selected)) { d, which ->
                    d.dismiss()
                    listener.onItemClick((d as AlertDialog).listView, which)
                }
                .show()
    }

    fun dismissBankCardPicker() {
        pickerDialog?.dismiss()
    }

    /** The ad image; a tap opens its link as a banner's does: a web page, else the job it names. */
    fun showAdImage(imageUrl: String, imageLink: String?) {
        val image = ImageView(this)
        val ad = AlertDialog.Builder(this).setView(image).show()
        BannerImageLoader.loadUrlWithPlaceholder(this, imageUrl, image, R.mipmap.ic_default_banner)
        image.setOnClickListener {
            ad.dismiss()
            if (imageLink == null || TextUtil.isEmptyOrNull(imageLink)) return@setOnClickListener
            if (imageLink.contains("http")) {
                startActivity(Intent(this, WebViewActivity::class.java).putExtra("url", imageLink))
            } else {
                JobDetailActivity.start(this, imageLink, "ad")
            }
        }
    }

    fun showImage(url: String) {
        val image = ImageView(this)
        val shown = AlertDialog.Builder(this).setView(image).show()
        BannerImageLoader.loadUrlWithPlaceholder(this, url, image, R.mipmap.ic_default_banner)
        image.setOnClickListener { shown.dismiss() }
    }

    // ---------------------------------------------------------------- share

    private val shareTargets = arrayOf("wechat" to "微信好友", "moments" to "朋友圈", "other" to "更多")

    fun showSharePanel(listener: ItemClickListener) {
        shareDialog = AlertDialog.Builder(this).setTitle("分享到")
                .setItems(shareTargets.map { it.second }.toTypedArray()) { d, which ->
                    listener.onItemClick((d as AlertDialog).listView, which)
                }
                .show()
    }

    fun hideSharePanel() {
        shareDialog?.dismiss()
    }

    /** Hands the share to the apps that take text, then reports the chosen target. */
    fun share(position: Int, info: ShareInfo, callback: ShareUtils.ShareCallback) {
        val text = listOf(info.title, info.content, info.url).filter { !TextUtil.isEmptyOrNull(it) }.joinToString("\n")
        val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, info.title).putExtra(Intent.EXTRA_TEXT, text)
        startActivity(Intent.createChooser(send, shareTargets[position].second))
        callback.onShared(shareTargets[position].first)
    }

    // ---------------------------------------------------------------- empty view

    /** Fills the screen's empty view (the view_empty include); the screen shows or hides it. */
    @JvmOverloads
    fun setEmptyView(iconRes: Int, emptyTitle: Int, emptyContent: Int = 0, hasBtn: Boolean = false,
                     btnName: Int = 0, listener: View.OnClickListener? = null) {
        val empty = findViewById<View>(R.id.empty_view)
        empty.findViewById<ImageView>(R.id.empty_view_img).setImageResource(iconRes)
        empty.findViewById<TextView>(R.id.empty_view_title).setText(emptyTitle)
        val content = empty.findViewById<TextView>(R.id.empty_view_content)
        content.visibility = if (emptyContent != 0) View.VISIBLE else View.GONE
        if (emptyContent != 0) content.setText(emptyContent)
        val button = empty.findViewById<TextView>(R.id.empty_view_btn)
        button.visibility = if (hasBtn) View.VISIBLE else View.GONE
        if (hasBtn) {
            button.setText(btnName)
            button.setOnClickListener(listener)
        }
    }

    // ---------------------------------------------------------------- user, network, location

    /** Logged in while a non-empty "token" is stored. */
    fun isLoggedIn(): Boolean = !TextUtil.isEmptyOrNull(SpUtil.getString(this, "token"))

    /** A 4xx answer: the session is no longer accepted, so the token is dropped and the user logs in again. */
    fun handleClientError() {
        SpUtil.removeKey(this, "token")
        appLike.token = ""
        toast("登录已失效，请重新登录")
        LoginActivity.start(this, 5)
    }

    fun showNoNetwork() = toast("网络不可用，请检查网络设置")

    /** The city of the list whose name the given one (e.g. a located "上海市") starts with. */
    fun getCityInfo(city: String?): CityInfo? =
            if (city == null) null else appLike.cities.firstOrNull { city.startsWith(it.name) }

    /** Opens the location settings; screens read request 71 when the user comes back. */
    fun openLocationSettings() = startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 71)

    // ---------------------------------------------------------------- phone, clipboard, window

    /** Opens the dialer with the number; screens read request 70 when the user comes back. */
    fun callPhone(phone: String) = startActivityForResult(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")), 70)

    fun copyToClipboard(text: String) = ClipboardUtil.copyToClipboard(this, text)

    /** Dims the screen behind a popup window (1.0 restores it). */
    fun setBackgroundAlpha(alpha: Float) {
        val params = window.attributes
        params.alpha = alpha
        window.attributes = params
    }

    fun getRootLayout(): View = findViewById(android.R.id.content)

    fun setViewEnabled(view: View, enabled: Boolean) {
        view.isEnabled = enabled
        view.alpha = if (enabled) 1f else 0.5f
    }

    fun toSpannable(text: String) = SpannableString(text)

    fun log(msg: String) {
        Log.d(javaClass.simpleName, msg)
    }

    fun hideKeyboard() {
        val view = currentFocus ?: return
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }
}
