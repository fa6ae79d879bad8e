package com.torrelia.weiqi.http.api.me

import o7.d_2

/**
 * newVersionNum is the only var field in Bean, so it can be reassigned after construction.
 */
class AppVersionApi : d_2 {
    override fun e(): String = "appVersion/findAppVersion"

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
