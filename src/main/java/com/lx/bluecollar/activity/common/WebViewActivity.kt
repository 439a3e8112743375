/*
 * Shows a web page in a WebView. BaseActivity.onCreate runs the steps in this order: initData
 * reads the "url" and "show_title" extras and creates the presenter, initView sets up the WebView
 * and, when show_title is true, a title bar with a share button, and loadData loads the page. Page
 * script reaches the app through JsBridge, registered as JSInterfaceInstance. Its goBack closes
 * the screen and its share loads a share of a given type. Both share paths end in the share panel,
 * and sharePageId decides whether a tracking event follows.
 */
package com.lx.bluecollar.activity.common

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.lx.bluecollar.R
import com.lx.bluecollar.activity.BaseActivity
import com.lx.bluecollar.bean.common.ShareInfo
import com.lx.bluecollar.bean.common.ShareParamsInfo
import com.lx.bluecollar.listener.ItemClickListener
import com.lx.bluecollar.presenter.web.WebViewPresenter
import com.lx.bluecollar.util.EventTracker
import com.lx.bluecollar.util.ShareUtils
import kotlinx.android.synthetic.main.activity_webview.*

/**
 * 网页：extra "url" 为页面地址，"show_title" 为 true 时在标题栏显示页面标题和分享
 */
class WebViewActivity : BaseActivity() {

    // Puts only "url", so a screen opened this way has show_title false and no title bar. The
    // caller reads the result under its own request code.
    companion object {
        @JvmStatic
        fun start(activity: BaseActivity, url: String, requestCode: Int) {
            val intent = Intent(activity, WebViewActivity::class.java)
            intent.putExtra("url", url)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    private lateinit var mPresenter: WebViewPresenter
    private var url = ""
    private var showTitle = false
    // The page that asked for the share through the bridge; its id goes with the share event.
    private var sharePageId: String? = null

    override fun getLayoutId(): Int = R.layout.activity_webview

    override fun initData() {
        // A missing extra leaves url as "", and loadData passes that string to loadUrl as it is.
        url = intent.getStringExtra("url") ?: ""
        showTitle = intent.getBooleanExtra("show_title", false)
        mPresenter = WebViewPresenter(this)
    }

    override fun initView() {
        setupWebView()
        if (showTitle) {
            // The bar shows at once, with the share button; the page's title fills it once received.
            setTitle("")
            val shareTv = findViewById<TextView>(R.id.base_title_right)
            shareTv.text = getString(R.string.webview_share)
            // Clearing sharePageId means a share started from the title bar sends no tracking
            // event. Only a share requested by the page through the bridge sets an id.
            shareTv.setOnClickListener {
                sharePageId = null
                mPresenter.loadDefaultShare()
            }
            showTitleRightView(true)
        }
    }

    override fun loadData() {
        activity_webview_webview.loadUrl(url)
    }

    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun setupWebView() {
        // Links keep loading inside this WebView.
        activity_webview_webview.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }
        }
        activity_webview_webview.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress == 100) {
                    activity_webview_progressBar.visibility = View.GONE
                } else {
                    activity_webview_progressBar.visibility = View.VISIBLE
                    activity_webview_progressBar.progress = newProgress
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // BaseActivity.setTitle also makes the bar visible, so the showTitle check keeps
                // the bar hidden on screens opened without show_title. A null title is skipped.
                if (showTitle && title != null) {
                    setTitle(title)
                }
            }
        }
        val settings = activity_webview_webview.settings
        // JavaScript has to be on for the page to call JsBridge. The wide viewport together with
        // overview mode fits the page to the screen width.
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.useWideViewPort = true
        settings.loadWithOverviewMode = true
        //注入JS
        activity_webview_webview.addJavascriptInterface(JsBridge(), "JSInterfaceInstance")
    }

    // Both entry points open the same panel with the given share.
    fun showShareInfo(info: ShareInfo) {
        openSharePanel(info)
    }

    fun showDefaultShare(info: ShareInfo) {
        openSharePanel(info)
    }

    private fun openSharePanel(info: ShareInfo) {
        showSharePanel(object : ItemClickListener {
            override fun onItemClick(view: View, position: Int) {
                share(position, info, object : ShareUtils.ShareCallback {
                    override fun onShared(shareType: String) {
                        val pageId = sharePageId
                        if (pageId != null) {
                            // shareType is the key of the chosen target in BaseActivity's list, so
                            // page "p1" shared to friends gives "p1:wechat". BaseActivity.share
                            // calls this right after the chooser starts.
                            mPresenter.sendHeartbeat(this@WebViewActivity, EventTracker.buildEvent(EventTracker.page, EventTracker.share, pageId + ":" + shareType))
                        }
                        hideSharePanel()
                    }
                })
            }
        })
    }

    override fun onBackPressed() {
        // Back walks the page history first.
        if (activity_webview_webview.canGoBack()) {
            activity_webview_webview.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mPresenter.detach()
    }

    //    js交互方法
    private inner class JsBridge {

        // Page script calls JSInterfaceInstance.goBack(); the bridge runs off the UI thread.
        @JavascriptInterface
        fun goBack() {
            // Unlike the back key, this closes the whole screen without walking the page history.
            runOnUiThread { finish() }
        }

        // Page script calls JSInterfaceInstance.share('{"type":"…","pageId":"…"}') to share itself:
        // the share of that type is loaded and offered in the share panel.
        @JavascriptInterface
        fun share(params: String?) {
            // A malformed string makes Gson throw JsonParseException (its syntax error is a
            // subclass). A null string gives null. Either way the call ends here.
            val info = try {
                Gson().fromJson(params, ShareParamsInfo::class.java)
            } catch (e: JsonParseException) {
                null
            } ?: return
            runOnUiThread {
                sharePageId = info.pageId
                mPresenter.loadShareInfo(info.type)
            }
        }
    }
}
