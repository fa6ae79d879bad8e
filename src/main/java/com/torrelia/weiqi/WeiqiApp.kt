/*
 * Sets up storage, activity tracking, uploads, the HTTP client and crash reporting when the
 * process starts.
 */
package com.torrelia.weiqi

import android.app.Application
import com.tencent.bugly.crashreport.CrashReport
import com.torrelia.weiqi.http.model.RequestHandler
import com.torrelia.weiqi.ui.crash.RestartActivity
import config.AppConfig
import manager.ActivityManager
import network.HttpConfig
import oss.OssUploader
import util.KeyValueStore

/**
 * 应用入口
 */
class WeiqiApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // Initialised first because the token header below is read from it.
        KeyValueStore.init(this)
        ActivityManager.getInstance().init(this)
        OssUploader.init(this)

        val http = HttpConfig.getInstance()
        http.setServer(AppConfig.getHostUrl())
        http.setHandler(RequestHandler())
        // 已登录时带上保存的 token
        http.addHeader("token", KeyValueStore.getString("userToken"))

        CrashReport.setServerUrl(AppConfig.getBuglyServerUrl())

        // 崩溃时先拉起重启页，再交给原来的处理器
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // The previous handler still runs after the restart screen is launched; if there is none,
        // only the restart happens.
        Thread.setDefaultUncaughtExceptionHandler { t, e ->
            RestartActivity.restart(this)
            previous?.uncaughtException(t, e)
        }
    }
}
