/*
 * Shows a web page in a bottom dialog 70% of the screen tall and exposes this object to its
 * scripts as DuomeBridge. withUrl and withToken must set the arguments before showing, because
 * initViews reads them and derives the allowed origin from the starting URL. The WebView client
 * records the origin of each page as it starts loading, and getToken and getUser answer only while
 * that origin equals the allowed one. Every link is loaded inside the same WebView, so each
 * navigation updates the recorded origin.
 */
package com.alsavik.app.chatroom.dialog

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import base.BaseBindingDialog
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ScreenUtils
import com.alsavik.app.mvp.application.MyApplication
import com.alsavik.app.util.RechargeHelper
import com.google.gson.Gson
import databinding.DialogWebBinding

class WebDialog : BaseBindingDialog<DialogWebBinding>() {
    private var token: String? = null
    private var allowedOrigin: String? = null
    /**
     * JavaScript bridge methods are called on a WebView thread, not the main thread, so the latest
     * value written by onPageStarted must be visible to them.
     */
    @Volatile
    private var pageOrigin: String? = null

    override fun getGravity(): Int {
        return Gravity.BOTTOM
    }

    @SuppressLint("JavascriptInterface")
    override fun initViews() {
        super.initViews()
        val url = arguments?.getString("key_url")
        token = arguments?.getString("key_token")
        // The starting URL fixes the only origin that receives the token and user data for the
        // life of this dialog.
        allowedOrigin = originOf(url)

        viewBinding.webView.clearCache(true)
        viewBinding.webView.clearHistory()

        val webSetting = viewBinding.webView.settings
        //允许运行JS, 这样WebView才能正常运行和回调
        webSetting.javaScriptEnabled = true
        //不允许JS自动打开新窗口
        webSetting.javaScriptCanOpenWindowsAutomatically = false
        // 设置缓存模式 0xFFFFFFFF
        webSetting.cacheMode = WebSettings.LOAD_DEFAULT
        // 启用DOM存储
        webSetting.domStorageEnabled = true
        // 适应内容大小
        webSetting.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        webSetting.loadWithOverviewMode = true
        // 滚动条
        viewBinding.webView.setHorizontalScrollBarEnabled(false)
        // 取消滚动条白边效果
        viewBinding.webView.setVerticalScrollbarOverlay(true)
        viewBinding.webView.scrollBarStyle = WebView.SCROLLBARS_OUTSIDE_OVERLAY
        //避免调用浏览器，用webView直接打开
        viewBinding.webView.webChromeClient = ChromeClient()
        viewBinding.webView.webViewClient = ViewClient()
        viewBinding.webView.addJavascriptInterface(this, "DuomeBridge")
        // Throws if withUrl was never called, because the key is then missing.
        viewBinding.webView.loadUrl(url!!)
    }

    @JavascriptInterface
    fun getToken(): String? {
        // Returns null for any page from another origin, including pages reached by following
        // links.
        return if (isAllowedPage()) token else null
    }

    @JavascriptInterface
    fun finishForJs() {
        dismiss()
    }

    @JavascriptInterface
    fun getAppPackageName(): String {
        return AppUtils.getAppPackageName()
    }

    @JavascriptInterface
    fun getUser(): String? {
        if (!isAllowedPage()) {
            return null
        }
        // The current user object is serialized to JSON with Gson for the page.
        return Gson().toJson(MyApplication.getUserInfo())
    }

    /**
     * False when either origin is null, so a starting URL without a scheme or host allows no page
     * at all.
     */
    private fun isAllowedPage(): Boolean {
        val origin = allowedOrigin
        return origin != null && origin == pageOrigin
    }

    private fun originOf(url: String?): String? {
        val uri = url?.let { Uri.parse(it) } ?: return null
        val scheme = uri.scheme?.lowercase() ?: return null
        val host = uri.host?.lowercase() ?: return null
        return "$scheme://$host:${uri.port}"
    }

    @JavascriptInterface
    fun startWallet() {
        val ctx = requireContext()
        val frManager = childFragmentManager
        // startWallet and recharge both start the same recharge flow with the same arguments over
        // this dialog's child fragment manager.
        RechargeHelper.startRecharge(ctx,frManager,1,"WebActivity")
    }

    @JavascriptInterface
    fun recharge() {
        val ctx = requireContext()
        val frManager = childFragmentManager
        RechargeHelper.startRecharge(ctx,frManager,1,"WebActivity")
    }

    /**
     * Adds the key to an existing Bundle or creates one, so withUrl and withToken can be chained
     * in either order without losing the other value.
     */
    fun withUrl(url: String): WebDialog {
        arguments.apply {
            if (this != null) {
                requireArguments().putString("key_url", url)
            } else {
                arguments = Bundle().apply {
                    putString("key_url", url)
                }
            }
        }
        return this
    }

    fun withToken(token: String): WebDialog {
        arguments.apply {
            if (this != null) {
                requireArguments().putString("key_token", token)
            } else {
                arguments = Bundle().apply {
                    putString("key_token", token)
                }
            }
        }
        return this
    }

    override fun getHeight(): Int {
        // Truncated toward zero, so a 2400 px screen gives 1680 px.
        return (ScreenUtils.getScreenHeight() * 0.7).toInt()
    }

    private inner class ViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // Recorded before the page's own scripts run, so bridge calls from the new page are
            // checked against its origin.
            pageOrigin = originOf(url)
            super.onPageStarted(view, url, favicon)
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            // Every navigation stays in this WebView, and returning true stops the system from
            // also handling it.
            view?.loadUrl(request?.url.toString())
            return true
        }
    }

    private class ChromeClient : WebChromeClient() {

    }
}
