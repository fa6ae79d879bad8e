/*
 * Exercises several separate app parts under Robolectric: the in-app browser's network gate and
 * back navigation, the image picker's handling of a multi-pick result, the shape views' attributes
 * and class-wide defaults, and two HTTP APIs answered by the in-memory StandInServer. Each test
 * sets up its state, drives the part through Android shadows, then checks what was started, drawn,
 * stored or returned. The HTTP test goes through send, which posts one api through EasyHttp and
 * then idles until a callback has filled in the outcome.
 */
package com.torrelia.weiqi

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.ConnectivityManager
import app.shape.widget.ShapeConstraintLayout
import app.shape.widget.ShapeRadioGroup
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.torrelia.weiqi.http.api.VerifyCodeApi
import com.torrelia.weiqi.http.api.course.UploadMp3Api
import com.torrelia.weiqi.http.model.HttpData
import com.torrelia.weiqi.ui.browser.BrowserActivity
import com.torrelia.weiqi.ui.select.view.ImageSelectActivity
import com.torrelia.weiqi.widget.BrowserView
import config.AppConfig
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File

class PartsTest : AppTestBase() {
    private val page = AppConfig.getHostUrl() + "h5/miaoyinweiqiagreement.html"

    /** Sends [api] through the app's HTTP client and waits for the reply: the result, or the failure's message. */
    private inline fun <reified T> send(api: request.RequestApi): Any? {
        // Stays null until a callback fires. A success with a null result, or a failure without a
        // message, also leaves it null, and then the wait below never sees its condition met.
        var outcome: Any? = null
        // send is inline with a reified T, so at each call site this object's superclass is the
        // concrete HttpCallback<HttpData<…>>. EasyHttp's resultType reads that type to parse the
        // reply; with a plain type parameter it would find only an unresolved T. The null listener
        // makes onStart and onEnd do nothing.
        val callback = object : HttpCallback<T>(null) {
            override fun onSucceed(result: T) { outcome = result }
            override fun onFail(e: Exception) { outcome = e.message }
        }
        EasyHttp.post(app).api(api).request(callback)
        // EasyHttp hands the outcome over by posting to the main looper, so the callback can only
        // run while this wait lets that looper work through its queue.
        idleUntil("a reply") { outcome != null }
        return outcome
    }

    @Test fun browserStartsOnlyWithANetworkAndWalksBackThroughHistory() {
        BrowserActivity.start(app, page)
        // The activity is built from the very intent that start produced, so the address it loads
        // comes from that call.
        val controller = Robolectric.buildActivity(BrowserActivity::class.java, started(BrowserActivity::class.java)).setup()
        val web = shadowOf(controller.get().findViewById<BrowserView>(R.id.wv_browser_view))
        assertEquals(page, web.lastLoadedUrl)
        // With history to go back to, a back press should step the web view back once rather than
        // finish the activity.
        web.setCanGoBack(true)
        controller.get().onBackPressed()
        assertEquals(1, web.goBackInvocations)
        assertFalse(controller.get().isFinishing)
        // With no active network, start refuses: no activity is started, and the toast reads
        // 当前没有网络连接 (no network connection) instead.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        BrowserActivity.start(app, page)
        assertNull(nextStarted())
        assertEquals("当前没有网络连接", toast())
    }

    @Test fun imageSelectHandsBackAtMostTheGivenNumberOfLocalCopies() {
        var paths: List<String>? = null
        // A bare Activity serves as the caller, and the picker reports its paths back through the
        // lambda.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // 2 is the most images the picker may hand back.
        ImageSelectActivity.start(caller, 2) { paths = it }
        val select = launch(ImageSelectActivity::class.java, started(ImageSelectActivity::class.java))
        val request = shadowOf(select).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_GET_CONTENT, request.action)
        // The result carries three items, the raw uri plus two more. With a limit of 2, one pick
        // must be dropped, so exactly two paths come back.
        val data = Intent().apply { clipData = ClipData.newRawUri("", imageUri()).apply { repeat(2) { addItem(ClipData.Item(imageUri())) } } }
        shadowOf(select).receiveResult(request, Activity.RESULT_OK, data)
        assertEquals(2, paths!!.size)
        // Each path must name a local file whose bytes equal the picked image, so the picker hands
        // back copies rather than the uris themselves.
        assertTrue(paths!!.all { File(it).readBytes().contentEquals(pickedImage.readBytes()) })
        assertTrue(select.isFinishing)
    }

    @Test fun shapeViewsDrawTheirAttributesOverTheSharedDefaults() {
        // A px length maps one to one to pixels at any screen density, so 8px must read back as a
        // corner radius of exactly 8.
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.shape_solidColor, "#FF0000")
            .addAttribute(R.attr.shape_radius, "8px").build()
        val layout = ShapeConstraintLayout(app, attrs).background as GradientDrawable
        assertEquals(Color.RED, layout.color!!.defaultColor)
        assertEquals(8f, layout.cornerRadius, 0f)
        // builder is shared by the whole class, so a ShapeRadioGroup created afterwards with no
        // attributes of its own draws with this solid colour.
        ShapeRadioGroup.builder.solidColor = Color.BLUE
        assertEquals(Color.BLUE, (ShapeRadioGroup(app).background as GradientDrawable).color!!.defaultColor)
    }

    @Test fun verifyCodeAndUploadMp3ReachTheServer() {
        // No code has been sent for this phone yet, so the server's code check fails, and send
        // returns the error message 验证码错误 (wrong verification code) rather than an HttpData.
        assertEquals("验证码错误", send<HttpData<Void>>(VerifyCodeApi().setPhone("13800000009").setCode("000000")))
        call("code/sendCode", """{"phone":"13800000009","type":1}""")
        // The server draws the code at random, so the test reads the code it just generated
        // through the server's hook instead of guessing one.
        val ok = send<HttpData<Void>>(VerifyCodeApi().setPhone("13800000009").setCode(StandInServer.lastCode("13800000009")))
        assertEquals(200, (ok as HttpData<*>).code)
        // Three known bytes make the round trip below easy to compare.
        val mp3 = File.createTempFile("voice", ".mp3").apply { writeBytes(byteArrayOf(7, 8, 9)) }
        // The server keeps the upload under a random name that keeps the file's own extension, and
        // answers that file's address as mp3Url.
        val url = (send<HttpData<UploadMp3Api.Bean>>(UploadMp3Api().setFile(mp3)) as HttpData<UploadMp3Api.Bean>).data.mp3Url
        // A plain OkHttpClient, without the app's headers, fetches the stored file back; it must
        // return exactly the uploaded bytes.
        OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use {
            assertArrayEquals(byteArrayOf(7, 8, 9), it.body!!.bytes())
        }
    }
}
