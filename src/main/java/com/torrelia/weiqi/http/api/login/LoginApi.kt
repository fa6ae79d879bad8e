/*
 * Phone and password are set through chainable setters and stay null until set.
 */
package com.torrelia.weiqi.http.api.login

import request.RequestApi

/**
 * Password login; its Bean is also the reply of the code and WeChat logins.
 */
class LoginApi : RequestApi {

    private var phone: String? = null

    private var password: String? = null

    fun setPhone(phone: String?): LoginApi {
        this.phone = phone
        return this
    }

    fun setPassword(password: String?): LoginApi {
        this.password = password
        return this
    }

    override fun getApi(): String {
        return "user/login/password"
    }

    /**
     * Every reply field except userId may be null, so an absent token or isNewUser arrives as null
     * rather than a default.
     */
    data class Bean(
        val token: String?,
        val isNewUser: Boolean?,
        val userId: Int,
        val phone: String?
    )
}
