/*
 * Binds a phone number to the account. The user asks for an SMS code and then submits the number
 * with that code. Both clicks share one check that the number has eleven characters. sendCode
 * starts the countdown only after the server accepts. bindPhone checks the code length against the
 * sms_code_length resource before posting, and on success opens Home and closes this screen.
 */
package com.torrelia.weiqi.ui.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import base.BaseActivity
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.lib.widget.view.CountdownView
import com.torrelia.weiqi.R
import com.torrelia.weiqi.http.api.GetCodeApi
import com.torrelia.weiqi.http.api.login.BindPhoneApi
import com.torrelia.weiqi.http.model.HttpData
import com.torrelia.weiqi.ui.home.HomeActivity

/**
 * 微信登录后绑定手机号
 */
class BindPhoneActivity : BaseActivity() {

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, BindPhoneActivity::class.java))
        }
    }

    private val phoneInput: EditText? by lazy { findViewById(R.id.et_bind_phone) }
    private val codeInput: EditText? by lazy { findViewById(R.id.et_bind_code) }
    /**
     * The countdown view also serves as the send-code button.
     */
    private val countdownView: CountdownView? by lazy { findViewById(R.id.cv_bind_countdown) }

    override fun getLayoutId(): Int = R.layout.bind_phone_activity

    override fun initView() {
        setOnClickListener(countdownView, findViewById<View>(R.id.btn_bind_commit))
    }

    override fun onClick(view: View) {
        // 发送验证码和提交都要先有 11 位手机号
        val phone = phoneInput?.text.toString()
        // Only the length is checked here, not the characters.
        if (phone.length != 11) {
            phoneInput?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim))
            toast(R.string.common_phone_input_error)
            return
        }
        when (view.id) {
            R.id.cv_bind_countdown -> sendCode(phone)
            R.id.btn_bind_commit -> bindPhone(phone)
        }
    }

    private fun sendCode(phone: String) {
        val api = GetCodeApi()
        api.setPhone(phone)
        api.setType(3)
        EasyHttp.post(this)
            .api(api)
            .request(object : HttpCallback<HttpData<Any>>(this) {
                override fun onSucceed(result: HttpData<Any>) {
                    toast(R.string.common_code_send_hint)
                    // The countdown starts only after the server accepts, so a failed send leaves
                    // the button free for a retry.
                    countdownView?.start()
                }
            })
    }

    private fun bindPhone(phone: String) {
        val code = codeInput?.text.toString()
        // The expected length comes from an integer resource, so changing the code length needs
        // only that resource.
        if (code.length != resources.getInteger(R.integer.sms_code_length)) {
            codeInput?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim))
            toast(R.string.common_code_error_hint)
            return
        }
        hideKeyboard(currentFocus)
        val api = BindPhoneApi()
        api.phone = phone
        api.code = code
        EasyHttp.post(this)
            .api(api)
            .request(object : HttpCallback<HttpData<Any>>(this) {
                override fun onSucceed(result: HttpData<Any>) {
                    toast(R.string.save_success)
                    // Finishing removes this screen from the back stack, so back from Home does
                    // not return here.
                    HomeActivity.start(this@BindPhoneActivity)
                    finish()
                }
            })
    }
}
