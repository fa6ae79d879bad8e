/*
 * Shows a full-screen course web page and connects it to native screens, account state and app
 * updates. loadCourseData fetches a course URL, adds device, login, channel and version parameters
 * plus a course id, and loads it into browserView. HomeJsBridge lets the page call back into the
 * activity through runOnUiThread. LiveEventBus events for login, profile and payment reload user
 * info and the course page. The lifecycle hooks tell the page when the app goes to the background
 * or returns. A coroutine counts foreground seconds and reports them in batches of ten, and a
 * version check can show an update dialog that installs an APK already in Downloads or starts a
 * download.
 */
package com.torrelia.weiqi.ui.home

import action.CommonAction
import action.StatusAction
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.FileProvider
import anim.AnimStyle
import aop.CheckNet
import aop.Permissions
import base.BaseActivity
import base.BaseDialog
import base.OnPermissionCallback
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import channel.ChannelHelper
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.torrelia.weiqi.R
import com.torrelia.weiqi.http.api.course.CourseDataApi
import com.torrelia.weiqi.http.api.info.UserInfoApi
import com.torrelia.weiqi.http.api.login.SplashAdApi
import com.torrelia.weiqi.http.api.me.AppVersionApi
import com.torrelia.weiqi.http.api.me.ContactUsApi
import com.torrelia.weiqi.http.model.HttpData
import com.torrelia.weiqi.ui.home.ai.CourseDetailActivity
import com.torrelia.weiqi.ui.home.me.view.ModifyInfoActivity
import com.torrelia.weiqi.ui.home.me.view.MoreProductsActivity
import com.torrelia.weiqi.ui.home.me.view.SettingActivity
import com.torrelia.weiqi.widget.BrowserView
import com.torrelia.weiqi.widget.StatusLayout
import com.bumptech.glide.Glide
import java.io.File
import gson.GsonFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import com.hjq.http.listener.HttpCallback
import log.Logger
import manager.ActivityManager
import manager.PageRouter
import com.hjq.http.EasyHttp
import okhttp3.Call
import com.bumptech.glide.load.MultiTransformation
import util.ApkDownloader
import config.AppConfig
import util.KeyValueStore
import util.DoubleClickHelper
import util.ImageSaver
import util.LoginHelper

/**
 * getStatusLayout gives hintLayout to StatusAction, and its showError and showContent calls here
 * switch the screen between the course page and an error state with a retry.
 */
class HomeActivity : BaseActivity(), StatusAction {

    companion object {
        //登录状态改变
        const val LOGIN_REFRESH_KEY = "loginRefresh"

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, HomeActivity::class.java)
            // 如果不是从 Activity 跳转过来的，需要加上新任务栈标志位
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Both views are looked up on first access, after the layout is set. Every use goes through
     * ?., so if an id is not found those calls are skipped and nothing throws.
     */
    private val browserView: BrowserView? by lazy { findViewById(R.id.wv_ai_class) }
    private val hintLayout: StatusLayout? by lazy { findViewById(R.id.hl_home_hint) }
    /**
     * onEnterBackstage sets this flag and onResume clears it, so appForeground is sent to the page
     * only after an appBackstage call came before it.
     */
    private var inBackstage = false
    /**
     * loadCourseData sets this from the server, with 0 replaced by 9, and the page can change it
     * through changeCourseId. It is always appended last as the CourseID parameter.
     */
    private var courseId = 0
    /** The course page address loadCourseData built, without CourseID. */
    private var courseUrl: String? = null
    override fun getLayoutId(): Int = R.layout.home_activity

    /** 当前用户信息 */
    private var mineData: UserInfoApi.Bean? = null

    /**
     * The observers are registered before the first loads. When the user is logged out, a
     * LOGIN_REFRESH_KEY post of 0 (from onNewIntent) reloads only user info, while a post of 1
     * (from loginExpires) also reloads the course page. When the user is logged in, either value
     * also fetches the splash ad and the app version.
     */
    override fun initData() {
        if (isLoggedIn()) {
            loadSplashAd()
            checkAppVersion()
        }
        LiveEventBus.get<Int>(LOGIN_REFRESH_KEY).observe(this) {
            if (isLoggedIn()) {
                //登录
                loadSplashAd()
                checkAppVersion()
                loadCourseData()
            } else if (it == 1) {
                //退出登录、登录过期
                loadCourseData()
            }
            loadUserInfo()
        }
        // The event payload is passed to the page's nicknameHead as a quoted string. For example,
        // 3 becomes nicknameHead('3').
        LiveEventBus.get<Int>("meRefresh").observe(this) {
            loadUserInfo()
            browserView?.evaluateJavascript("javascript:nicknameHead('${it}')") { }
        }
        LiveEventBus.get<Int>("paySuccess").observe(this) {
            loadCourseData()
        }
        // Each of these calls runs once at creation. The periodic job is started only here and is
        // cancelled only in onDestroy.
        loadUserInfo()
        loadCourseData()
        startPeriodicDataSending()
    }

