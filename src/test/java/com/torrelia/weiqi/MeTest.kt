package com.torrelia.weiqi

import android.Manifest
import android.app.DownloadManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.torrelia.weiqi.http.api.HtmlApi
import com.torrelia.weiqi.ui.browser.BrowserActivity
import com.torrelia.weiqi.ui.home.me.view.*
import com.torrelia.weiqi.ui.login.LoginActivity
import com.torrelia.weiqi.ui.select.view.ImageSelectActivity
import com.torrelia.weiqi.widget.BrowserView
import com.torrelia.weiqi.widget.StatusLayout
import config.AppConfig
import network.HttpConfig
import okhttp3.OkHttpClient
import okhttp3.Request
import oss.OssUploader
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import social.Platform
import social.SocialLogin
import standin.StandInServer
import util.KeyValueStore
import java.io.File

class MeTest : AppTestBase() {
    private val sent get() = app.getString(R.string.common_code_send_hint)

    private fun info(token: String) = call("user/token/info", "{}", token).getAsJsonObject("data")

    private fun modifyInfo(mine: String) = launch(ModifyInfoActivity::class.java,
        Intent(app, ModifyInfoActivity::class.java).putExtra(ModifyInfoActivity.MINE_DATA_KEY, mine))

    /** The public address the app joins for an uploaded object's key ("<bucket>/<dir>/<name>"). */
    private fun objectUrl(key: String) =
        OssUploader.URL_PREFIX + OssUploader.BUCKET_NAME + "." + OssUploader.ENDPOINT + "/" + key.removePrefix(OssUploader.BUCKET_NAME + "/")

    private fun <T : android.app.Activity> shown(cls: Class<T>): T = Robolectric.buildActivity(cls).setup().visible().get()

    /** Commits while one picked image can't be read: its upload fails and the other [uploads] go up; then it is back. */
    private fun commitWithOneUploadFailing(page: android.app.Activity, uploads: Int) {
        val picked = File(app.cacheDir, "select").listFiles()!!.first()
        val bytes = picked.readBytes()
        picked.delete()
        page.click(R.id.btn_feedback_commit)
        awaitToast(app.getString(R.string.upload_fail))
        idleUntil("the other uploads") { StandInServer.objects().size == uploads }
        picked.writeBytes(bytes)
    }

    @Test fun modifyInfoChangesThePhoneAndSavesNameWithAvatar() {
        val token = signIn("13800000011")
        var refreshed = 0
        LiveEventBus.get<Int>("meRefresh").observeForever { refreshed++ }
        var page = modifyInfo(info(token).toString())
        assertEquals("138****0011", page.findViewById<TextView>(R.id.tv_modify_info_phone_original).text.toString())
        page.click(R.id.cv_modify_countdown_original)
        awaitToast(sent)
        page.type(R.id.et_modify_info_phone, "13800000012")
        page.click(R.id.cv_modify_countdown)
        idleUntil("new code") { StandInServer.lastCode("13800000012") != null }
        page.type(R.id.et_modify_code_original, StandInServer.lastCode("13800000011"))
        page.type(R.id.et_modify_code, StandInServer.lastCode("13800000012"))
        page.click(R.id.btn_modify_info_phone_save)
        idleUntil("phone saved") { page.isFinishing }
        assertEquals("13800000012", info(token).get("phone").asString)
        page = modifyInfo(info(token).toString())
        page.type(R.id.tv_modify_info_name, "")
        page.click(R.id.btn_modify_info_name_save)
        assertEquals(app.getString(R.string.common_name_input_error), toast())
        page.click(R.id.btn_modify_info_avatar_select)
        pick(1)
        page.type(R.id.tv_modify_info_name, "新名字")
        page.click(R.id.btn_modify_info_name_save)
        idleUntil("name saved") { page.isFinishing }
        assertEquals("新名字", info(token).get("nickname").asString)
        val key = StandInServer.objects().keys.single()
        assertEquals(objectUrl(key), info(token).get("avatar").asString)
        assertEquals(2, refreshed)
        val placeholder = (app.getDrawable(R.mipmap.app_logo) as BitmapDrawable).bitmap
        val avatar = modifyInfo(info(token).toString()).findViewById<ImageView>(R.id.iv_modify_info_avatar)
        idleUntil("the uploaded avatar") { !(avatar.drawable as BitmapDrawable).bitmap.sameAs(placeholder) }
    }

