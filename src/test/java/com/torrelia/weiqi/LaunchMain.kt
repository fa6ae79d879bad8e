package com.torrelia.weiqi

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start the way its host does it: the stand-in server on this machine, then the launcher
 * activity; prints what each screen shows. Not a test of its own: `mvn -q test -Dtest=LaunchMain`.
 */
class LaunchMain : AppTestBase() {
    @Test fun launch() {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        var activity: Activity = Robolectric.buildActivity(
            Class.forName(intent.component!!.className) as Class<out Activity>, intent).setup().visible().get()
        show(activity)
        idleFor(2000)
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog?.isShowing == true) {
            println("=== dialog")
            dump(dialog.window!!.decorView, 1)
            println("--- tapping 同意 (accept)")
            dialog.findViewById<View>(R.id.tv_simple_confirm_confirm).performClick()
        }
        val next = nextStarted() ?: return
        @Suppress("UNCHECKED_CAST")
        activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<out Activity>, next)
            .setup().visible().get()
        val end = System.currentTimeMillis() + 1500 // let its first replies arrive
        while (System.currentTimeMillis() < end) { idleFor(50); Thread.sleep(20) }
        show(activity)
    }

    private fun show(activity: Activity) {
        println("=== ${activity.javaClass.simpleName}")
        dump(activity.window.decorView, 1)
    }

    private fun dump(v: View, depth: Int) {
        if (v.visibility != View.VISIBLE) return
        val id = if (v.id != View.NO_ID) runCatching { "#" + v.resources.getResourceEntryName(v.id) }.getOrDefault("") else ""
        val text = (v as? TextView)?.text?.takeIf { it.isNotEmpty() }?.let { " \"$it\"" }
            ?: (v as? WebView)?.let { " page " + shadowOf(it).lastLoadedUrl } ?: ""
        if (id.isNotEmpty() || text.isNotEmpty()) println("  ".repeat(depth) + v.javaClass.simpleName + id + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
