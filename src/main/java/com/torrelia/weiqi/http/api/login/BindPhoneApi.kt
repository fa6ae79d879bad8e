/*
 * Fields are public mutable properties, null until assigned, with no chaining; getApi names the
 * endpoint.
 */
package com.torrelia.weiqi.http.api.login

import request.RequestApi

/**
 * oldPhone and oldCode are set only when an existing number is being replaced.
 */
class BindPhoneApi : RequestApi {

    var phone: String? = null

    var code: String? = null

    var oldPhone: String? = null

    var oldCode: String? = null

    override fun getApi(): String {
        return "user/token/bindPhone"
    }
}
