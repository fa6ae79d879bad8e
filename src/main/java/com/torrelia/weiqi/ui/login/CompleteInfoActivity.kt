/*
 * Lets a new user set a nickname and, optionally, a password before entering Home. The user id
 * from the extra is only displayed and never sent. The commit posts UploadInfoApi with the
 * nickname, a null second field and the password or null, then opens Home and finishes.
 */
package com.torrelia.weiqi.ui.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import base.BaseActivity
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.torrelia.weiqi.R
import com.torrelia.weiqi.http.api.info.UploadInfoApi
import com.torrelia.weiqi.http.model.HttpData
import com.torrelia.weiqi.ui.home.HomeActivity

/**
 * 新用户完善资料
 */
class CompleteInfoActivity : BaseActivity() {

    companion object {
        const val USER_ID_KEY = "userId"

        fun start(activity: Activity, userId: Int) {
            val intent = Intent(activity, CompleteInfoActivity::class.java)
            intent.putExtra(USER_ID_KEY, userId)
            activity.startActivity(intent)
        }
    }

    private val nicknameInput: EditText? by lazy { findViewById(R.id.et_complete_nickname) }
    private val passwordInput: EditText? by lazy { findViewById(R.id.et_complete_password) }

    override fun getLayoutId(): Int = R.layout.complete_info_activity

    override fun initView() {
        // The id is shown after the label, so an id of 1024 displays 用户ID：1024.
        findViewById<TextView>(R.id.tv_complete_user_id)?.text = "用户ID：" + getIntExtra(USER_ID_KEY)
        setOnClickListener(findViewById<View>(R.id.btn_complete_commit))
    }

    override fun onClick(view: View) {
        val nickname = nicknameInput?.text.toString()
        // Only emptiness is checked, so a nickname made only of spaces passes.
        if (nickname.isEmpty()) {
            toast(R.string.common_name_input_error)
            return
        }
        // 密码留空表示不设置
        val password = passwordInput?.text.toString().ifEmpty { null }
        hideKeyboard(currentFocus)
        EasyHttp.post(this)
            .api(UploadInfoApi().setInfo(UploadInfoApi.Bean(nickname, null, password)))
            .request(object : HttpCallback<HttpData<Any>>(this) {
                override fun onSucceed(result: HttpData<Any>) {
                    toast(R.string.save_success)
                    HomeActivity.start(this@CompleteInfoActivity)
                    // Finishing keeps back from Home from returning to this form.
                    finish()
                }
            })
    }
}
