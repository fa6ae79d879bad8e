/*
 * Describes a course-detail request. Its id starts at 10 and can be replaced through a chained
 * setter, and Bean lists the detail fields.
 */
package com.torrelia.weiqi.http.api.course

import request.RequestApi

class CourseDetailApi: RequestApi {

    /**
     * Stays 10 unless setId is called.
     */
    private var id = 10

    fun setId(id: Int): CourseDetailApi {
        this.id = id
        return this
    }

    override fun getApi(): String {
        return "course/token/findCourseDetail"
    }

    /**
     * price is a Double while originalPrice is an Int, so the two prices differ in type.
     */
    data class Bean(
        val jumpType: Int,
        val buyStatus: Boolean,
        val h5Url: String,
        val gift: String,
        val buyCount: Int,
        val originalPrice: Int,
        val courseNum: Int,
        val price: Double,
        val bigImage: String,
        val topCourseImg: String,
        val courseUrl: String,
        val id: Int,
        val title: String,
        val remarks: String,
        val wxNumber: String,
        val flockCode: String
    )

}