    @Test fun modifyInfoBindsWechatAndAWechatUsersPhone() {
        var page = modifyInfo(info(signIn("13800000013")).toString())
        page.click(R.id.btn_modify_band_wechat)
        assertEquals("第三方登录出错：当前环境不支持微信登录", toast())
        page.onThirdPartyLogin(Platform.WECHAT, SocialLogin.LoginData("wx-13", "棋友", ""))
        awaitToast(app.getString(R.string.phone_reset_commit_succeed))
        assertEquals(View.GONE, page.findViewById<View>(R.id.btn_modify_band_wechat).visibility)
        val token = call("user/login/wechat", """{"openId":"wx-14"}""").getAsJsonObject("data").get("token").asString
        KeyValueStore.put("userToken", token)
        HttpConfig.getInstance().addHeader("token", token)
        page = modifyInfo(info(token).toString())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.ll_modify_bind_phone).visibility)
        page.type(R.id.et_modify_bind_phone, "13800000014")
        page.click(R.id.cv_modify_countdown_bind)
        awaitToast(sent)
        page.type(R.id.et_modify_code_bind, StandInServer.lastCode("13800000014"))
        page.click(R.id.btn_modify_info_phone_save)
        idleUntil("phone bound") { page.isFinishing }
        assertEquals("13800000014", info(token).get("phone").asString)
    }

    @Test fun settingOpensEveryPageAndLogsOut() {
        signIn()
        val page = launch(SettingActivity::class.java, Intent(app, SettingActivity::class.java).putExtra(SettingActivity.MINE_DATA_KEY, "{}"))
        val handedOn = { page.click(R.id.btn_setting_info); started(ModifyInfoActivity::class.java).getStringExtra(ModifyInfoActivity.MINE_DATA_KEY)!! }
        assertEquals("{}", handedOn())
        LiveEventBus.get<Int>("meRefresh").post(0)
        idleUntil("the reloaded profile") { handedOn().contains("13800000001") }
        page.click(R.id.btn_setting_feedback); started(FeedBackActivity::class.java)
        page.click(R.id.btn_setting_report); started(ReportActivity::class.java)
        page.click(R.id.btn_setting_about); started(AboutActivity::class.java)
        for ((id, url) in listOf(R.id.btn_setting_agreement to HtmlApi.HTML_USER, R.id.btn_setting_privacy to HtmlApi.HTML_PRIVACY,
                R.id.btn_setting_faq to HtmlApi.HTML_FAQ)) {
            page.click(id)
            assertEquals(url, started(BrowserActivity::class.java).getStringExtra("url"))
        }
        page.click(R.id.btn_setting_log_off)
        assertEquals(HtmlApi.HTML_LOG_OFF, started(LogOffActivity::class.java).getStringExtra(LogOffActivity.LOGOFF_HTML_KEY))
        var refresh: Int? = null
        LiveEventBus.get<Int>("loginRefresh").observeForever { refresh = it }
        page.click(R.id.btn_setting_logout)
        idleFor(0)
        assertNull(KeyValueStore.getString("userToken"))
        assertNull(HttpConfig.getInstance().headers["token"])
        assertEquals(1, refresh)
        assertTrue(page.isFinishing)
    }

    @Test fun feedbackUploadsThePickedImageThenSends() {
        signIn()
        val page = launch(FeedBackActivity::class.java)
        page.click(R.id.btn_feedback_commit)
        assertEquals("请输入反馈内容！", toast())
        page.pickImages(0)
        pick(2)
        assertEquals(3, page.findViewById<RecyclerView>(R.id.rv_feedback).adapter!!.itemCount)
        page.type(R.id.et_feedback_content, "棋盘显示不全")
        commitWithOneUploadFailing(page, 1)
        page.click(R.id.btn_feedback_commit)
        idleUntil("feedback") { StandInServer.feedbacks().isNotEmpty() }
        val urls = (StandInServer.feedbacks()[0]["imgUrl"] as String).split(",")
        assertEquals(2, urls.size)
        val key = StandInServer.objects().keys.single { objectUrl(it) == urls[0] }
        OkHttpClient().newCall(Request.Builder().url(urls[0]).build()).execute().use {
            assertArrayEquals(StandInServer.objects()[key], it.body!!.bytes())
        }
        awaitToast("提交反馈成功")
    }

    @Test fun reportFooterGoesAtThreeImagesAndComesBackWorking() {
        signIn()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val page = shown(ReportActivity::class.java)
        val list = page.findViewById<RecyclerView>(R.id.rv_feedback)
        list.getChildAt(0).performClick()
        assertEquals(3, shadowOf(app).peekNextStartedActivity().getIntExtra("maxSelect", 0))
        pick(3)
        assertEquals(3, list.adapter!!.itemCount)
        page.type(R.id.et_feedback_content, "举报内容")
        commitWithOneUploadFailing(page, 2)
        list.getChildAt(0).findViewById<View>(R.id.iv_photo_select_delete).performClick()
        idleFor(0)
        assertEquals(3, list.adapter!!.itemCount)
        list.getChildAt(2).performClick()
        assertEquals(1, started(ImageSelectActivity::class.java).getIntExtra("maxSelect", 0))
        page.click(R.id.btn_feedback_commit)
        idleUntil("report") { StandInServer.feedbacks().isNotEmpty() }
        assertEquals(2, (StandInServer.feedbacks()[0]["imgUrl"] as String).split(",").size)
    }

    @Test fun aboutSaysNoUpdateOrInstallsTheDownloadedPackage() {
        val page = launch(AboutActivity::class.java)
        assertEquals("1.0.0", page.findViewById<TextView>(R.id.tv_about_version).text.toString())
        page.click(R.id.fl_about_check_version)
        awaitToast(app.getString(R.string.update_no_update))
        StandInServer.setData("version", """{"isNewVersion": false, "updateUrl": "{base}apk/weiqi.apk", "newVersionNum": "1.1.0", "appSize": 3}""")
        page.click(R.id.fl_about_check_version)
        awaitDialog(R.id.tv_update_update).findViewById<View>(R.id.tv_update_update).performClick()
        val manager = page.getSystemService(DownloadManager::class.java)
        assertEquals(AppConfig.getHostUrl() + "apk/weiqi.apk", shadowOf(shadowOf(manager).getRequest(0)).uri.toString())
        val downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).apply { mkdirs() }
        File(downloads, app.getString(R.string.app_name) + "110.apk").writeBytes(byteArrayOf(1, 2, 3))
        ShadowEnvironment.setExternalStorageDirectory(downloads.parentFile!!.toPath()) // as on a device: Downloads under it
        page.click(R.id.fl_about_check_version)
        idleUntil("second dialog") { ShadowDialog.getShownDialogs().count { it.findViewById<View>(R.id.tv_update_update) != null } == 2 }
        awaitDialog(R.id.tv_update_update).findViewById<View>(R.id.tv_update_update).performClick()
        assertEquals("application/vnd.android.package-archive", nextStarted()!!.type)
    }

    @Test fun logOffCancelsTheAccountAndOpensLogin() {
        val token = signIn()
        val page = launch(LogOffActivity::class.java, Intent(app, LogOffActivity::class.java)
            .putExtra(LogOffActivity.LOGOFF_HTML_KEY, HtmlApi.HTML_LOG_OFF))
        val web = shadowOf(page.findViewById<BrowserView>(R.id.web_log_off))
        assertEquals(HtmlApi.HTML_LOG_OFF + "?appType=5", web.lastLoadedUrl)
        (web.getJavascriptInterface("android") as LogOffActivity.JsBridge).accountCancellation()
        val dialog = awaitDialog(R.id.tv_message_message)
        assertEquals("账号已注销", dialog.findViewById<TextView>(R.id.tv_message_message).text.toString())
        assertNull(KeyValueStore.getString("userToken"))
        dialog.findViewById<View>(R.id.tv_message_confirm).performClick()
        started(LoginActivity::class.java)
        assertTrue(page.isFinishing)
        assertEquals(401, call("user/token/info", "{}", token).get("code").asInt)
    }

    @Test fun moreProductsRetriesAfterAnErrorAndLaunchesTheProduct() {
        HttpConfig.getInstance().setServer("http://127.0.0.1:1/")
        val page = shown(MoreProductsActivity::class.java)
        val layout = page.findViewById<StatusLayout>(R.id.hl_products_hint)
        val hint = layout.getChildAt(layout.childCount - 1) as TextView
        idleUntil("error view") { hint.text == app.getString(R.string.status_layout_error) }
        HttpConfig.getInstance().setServer(AppConfig.getHostUrl())
        hint.performClick()
        val list = page.findViewById<RecyclerView>(R.id.rv_products)
        idleUntil("products") { list.childCount == 2 && hint.visibility == View.GONE }
        list.getChildAt(0).performClick()
        assertEquals("com.torrelia.xiangqi", nextStarted()!!.component!!.packageName)
        idleUntil("click report") { StandInServer.reports().any { it["type"] == "8" && it["value"] == "1" } }
    }
}
