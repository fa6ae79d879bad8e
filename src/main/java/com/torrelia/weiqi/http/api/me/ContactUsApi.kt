/*
 * Supplies the contact-us endpoint path via getApi and a Bean holding contact image, phone and
 * WeChat fields.
 */
package com.torrelia.weiqi.http.api.me

import request.RequestApi

class ContactUsApi : RequestApi {
    override fun getApi(): String = "miaoju/index/contactUs"

    data class Bean(
        val contactUsImageUrl: String,
        val contactUsPhone: String,
        val wechatQrCode: String,
        val wechatNumber: String
    )
}
