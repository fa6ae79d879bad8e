/*
 * Shows one splash ad, chosen at random from the JSON list cached under "splashAdData", with its
 * image loaded by Glide. After the ad's duration it opens HomeActivity and finishes. The skip
 * button opens HomeActivity at once. The go button opens HomeActivity and then BrowserActivity on
 * the ad's target URL, so the browser sits above home.
 */
package com.torrelia.weiqi.ui.login

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.torrelia.weiqi.R
import com.torrelia.weiqi.http.api.login.SplashAdApi
import com.torrelia.weiqi.ui.browser.BrowserActivity
import com.torrelia.weiqi.ui.home.HomeActivity
import base.BaseActivity
import util.KeyValueStore
import com.bumptech.glide.Glide
import gson.GsonFactory

/**
 *    desc   : 开屏广告
 */
class SplashAdActivity : BaseActivity() {

    private val adImageView: AppCompatImageView? by lazy { findViewById(R.id.iv_splash_ad) }
    private val skipButton: AppCompatTextView? by lazy { findViewById(R.id.btn_splash_skip) }
    private val goButton: AppCompatTextView? by lazy { findViewById(R.id.btn_splash_go) }
    private var adBean: SplashAdApi.Bean? = null

    override fun getLayoutId(): Int {
        return R.layout.splash_ad_activity
    }

    override fun initData() {
        // The cached JSON is parsed through AdBeanListType's type, and one element is picked at
        // random on each start.
        adBean =
            GsonFactory.getSingletonGson().fromJson<ArrayList<SplashAdApi.Bean>>(KeyValueStore.getString("splashAdData"),
                AdBeanListType().type).random()

        Glide.with(context)
            .load(adBean?.imageUrl)
            .into(adImageView!!)

        // Duration is in seconds, so a duration of 3 waits 3000 ms, and a missing bean or duration
        // waits 5000 ms.
        postDelayed({ navigateHome(this@SplashAdActivity) }, 1000 * (adBean?.duration ?: 5L))
    }

    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig().hideBar(BarHide.FLAG_HIDE_BAR)
    }

    override fun initView() {
        setOnClickListener(skipButton, goButton)
    }

    /**
     * Only skip, and go with a bean present, reach finish(); any other click returns and leaves
     * the ad showing.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_splash_skip -> HomeActivity.start(this)
            R.id.btn_splash_go ->
                if (adBean != null) {
                    // Home is started first so that leaving the browser lands on it.
                    HomeActivity.start(getTopActivity()!!)
                    BrowserActivity.start(this, adBean?.targetUrl)
                } else {
                    return
                }
            else -> return
        }
        finish()
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, SplashAdActivity::class.java)
            context.startActivity(intent)
        }

        /**
         * When getTopActivity() returns null, nothing starts and this activity stays open.
         */
        private fun navigateHome(activity: SplashAdActivity) {
            if (activity.getTopActivity() != null) {
                HomeActivity.start(activity.getTopActivity()!!)
                activity.finish()
            }
        }
    }
}
