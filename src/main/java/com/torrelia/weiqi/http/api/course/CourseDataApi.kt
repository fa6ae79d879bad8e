/*
 * Gives the relative path for a course-purchase query. Bean holds a purchase flag, a course id, a
 * URL and an enabled flag.
 */
package com.torrelia.weiqi.http.api.course

import request.RequestApi

class CourseDataApi : RequestApi {
    override fun getApi(): String {
        return "dailySentence/selectIsBuyWeiqiCourse"
    }
    data class Bean(
        val isBuy: Boolean,
        val courseId: Int,
        val url: String,
        val courseEnabled: Boolean,
    )
}
