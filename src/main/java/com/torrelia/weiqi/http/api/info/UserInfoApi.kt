/*
 * Request with no parameters; in its reply Bean every field except userId may be null.
 */
package com.torrelia.weiqi.http.api.info

import request.RequestApi

class UserInfoApi : RequestApi {

    override fun getApi(): String {
        return "user/token/info"
    }

    data class Bean(
        val userId: Int,
        val avatar: String?,
        val nickname: String?,
        val phone: String?,
        val wechatId: String?
    )
}
