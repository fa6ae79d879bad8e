/*
 * Takes no parameters; every reply field is nullable, so a missing image, duration or target
 * arrives as null.
 */
package com.torrelia.weiqi.http.api.login

import request.RequestApi

class SplashAdApi : RequestApi {

    override fun getApi(): String {
        return "miaoju/index/splashAd"
    }

    /**
     * duration is in seconds.
     */
    data class Bean(
        val imageUrl: String?,
        val duration: Long?,
        val targetUrl: String?
    )
}
