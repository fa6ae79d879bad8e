/*
 * Builds a profile update. setInfo stores the Bean and returns this for chaining; until it is
 * called, info is null.
 */
package com.torrelia.weiqi.http.api.info

import request.RequestApi

class UploadInfoApi : RequestApi {

    private var info: Bean? = null

    fun setInfo(info: Bean): UploadInfoApi {
        this.info = info
        return this
    }

    override fun getApi(): String {
        return "user/token/updateInfo"
    }

    /**
     * A null field leaves that part of the profile unchanged.
     */
    data class Bean(
        val nickname: String?,
        val avatar: String?,
        val password: String?
    )
}
