/*
 * Shows the wage rules page in a WebView and lets the user either decline or accept them. initView
 * installs the page clients, the settings and a script bridge before loadData loads the rules URL.
 * The accept and decline buttons appear only once a page has finished loading. Accepting saves a
 * marker in shared preferences, sets a result code and closes the screen. Declining, or a goBack
 * call from the page's script, closes the screen without setting a result.
 */
package com.lx.bluecollar.activity.weeklysalay

import android.content.Context
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.channey.utils.SpUtil
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.config.WebUrls
import kotlinx.android.synthetic.main.activity_wage_rules.*

class WageRulesDescActivity : BaseActivity(), View.OnClickListener {

    private val TAG = "WageRulesDescActivity"

    // Read once, when the activity instance is created.
    private val rulesUrl = WebUrls.ruleDescUrl

    override fun getLayoutId(): Int {
        return R.layout.activity_wage_rules
    }

    override fun initData() {

    }

    override fun initView() {
        setupWebView()
    }

    override fun loadData() {
        activity_wage_rules_webview.loadUrl(rulesUrl)
    }

    override fun bindListeners() {
        activity_wage_rules_neg_btn.setOnClickListener(this)
        activity_wage_rules_pos_btn.setOnClickListener(this)
    }

    // The two buttons can be told apart only by the result: decline returns none, while accept
    // stores the marker and returns a result code.
    override fun onClick(v: View) {
        when (v.id) {

            R.id.activity_wage_rules_neg_btn -> {
                finish()
            }

            R.id.activity_wage_rules_pos_btn -> {
                // The marker is written before finish, so it is kept even if the caller ignores
                // the result.
                SpUtil.saveString(this, "HAD_READ_RULES", "HAD_READ_RULES")
                setResult(10086)
                finish()
            }
        }
    }

    private fun setupWebView() {
        activity_wage_rules_webview.webViewClient = object : WebViewClient() {

            // Returning false makes the WebView load every link itself, inside this screen, rather
            // than handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }

            // Revealing the buttons here means accept is offered only after a page has finished
            // loading.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                activity_wage_rules_btn_group.visibility = View.VISIBLE
            }


            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                super.onReceivedHttpError(view, request, errorResponse)
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
            }
        }


        activity_wage_rules_webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)

                // 100 means loading is done, so the bar is hidden. Any other value shows the bar
                // at that value; for example, 40 shows the bar 40 percent filled.
                if (newProgress == 100) {
                    activity_webview_progressBar.visibility = View.GONE
                } else {
                    activity_webview_progressBar.visibility = View.VISIBLE
                    activity_webview_progressBar.progress = newProgress
                }
            }
        }

        val webSetting = activity_wage_rules_webview.settings
        webSetting.allowFileAccess = true
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        webSetting.setSupportZoom(true)
        webSetting.builtInZoomControls = true
        webSetting.useWideViewPort = true
        webSetting.setSupportMultipleWindows(false)
        webSetting.setAppCacheEnabled(true)
        webSetting.builtInZoomControls = true
        webSetting.displayZoomControls = false
        webSetting.domStorageEnabled = true
        webSetting.javaScriptEnabled = true
        webSetting.setGeolocationEnabled(true)

        // 1024 * 1024 * 8 = 8,388,608 bytes, which is 8 MiB.
        activity_wage_rules_webview.settings.setAppCacheMaxSize(1024 * 1024 * 8)
        // getDir creates each private directory if it does not exist yet, so the cache, database
        // and geolocation paths are valid on first launch.
        val appCachePath: String = this.getDir("appcache", Context.MODE_PRIVATE).path
        webSetting.setAppCachePath(appCachePath)
        webSetting.setDatabasePath(this.getDir("databases", Context.MODE_PRIVATE).path)
        webSetting.setGeolocationDatabasePath(this.getDir("geolocation", Context.MODE_PRIVATE).path)
        webSetting.pluginState = WebSettings.PluginState.ON_DEMAND
        // Every load goes to the network rather than the cache, so the page always shows the
        // current rules.
        webSetting.cacheMode = WebSettings.LOAD_NO_CACHE
        //注入JS
        activity_wage_rules_webview.addJavascriptInterface(JsBridge(), "JSInterfaceInstance")

    }

    //    js交互方法
    private inner class JsBridge {

        //    javascript 调用adroid 方法无返回值
        @JavascriptInterface
        fun goBack() {
            // The page's script calls JSInterfaceInstance.goBack() to close the screen. Like the
            // decline button, this returns no result.
            finish()
        }
    }

}
