/*
 * Hosts a web-based AI course page in a full-screen BrowserView and links it to native navigation.
 * start packs the URL, purchase flag and course id into extras. initData registers JsBridge under
 * the name "android", attaches the page and chrome clients, and loads the URL with a CourseID
 * parameter appended. The page calls back through JsBridge to exit, close, re-login, open a course
 * detail or switch course. The activity tells the page about back presses and foreground or
 * background changes by evaluating its JavaScript functions.
 */
package com.torrelia.weiqi.ui.home.ai

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.torrelia.weiqi.R
import com.torrelia.weiqi.widget.BrowserView
import action.JsInterface
import aop.CheckNet
import aop.Log
import base.BaseActivity
import util.LoginHelper
import util.KeyValueStore

/**
 *  AI 课
 */
class AiClassActivity : BaseActivity() {

    /**
     * Resolved lazily on first access, so it only finds the view after the layout is set; it is
     * null if the layout lacks that id.
     */
    private val webView: BrowserView? by lazy { findViewById(R.id.wv_ai_class) }

    var purchased = false // 购买状态
    /**
     * Overwritten by JsBridge.changeCourseId when the page switches course.
     */
    private var courseId = 0 // 课程 id

    override fun getLayoutId(): Int { return R.layout.ai_class_activity }

    @SuppressLint("JavascriptInterface")
    override fun initData() {
        purchased = getBooleanExtra(EXTRA_STATE)
        webView?.run {
            addJavascriptInterface(JsBridge(this@AiClassActivity, this), "android")
            setBrowserViewClient(PageListener())
            setBrowserChromeClient(ChromeClient(this))
            settings.mediaPlaybackRequiresUserGesture = false
            // CourseID is joined with & rather than ?, so the URL extra must already carry a query
            // string; a URL ending in ?a=1 with id 7 loads ?a=1&CourseID=7. A missing URL extra
            // throws here through !!.
            loadUrl("${getStringExtra(EXTRA_URL)!!}&CourseID=${getIntExtra(EXTRA_ID)}")
        }
    }

    override fun startAnimation() {
        courseId = getIntExtra(EXTRA_ID)
        webView?.setLifecycleOwner(this)
    }

    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig().hideBar(BarHide.FLAG_HIDE_BAR)
    }

    override fun onBackPressed() {
        val view = webView
        if (view == null || !view.canGoBack()) {
            super.onBackPressed()  // 关闭这个页面
            return
        }
        if (view.canGoBack()) {
            // When the WebView has history, back is handed to the page's catalogue() function
            // after 200 ms instead of navigating the history directly.
            postDelayed({ view.evaluateJavascript("javascript:catalogue()") {} }, 200)
        } else {
            view.goBack()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val view = webView
        // The back key is consumed only when the page has history, and then handled the same way
        // as onBackPressed; every other key goes to the default handling.
        if (view != null && keyCode == KeyEvent.KEYCODE_BACK && view.canGoBack()) {
            if (view.canGoBack()) {
                postDelayed({ view.evaluateJavascript("javascript:catalogue()") {} }, 200)
            } else {
                view.goBack()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        // Calls the page's callH5backgroundMode() on pause and ignores the result; onResume
        // mirrors this with callH5FrontMode().
        webView?.evaluateJavascript("javascript:callH5backgroundMode()") {}
    }

    override fun onResume() {
        super.onResume()
        webView?.evaluateJavascript("javascript:callH5FrontMode()") {}
    }

    class JsBridge(
        var activity: AiClassActivity,
        var browserView: BrowserView
    ) : JsInterface {

        private var currentUrl: String? = null

        /**
         * exit and getAppShopping both run the activity's back logic, so the outcome depends on
         * whether the WebView has history.
         */
        @JavascriptInterface
        fun exit() { activity.runOnUiThread { activity.onBackPressed() } }

        @JavascriptInterface
        fun backApp() { activity.runOnUiThread { activity.finish() } }

        @JavascriptInterface
        fun loginExpires() { activity.runOnUiThread {
            // Shows the token error, opens login, then removes the stored userToken.
            activity.toast(R.string.http_token_error)
            LoginHelper.toLogin(activity, true)
            KeyValueStore.remove("userToken")
        } }

        @JavascriptInterface
        fun goToClassDetail(id: Int) { activity.runOnUiThread { CourseDetailActivity.start(activity, id) } }

        @JavascriptInterface
        fun h5PageInfo(index: String) {
            // Only the string "1" closes the screen; any other value is ignored.
            if (index == "1") {
                activity.finish()
            }
        }

        @JavascriptInterface
        fun changeCourseId(id: Int) {
            // The reload rebuilds the URL from the original extra, so each switch replaces the
            // CourseID parameter instead of stacking it: a URL ending in ?a=1 with id 9 loads
            // ?a=1&CourseID=9.
            activity.courseId = id
            activity.runOnUiThread {
                val url = activity.getStringExtra(EXTRA_URL)
                browserView.loadUrl("$url&CourseID=${activity.courseId}")
            }
        }

        @JavascriptInterface
        fun getAppShopping() {
            activity.runOnUiThread { activity.onBackPressed() }
        }
    }

    /**
     * All three page callbacks are left empty.
     */
    inner class PageListener : BrowserView.BrowserViewClient() {

        override fun onPageStarted(view: WebView, url: String, icon: Bitmap?) {}

        override fun onPageFinished(view: WebView, url: String) {}

        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {}
    }

    inner class ChromeClient constructor(
        view: BrowserView
    ) : BrowserView.BrowserChromeClient(view) {

        override fun onProgressChanged(view: WebView, newProgress: Int) {}

        override fun onReceivedTitle(view: WebView, title: String?) {}

        override fun getVideoLoadingProgressView(): View? {
            // Supplies an empty, full-size FrameLayout as the view shown while a video loads.
            val frameLayout = FrameLayout(this@AiClassActivity)
            frameLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            return frameLayout
        }

        override fun getDefaultVideoPoster(): Bitmap? {
            return try {
                // A 1x1 ARGB_8888 bitmap serves as the video poster; if creating it throws, the
                // superclass poster is returned.
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            } catch (e: Exception) {
                super.getDefaultVideoPoster()
            }
        }

        override fun onReceivedIcon(view: WebView, icon: Bitmap?) {}
    }

    companion object {
        /**
         * These extra keys are shared by start, initData, startAnimation and
         * JsBridge.changeCourseId.
         */
        const val EXTRA_ID = "aiClassId"
        const val EXTRA_URL = "aiClassUrl"
        const val EXTRA_STATE = "aiClassState"

        @CheckNet
        @Log
        fun start(context: Context, url: String, isBuy: Boolean, courseId: Int) {
            // An empty URL launches nothing; FLAG_ACTIVITY_NEW_TASK is added only for a
            // non-Activity context.
            if (TextUtils.isEmpty(url)) { return }
            val intent = Intent(context, AiClassActivity::class.java)
            intent.putExtra(EXTRA_URL, url)
            intent.putExtra(EXTRA_STATE, isBuy)
            intent.putExtra(EXTRA_ID, courseId)
            if (context !is Activity) { // 如果当前 Context 不是 Activity，则需要加入栈的标记
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
