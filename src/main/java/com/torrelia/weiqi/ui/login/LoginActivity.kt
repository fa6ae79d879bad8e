/*
 * Runs a phone-and-SMS-code sign-in screen, with WeChat sign-in and a switch to password login.
 * Clicks go to onClick, which picks a branch by view id. The countdown view asks for a code. The
 * login button checks the phone, the code and the agreement, then posts the SMS login. The WeChat
 * icon hands off to the social SDK, and its onThirdPartyLogin callback posts the WeChat login.
 * Both login callbacks save the returned token, wait 500 ms, open the next screen and finish. The
 * agreementChecked flag gates both login paths but not code sending.
 */
package com.torrelia.weiqi.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.view.animation.AnimationUtils

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.lib.widget.view.ClearEditText
import com.lib.widget.view.CountdownView
import com.lib.widget.view.RegexEditText
import com.torrelia.weiqi.R
import com.torrelia.weiqi.http.api.GetCodeApi
import com.torrelia.weiqi.http.api.HtmlApi
import com.torrelia.weiqi.http.api.login.LoginApi
import com.torrelia.weiqi.http.api.login.SmsCodeLoginApi
import com.torrelia.weiqi.http.api.login.WeChatLoginApi
import com.torrelia.weiqi.http.model.HttpData
import com.torrelia.weiqi.ui.browser.AlphaBrowserActivity
import com.torrelia.weiqi.ui.home.HomeActivity

import com.hjq.http.EasyHttp
import network.HttpConfig
import com.hjq.http.listener.HttpCallback
import social.Platform
import social.SocialLogin
import social.SdkInitializer

import base.BaseActivity

import helper.InputTextManager
import manager.PageRouter

import util.KeyValueStore

/**
 * 描述: 登录界面
 */
class LoginActivity : BaseActivity(), SocialLogin.OnLoginListener {

