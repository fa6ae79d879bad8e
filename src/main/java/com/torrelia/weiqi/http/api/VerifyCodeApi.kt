/*
 * Describes a request to the relative path "code/checkout". It holds a phone number and a code,
 * each filled in by a chained setter that returns the same instance.
 */
package com.torrelia.weiqi.http.api

import request.RequestApi

class VerifyCodeApi : RequestApi {

    private var code: String? = null

    private var phone: String? = null

    fun setCode(code: String?): VerifyCodeApi {
        this.code = code
        return this
    }

    fun setPhone(phone: String?): VerifyCodeApi {
        this.phone = phone
        return this
    }

    override fun getApi(): String {
        return "code/checkout"
    }
}
