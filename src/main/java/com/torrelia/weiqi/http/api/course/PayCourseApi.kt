/*
 * Describes an order request for a course. It holds a course id and an isIpad value, each set by a
 * chained setter that returns the same instance.
 */
package com.torrelia.weiqi.http.api.course

import request.RequestApi

class PayCourseApi: RequestApi {

    private var courseId: String? = null
    private var isIpad: Int? = null

    fun setCourseId(courseId: String?): PayCourseApi {
        this.courseId = courseId
        return this
    }

    fun setIsIpad(isIpad: Int?): PayCourseApi {
        this.isIpad = isIpad
        return this
    }

    override fun getApi(): String {
        return "order/token/course/add"
    }

    /**
     * All fields are var, so a Bean can be changed after it is created.
     */
    data class Bean(
        var nonce_str: String,
        var outTradeNo: String,
        var prepay_id: String,
        var code_url: String
    )
}