    override fun initView() {
        browserView?.setLifecycleOwner(this)
        //设置WebView属性，能够执行JS脚本
        browserView?.apply {
            // The page reaches these methods as window.android.<name>.
            addJavascriptInterface(HomeJsBridge(this@HomeActivity, this), "android")

            setBrowserViewClient(PageListener())
            setBrowserChromeClient(ChromeClient(this))
            // This lets the page start audio or video without a tap.
            settings.mediaPlaybackRequiresUserGesture = false
        }
    }

    override fun createStatusBarConfig(): ImmersionBar {
        // Both system bars are hidden, so the page fills the screen.
        return super.createStatusBarConfig().hideBar(BarHide.FLAG_HIDE_BAR)
    }

    override fun getStatusLayout(): StatusLayout? = hintLayout

    /**
     * The first press only shows a hint toast. A second press, if DoubleClickHelper reports it as
     * a double click, sends the task to the back and finishes every activity 300 ms later. The
     * bridge's getAppShopping and exit also come through here, so they follow the same two-step
     * rule.
     */
    override fun onBackPressed() {

        if (!DoubleClickHelper.isOnDoubleClick()) {
            toast(R.string.home_exit_hint)
            return
        }
        // 首页不关闭页面，退到后台运行
        moveTaskToBack(false)
        postDelayed({
            ActivityManager.getInstance().finishAllActivities()
        }, 300)
    }

    /**
     * The job is cancelled before the flush so the loop can no longer change periodicTicks. The
     * leftover 0 to 9 seconds that were never sent in a batch of ten are then reported.
     */
    override fun onDestroy() {
        dataSendingJob?.cancel()
        dataSendingJob = null
        reportForegroundSeconds(periodicTicks)
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A 0 makes the observer reload as after a login; when logged out, only user info reloads.
        LiveEventBus.get<Int>(LOGIN_REFRESH_KEY).post(0)
    }

    /**
     * The page is told about background mode at once, but the background check runs 500 ms later.
     * If the app is in the foreground again by then, onEnterBackstage does nothing and inBackstage
     * stays false.
     */
    override fun onPause() {
        super.onPause()
        browserView?.evaluateJavascript("javascript:callH5backgroundMode('0')") { }
        postDelayed({
            onEnterBackstage()
        }, 500)
    }

    override fun onResume() {
        super.onResume()
        browserView?.evaluateJavascript("javascript:callH5FrontMode()") { }
        // A lost login clears mineData and the stored token on every resume.
        if (!isLoggedIn()) {
            clearUserSession()
        }

        if (ActivityManager.getInstance().isForeground() && inBackstage) {
            inBackstage = false
            Logger.d("notForeground   从后台切回")
            browserView?.evaluateJavascript("javascript:appForeground('0')") { }
        }
    }

    /**
     * 前台时长统计任务
     *
     * 在onDestroy里取消
     */
    private var dataSendingJob: Job? = null

    /** 每秒累计一次前台时长，满10秒上报一次 */
    private fun startPeriodicDataSending() {
        // Main.immediate keeps periodicTicks on the main thread, the same thread onDestroy reads
        // it on. Only seconds in which the app is in the foreground are counted. For example, 25
        // foreground seconds give two reports of 10 and leave 5, which onDestroy sends. The scope
        // is not tied to the lifecycle, so onDestroy's cancel is what stops it.
        dataSendingJob = CoroutineScope(Dispatchers.Main.immediate).launch {
            while (isActive) {
                delay(1000)
                if (ActivityManager.getInstance().isForeground()) {
                    periodicTicks++
                    if (periodicTicks >= 10) {
                        reportForegroundSeconds(10)
                        periodicTicks = 0
                    }
                }
            }
        }
    }

