/*
 * Chainable setters fill type and value, each zero until set, and getApi gives the endpoint path.
 */
package com.torrelia.weiqi.http.api

import request.RequestApi

/**
 * Reports one usage event: type names the event, value carries its detail.
 */
class EventReportApi : RequestApi {

    private var type = 0

    /**
     * A Long, so it can hold values beyond Int range.
     */
    private var value = 0L

    fun setType(type: Int): EventReportApi {
        this.type = type
        return this
    }

    fun setValue(value: Long): EventReportApi {
        this.value = value
        return this
    }

    override fun getApi(): String {
        return "statistics/report"
    }
}
