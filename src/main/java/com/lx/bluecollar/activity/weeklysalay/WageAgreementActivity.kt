/*
 * Shows the wage agreement web page and records the user's consent. start opens it for a result
 * with request code 57. initView configures the WebView, and loadData then points it at
 * WebUrls.ruleUrl. Tapping agree asks WageAgreementPresenter to sign, and onSignResult either
 * returns RESULT_OK and closes or asks the user to tap again. The leave button, or a goBack call
 * from the page's script, closes the page without setting a result.
 */
package com.lx.bluecollar.activity.weeklysalay

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.config.WebUrls
import com.lx.bluecollar.presenter2.WageAgreementPresenter

//工资协议页面
class WageAgreementActivity : BaseActivity(), View.OnClickListener {
    companion object WageAgreementLauncher {
        fun start(activity: BaseActivity) {
            val intent = Intent(activity, WageAgreementActivity::class.java)
            activity.startActivityForResult(intent, 57)
        }
    }

    private val tag = "WageAgreementActivity"
    private lateinit var presenter: WageAgreementPresenter
    private val url = WebUrls.ruleUrl //H5 页面的url

    override fun getLayoutId(): Int = R.layout.activity_wage_agreement

    override fun initPresenter() {
        presenter = WageAgreementPresenter(this)
    }

    override fun initView() {
        setupWebView()
    }

    override fun loadData() {
        findViewById<WebView>(R.id.activity_wage_agreement_webview).loadUrl(url)
    }

    override fun bindListeners() {
        findViewById<TextView>(R.id.activity_wage_agreement_leave_btn).setOnClickListener(this)
        findViewById<TextView>(R.id.activity_wage_agreement_agree_btn).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.activity_wage_agreement_leave_btn -> finish()
            R.id.activity_wage_agreement_agree_btn -> {
                // This does not close the page itself; the outcome arrives in onSignResult.
                presenter.signWageAgreement()
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface", "DefaultLocale")
    private fun setupWebView() {
        val webView = findViewById<WebView>(R.id.activity_wage_agreement_webview)
        // Set before loadData runs, so links in the agreement open inside this WebView.
        webView.webViewClient = WageAgreementWebViewClient()
        val settings = findViewById<WebView>(R.id.activity_wage_agreement_webview).settings
        settings.allowFileAccess = true
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        settings.setSupportZoom(true)
        settings.builtInZoomControls = true
        settings.useWideViewPort = true
        settings.setSupportMultipleWindows(false)
        settings.setAppCacheEnabled(true)
        settings.builtInZoomControls = true
        settings.displayZoomControls = false
        settings.domStorageEnabled = true
        // JavaScript has to be on for the page's script and for the interface registered below.
        settings.javaScriptEnabled = true
        settings.setGeolocationEnabled(true)
        // Sets 8 MiB: 1024 × 1024 × 8 = 8,388,608 bytes.
        findViewById<WebView>(R.id.activity_wage_agreement_webview).settings.setAppCacheMaxSize(1024 * 1024 * 8)
        // The cache, database and geolocation stores each get their own private app directory from
        // getDir.
        val appCachePath = this.getDir("appcache", Context.MODE_PRIVATE).path
        settings.setAppCachePath(appCachePath)
        val databasePath = this.getDir("databases", Context.MODE_PRIVATE).path
        settings.databasePath = databasePath
        val geolocationDirectory = this.getDir("geolocation", Context.MODE_PRIVATE).path
        settings.setGeolocationDatabasePath(geolocationDirectory)
        settings.pluginState = WebSettings.PluginState.ON_DEMAND
        // With no cache, the agreement is fetched from the network on every load.
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        // Exposes WebAppInterface to page script as the global object JSInterfaceInstance, so the
        // page can call JSInterfaceInstance.goBack().
        findViewById<WebView>(R.id.activity_wage_agreement_webview).addJavascriptInterface(WebAppInterface(), "JSInterfaceInstance")
    }

    fun onSignResult(ret: Boolean) {
        if (ret) {
            // The caller (job detail, request 57) goes on applying once it is signed.
            setResult(RESULT_OK)
            this.finish()
        } else {
            // On failure the page stays open so the user can tap agree again.
            showToast("请重新点击‘同意‘按钮")
        }
    }

    override fun showError(msg: String?) {
        showToast(msg)
    }

    private inner class WebAppInterface {
        /**
         * 返回
         */
        @JavascriptInterface
        fun goBack() {
            // Finishes without calling setResult, so the caller receives RESULT_CANCELED.
            this@WageAgreementActivity.finish()
        }
    }

    class WageAgreementWebViewClient : WebViewClient() {

        override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
            // Returning false lets the WebView load every URL itself instead of handing it to
            // another app.
            return false
        }
    }
}
