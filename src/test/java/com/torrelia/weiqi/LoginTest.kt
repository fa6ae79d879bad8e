package com.torrelia.weiqi

import com.torrelia.weiqi.ui.home.HomeActivity
import com.torrelia.weiqi.ui.login.BindPhoneActivity
import com.torrelia.weiqi.ui.login.CompleteInfoActivity
import com.torrelia.weiqi.ui.login.LoginActivity
import com.torrelia.weiqi.ui.login.LoginPwdActivity
import network.HttpConfig
import org.junit.Assert.*
import org.junit.Test
import social.Platform
import social.SocialLogin
import standin.StandInServer
import util.KeyValueStore

class LoginTest : AppTestBase() {
    private fun text(id: Int) = app.getString(id)

    private fun awaitToken() = idleUntil("a stored token") { KeyValueStore.getString("userToken") != null }

    @Test fun smsLoginChecksInOrderAndOpensCompleteInfoForANewUser() {
        val login = launch(LoginActivity::class.java)
        login.type(R.id.et_login_phone, "1380000")
        login.click(R.id.cv_login_countdown)
        assertEquals(text(R.string.common_phone_input_error), toast())
        login.type(R.id.et_login_phone, "13800000002")
        login.click(R.id.cv_login_countdown)
        awaitToast(text(R.string.common_code_send_hint))
        assertFalse(login.findViewById<android.view.View>(R.id.cv_login_countdown).isEnabled)
        login.type(R.id.et_login_code, "12")
        login.click(R.id.btn_login)
        assertEquals(text(R.string.common_code_error_hint), toast())
        login.type(R.id.et_login_code, "000000".takeIf { it != StandInServer.lastCode("13800000002") } ?: "111111")
        login.click(R.id.btn_login)
        assertEquals(text(R.string.login_agreement_hint), toast())
        login.click(R.id.ck_login_agreement)
        login.click(R.id.btn_login)
        awaitToast("验证码错误")
        login.type(R.id.et_login_code, StandInServer.lastCode("13800000002"))
        login.click(R.id.btn_login)
        awaitToken()
        assertEquals(KeyValueStore.getString("userToken"), HttpConfig.getInstance().headers["token"])
        idleFor(500)
        assertTrue(started(CompleteInfoActivity::class.java).getIntExtra(CompleteInfoActivity.USER_ID_KEY, 0) > 0)
        assertTrue(login.isFinishing)
    }

    @Test fun wechatLoginIsGatedAndAsksForAPhoneWhenTheAccountHasNone() {
        val login = launch(LoginActivity::class.java)
        login.click(R.id.iv_login_wechat)
        assertEquals(text(R.string.login_agreement_hint), toast())
        login.click(R.id.ck_login_agreement)
        login.click(R.id.iv_login_wechat)
        assertEquals("第三方登录出错：当前环境不支持微信登录", toast())
        login.onThirdPartyLogin(Platform.WECHAT, SocialLogin.LoginData("wx-1", "棋友", ""))
        awaitToken()
        idleFor(500)
        started(BindPhoneActivity::class.java)
    }

    @Test fun passwordLoginFromTheLoginScreen() {
        val token = signIn("13800000003")
        call("user/token/updateInfo", """{"info":{"password":"secret1"}}""", token)
        KeyValueStore.remove("userToken")
        launch(LoginActivity::class.java).click(R.id.iv_login_pwd)
        val pwd = launch(LoginPwdActivity::class.java, started(LoginPwdActivity::class.java))
        pwd.type(R.id.et_login_pwd_phone, "13800000003")
        pwd.type(R.id.et_login_pwd_password, "wrong")
        pwd.click(R.id.btn_login_pwd_commit)
        awaitToast("手机号或密码错误")
        pwd.type(R.id.et_login_pwd_password, "secret1")
        pwd.click(R.id.btn_login_pwd_commit)
        awaitToken()
        started(HomeActivity::class.java)
    }

    @Test fun completeInfoSavesTheNewUsersNameAndPassword() {
        val token = signIn("13800000004")
        val info = launch(CompleteInfoActivity::class.java, android.content.Intent(app, CompleteInfoActivity::class.java)
            .putExtra(CompleteInfoActivity.USER_ID_KEY, 1))
        info.click(R.id.btn_complete_commit)
        assertEquals(text(R.string.common_name_input_error), toast())
        info.type(R.id.et_complete_nickname, "小棋手")
        info.type(R.id.et_complete_password, "pw12345")
        info.click(R.id.btn_complete_commit)
        idleUntil("home") { info.isFinishing }
        started(HomeActivity::class.java)
        assertEquals("小棋手", call("user/token/info", "{}", token).getAsJsonObject("data").get("nickname").asString)
        assertEquals(200, call("user/login/password", """{"phone":"13800000004","password":"pw12345"}""").get("code").asInt)
    }

    @Test fun bindPhoneAfterWechatLogin() {
        val token = call("user/login/wechat", """{"openId":"wx-2","nickname":"棋友"}""").getAsJsonObject("data").get("token").asString
        KeyValueStore.put("userToken", token)
        HttpConfig.getInstance().addHeader("token", token)
        val bind = launch(BindPhoneActivity::class.java)
        bind.type(R.id.et_bind_phone, "13800000005")
        bind.click(R.id.cv_bind_countdown)
        awaitToast(text(R.string.common_code_send_hint))
        bind.type(R.id.et_bind_code, StandInServer.lastCode("13800000005"))
        bind.click(R.id.btn_bind_commit)
        idleUntil("home") { bind.isFinishing }
        started(HomeActivity::class.java)
        assertEquals("13800000005", call("user/token/info", "{}", token).getAsJsonObject("data").get("phone").asString)
    }
}