    /**
     * Starts the screen from any Context. A non-Activity context has no task to join, so
     * FLAG_ACTIVITY_NEW_TASK is added, as Android requires outside an activity.
     */
    companion object Launcher {
        fun launch(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    /**
     * Each view is looked up lazily on first use, so none may be read before the layout from
     * getLayoutId is in place. Each is nullable because findViewById returns null for an id that
     * is not in the layout.
     */
    private val backButton: View? by lazy { findViewById(R.id.btn_back) }

    private val phoneInput: ClearEditText? by lazy { findViewById(R.id.et_login_phone) }
    private val codeInput: RegexEditText? by lazy { findViewById(R.id.et_login_code) }
    private val countdownView: CountdownView? by lazy { findViewById(R.id.cv_login_countdown) }

    private val agreementCheckBox: AppCompatImageView? by lazy { findViewById(R.id.ck_login_agreement) }
    private val agreementText: AppCompatTextView? by lazy { findViewById(R.id.tv_login_agreement) }

    private val loginButton: AppCompatButton? by lazy { findViewById(R.id.btn_login) }
    private val wechatIcon: AppCompatImageView? by lazy { findViewById(R.id.iv_login_wechat) }
    private val pwdIcon: AppCompatImageView? by lazy { findViewById(R.id.iv_login_pwd) }

    /**
     * Starts false each time the activity is created. Only the ck_login_agreement branch of
     * onClick changes it.
     */
    private var agreementChecked = false

    override fun getLayoutId(): Int {
        return R.layout.login_activity
    }

    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig()
            .hideBar(BarHide.FLAG_HIDE_BAR)
    }

    override fun initView() {
        loginButton?.let {
            // 手机号和验证码都有输入时才启用登录按钮
            InputTextManager
                .with(this)
                .addView(phoneInput)
                .addView(codeInput)
                .setMain(it)
                .build()
        }


        // The hint string must contain both the agreement and privacy strings word for word,
        // because each span's range comes from indexOf. For example, a 5-character agreement title
        // found at index 9 is covered from 9 to 14.
        val agreedAndRequest = getString(R.string.login_hint)
        // 用户协议
        val userAgreement = getString(R.string.login_user_agreement)
        // 隐私政策
        val privacyPolicy = getString(R.string.login_privacy)
        val spannableString = SpannableString(agreedAndRequest)
        // 设置用户协议点击事件
        spannableString.setSpan(
            UserAgreementSpan(),
            agreedAndRequest.indexOf(userAgreement),
            agreedAndRequest.indexOf(userAgreement) + userAgreement.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // 设置隐私政策点击事件
        spannableString.setSpan(
            PrivacyPolicySpan(),
            agreedAndRequest.indexOf(privacyPolicy),
            agreedAndRequest.indexOf(privacyPolicy) + privacyPolicy.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // LinkMovementMethod is what passes taps to the ClickableSpans; without it the styled text
        // shows but clicks do nothing.
        agreementText!!.movementMethod = LinkMovementMethod.getInstance()
        agreementText!!.text = spannableString

        // These views send their clicks to onClick below, which picks a branch by id. The back
        // button uses its own lambda instead.
        setOnClickListener(
            countdownView,
            agreementCheckBox,
            loginButton,
            wechatIcon,
            pwdIcon
        )
        backButton?.setOnClickListener {
            onBackPressed()
        }
    }

    override fun initData() {}

    override fun onClick(view: View) {
        when (view.id) {
            R.id.cv_login_countdown -> {
                // A phone number passes only at exactly 11 characters, with no other format check.
                // A 10-character entry shakes the field and shows an error, and no request is
                // sent.
                if (phoneInput?.text.toString().length != 11) {
                    phoneInput?.startAnimation(
                        AnimationUtils.loadAnimation(
                            getContext(),
                            R.anim.shake_anim
                        )
                    )
                    toast(R.string.common_phone_input_error)
                } else {
                    val api = GetCodeApi()
                    api.setPhone(phoneInput?.text.toString())
                    api.setType(6)
                    EasyHttp.post(this)
                        .api(api)
                        .request(object : HttpCallback<HttpData<Void>>(this) {
                            override fun onSucceed(result: HttpData<Void>) {
                                toast(R.string.common_code_send_hint)
                                // The countdown starts only after the server reports success, so a
                                // failed request does not start it.
                                countdownView?.start()
                            }
                        })
                }
            }

            R.id.ck_login_agreement -> {
                // The report runs before the toggle, so it fires on both checking and unchecking.
                PageRouter.report(this, 2, 4)
                // 更新协议选中状态
                agreementChecked = !agreementChecked
                agreementCheckBox?.setImageResource(
                    if (agreementChecked) R.drawable.checkbox_checked_ic else R.drawable.compound_normal_ic
                )
            }

            R.id.iv_login_wechat -> {
                PageRouter.report(this, 2, 5)
                // WeChat sign-in is refused until the agreement is checked. This activity is
                // passed as the listener, so the result comes back later through
                // onThirdPartyLogin.
                if (!agreementChecked) {
                    agreementText?.startAnimation(
                        AnimationUtils.loadAnimation(
                            getContext(),
                            R.anim.shake_anim
                        )
                    )
                    toast(getString(R.string.login_agreement_hint))
                } else {
                    // 微信登录
                    SdkInitializer.login(
                        this,
                        Platform.WECHAT,
                        this
                    )
                }
            }

            R.id.iv_login_pwd -> {
                PageRouter.report(this, 2, 6)
                // This path has no agreement check, unlike the SMS and WeChat paths.
                LoginPwdActivity.start(getContext())

            }

            R.id.btn_login -> {
                // The checks run in order (phone length, code length against the sms_code_length
                // resource, agreement) and stop at the first failure, so each tap shakes one field
                // at most. If that resource is 6, a 5-digit code fails here.
                if (phoneInput?.text.toString().length != 11) {
                    phoneInput?.startAnimation(
                        AnimationUtils.loadAnimation(
                            getContext(),
                            R.anim.shake_anim
                        )
                    )
                    toast(R.string.common_phone_input_error)
                } else if (
                    codeInput?.text.toString().length != resources.getInteger(R.integer.sms_code_length)
                ) {
                    // 验证码不合法
                    codeInput?.startAnimation(
                        AnimationUtils.loadAnimation(
                            getContext(),
                            R.anim.shake_anim
                        )
                    )
                    toast(R.string.common_code_error_hint)
                } else if (!agreementChecked) {
                    agreementText?.startAnimation(
                        AnimationUtils.loadAnimation(
                            getContext(),
                            R.anim.shake_anim
                        )
                    )
                    toast(getString(R.string.login_agreement_hint))
                } else {
                    hideKeyboard(currentFocus)
                    requestSmsLogin()
                }
            }

            else -> {}
        }
    }

    /**
     * 短信登录
     */
    private fun requestSmsLogin() {
        // The phone and code are read again from the views when the request is built, together
        // with the device id.
        val api = SmsCodeLoginApi()
        api.setPhone(phoneInput?.text.toString())
        api.setCode(codeInput?.text.toString())

        api.setDeviceId(getDeviceId(getContext()))
        EasyHttp.post(this).api(api).request(object :
            HttpCallback<HttpData<LoginApi.Bean>>(this) {
            override fun onSucceed(result: HttpData<LoginApi.Bean>) {
                val loginBean = result.getData()
                // The token is set as the "token" header in the shared HTTP config and saved under
                // "userToken" in KeyValueStore before any navigation happens.
                HttpConfig.getInstance().addHeader("token", loginBean?.token)
                KeyValueStore.put("userToken", loginBean?.token)
                // Navigation waits 500 ms after success. navigateAfterLogin then calls finish, so
                // this screen leaves once the next one has been started.
                postDelayed({
                    navigateAfterLogin(
                        loginBean
                    )
                }, 500)
            }

            private fun navigateAfterLogin(bean: LoginApi.Bean?) {
                // Only an explicit isNewUser of true leads to the completion screen; false, or a
                // null bean, goes to Home.
                if (bean?.isNewUser == true) {
                    // 跳转到完成信息页面
                    CompleteInfoActivity.start(getActivity()!!, bean.userId)
                } else {
                    HomeActivity.start(getActivity()!!)
                }
                finish()
            }


        })
    }

    /**
     * 微信登录
     */
    private fun requestWeChatLogin(wxUser: SocialLogin.LoginData?) {
        val api = WeChatLoginApi()
        // The SDK's user id, name and avatar are forwarded as they are; a null wxUser passes null
        // for all three.
        api.setOpenId(wxUser?.id)
        api.setNickname(wxUser?.name)
        api.setAvatar(wxUser?.avatar)
        api.setDeviceId(getDeviceId(getContext()))
        EasyHttp.post(this).api(api).request(object :
            HttpCallback<HttpData<LoginApi.Bean>>(this) {
            override fun onSucceed(result: HttpData<LoginApi.Bean>) {
                val loginBean = result.getData()

                HttpConfig.getInstance().addHeader("token", loginBean?.token)
                KeyValueStore.put("userToken", loginBean?.token)
                postDelayed({
                    navigateAfterLogin(
                        loginBean
                    )
                }, 500)
            }

            // 沒有手機號 跳轉到綁定界面
            private fun navigateAfterLogin(wechatLoginBean: LoginApi.Bean?) {
                // TextUtils.isEmpty is true for null and for an empty string, so a missing phone
                // or a null bean both lead to phone binding.
                if (TextUtils.isEmpty(wechatLoginBean?.phone)) {
                    BindPhoneActivity.start(getActivity()!!)
                } else {
                    HomeActivity.start(getActivity()!!)
                }
                finish()
            }
        })
    }

    /**
     * 第三方登录回调
     */
    override fun onThirdPartyLogin(platform: Platform?, data: SocialLogin.LoginData?) {
        // The SDK callback can arrive after the screen has closed. Returning early stops a request
        // and navigation from starting for a finishing or destroyed activity.
        if (isFinishing || isDestroyed) {
            return
        }
        // Only WECHAT leads to a backend login; other platforms are ignored.
        when (platform) {
            Platform.WECHAT -> {
                requestWeChatLogin(data)
            }

            else -> {}
        }
    }

    /**
     * 第三方登录出错：
     */
    override fun onThirdPartyError(platform: Platform?, throwable: Throwable) {
        // The error text is appended to a fixed prefix; a null message shows as "null" through
        // Kotlin string concatenation.
        toast("第三方登录出错：" + throwable.message)
    }

    override fun onThirdPartyCancel(platform: Platform?) {
        super.onThirdPartyCancel(platform)
    }

    override fun onThirdPartyStart(platform: Platform?) {
        super.onThirdPartyStart(platform)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is forwarded to the social SDK after the base handling, so its
        // sign-in flow can complete.
        SdkInitializer.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the SDK's hold on this activity after the base teardown.
        SdkInitializer.onDestroy(this)
    }

    // 用户协议
    inner class UserAgreementSpan : ClickableSpan() {
        override fun onClick(view: View) {
            AlphaBrowserActivity.start(view.context, HtmlApi.HTML_USER)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Setting the color after super replaces the default link color, and turning off the
            // underline removes the default link underline.
            ds.color = getColor(R.color.common_yellow_color)
            ds.isUnderlineText = false
        }
    }

    // 隐私政策
    inner class PrivacyPolicySpan : ClickableSpan() {
        /**
         * Styled the same as UserAgreementSpan but opens the privacy page.
         */
        override fun onClick(view: View) {
            AlphaBrowserActivity.start(view.context, HtmlApi.HTML_PRIVACY)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = getColor(R.color.common_yellow_color)
            ds.isUnderlineText = false
        }
    }
}
