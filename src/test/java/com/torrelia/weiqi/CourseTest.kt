package com.torrelia.weiqi

import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.torrelia.weiqi.ui.home.ai.AiClassActivity
import com.torrelia.weiqi.ui.home.ai.CourseDetailActivity
import com.torrelia.weiqi.ui.login.LoginActivity
import com.torrelia.weiqi.widget.BrowserView
import config.AppConfig
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import util.KeyValueStore

class CourseTest : AppTestBase() {
    private val courseUrl = AppConfig.getHostUrl() + "h5/course.html?from=detail"

    @Test fun courseDetailBuysThroughPayAndEntersTheClass() {
        signIn()
        CourseDetailActivity.start(app, 9)
        val detail = launch(CourseDetailActivity::class.java, started(CourseDetailActivity::class.java))
        idleUntil("course detail") { detail.findViewById<TextView>(R.id.tv_course_title).text.isNotEmpty() }
        detail.click(R.id.btn_course_buy)
        awaitToast("当前环境不支持微信支付")
        var paid = false
        LiveEventBus.get<Int>("paySuccess").observeForever { paid = true }
        detail.onPaySuccess()
        idleUntil("paySuccess") { paid }
        detail.click(R.id.btn_course_enter)
        val enter = started(AiClassActivity::class.java)
        assertEquals(courseUrl, enter.getStringExtra(AiClassActivity.EXTRA_URL))
        assertEquals(9, enter.getIntExtra(AiClassActivity.EXTRA_ID, 0))
        assertFalse(enter.getBooleanExtra(AiClassActivity.EXTRA_STATE, true))
    }

    @Test fun aiClassLoadsThePageAndBackAsksItsCatalogue() {
        KeyValueStore.put("userToken", "t")
        AiClassActivity.start(app, courseUrl, true, 7)
        val controller = Robolectric.buildActivity(AiClassActivity::class.java, started(AiClassActivity::class.java)).setup()
        val ai = controller.get()
        val web = shadowOf(ai.findViewById<BrowserView>(R.id.wv_ai_class))
        assertEquals("$courseUrl&CourseID=7", web.lastLoadedUrl)
        assertTrue(ai.purchased)
        val bridge = web.getJavascriptInterface("android") as AiClassActivity.JsBridge
        bridge.changeCourseId(8)
        assertEquals("$courseUrl&CourseID=8", web.lastLoadedUrl)
        controller.pause()
        assertEquals("javascript:callH5backgroundMode()", web.lastEvaluatedJavascript)
        controller.resume()
        web.setCanGoBack(true)
        ai.onBackPressed()
        idleFor(200)
        assertEquals("javascript:catalogue()", web.lastEvaluatedJavascript)
        assertFalse(ai.isFinishing)
        bridge.goToClassDetail(9)
        started(CourseDetailActivity::class.java)
        bridge.loginExpires()
        assertNull(KeyValueStore.getString("userToken"))
        started(LoginActivity::class.java)
        web.setCanGoBack(false)
        ai.onBackPressed()
        assertTrue(ai.isFinishing)
    }
}
