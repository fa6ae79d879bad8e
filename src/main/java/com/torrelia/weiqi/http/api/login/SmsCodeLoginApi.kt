/*
 * Collects phone, code and deviceId for a code login. Each setter stores one value and returns
 * this, so the three calls chain, and unset values stay null.
 */
package com.torrelia.weiqi.http.api.login

import request.RequestApi

class SmsCodeLoginApi : RequestApi {

    private var phone: String? = null

    private var code: String? = null

    private var deviceId: String? = null

    fun setPhone(phone: String?): SmsCodeLoginApi {
        this.phone = phone
        return this
    }

    fun setCode(code: String?): SmsCodeLoginApi {
        this.code = code
        return this
    }

    fun setDeviceId(deviceId: String?): SmsCodeLoginApi {
        this.deviceId = deviceId
        return this
    }

    override fun getApi(): String {
        return "user/login/code"
    }
}
