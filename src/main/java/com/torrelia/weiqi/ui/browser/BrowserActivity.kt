/*
 * Shows a web page in a BrowserView. A caller's start(context, url) builds a join point for that
 * call and hands it, with its arguments, to CheckNetAspect's around advice through a BrowserTask.
 * The four-argument start overload takes the same values plus the join point and goes on to open.
 * open drops empty URLs and starts the screen with the URL in the "url" extra. initView reads that
 * extra back, ties the view to this activity's lifecycle and loads the page, and back presses walk
 * the page history before leaving.
 */
package com.torrelia.weiqi.ui.browser

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import aop.CheckNetAspect
import app.browser.task.BrowserTask
import base.BaseActivity
import com.torrelia.weiqi.R
import com.torrelia.weiqi.widget.BrowserView
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

/**
 * 浏览器界面
 */
open class BrowserActivity : BaseActivity() {

    companion object BrowserLauncher {

        /**
         * Built once and shared by every start call, because the static part describes the method
         * rather than one call of it.
         */
        private val START_PART = startPart(BrowserLauncher::class.java)

        /** The static part of a launcher's start(context, url) join point, as woven code makes it. */
        internal fun startPart(launcher: Class<*>): JoinPoint.StaticPart =
            Factory(launcher.enclosingClass.simpleName + ".kt", launcher).let {
                // The source name comes from the enclosing class, so launcher must be a nested
                // class; for BrowserLauncher it becomes BrowserActivity.kt. The signature lists
                // start's parameter types and names colon-separated, so it must be kept in step
                // with start(Context, String).
                it.makeSJP(
                    JoinPoint.METHOD_EXECUTION,
                    it.makeMethodSig(
                        "11", "start", launcher.name, "android.content.Context:java.lang.String", "context:url", "", "void"
                    ), 0
                )
            }

        // 先经过网络检查切面，有网络时才真正打开
        fun start(context: Context, url: String?) {
            // Each call gets a fresh join point, with the companion as both this and target and
            // context and url as its arguments.
            val jp = Factory.makeJP(START_PART, this, this, context, url)
            // The closure array holds the companion, context, url and join point in that order,
            // the same order as the four-argument start below.
            CheckNetAspect.aspectOf()
                .aroundJoinPoint(BrowserTask(arrayOf(this, context, url, jp)).linkClosureAndJoinPoint(69648))
        }

        /**
         * The launcher and join point are there only to match that parameter list and are not
         * read, hence the suppression.
         */
        @Suppress("UNUSED_PARAMETER")
        fun start(launcher: BrowserLauncher, context: Context, url: String?, joinPoint: JoinPoint) =
            open(BrowserActivity::class.java, context, url)

        /**
         * page may be BrowserActivity or any subclass of it, so a subclass screen can be opened
         * the same way.
         */
        internal fun open(page: Class<out BrowserActivity>, context: Context, url: String?) {
            // Null and empty URLs both end here, so no screen opens for them.
            if (TextUtils.isEmpty(url)) {
                return
            }
            val intent = Intent(context, page)
            intent.putExtra("url", url)
            // Starting an activity from a context that is not an Activity, such as the
            // application, needs the new-task flag.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val backButton: View? by lazy { findViewById(R.id.btn_back) }
    private val browserView: BrowserView? by lazy { findViewById(R.id.wv_browser_view) }

    override fun getLayoutId(): Int = R.layout.browser_activity

    override fun initView() {
        backButton?.setOnClickListener { onBackPressed() }
        // Without the web view there is nothing left to set up once the back button is wired.
        val view = browserView ?: return
        view.setLifecycleOwner(this)
        view.setBrowserViewClient(BrowserView.BrowserViewClient())
        view.setBrowserChromeClient(BrowserView.BrowserChromeClient(view))
        view.loadUrl(getStringExtra("url"))
    }

    override fun onBackPressed() {
        // 网页能后退时先后退网页
        val view = browserView
        // A null view falls through to the normal back behaviour.
        if (view != null && view.canGoBack()) {
            view.goBack()
        } else {
            super.onBackPressed()
        }
    }
}
