/*
 * Gives the more-products endpoint path via getApi; each Bean pairs an image, title and text with
 * a JumpData holding a class and package name.
 */
package com.torrelia.weiqi.http.api.me

import request.RequestApi

class MoreProductsApi : RequestApi {
    override fun getApi(): String = "miaoju/index/moreProducts"

    data class Bean(
        val img: String,
        val title: String,
        val introduce: String,
        val appData: JumpData
    )

    data class JumpData(val className: String, val packageName: String)
}
