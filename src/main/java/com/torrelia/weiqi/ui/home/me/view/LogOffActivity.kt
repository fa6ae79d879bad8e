/*
 * Shows the account-cancellation H5 page in a BrowserView, loading the address passed as an intent
 * extra, and lets that page trigger the cancellation. start puts the address in the intent, and
 * initView registers the JS bridge and loads the page. When the page calls
 * android.accountCancellation, the bridge switches to the UI thread and cancelAccount posts
 * LogOffApi. On success the stored token is removed and a non-cancelable dialog shows the server's
 * message; confirming it is handled by LogOffDialogCallback.
 */
package com.torrelia.weiqi.ui.home.me.view

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.webkit.JavascriptInterface
import base.BaseActivity
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.torrelia.weiqi.R
import com.torrelia.weiqi.http.api.me.LogOffApi
import com.torrelia.weiqi.http.model.HttpData
import com.torrelia.weiqi.widget.BrowserView
import dialog.MessageDialog
import util.KeyValueStore

/**
 * 注销页面（WebView 加载 H5）
 */
class LogOffActivity : BaseActivity() {
    private val webView: BrowserView by lazy { findViewById<BrowserView>(R.id.web_log_off) }

    companion object {

        /**
         * Extra that holds the page address loaded in initView.
         */
        const val LOGOFF_HTML_KEY = "logoffHtml"

        /**
         * Puts the page address under LOGOFF_HTML_KEY so initView can read it back.
         */
        fun start(context: Context, logoffHtml: String) {
            val intent = Intent(context, LogOffActivity::class.java)
            intent.putExtra(LOGOFF_HTML_KEY, logoffHtml)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.log_off_activity
    }

    override fun initListener() {
        val backBtn = findViewById<View>(R.id.btn_back)
        if (null != backBtn) {
            backBtn.setOnClickListener { view: View ->
                onBackClick(view)
            }
        }
    }

    override fun initView() {
        webView.setLifecycleOwner(this)
        // The page reaches JsBridge through the global name "android".
        webView.addJavascriptInterface(JsBridge(this), "android")
        webView.setBackgroundColor(Color.TRANSPARENT)
        // Makes the web view transparent together with the background colour above.
        webView.background.setAlpha(0)
        val url: String? = getStringExtra(LOGOFF_HTML_KEY)
        // Without the extra nothing is loaded and the page stays blank.
        if (null != url) {
            // Appends the query parameter appType=5 to the given address as a literal string.
            webView.loadUrl("$url?appType=5")
        }
    }

    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig().hideBar(BarHide.FLAG_HIDE_BAR)
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    private fun cancelAccount() {
        EasyHttp.post(this).api(LogOffApi())
            .request(object : HttpCallback<HttpData<String?>?>(this) {
                override fun onSucceed(data: HttpData<String?>?) {
                    // The token is dropped before the dialog shows, so the user is already logged
                    // out locally.
                    KeyValueStore.remove("userToken")
                    // Shows the server's returned text with only a confirm button and no cancel;
                    // it cannot be dismissed by back or an outside tap.
                    MessageDialog.Builder(this@LogOffActivity.getContext())
                        .hideTitle()
                        .setMessage(data?.data)
                        .setConfirm(R.string.common_got_it)
                        .setCancel(null as String?)
                        .setCancelable(false)
                        .setListener(LogOffDialogCallback(this@LogOffActivity))
                        .show()
                }
            })
    }

    /**
     * Bridge exposed to the H5 page under the name "android".
     */
    class JsBridge(var activity: LogOffActivity) {

        private fun runAccountCancellationOnUi() {
            activity.cancelAccount()
        }

        @JavascriptInterface
        fun accountCancellation() {
            // JavascriptInterface methods are called on a WebView background thread, so the
            // network call and dialog are moved to the UI thread.
            activity.runOnUiThread(Runnable {
                runAccountCancellationOnUi()
            })
        }

    }
}
