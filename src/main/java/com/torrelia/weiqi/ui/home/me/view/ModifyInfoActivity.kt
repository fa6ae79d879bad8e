/*
 * Lets the user edit their profile: a new avatar and nickname, the phone number, and a WeChat
 * link. initData reads a JSON user bean from the launch extra and fills the views. It then uses
 * needBindPhone to choose one of two phone layouts. One binds a first number when the account has
 * a WeChat id but no phone; the other changes the number after codes are sent to both the old and
 * the new number. onClick checks input, requests codes through sendCode and calls bindPhone or
 * bindNewPhone, while a name save first uploads any picked avatar through OssUploader and hands
 * the URL to updateInfo. Every successful save posts 0 on "meRefresh", and all but the WeChat link
 * then close the screen.
 */
package com.torrelia.weiqi.ui.home.me.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import aop.SingleClick
import base.BaseActivity
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lib.widget.view.CountdownView
import com.torrelia.weiqi.R
import com.torrelia.weiqi.http.api.GetCodeApi
import com.torrelia.weiqi.http.api.info.UploadInfoApi
import com.torrelia.weiqi.http.api.info.UserInfoApi
import com.torrelia.weiqi.http.api.login.BindPhoneApi
import com.torrelia.weiqi.http.api.login.BindWeChatApi
import com.torrelia.weiqi.http.model.HttpData
import com.torrelia.weiqi.ui.select.view.ImageSelectActivity
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.hjq.http.EasyHttp
import com.hjq.http.EasyUtils
import com.hjq.http.listener.HttpCallback
import gson.GsonFactory
import java.util.UUID
import social.Platform
import social.SdkInitializer
import social.SocialLogin
import oss.OssUploader

/**
 * desc   : 修改资料
 */
class ModifyInfoActivity : BaseActivity(), SocialLogin.OnLoginListener {

    /**
     * Parsed from the MINE_DATA_KEY extra in initData; stays null when the extra is missing, and
     * then no view is filled.
     */
    private var userInfo: UserInfoApi.Bean? = null
    /**
     * Raw phone value from the bean, not the masked text. It is the number that type 4 codes go to
     * and the oldPhone that bindNewPhone sends, so it can hold the literal string "null".
     */
    private var phone: String? = null
    /**
     * True only when the bean has a WeChat id but no usable phone. It picks the visible layout in
     * initData and the branch taken by the phone save button, so the two always agree.
     */
    private var needBindPhone = false

