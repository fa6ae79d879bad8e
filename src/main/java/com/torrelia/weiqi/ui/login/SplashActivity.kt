/*
 * Runs the launch screen by fading in a Lottie view over 1.5 seconds, then either moving straight
 * on when "loginFirst" is stored as true, or showing a privacy dialog whose four buttons are
 * handled by the Splash*Listener classes. Moving on goes through navigateNext to jumpToNextPage.
 * That step starts the SDKs, records device identifiers, reports to PageRouter, opens
 * SplashAdActivity when ad data is cached (otherwise HomeActivity) and finishes this activity.
 * initSdks is reached only through jumpToNextPage, so it runs after the flag check or the confirm
 * button.
 */
package com.torrelia.weiqi.ui.login

import android.animation.Animator
import android.content.Intent
import android.provider.Settings
import android.text.TextUtils
import com.airbnb.lottie.LottieAnimationView
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.torrelia.weiqi.R
import com.torrelia.weiqi.ui.home.HomeActivity
import com.tencent.bugly.crashreport.CrashReport
import base.BaseDialog.Builder
import anim.AnimStyle
import social.SdkInitializer
import base.BaseActivity
import manager.PageRouter
import config.AppConfig
import util.KeyValueStore

/**
 *    desc   : 闪屏页
 */
class SplashActivity : BaseActivity() {
    private val lottieView: LottieAnimationView? by lazy { findViewById(R.id.lav_splash_lottie) }

    override fun getLayoutId(): Int {
        return R.layout.splash_activity
    }

    /**
     * A launcher MAIN intent arriving while this activity is not the task root means the app's
     * task already exists, so the splash finishes instead of running again.
     */
    override fun handleTaskRoot() {
        if (!isTaskRoot && intent != null) {
            val action: String? = intent.action
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN == action) {
                finish()
                return
            }
        }
        super.handleTaskRoot()
    }

    override fun initData() {
    }

    override fun initView() {
        // If the view lookup yields null, no listener is attached and the splash never moves on.
        val lottieView = lottieView ?: return

        lottieView.animate().alpha(1f).setDuration(1500)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {}
                override fun onAnimationRepeat(animation: Animator?) {}
                override fun onAnimationCancel(animation: Animator?) {}
                override fun onAnimationEnd(animation: Animator?) {
                    // Comparing with true makes a missing or non-boolean value count as not yet
                    // agreed.
                    if (KeyValueStore.getValue("loginFirst") == true) {
                        SplashActivity.navigateNext(this@SplashActivity)
                        return
                    }

                    val builder = Builder<Builder<*>>(context)
                    builder.setContentView(R.layout.privacy_note_dialog)
                    builder.setAnimStyle(AnimStyle.DIALOG)
                    // Not cancelable, so back presses and outside taps cannot dismiss it; only its
                    // buttons decide what happens.
                    builder.setCancelable(false)
                    builder.setOnClickListener(R.id.tv_privacy_user_agreement, SplashUserAgreementListener(builder))//用户协议
                    builder.setOnClickListener(R.id.tv_privacy_private_agreement, SplashPrivacyAgreementListener(builder))//隐私政策
                    builder.setOnClickListener(R.id.tv_simple_confirm_confirm, SplashConfirmListener(this@SplashActivity))//确认
                    builder.setOnClickListener(R.id.tv_simple_confirm_cancel, SplashCancelListener(this@SplashActivity))//拒绝
                    builder.show()
                }
            })
    }

    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig().hideBar(BarHide.FLAG_HIDE_BAR)
    }

    /**
     * Left empty so back presses are ignored while the splash or the dialog is showing.
     */
    override fun onBackPressed() {
    }

    public override fun onDestroy() {
        // A splash destroyed during the fade-in (recreated, say) must not show the dialog or move on.
        lottieView?.animate()?.setListener(null)?.cancel()
        super.onDestroy()
    }

    /**
     * 初始化一些第三方框架
     */
    private fun initSdks() {
        // The application context is passed to the SDKs rather than this activity.
        val context = application
        SdkInitializer.init(context, AppConfig.getSdkAppKey())
        CrashReport.initCrashReport(context, AppConfig.getBuglyAppId(), AppConfig.isDebugMode())

        //uuid_tag
        val deviceUUID = Settings.System.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        KeyValueStore.put("userUUID", deviceUUID)
        //oaid_tag
        KeyValueStore.put("userOAID", SdkInitializer.getOAID())
    }

    /**
     * 跳转到下一个页面
     */
    private fun jumpToNextPage() {
        initSdks()
        PageRouter.report(this, 9)
        // An empty value or the literal text "null" counts as no ad. For example, a stored "null"
        // leads to HomeActivity.
        if (TextUtils.isEmpty(KeyValueStore.getString("splashAdData")) ||
            KeyValueStore.getString("splashAdData") == "null"
        ) {
            HomeActivity.start(this)
        } else {
            SplashAdActivity.start(this)
        }
        finish()
    }

    companion object {
        /**
         * Gives the listener classes access to the private jumpToNextPage.
         */
        fun navigateNext(activity: SplashActivity) {
            activity.jumpToNextPage()
        }
    }
}
