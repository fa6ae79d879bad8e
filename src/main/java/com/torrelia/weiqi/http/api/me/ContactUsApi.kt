package com.torrelia.weiqi.http.api.me

import o7.d_2

/**
 * All four fields are non-null Strings with no defaults.
 */
class ContactUsApi : d_2 {
    override fun e(): String = "miaoju/index/contactUs"

    data class Bean(
        val contactUsImageUrl: String,
        val contactUsPhone: String,
        val wechatQrCode: String,
        val wechatNumber: String
    )
}