    companion object {
        const val MINE_DATA_KEY="mineData"
        /**
         * Callers pass the user bean already serialized as JSON; initData parses it back with the
         * shared Gson instance.
         */
        fun start(context: Context, mineData :String) {
            val intent = Intent(context, ModifyInfoActivity::class.java)
            intent.putExtra(MINE_DATA_KEY, mineData)
            // Starting an activity from a non-Activity context such as an Application requires
            // FLAG_ACTIVITY_NEW_TASK, or Android throws.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * All views are looked up lazily on first access, so none may be read before the layout from
     * getLayoutId has been set. The !! uses below assume every id exists in that layout.
     */
    private val backButton: View? by lazy { findViewById(R.id.btn_back) }
    private val avatarImage: ImageView? by lazy { findViewById(R.id.iv_modify_info_avatar) }
    private val avatarSelectButton: TextView? by lazy { findViewById(R.id.btn_modify_info_avatar_select) }
    private val wechatButton: View? by lazy { findViewById(R.id.btn_modify_band_wechat) }
    private val nameInput: EditText? by lazy { findViewById(R.id.tv_modify_info_name) }
    private val nameSaveButton: TextView? by lazy { findViewById(R.id.btn_modify_info_name_save) }
    private val phoneTitle: TextView? by lazy { findViewById(R.id.tv_modify_phone_title) }
    private val changePhoneLayout: LinearLayout? by lazy { findViewById(R.id.ll_modify_change_phone) }
    private val originalPhoneText: TextView? by lazy { findViewById(R.id.tv_modify_info_phone_original) }
    private val originalCodeInput: EditText? by lazy { findViewById(R.id.et_modify_code_original) }
    private val originalCountdown: CountdownView? by lazy { findViewById(R.id.cv_modify_countdown_original) }

    private val phoneInput: EditText? by lazy { findViewById(R.id.et_modify_info_phone) }
    private val codeInput: EditText? by lazy { findViewById(R.id.et_modify_code) }
    private val phoneCountdown: CountdownView? by lazy { findViewById(R.id.cv_modify_countdown) }

    private val bindPhoneLayout: LinearLayout? by lazy { findViewById(R.id.ll_modify_bind_phone) }
    private val bindPhoneInput: EditText? by lazy { findViewById(R.id.et_modify_bind_phone) }
    private val bindCodeInput: EditText? by lazy { findViewById(R.id.et_modify_code_bind) }
    private val bindCountdown: CountdownView? by lazy { findViewById(R.id.cv_modify_countdown_bind) }

    private val phoneSaveButton: TextView? by lazy { findViewById(R.id.btn_modify_info_phone_save) }

    override fun getLayoutId(): Int {
        return R.layout.modify_info_activity
    }

    override fun initView() {
        // One shared listener handles all of these clicks in onClick, branching on view id; the
        // back button gets its own listener below.
        setOnClickListener(avatarImage, avatarSelectButton, nameSaveButton,originalCountdown, phoneCountdown,bindCountdown, phoneSaveButton, wechatButton)
        backButton?.setOnClickListener {
            onBackPressed()
        }
    }

    override fun initData() {
        val mineData=getStringExtra(MINE_DATA_KEY)
        // A null extra gives a null bean instead of a parse call, so the let block below is
        // skipped entirely.
        userInfo = if (mineData != null) GsonFactory.getSingletonGson().fromJson(mineData, UserInfoApi.Bean::class.java)
        else null
        userInfo?.let {
            // An empty avatar falls back to the app logo, which also serves as the placeholder
            // while a remote avatar loads.
            Glide.with(this)
                .load(if (it.avatar.isNullOrEmpty()) R.mipmap.app_logo else it.avatar)
                .placeholder(R.mipmap.app_logo)
                .circleCrop()
                .into(avatarImage!!)
            nameInput!!.setText(it.nickname)
            phone = it.phone
            // Masks all but the first three and last four digits when the number is longer than 5
            // characters: "12345678901" becomes "123" + "****" + "8901" = "123****8901". Numbers
            // of 5 characters or fewer are shown unmasked, and empty or "null" values show
            // nothing.
            originalPhoneText!!.text =
                if (it.phone.isNullOrEmpty() || it.phone == "null") ""
                else if (it.phone.length > 5) it.phone.substring(0, 3) + "****" + it.phone.substring(it.phone.length - 4)
                else it.phone
            // Example: wechatId "abc" with phone "null" gives true (bind layout); wechatId empty
            // gives false whatever the phone is (change layout).
            needBindPhone = !TextUtils.isEmpty(it.wechatId) && (phone.isNullOrEmpty() || phone == "null")
            if (needBindPhone) {
                phoneTitle!!.text = "绑定手机号"
                bindPhoneLayout!!.visibility = View.VISIBLE
                changePhoneLayout!!.visibility=View.GONE
            } else {
                phoneTitle!!.text = "修改信息"
                bindPhoneLayout!!.visibility = View.GONE
                changePhoneLayout!!.visibility=View.VISIBLE
            }
            // The bind-WeChat button is offered only while the account has no WeChat id;
            // bindWeChat hides it after a successful link.
            wechatButton!!.visibility=if(!TextUtils.isEmpty(it.wechatId)) View.GONE else View.VISIBLE
        }
    }

    /**
     * [View.OnClickListener]
     */
    @SingleClick
    override fun onClick(v: View) {
        when (v.id) {
            // Tapping either the avatar image or its select button opens the same picker.
            R.id.iv_modify_info_avatar,R.id.btn_modify_info_avatar_select -> {
                pickAvatar()
            }
            R.id.btn_modify_info_name_save -> {
                // An empty nickname blocks the save. A nickname with only spaces passes, because
                // only emptiness is checked.
                if (TextUtils.isEmpty(nameInput!!.text.toString())) {
                    nameInput!!.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim))
                    toast(R.string.common_name_input_error)
                    return
                }
                hideKeyboard(currentFocus)
                // With a picked avatar, the upload runs first and updateInfo is called from its
                // success callback with the new URL; without one, updateInfo gets an empty URL.
                if (!TextUtils.isEmpty(avatarPath)) uploadAvatar(avatarPath!!) else updateInfo("")
            }
            R.id.btn_modify_info_phone_save -> {
                if (needBindPhone) {
                    // Phone numbers must be exactly 11 characters; digits are not checked here.
                    if (bindPhoneInput!!.text.toString().length != 11) {
                        bindPhoneInput!!.startAnimation(
                            AnimationUtils.loadAnimation(
                                this,
                                R.anim.shake_anim
                            )
                        )
                        toast(R.string.common_phone_input_error)
                        return
                    }
                    // The expected code length comes from the sms_code_length integer resource, so
                    // changing that resource changes validation in every branch.
                    if (bindCodeInput!!.text.toString().length != resources.getInteger(R.integer.sms_code_length)) {
                        bindCodeInput!!.startAnimation(
                            AnimationUtils.loadAnimation(
                                this,
                                R.anim.shake_anim
                            )
                        )
                        toast(R.string.common_code_error_hint)
                        return
                    }
                    hideKeyboard(currentFocus)
                    bindPhone(
                        bindPhoneInput!!.text.toString(),
                        bindCodeInput!!.text.toString()
                    )
                } else {
                    // Checks run in order (new phone, new code, old code), and only the first
                    // failing field shakes and shows a toast.
                    if (phoneInput!!.text.toString().length != 11) {
                        phoneInput!!.startAnimation(
                            AnimationUtils.loadAnimation(
                                this,
                                R.anim.shake_anim
                            )
                        )
                        toast(R.string.common_phone_input_error)
                        return
                    }
                    if (codeInput!!.text.toString().length != resources.getInteger(R.integer.sms_code_length)) {
                        codeInput!!.startAnimation(
                            AnimationUtils.loadAnimation(
                                this,
                                R.anim.shake_anim
                            )
                        )
                        toast(R.string.common_code_error_hint)
                        return
                    }
                    if (originalCodeInput!!.text.toString().length != resources.getInteger(R.integer.sms_code_length)) {
                        originalCodeInput!!.startAnimation(
                            AnimationUtils.loadAnimation(
                                this,
                                R.anim.shake_anim
                            )
                        )
                        toast(R.string.common_code_error_hint)
                        return
                    }
                    hideKeyboard(currentFocus)
                    bindNewPhone(
                        phoneInput!!.text.toString(),
                        codeInput!!.text.toString(),
                        originalCodeInput!!.text.toString()
                    )
                }
            }
            // Sends a type 3 code to the number being bound; sendCode maps type 3 to
            // bindCountdown.
            R.id.cv_modify_countdown_bind -> {
                val p: String = bindPhoneInput!!.text.toString()
                if (TextUtils.isEmpty(p) || p.length != 11) {
                    bindPhoneInput!!.startAnimation(
                        AnimationUtils.loadAnimation(
                            this,
                            R.anim.shake_anim
                        )
                    )
                    toast(R.string.common_phone_input_error)
                    return
                }
                sendCode(p, 3)
            }
            // Sends a type 5 code to the new number; sendCode maps it to phoneCountdown.
            R.id.cv_modify_countdown -> {
                val newPhone: String = phoneInput!!.text.toString()
                if (TextUtils.isEmpty(newPhone) || newPhone.length != 11) {
                    phoneInput!!.startAnimation(
                        AnimationUtils.loadAnimation(
                            this,
                            R.anim.shake_anim
                        )
                    )
                    toast(R.string.common_phone_input_error)
                    return
                }
                sendCode(newPhone, 5)
            }
            // Sends a type 4 code to the stored number; an empty phone makes the tap do nothing,
            // with no message.
            R.id.cv_modify_countdown_original -> if (!TextUtils.isEmpty(phone)) sendCode(
                phone!!,
                4
            )
            R.id.btn_modify_band_wechat -> {
                // The login result arrives later through onThirdPartyLogin or onThirdPartyError,
                // since this activity is passed as the listener.
                SdkInitializer.login(this, Platform.WECHAT, this)
            }
            else -> {
            }
        }
    }

