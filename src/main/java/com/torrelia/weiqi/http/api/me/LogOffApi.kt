package com.torrelia.weiqi.http.api.me

import o7.d_2

/**
 * Declares no fields of its own. The class defines only its endpoint string.
 */
class LogOffApi : d_2 {
    override fun e(): String = "user/token/deleteNew"
}
