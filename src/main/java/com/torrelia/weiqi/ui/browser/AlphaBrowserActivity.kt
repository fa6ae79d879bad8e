/*
 * Opens the browser screen only after CheckNetAspect confirms a network. start builds a join point
 * holding context and url, wraps it with them in AlphaBrowserTask, and passes it to the aspect.
 * The overload that takes a join point opens the page through BrowserActivity.open.
 */
package com.torrelia.weiqi.ui.browser

import android.content.Context
import aop.CheckNetAspect
import app.browser.task.AlphaBrowserTask
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

/**
 * 浏览器界面（协议页面用）
 */
class AlphaBrowserActivity : BrowserActivity() {

    companion object AlphaBrowserLauncher {

        private val START_PART = BrowserActivity.startPart(AlphaBrowserLauncher::class.java)

        // 先经过网络检查切面，有网络时才真正打开
        fun start(context: Context, url: String?) {
            val jp = Factory.makeJP(START_PART, this, this, context, url)
            CheckNetAspect.aspectOf()
                .aroundJoinPoint(AlphaBrowserTask(arrayOf(this, context, url, jp)).linkClosureAndJoinPoint(69648))
        }

        @Suppress("UNUSED_PARAMETER")
        fun start(launcher: AlphaBrowserLauncher, context: Context, url: String?, joinPoint: JoinPoint) =
            BrowserActivity.open(AlphaBrowserActivity::class.java, context, url)
    }
}