    private fun bindWeChat(loginData: SocialLogin.LoginData?) {
        // A null loginData passes a null id to setId rather than stopping the request.
        EasyHttp.post(this)
            .api(BindWeChatApi().setId(loginData?.id))
            .request(object : HttpCallback<HttpData<Any>>(this) {
                // On success the button is hidden and the "meRefresh" event fires, but the screen
                // stays open, unlike the other saves.
                override fun onSucceed(data: HttpData<Any>?) {
                    toast(R.string.phone_reset_commit_succeed)
                    wechatButton!!.visibility=View.GONE
                    LiveEventBus.get<Int>("meRefresh").post(0)
                }

            })
    }

    /**
     * Holds the last picked image path until another pick replaces it; the name save button reads
     * it to decide whether to upload.
     */
    private var avatarPath: String? = null // 已选头像的本地路径
    private fun pickAvatar() {
        ImageSelectActivity.start(this, object : ImageSelectActivity.OnPhotoSelectListener {
            override fun onSelected(data: MutableList<String>) {
                // Only the first selected path is used, and it is shown at once with a center crop
                // followed by a circle crop.
                avatarPath = data[0]
                Glide.with(this@ModifyInfoActivity).load(data[0])
                    .transform(MultiTransformation(CenterCrop(), CircleCrop()))
                    .into(avatarImage!!)
            }
        })
    }

