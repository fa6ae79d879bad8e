/*
 * Shows an about screen with the app's version name and a rounded logo, and lets the user check
 * for an update. A tap on the check-version area sends a version request, and the reply can open
 * an update dialog. The dialog's update button either starts a background APK download into the
 * public Downloads folder or, when a file of at least the reported size is already there, launches
 * the system installer through a built view intent. The views are found lazily, so the layout from
 * getLayoutId must contain their ids.
 */
package com.torrelia.weiqi.ui.home.me.view

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.FileProvider
import util.ApkDownloader
import config.AppConfig
import base.BaseActivity
import com.hjq.http.listener.HttpCallback
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.torrelia.weiqi.R
import com.torrelia.weiqi.http.api.me.AppVersionApi
import com.torrelia.weiqi.http.model.HttpData
import base.BaseDialog
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.Glide
import com.hjq.http.EasyHttp
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import aop.Permissions
import screen.ScreenMetrics
import java.io.File

class AboutActivity : BaseActivity() {

    /**
     * Each view is looked up once, on first access; the non-null assertions in initData depend on
     * these ids existing in the layout.
     */
    private val backView: View? by lazy { findViewById<View>(R.id.btn_back) }
    private val iconView: ImageView? by lazy { findViewById<ImageView>(R.id.iv_about_logo) }
    private val versionView: TextView? by lazy { findViewById<TextView>(R.id.tv_about_version) }
    private val checkView: FrameLayout? by lazy { findViewById<FrameLayout>(R.id.fl_about_check_version) }

    override fun getLayoutId(): Int {
        return R.layout.about_activity
    }

    override fun initData() {
        versionView!!.text = AppConfig.getVersionName()
        // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped bitmap; the
        // dp_20 dimension is read in pixels and truncated to Int.
        Glide.with(this).load(R.mipmap.app_logo).transform(MultiTransformation<Bitmap>(
                CenterCrop(), RoundedCorners(context.resources.getDimension(R.dimen.dp_20).toInt()))
        ).into(iconView!!)
    }

    override fun initListener() {
        setOnClickListener(checkView)
        backView?.setOnClickListener { onBackPressed() }
    }

    override fun createStatusBarConfig(): ImmersionBar {
        // FLAG_HIDE_BAR hides both the status bar and the navigation bar for this screen.
        return super.createStatusBarConfig().hideBar(BarHide.FLAG_HIDE_BAR)
    }

    override fun onClick(view: View) {
        if (view.id == R.id.fl_about_check_version) {
            EasyHttp.get(this)
                .api(AppVersionApi())
                .request(
                    object : HttpCallback<HttpData<AppVersionApi.Bean>>(this) {

                    override fun onSucceed(data: HttpData<AppVersionApi.Bean>?) {
                        // A null response or a null data field ends the callback without any
                        // message.
                        data?.let {
                            bean->
                            bean.data?.let{
                                data ->
                                if (data.isNewVersion) {
                                    toast(R.string.update_no_update)
                                } else {
                                    if (!TextUtils.isEmpty(data.updateUrl))
                                        showUpdateDialog(data)
                                }
                            }
                        }
                    }
                })
        }
    }

    /**
     * 打开安装界面
     */
    @Permissions(Manifest.permission.REQUEST_INSTALL_PACKAGES)
    private fun installApk(apkFile: File) {
        context.startActivity(createInstallIntent(apkFile))
    }

    /**
     * 更新提示对话框
     */
    @Permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    private fun showUpdateDialog(bean: AppVersionApi.Bean) {
        val builder = BaseDialog.Builder<BaseDialog.Builder<*>>(this)
        builder.setContentView(R.layout.update_dialog)
        builder.setWidth(ScreenMetrics.getScreenWidth())
        builder.setOnClickListener(R.id.tv_update_update,
            object : BaseDialog.OnClickListener<View> {
                override fun onClick(dialog: BaseDialog?, view: View) {
                    dialog?.dismiss()
                    // Dots are removed with an escaped regex, so version "1.2.3" gives the app
                    // name followed by "123.apk".
                    val fileName = (builder.getString(R.string.app_name)
                            + bean.newVersionNum.replace(("\\.").toRegex(), "")
                            + ".apk")
                    // 判断是否下载过，已经下载了就直接安装
                    val apkFile = File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS), fileName)
                    //之前下过这个文件，则文件的大小应该是等于服务端发过来的大小
                    if (!apkFile.exists() || bean.appSize > apkFile.length()) {
                        ApkDownloader(this@AboutActivity).download(bean.updateUrl, fileName)
                        toast("已启动后台下载")
                        return
                    }
                    installApk(apkFile)
                }
            })
        builder.setOnClickListener(R.id.tv_update_close,
            object : BaseDialog.OnClickListener<View> {
                override fun onClick(dialog: BaseDialog?, view: View) {
                    dialog?.dismiss()
                }

            })
        builder.show()
    }

    /**
     * 获取安装 Apk 意图
     */
    private fun createInstallIntent(apkFile: File): Intent {
        val intent = Intent()
        intent.action = Intent.ACTION_VIEW
        val data: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            data = FileProvider.getUriForFile(context, "${AppConfig.getPackageName()}.provider", apkFile)
            // The grant flags let the installer open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        } else {
            data = Uri.fromFile(apkFile)
        }
        intent.setDataAndType(data, "application/vnd.android.package-archive")
        // FLAG_ACTIVITY_NEW_TASK lets the installer run in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return intent
    }
}