    /** 加载用户信息 */
    private fun loadUserInfo() {
        // When logged in, a failed request leaves the previous mineData in place. toUserInfo and
        // toSetting act only while mineData is non-null.
        if (!isLoggedIn()) {
            clearUserSession()
        } else {
            EasyHttp.get(this)
                .api(UserInfoApi())
                .request(object : HttpCallback<HttpData<UserInfoApi.Bean>>(this) {

                    override fun onFail(e: Exception?) {}

                    override fun onSucceed(data: HttpData<UserInfoApi.Bean>?) {
                        mineData = data?.data
                        // The userId from the response is stored under "userId"; a null mineData
                        // gives a null value.
                        KeyValueStore.put("userId", mineData?.userId)
                    }

                    override fun onStart(call: Call?) {}

                    override fun onEnd(call: Call?) {}
                })
        }
    }

    /** 清空用户信息 */
    private fun clearUserSession() {
        // After this, toUserInfo and toSetting do nothing until loadUserInfo succeeds again.
        mineData = null
        KeyValueStore.remove("userToken")
    }

    private fun loadSplashAd() {

        // The ad list is stored as JSON under "splashAdData". A null or empty response returns
        // early and leaves any earlier stored list untouched.
        EasyHttp.get(this)
            .api(SplashAdApi())
            .request(object : HttpCallback<HttpData<ArrayList<SplashAdApi.Bean>>>(
                this@HomeActivity
            ) {
                override fun onSucceed(data: HttpData<ArrayList<SplashAdApi.Bean>>?) {
                    val list = data?.data
                    //存储广告数据
                    if (list == null || list.size <= 0) {
                        return
                    }

                    KeyValueStore.put("splashAdData", GsonFactory.getSingletonGson().toJson(list))
                }

                override fun onStart(call: Call?) {}

                override fun onEnd(call: Call?) {}
            })
    }

    private fun checkAppVersion() {

        EasyHttp.get(this)
            .api(AppVersionApi())
            .request(object : HttpCallback<HttpData<AppVersionApi.Bean>>(this) {

                override fun onFail(e: Exception?) {}

                override fun onSucceed(data: HttpData<AppVersionApi.Bean>?) {
                    val body = data?.data
                    // The dialog appears only when isNeedUpdate is true, updateType is nonzero and a
                    // download URL is present.
                    if (body?.isNeedUpdate == true && body.updateType != 0 && !TextUtils.isEmpty(body.updateUrl)) {

                        showUpdateDialog(body)
                    }
                }

                override fun onStart(call: Call?) {}

                override fun onEnd(call: Call?) {}
            })
    }

    /** 加载联系我们信息 */
    private fun loadContactUs() {
        // This runs only when the page calls showContact. A response without data shows no dialog.
        EasyHttp.get(this)
            .api(ContactUsApi())
            .request(object : HttpCallback<HttpData<ContactUsApi.Bean>>(this@HomeActivity) {

                override fun onSucceed(data: HttpData<ContactUsApi.Bean>?) {
                    data?.data?.let {
                        showContactDialog(it)
                    }
                }
            })
    }

