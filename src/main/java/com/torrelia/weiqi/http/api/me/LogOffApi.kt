/*
 * Only supplies an endpoint path via getApi, with no request fields and no response type.
 */
package com.torrelia.weiqi.http.api.me

import request.RequestApi

class LogOffApi : RequestApi {
    override fun getApi(): String = "user/token/deleteNew"
}
