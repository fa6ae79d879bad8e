/*
 * Gathers openId, nickname, avatar and deviceId through chainable setters that accept null, and
 * anything never set stays null. getApi gives the endpoint path.
 */
package com.torrelia.weiqi.http.api.login

import request.RequestApi

class WeChatLoginApi : RequestApi {

    private var openId: String? = null

    private var nickname: String? = null

    private var avatar: String? = null

    private var deviceId: String? = null

    fun setOpenId(openId: String?): WeChatLoginApi {
        this.openId = openId
        return this
    }

    fun setNickname(nickname: String?): WeChatLoginApi {
        this.nickname = nickname
        return this
    }

    fun setAvatar(avatar: String?): WeChatLoginApi {
        this.avatar = avatar
        return this
    }

    fun setDeviceId(deviceId: String?): WeChatLoginApi {
        this.deviceId = deviceId
        return this
    }

    override fun getApi(): String {
        return "user/login/wechat"
    }
}
