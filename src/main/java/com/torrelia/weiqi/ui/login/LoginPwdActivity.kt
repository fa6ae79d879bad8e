/*
 * Logs in with a phone number and a password. login checks the number's length and that the
 * password is not empty, then posts both. On success it installs the returned token as the "token"
 * header and stores it under "userToken", then opens Home and closes. AccountManager's logout
 * removes that same key and clears that same header, so the names in both places must stay in
 * step.
 */
package com.torrelia.weiqi.ui.login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import base.BaseActivity
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.torrelia.weiqi.R
import com.torrelia.weiqi.http.api.login.LoginApi
import com.torrelia.weiqi.http.model.HttpData
import com.torrelia.weiqi.ui.home.HomeActivity
import network.HttpConfig
import util.KeyValueStore

/**
 * 密码登录
 */
class LoginPwdActivity : BaseActivity() {

    companion object {
        /**
         * Callers that are not an Activity need the new-task flag to start a screen.
         */
        fun start(context: Context) {
            val intent = Intent(context, LoginPwdActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val phoneInput: EditText? by lazy { findViewById(R.id.et_login_pwd_phone) }
    private val passwordInput: EditText? by lazy { findViewById(R.id.et_login_pwd_password) }

    override fun getLayoutId(): Int = R.layout.login_pwd_activity

    override fun initView() {
        setOnClickListener(findViewById<View>(R.id.btn_back), findViewById<View>(R.id.btn_login_pwd_commit))
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btn_back -> onBackPressed()
            R.id.btn_login_pwd_commit -> login()
        }
    }

    private fun login() {
        val phone = phoneInput?.text.toString()
        val password = passwordInput?.text.toString()
        // This is the same eleven-character rule as the bind screen. A missing input reads as
        // "null" and fails it.
        if (phone.length != 11) {
            phoneInput?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake_anim))
            toast(R.string.common_phone_input_error)
            return
        }
        // There is no length or format rule for the password here.
        if (password.isEmpty()) {
            toast("请输入密码")
            return
        }
        hideKeyboard(currentFocus)
        EasyHttp.post(this)
            .api(LoginApi().setPhone(phone).setPassword(password))
            .request(object : HttpCallback<HttpData<LoginApi.Bean>>(this) {
                override fun onSucceed(result: HttpData<LoginApi.Bean>) {
                    // 保存登录凭证，后续请求都带上
                    val token = result.getData()?.token
                    // The header name must match the one AccountManager.Session.logout clears.
                    HttpConfig.getInstance().addHeader("token", token)
                    // This is the same key that AccountManager.Session.logout removes.
                    KeyValueStore.put("userToken", token)
                    HomeActivity.start(this@LoginPwdActivity)
                    // Finishing removes the login screen from the back stack.
                    finish()
                }
            })
    }
}
