/*
 * Settings screen that routes each row to its page. mineData first comes from the launch extra.
 * Every "meRefresh" event then refetches the user info and stores it as JSON through the shared
 * Gson, so the info page opens with the latest profile. Logging out clears the session, posts
 * "loginRefresh" and closes this screen.
 */
package com.torrelia.weiqi.ui.home.me.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import base.BaseActivity
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.torrelia.weiqi.R
import com.torrelia.weiqi.http.api.HtmlApi
import com.torrelia.weiqi.http.api.info.UserInfoApi
import com.torrelia.weiqi.http.model.HttpData
import com.torrelia.weiqi.ui.browser.BrowserActivity
import gson.GsonFactory
import manager.AccountManager

/**
 * 设置
 */
class SettingActivity : BaseActivity() {

    companion object {
        const val MINE_DATA_KEY = "mineData"

        fun start(context: Context, mineData: String) {
            val intent = Intent(context, SettingActivity::class.java)
            intent.putExtra(MINE_DATA_KEY, mineData)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /** The profile handed on to 修改信息: the one Home opened this with, reloaded after each "meRefresh". */
    private var mineData: String? = null

    override fun getLayoutId(): Int = R.layout.setting_activity

    override fun initView() {
        // Every id listed here goes to onClick, so a new row needs both an entry here and a branch
        // there.
        intArrayOf(
            R.id.btn_back, R.id.btn_setting_info, R.id.btn_setting_feedback, R.id.btn_setting_report,
            R.id.btn_setting_about, R.id.btn_setting_agreement, R.id.btn_setting_privacy, R.id.btn_setting_faq,
            R.id.btn_setting_log_off, R.id.btn_setting_logout
        ).forEach { setOnClickListener(findViewById<View>(it)) }
    }

    override fun initData() {
        mineData = getStringExtra(MINE_DATA_KEY)
        // Observing with this activity as owner ties the subscription to its lifecycle.
        LiveEventBus.get<Int>("meRefresh").observe(this) {
            EasyHttp.get(this).api(UserInfoApi()).request(object : HttpCallback<HttpData<UserInfoApi.Bean>>(this) {
                override fun onSucceed(data: HttpData<UserInfoApi.Bean>?) {
                    // An empty response keeps the earlier mineData. Otherwise the bean replaces it
                    // as JSON text.
                    mineData = GsonFactory.getSingletonGson().toJson(data?.data ?: return)
                }
            })
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_back -> onBackPressed()
            // The tap does nothing while mineData is still null.
            R.id.btn_setting_info -> ModifyInfoActivity.start(this, mineData ?: return)
            R.id.btn_setting_feedback -> startActivity(FeedBackActivity::class.java)
            R.id.btn_setting_report -> startActivity(ReportActivity::class.java)
            R.id.btn_setting_about -> startActivity(AboutActivity::class.java)
            // The three web pages go through BrowserActivity's launcher, so they pass through the
            // same aspect as any other browser launch.
            R.id.btn_setting_agreement -> BrowserActivity.start(this, HtmlApi.HTML_USER)
            R.id.btn_setting_privacy -> BrowserActivity.start(this, HtmlApi.HTML_PRIVACY)
            R.id.btn_setting_faq -> BrowserActivity.start(this, HtmlApi.HTML_FAQ)
            // Log-off has its own screen, which is given a page address just like the browser
            // rows.
            R.id.btn_setting_log_off -> LogOffActivity.start(this, HtmlApi.HTML_LOG_OFF)
            R.id.btn_setting_logout -> {
                // 退出登录：清除登录态并通知首页刷新
                AccountManager.getSession().logout()
                LiveEventBus.get<Int>("loginRefresh").post(1)
                finish()
            }
        }
    }
}