    /** 加载课程数据 */
    private fun loadCourseData() {
        // A failure shows the error state, and its retry runs this method again. Success shows the
        // page before the response is checked, so a null body leaves the previous URL loaded.
        EasyHttp.get(this)
            .api(CourseDataApi())
            .request(object : HttpCallback<HttpData<CourseDataApi.Bean>>(this) {
                override fun onFail(e: Exception?) {
                    super.onFail(e)
                    showError(RetryListener(this@HomeActivity))
                }

                override fun onStart(call: Call?) {}

                override fun onSucceed(data: HttpData<CourseDataApi.Bean>?) {
                    showContent()
                    val bean = data?.data
                    if (bean != null) {
                        // For example, a response courseId of 0 loads CourseID=9, and 12 loads
                        // CourseID=12.
                        courseId = if (bean.courseId == 0) 9 else bean.courseId
                        courseEnabled = bean.courseEnabled
                        // The token and isLogin parameters are added only when logged in. Logged
                        // out, the URL reads
                        // "<url>?UUID=<id>&source=android&oaid=...&registerChanner=...&versionNum=...&appType=5".
                        val url = "${bean.url}?UUID=${Settings.System.getString(
                            application?.contentResolver,
                            Settings.Secure.ANDROID_ID
                        )}${
                            if (isLoggedIn()) {
                                "&token=${KeyValueStore.getString("userToken")}"
                            } else {
                                ""
                            }
                        }${if (isLoggedIn()) "&isLogin=true" else ""}&source=android&oaid=${
                            KeyValueStore.getString(
                                "userOAID"
                            )
                        }&registerChanner=${ChannelHelper.getChannel(this@HomeActivity)}&versionNum=${
                            AppConfig.getVersionNumber()
                        }&appType=5"
                        // The URL is kept without CourseID so changeCourseId can append a
                        // different id to the same base.
                        courseUrl = url
                        browserView?.loadUrl("$url&CourseID=$courseId")
                        // The flag is cleared at once, so the reload scheduled 250 ms after
                        // loadUrl runs a single time for each pending request.
                        if (courseRefreshPending) {
                            postDelayed({
                                reload()
                            }, 250)
                            courseRefreshPending = false
                        }
                    }
                }

                override fun onEnd(call: Call?) {}
            })
    }

    /**
     * Retrying here fetches the course data again. The error state in PageListener only reloads
     * the current web page.
     */
    private inner class RetryListener(private val activity: HomeActivity) :
        StatusLayout.OnRetryListener {

        override fun onRetry(layout: StatusLayout) {
            activity.loadCourseData()
        }
    }

    /** Web接口回调 */
    private class HomeJsBridge(
        var activity: HomeActivity,
        var browserView: BrowserView
    ) : CommonAction {

        @JvmField
        var tag: String? = null

        /**
         * This finishes only this activity and skips the two-press exit in onBackPressed.
         */
        @JavascriptInterface
        fun backApp() {
            activity.runOnUiThread {
                activity.finish()
            }
        }

        @JavascriptInterface
        fun getAppShopping() {
            activity.runOnUiThread {
                activity.onBackPressed()
            }
        }

        @JavascriptInterface
        fun changeCourseId(courseId: Int) {
            // The new id is written on the bridge thread. The URL is then built on the UI thread
            // from courseUrl, as stored by the last successful loadCourseData.
            activity.courseId = courseId
            activity.runOnUiThread {
                browserView.loadUrl("${activity.courseUrl}&CourseID=${activity.courseId}")
            }
        }

        @JavascriptInterface
        fun exit() {
            activity.runOnUiThread {
                activity.onBackPressed()
            }
        }

        @JavascriptInterface
        fun toLogin() {
            activity.runOnUiThread {
                LoginHelper.toLogin(activity, true)
            }
        }

        @JavascriptInterface
        fun toMoreProducts() {
            activity.runOnUiThread {
                activity.startActivity(MoreProductsActivity::class.java)
            }
        }

        @JavascriptInterface
        fun loginExpires() {
            activity.runOnUiThread {
                KeyValueStore.remove("userToken")
                LoginHelper.toLogin(activity, true)
                LiveEventBus.get<Int>(LOGIN_REFRESH_KEY).post(1)
                Toast.makeText(activity, R.string.http_token_error, Toast.LENGTH_LONG).show()
            }
        }

        @JavascriptInterface
        fun goToClassDetail(courseId: Int) {
            activity.runOnUiThread {
                if (checkLogin(activity)) {
                    CourseDetailActivity.start(activity, courseId)
                }
            }
        }

        @JavascriptInterface
        fun toUserInfo() {
            activity.runOnUiThread {
                if (checkLogin(activity) && activity.mineData != null) {
                    ModifyInfoActivity.start(activity, GsonFactory.getSingletonGson().toJson(activity.mineData))
                }
            }
        }

        @JavascriptInterface
        fun toSetting() {
            activity.runOnUiThread {
                if (checkLogin(activity) && activity.mineData != null) {
                    SettingActivity.start(activity, GsonFactory.getSingletonGson().toJson(activity.mineData))
                }
            }
        }

        @JavascriptInterface
        fun h5PageInfo(index: String) {
            // Only the string "1" closes the activity; any other value is ignored.
            if (index == "1") {
                activity.finish()
            }
        }

        @JavascriptInterface
        fun showContact() {
            activity.runOnUiThread {
                activity.loadContactUs()
            }
        }
    }

    /** web加载监听 */
    private inner class PageListener : BrowserView.BrowserViewClient() {
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) = Unit

        override fun onPageFinished(view: WebView, url: String) = Unit
        override fun onReceivedError(
            view: WebView,
            errorCode: Int,
            description: String,
            failingUrl: String
        ) {

            post {
                showError(object : StatusLayout.OnRetryListener {
                    override fun onRetry(layout: StatusLayout) {
                        reload()
                    }
                })
            }
        }
    }

    /**
     * ImageSaver saves the image at qrCodeUrl and reports through SaveImageCallback. The
     * permission callback in showContactDialog reaches this method.
     */
    @Permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private fun openWXQRCode(context: Context, qrCodeUrl: String) {
        ImageSaver.save(context, qrCodeUrl, SaveImageCallback(context, this))
    }

    private class SaveImageCallback(
        private val context: Context,
        private val activity: HomeActivity
    ) :
        ImageSaver.OnSaveListener {
        override fun onFailure() {
            activity.toast(R.string.bga_pp_save_img_failure)
        }

        /**
         * The saved path is not used. The code launches the app of the hard-coded package through
         * its launch intent. If that package is not installed, the intent is null, the !! throws,
         * and the catch only prints the stack trace, so nothing opens.
         */
        override fun onSuccess(path: String?) {
            try {
                val intent =
                    context.packageManager.getLaunchIntentForPackage("com.tencent.mm")!!
                        .apply {
                            putExtra("LauncherUI.From.Scaner.Shortcut", true)
                            action = Intent.ACTION_VIEW
                            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** 浏览器适配 */
    private inner class ChromeClient constructor(
        browserView: BrowserView
    ) :
        BrowserView.BrowserChromeClient(browserView) {

        override fun onProgressChanged(view: WebView, newProgress: Int) = Unit
        override fun onReceivedTitle(view: WebView, title: String?) = Unit

        override fun onReceivedIcon(view: WebView, icon: Bitmap?) = Unit

        override fun getVideoLoadingProgressView(): View? {

            val loadingView =
                FrameLayout(this@HomeActivity)

            loadingView.layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            return loadingView
        }

        override fun getDefaultVideoPoster(): Bitmap? {

            return try {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
            } catch (ignored: Exception) {
                super.getDefaultVideoPoster()
            }
        }
    }

    /**
     * The phone row is hidden when the number is empty. The scan button closes the dialog and asks
     * for the storage permissions with a rationale; when they are granted, PermissionCallback
     * saves the QR image and tries to open the scanning app.
     */
    private fun showContactDialog(b: ContactUsApi.Bean) {

        val builder = BaseDialog.Builder<BaseDialog.Builder<*>>(this)
        builder.setContentView(R.layout.contact_us_dialog)
        builder.setAnimStyle(AnimStyle.DIALOG)
        builder.setVisibility(
            R.id.tv_contactus_phone,
            if (TextUtils.isEmpty(b.contactUsPhone)) View.GONE else View.VISIBLE
        )
        builder.setText(
            R.id.tv_contactus_phone,
            "客服热线：${b.contactUsPhone}"
        )
        builder.setOnClickListener(R.id.btn_contactus_scan, object : BaseDialog.OnClickListener<View> {
            override fun onClick(dialog: BaseDialog?, view: View) {
                dialog?.dismiss()
                requestPermission(
                    this@HomeActivity,
                    "保存图片并打开微信扫码需要存储权限", PermissionCallback(
                        this@HomeActivity,
                        b
                    ),
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            }
        })
        builder.show()
        // The image view is looked up only after show(). If it is not found, the QR code is simply
        // not loaded. The corner radius is dp_5 in pixels, truncated to an Int.
        builder.findViewById<AppCompatImageView>(R.id.iv_contactus_code)?.let {
            Glide.with(this)
                .load(b.wechatQrCode)
                .transform(
                    MultiTransformation(
                        CenterCrop(),
                        RoundedCorners(builder.context.resources.getDimension(R.dimen.dp_5).toInt())
                    )
                )
                .into(it)
        }
    }

    /** 保存二维码所需存储权限申请的回调 */
    private class PermissionCallback(
        private val activity: HomeActivity,
        private val bean: ContactUsApi.Bean
    ) : OnPermissionCallback {
        override fun onGranted() {
            activity.openWXQRCode(activity, bean.wechatQrCode)
        }
    }

    @Permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private fun showUpdateDialog(appVersionBean: AppVersionApi.Bean) {

        val builder = BaseDialog.Builder<BaseDialog.Builder<*>>(this)
        builder.setContentView(R.layout.update_dialog)
        builder.setAnimStyle(AnimStyle.DIALOG)
        builder.setText(
            R.id.tv_update_content_title,
            appVersionBean.newVersionNum
        )
        builder.setCancelable(appVersionBean.updateType == 1)
        builder.setVisibility(
            R.id.tv_update_close,
            if (appVersionBean.updateType == 1) View.VISIBLE else View.GONE
        )
        builder.setOnClickListener(R.id.tv_update_update, UpdateClickListener(builder, appVersionBean, this))
        builder.setOnClickListener(R.id.tv_update_close, DismissClickListener())
        builder.show()
    }

    private class DismissClickListener : BaseDialog.OnClickListener<View> {

        override fun onClick(dialog: BaseDialog?, view: View) {
            dialog?.dismiss()
        }
    }

    private class UpdateClickListener(
        private val builder: BaseDialog.Builder<*>,
        private val bean: AppVersionApi.Bean,
        private val activity: HomeActivity
    ) : BaseDialog.OnClickListener<View> {

        /**
         * The update button reuses a matching APK already in Downloads when possible. Otherwise it
         * starts a background download under the same name and only shows a toast; installing
         * after that download is not started from this listener.
         */
        override fun onClick(dialog: BaseDialog?, view: View) {

            dialog?.dismiss()
            // The version dots are dropped. For example, newVersionNum "1.2.3" gives
            // "<app_name>123.apk" in the public Downloads directory.
            val apkName = "${
                builder.getString(
                    R.string.app_name
                )
            }${
                bean.newVersionNum.replace(
                    Regex("\\."), ""
                )
            }.apk"
            val file = File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS
                ).absolutePath, apkName
            )
            //文件已存在、大小不小于安装包大小且包名与签名均与当前应用一致时直接安装
            if (file.exists() && bean.appSize <= file.length() && activity.isOwnPackageArchive(file)) {
                activity.installApk(file)
            } else {
                ApkDownloader(activity).download(
                    bean.updateUrl,
                    apkName
                )
                activity.toast("已启动后台下载")
            }
        }
    }

    /**
     * 安装APK文件
     */
    @Permissions(Manifest.permission.REQUEST_INSTALL_PACKAGES)
    private fun installApk(apkFile: File) {

        // The intent carries FLAG_ACTIVITY_NEW_TASK, so it can be started from the context
        // returned by getContext().
        getContext().startActivity(createInstallIntent(apkFile))
    }

    @CheckNet
    private fun reload() {
        browserView?.reload()
    }

    /** 安装包的包名与签名是否与当前应用一致 */
    @Suppress("DEPRECATION")
    private fun isOwnPackageArchive(apkFile: File): Boolean {
        return try {
            val pm = packageManager
            val archive = pm.getPackageArchiveInfo(apkFile.absolutePath, PackageManager.GET_SIGNATURES)
                ?: return false
            val installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
            val archiveSigs = archive.signatures?.map { it.toCharsString() }?.toSet()
            val installedSigs = installed.signatures?.map { it.toCharsString() }?.toSet()
            archive.packageName == packageName && !archiveSigs.isNullOrEmpty() && archiveSigs == installedSigs
        } catch (e: Exception) {
            false
        }
    }

    private fun createInstallIntent(apkFile: File): Intent {
        val intent = Intent()
        //匹配动作
        intent.action = Intent.ACTION_VIEW
        //获取下载完成的apk的uri
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(
                getContext(),
                "${AppConfig.getPackageName()}.provider", apkFile
            )
        } else {
            Uri.fromFile(apkFile)
        }
        //添加读写权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        //设置uri和mime类型
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // This is needed because installApk starts the intent from a context rather than through
        // this activity's own startActivity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }

    /** 尚未上报的前台秒数 */
    private var periodicTicks: Long = 0L

    /** 上报前台时长（秒） */
    private fun reportForegroundSeconds(ticks: Long) {
        // The seconds are passed to PageRouter.report as given; 10 comes from the periodic job and
        // 0 to 9 from onDestroy.
        PageRouter.report(this, 1, ticks)
    }

    /**
     * loadCourseData reads this flag after loading the URL and clears it.
     */
    private var courseRefreshPending = false

    private fun onEnterBackstage() {
        // This runs 500 ms after onPause and notifies the page only if the app is still not in the
        // foreground. It also sets inBackstage so that onResume later sends appForeground.
        if (!ActivityManager.getInstance().isForeground()) {
            inBackstage = true
            Logger.d("notForeground   切入后台")
            browserView?.evaluateJavascript("javascript:appBackstage()") { }
        }
    }

    /** 课程开关，取自课程数据接口 */
    var courseEnabled = false
}
