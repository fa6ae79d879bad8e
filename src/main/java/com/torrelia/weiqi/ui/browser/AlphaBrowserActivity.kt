package com.torrelia.weiqi.ui.browser

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import aop.CheckNetAspect
import app.browser.task.AlphaBrowserTask
import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.reflect.Factory

/**
 * 浏览器界面（协议页面用）
 */
class AlphaBrowserActivity : BrowserActivity() {

    companion object AlphaBrowserLauncher {

        private val START_PART: JoinPoint.StaticPart =
            Factory("AlphaBrowserActivity.kt", AlphaBrowserLauncher::class.java).let {
                it.makeSJP(
                    JoinPoint.METHOD_EXECUTION,
                    it.makeMethodSig(
                        "11", "start", "com.torrelia.weiqi.ui.browser.AlphaBrowserActivity\$AlphaBrowserLauncher",
                        "android.content.Context:java.lang.String", "context:url", "", "void"
                    ), 0
                )
            }

        // 先经过网络检查切面，有网络时才真正打开
        fun start(context: Context, url: String?) {
            val jp = Factory.makeJP(START_PART, this, this, context, url)
            CheckNetAspect.aspectOf()
                .aroundJoinPoint(AlphaBrowserTask(arrayOf(this, context, url, jp)).linkClosureAndJoinPoint(69648))
        }

        @Suppress("UNUSED_PARAMETER")
        fun start(launcher: AlphaBrowserLauncher, context: Context, url: String?, joinPoint: JoinPoint) {
            if (TextUtils.isEmpty(url)) {
                return
            }
            val intent = Intent(context, AlphaBrowserActivity::class.java)
            intent.putExtra("url", url)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
