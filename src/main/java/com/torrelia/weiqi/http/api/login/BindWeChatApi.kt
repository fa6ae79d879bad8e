/*
 * Holds one id, set through a chainable setter that accepts null.
 */
package com.torrelia.weiqi.http.api.login

import request.RequestApi

class BindWeChatApi : RequestApi {

    private var id: String? = null

    fun setId(id: String?): BindWeChatApi {
        this.id = id
        return this
    }

    override fun getApi(): String {
        return "user/token/bindWechat"
    }
}
