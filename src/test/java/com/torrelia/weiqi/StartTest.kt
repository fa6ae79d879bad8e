package com.torrelia.weiqi

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import com.torrelia.weiqi.http.api.HtmlApi
import com.torrelia.weiqi.ui.browser.AlphaBrowserActivity
import com.torrelia.weiqi.ui.browser.BrowserActivity
import com.torrelia.weiqi.ui.crash.RestartActivity
import com.torrelia.weiqi.ui.home.HomeActivity
import com.torrelia.weiqi.ui.login.SplashActivity
import com.torrelia.weiqi.ui.login.SplashAdActivity
import config.AppConfig
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import util.KeyValueStore

class StartTest : AppTestBase() {
    /**
     * Launches the splash screen and waits 1600 ms, by which point the privacy dialog must be
     * showing; the consent tests below all start from this dialog.
     */
    private fun privacyDialog(): android.app.Dialog {
        launch(SplashActivity::class.java)
        idleFor(1600)
        return ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }
    }

    @Test fun firstLaunchAcceptStoresConsentAndGoesHome() {
        // Gives the device id a known value, which accepting consent is expected to copy into
        // userUUID.
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val dialog = privacyDialog()
        dialog.findViewById<View>(R.id.tv_privacy_user_agreement).performClick()
        // Each agreement link opens the matching page in AlphaBrowserActivity, and the dialog
        // stays up for the next click.
        assertEquals(HtmlApi.HTML_USER, started(AlphaBrowserActivity::class.java).getStringExtra("url"))
        dialog.findViewById<View>(R.id.tv_privacy_private_agreement).performClick()
        assertEquals(HtmlApi.HTML_PRIVACY, started(AlphaBrowserActivity::class.java).getStringExtra("url"))
        // Confirming stores consent, keeps the device id as userUUID and moves on to HomeActivity.
        dialog.findViewById<View>(R.id.tv_simple_confirm_confirm).performClick()
        assertEquals(true, KeyValueStore.getValue("loginFirst"))
        assertEquals("device-1", KeyValueStore.getString("userUUID"))
        started(HomeActivity::class.java)
        // The consent reports arrive over HTTP after the click, so the test waits for both. The
        // server stores type through str(), so types read back as the strings 1 and 9 even when
        // they were sent as numbers.
        idleUntil("the consent reports") { StandInServer.reports().map { it["type"] }.containsAll(listOf("1", "9")) }
        // Consent given: the next launch skips the dialog; cached ads lead to the ad screen.
        KeyValueStore.put("splashAdData", "[]")
        launch(SplashActivity::class.java)
        idleFor(1600)
        started(SplashAdActivity::class.java)
    }

    @Test fun refuseKeepsTheSplashAndAsksAgain() {
        val dialog = privacyDialog()
        // Refusing closes the dialog without leaving the splash and stores nothing, but it still
        // reports type 1 with value 1 to the server.
        dialog.findViewById<View>(R.id.tv_simple_confirm_cancel).performClick()
        assertFalse(dialog.isShowing)
        assertNull(nextStarted())
        assertNull(KeyValueStore.getValue("loginFirst"))
        idleUntil("the refusal report") { StandInServer.reports().any { it["type"] == "1" && it["value"] == "1" } }
    }

    @Test fun recreatedDuringTheFadeInShowsTheDialogOnce() {
        val controller = Robolectric.buildActivity(SplashActivity::class.java)
        // setup() runs the fade-in's frames; the rotation comes a third of the way in.
        Handler(Looper.getMainLooper()).postDelayed({ controller.recreate() }, 500)
        controller.setup()
        idleFor(1600)
        // Only one dialog may ever have been shown, so the recreated activity must not add a
        // second one.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test fun relaunchOverARunningTaskFinishesAtOnce() {
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, SplashActivity::class.java)
        val controller = Robolectric.buildActivity(SplashActivity::class.java, intent)
        // Because the activity is not the task root, the launcher intent counts as a relaunch over
        // a running task, and onCreate alone must finish the activity.
        shadowOf(controller.get()).setIsTaskRoot(false)
        assertTrue(controller.create().get().isFinishing)
    }

    @Test fun splashAdSkipGoAndTimeout() {
        val target = AppConfig.getHostUrl() + "h5/ad.html"
        // One ad with a 2 second duration and a target page; the image and the page both sit on
        // the configured host.
        KeyValueStore.put("splashAdData", """[{"imageUrl":"${AppConfig.getHostUrl()}img/ad.png","duration":2,"targetUrl":"$target"}]""")
        var ad = launch(SplashAdActivity::class.java)
        // Go opens the ad's target in BrowserActivity, then starts HomeActivity as well, and the
        // ad screen finishes.
        ad.click(R.id.btn_splash_go)
        assertEquals(target, started(BrowserActivity::class.java).getStringExtra("url"))
        started(HomeActivity::class.java)
        assertTrue(ad.isFinishing)
        // Skip goes straight to HomeActivity.
        launch(SplashAdActivity::class.java).click(R.id.btn_splash_skip)
        started(HomeActivity::class.java)
        ad = launch(SplashAdActivity::class.java)
        // At 1900 ms the 2 s duration has not yet run out, so nothing has started. Another 200 ms
        // brings the clock to 2100 ms, past the timeout, and the ad hands over to HomeActivity.
        idleFor(1900)
        assertNull(nextStarted())
        idleFor(200)
        started(HomeActivity::class.java)
        assertTrue(ad.isFinishing)
    }

    @Test fun crashRestartsAtTheSplash() {
        // Passes an exception straight to the handler installed as the default, without crashing
        // the test thread. That handler must lead to RestartActivity, which starts the splash,
        // finishes and shows the crash hint.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), IllegalStateException("test"))
        val restart = launch(RestartActivity::class.java, started(RestartActivity::class.java))
        started(SplashActivity::class.java)
        assertTrue(restart.isFinishing)
        assertEquals(app.getString(R.string.common_crash_hint), toast())
    }
}
