/*
 * Serves as a screen with no layout of its own that, once started through restart, launches the
 * splash screen, finishes itself and shows the crash hint toast. Both companion helpers add
 * FLAG_ACTIVITY_NEW_TASK when the given Context is not an Activity.
 */
package com.torrelia.weiqi.ui.crash

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.torrelia.weiqi.R
import com.torrelia.weiqi.ui.login.SplashActivity
import base.BaseActivity

/**
 *  重启启动页
 */
class RestartActivity : BaseActivity() {

    override fun getLayoutId(): Int { return 0 }

    override fun initData() { // 因为应用遇到崩溃，需要重启到首页，然后再提示语
        // The splash is started before finish so another screen replaces this one as it closes;
        // the toast is shown last.
        launchSplash(this)
        finish()
        toast(R.string.common_crash_hint)
    }

    override fun startAnimation() {}

    companion object {
        fun restart(context: Context) {
            val intent = Intent(context, RestartActivity::class.java)
            if (context !is Activity) {
                // 如果当前 Context 不是 Activity，则需要加入栈的标记
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun launchSplash(context: Context) {
            val intent = Intent(context, SplashActivity::class.java)
            if (context !is Activity) { // 如果当前 Context 不是 Activity，则需要加入栈的标记
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
