/*
 * Builds a feedback request: each with-method stores one nullable field and returns this same
 * instance, so calls can be chained in any order.
 */
package com.torrelia.weiqi.http.api.me

import request.RequestApi

class FeedbackApi : RequestApi {
    private var content: String? = null

    /**
     * Passing null clears any value set earlier.
     */
    fun withContent(content: String?): FeedbackApi {
        this.content = content
        return this
    }

    private var imgUrl: String? = null
    fun withImgUrl(imgUrl: String?): FeedbackApi {
        this.imgUrl = imgUrl
        return this
    }

    private var phone: String? = null
    fun withPhone(phone: String?): FeedbackApi {
        this.phone = phone
        return this
    }

    override fun getApi(): String = "userFeedback/token/add/once/feedback"
}
