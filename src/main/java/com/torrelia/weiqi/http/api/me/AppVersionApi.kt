/*
 * Supplies an app-version lookup endpoint path through getApi and nests a Bean of version, update
 * and download fields.
 */
package com.torrelia.weiqi.http.api.me

import request.RequestApi

class AppVersionApi : RequestApi {
    override fun getApi(): String = "appVersion/findAppVersion"

    private val appType = 5

    data class Bean(
        val isNewVersion: Boolean,
        val isNeedUpdate: Boolean,
        val content: String,
        val updateUrl: String,
        var newVersionNum: String,
        val status: Int,
        val force: String,
        val appSize: Int,
        val updateType: Int
    )
}
