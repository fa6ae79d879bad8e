package com.torrelia.weiqi

import android.Manifest
import android.app.DownloadManager
import android.os.Environment
import android.view.View
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.torrelia.weiqi.ui.home.HomeActivity
import com.torrelia.weiqi.ui.home.ai.CourseDetailActivity
import com.torrelia.weiqi.ui.home.me.view.ModifyInfoActivity
import com.torrelia.weiqi.ui.home.me.view.MoreProductsActivity
import com.torrelia.weiqi.ui.home.me.view.SettingActivity
import com.torrelia.weiqi.ui.login.LoginActivity
import com.torrelia.weiqi.widget.BrowserView
import com.torrelia.weiqi.widget.StatusLayout
import config.AppConfig
import network.HttpConfig
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import util.KeyValueStore

class HomeTest : AppTestBase() {
    private fun url(home: HomeActivity): String? = shadowOf(home.findViewById<BrowserView>(R.id.wv_ai_class)).lastLoadedUrl

    private fun bridge(home: HomeActivity, method: String, vararg args: Any) {
        val bridge = shadowOf(home.findViewById<BrowserView>(R.id.wv_ai_class)).getJavascriptInterface("android")
        bridge.javaClass.methods.first { it.name == method }.apply { isAccessible = true }.invoke(bridge, *args)
        idleFor(0)
    }

    private fun loggedInHome(): HomeActivity {
        signIn()
        val home = launch(HomeActivity::class.java)
        idleUntil("course page and user info") { url(home) != null && KeyValueStore.getString("userId") != null }
        return home
    }

    @Test fun coursePageAdsUserInfoRefreshAndForegroundReports() {
        val controller = Robolectric.buildActivity(HomeActivity::class.java).setup()
        idleUntil("logged-out course page") { url(controller.get()) != null }
        assertFalse(url(controller.get())!!.contains("token="))
        controller.destroy()
        val home = loggedInHome()
        assertTrue(url(home)!!.startsWith(AppConfig.getHostUrl() + "h5/course.html?UUID="))
        assertTrue(url(home)!!.contains("&token=${KeyValueStore.getString("userToken")}&isLogin=true&source=android"))
        assertTrue(url(home)!!.endsWith("&versionNum=100&appType=5&CourseID=9"))
        idleUntil("cached ads") { KeyValueStore.getString("splashAdData")?.contains("ad.png") == true }
        StandInServer.setData("course", """{"courseId": 10, "url": "{base}h5/course.html"}""")
        LiveEventBus.get<Int>("paySuccess").post(0)
        idleUntil("reloaded course") { url(home)!!.endsWith("&CourseID=10") }
        idleFor(10_500)
        idleUntil("10-second report") { StandInServer.reports().any { it["type"] == "1" && it["value"] == "10" } }
        home.finish()
    }

    @Test fun pageBridgeOpensTheScreens() {
        val home = loggedInHome()
        bridge(home, "toSetting")
        assertTrue(started(SettingActivity::class.java).getStringExtra(SettingActivity.MINE_DATA_KEY)!!.contains("13800000001"))
        bridge(home, "toUserInfo")
        started(ModifyInfoActivity::class.java)
        bridge(home, "goToClassDetail", 9)
        started(CourseDetailActivity::class.java)
        bridge(home, "toMoreProducts")
        started(MoreProductsActivity::class.java)
        bridge(home, "changeCourseId", 10)
        assertTrue(url(home)!!.startsWith(AppConfig.getHostUrl() + "h5/course.html?UUID=") && url(home)!!.endsWith("&appType=5&CourseID=10"))
        bridge(home, "loginExpires")
        assertNull(KeyValueStore.getString("userToken"))
        started(LoginActivity::class.java)
        bridge(home, "goToClassDetail", 9)
        started(LoginActivity::class.java)
        bridge(home, "backApp")
        assertTrue(home.isFinishing)
    }

    @Test fun updateDialogStartsTheDownload() {
        StandInServer.setData("version", """{"isNewVersion": false, "isNeedUpdate": true, "updateUrl": "{base}apk/weiqi.apk",
            "newVersionNum": "1.1.0", "appSize": 100, "updateType": 1}""")
        val home = loggedInHome()
        val dialog = awaitDialog(R.id.tv_update_update)
        assertEquals("1.1.0", dialog.findViewById<TextView>(R.id.tv_update_content_title).text.toString())
        dialog.findViewById<View>(R.id.tv_update_update).performClick()
        assertEquals("已启动后台下载", toast())
        val manager = home.getSystemService(DownloadManager::class.java)
        assertEquals(AppConfig.getHostUrl() + "apk/weiqi.apk", shadowOf(shadowOf(manager).getRequest(0)).uri.toString())
    }

    @Test fun contactDialogSavesTheQrCode() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val home = loggedInHome()
        bridge(home, "showContact")
        val dialog = awaitDialog(R.id.tv_contactus_phone)
        assertEquals("客服热线：400-000-0000", dialog.findViewById<TextView>(R.id.tv_contactus_phone).text.toString())
        dialog.findViewById<View>(R.id.btn_contactus_scan).performClick()
        val pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
        idleUntil("saved QR code") { pictures.listFiles()?.any { it.length() > 0 } == true }
    }

    @Test fun courseErrorShowsRetry() {
        HttpConfig.getInstance().setServer("http://127.0.0.1:1/")
        val home = launch(HomeActivity::class.java)
        val layout = home.findViewById<StatusLayout>(R.id.hl_home_hint)
        val hint = { layout.getChildAt(layout.childCount - 1) as? TextView }
        idleUntil("error view") { hint()?.text == app.getString(R.string.status_layout_error) }
        HttpConfig.getInstance().setServer(AppConfig.getHostUrl())
        hint()!!.performClick()
        idleUntil("course page") { url(home) != null && hint()!!.visibility == View.GONE }
    }

    @Test fun doubleBackLeaves() {
        val home = launch(HomeActivity::class.java)
        home.onBackPressed()
        assertEquals(app.getString(R.string.home_exit_hint), toast())
        assertFalse(home.isFinishing)
        home.onBackPressed()
        idleFor(300)
        assertTrue(home.isFinishing)
    }
}