    /**
     * 上传头像
     */
    private fun uploadAvatar(avatarPath: String) {
        // The progress dialog opened here is hidden in onFailure; on success the flow continues
        // into updateInfo.
        showDialog()
        // The object key is a random UUID with ".png" added whatever the source format is, so
        // repeated saves never overwrite an earlier upload.
        OssUploader.getInstance().upload(
            OssUploader.BUCKET_NAME,
            UUID.randomUUID().toString() + ".png",
            avatarPath,
            OssUploader.UPLOAD_DIR,
            object : OssUploader.UploadCallback {
                // Upload callbacks are posted to the main thread with runOnUiThread before they
                // touch toasts or the dialog.
                override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                    runOnUiThread {
                        toast(R.string.upload_fail)
                        hideDialog()
                    }
                }

                override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
                    runOnUiThread { EasyUtils.getProgressPercent(totalSize, currentSize) }
                }

                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                    // 拼接头像地址后提交资料
                    runOnUiThread {
                        // The public URL is built as URL_PREFIX + bucket + '.' + ENDPOINT + '/' +
                        // objectKey, so it depends on the request still carrying the bucket and
                        // key used for the upload.
                        updateInfo(OssUploader.URL_PREFIX + request?.bucketName + '.' + OssUploader.ENDPOINT + '/' + request?.objectKey)
                    }
                }

            })
    }

    /**
     * 上传用户信息
     */
    private fun updateInfo(url:String) {
        val body = UploadInfoApi()
            .setInfo(UploadInfoApi.Bean(nameInput?.text.toString(), url, null))
        EasyHttp.post(this)
            .api(body)
            .request(object : HttpCallback<HttpData<Any>>(this) {
                // Finishing after the refresh event lets the profile screen reload while this one
                // closes.
                override fun onSucceed(data: HttpData<Any>) {
                    toast(R.string.save_success)
                    LiveEventBus.get<Int>("meRefresh").post(0)
                    finish()
                }
            })
    }

    /**
     * 获取验证码
     */
    fun sendCode(phone: String,type:Int) {
        val api = GetCodeApi()
        api.phone = phone
        api.type = type
        // Codes are requested with GET; the countdown starts only on success, so a failed request
        // leaves the button tappable again at once.
        EasyHttp.get(this)
            .api(api)
            .request(object : HttpCallback<HttpData<Void>>(this) {
                override fun onSucceed(data: HttpData<Void>) {
                    toast(R.string.common_code_send_hint)
                    // Maps the request type back to the countdown that was tapped; any other type
                    // starts none.
                    when(type){
                        3->{bindCountdown!!.start()}
                        4->{originalCountdown!!.start()}
                        5->{phoneCountdown!!.start()}
                    }
                }

            })
    }

    /**
     * 绑定手机号
     */
    fun bindPhone(phone: String, code: String) {
        // Binds a first number and leaves oldPhone and oldCode unset, unlike bindNewPhone, which
        // uses the same API class.
        val api = BindPhoneApi()
        api.phone = phone
        api.code = code
        EasyHttp.post(this)
            .api(api)
            .request(object : HttpCallback<HttpData<Void>>(this) {
                override fun onSucceed(data: HttpData<Void>) {
                    LiveEventBus.get<Int>("meRefresh").post(0)
                    toast(R.string.save_success)
                    finish()
                }
            })
    }

    /**
     * 验证原手机号后更换新手机号
     */
    fun bindNewPhone(phone: String, code: String, oldCode: String) {
        val api = BindPhoneApi()
        // This.phone is the number loaded from the extra, not the parameter phone, which is the
        // new number. oldCode is the code sent to the old number (type 4) and code is the one sent
        // to the new number (type 5).
        api.oldPhone = this.phone
        // Both codes must be valid at the same time for the server call, so the user needs to
        // request the type 4 and type 5 codes before saving.
        api.oldCode = oldCode
        api.phone = phone
        api.code = code
        EasyHttp.post(this)
            .api(api)
            .request(object : HttpCallback<HttpData<Void>>(this) {
                override fun onSucceed(data: HttpData<Void>) {
                    LiveEventBus.get<Int>("meRefresh").post(0)
                    toast(R.string.save_success)
                    finish()
                }
            })
    }

    /**
     * [BaseActivity]
     */
    override fun createStatusBarConfig(): ImmersionBar {
        // Hides the system bars on this screen by building on the base configuration.
        return super.createStatusBarConfig().hideBar(BarHide.FLAG_HIDE_BAR)
    }

    /**
     * [SocialLogin.OnLoginListener]
     */
    override fun onThirdPartyLogin(platform: Platform?, data: SocialLogin.LoginData?) {
        // The login callback can come after the user has left this screen, so binding is skipped
        // once the activity is finishing or destroyed; platforms other than WeChat are ignored.
        if (!isFinishing && !isDestroyed) {
            when (platform) {
                Platform.WECHAT -> bindWeChat(data)
                else -> {
                }
            }
        }
    }

    override fun onThirdPartyError(platform: Platform?, throwable: Throwable) {
        // Shows the throwable's message after a fixed prefix; a null message appears as "null"
        // through string concatenation.
        toast("第三方登录出错：" + throwable.message)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The WeChat login result comes back through the activity result, so it has to be
        // forwarded to SdkInitializer after the base handling.
        SdkInitializer.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Called after the base teardown so that SdkInitializer can release whatever it holds for
        // this activity.
        SdkInitializer.onDestroy(this)
    }
}
