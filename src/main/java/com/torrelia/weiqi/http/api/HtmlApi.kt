package com.torrelia.weiqi.http.api

import config.AppConfig

class HtmlApi {

    /**
     * All four URLs are built once, when the companion loads, so a later base URL change is not
     * picked up.
     */
    companion object {

        var HTML_USER = AppConfig.getHtmlBaseUrl() + "miaoyinweiqiagreement.html"

        val HTML_PRIVACY = AppConfig.getHtmlBaseUrl() + "miaoyinweiqiprivacy.html"

        val HTML_FAQ = AppConfig.getHtmlBaseUrl() + "chengyugushiCommonProblem.html"

        val HTML_LOG_OFF = AppConfig.getHtmlBaseUrl() + "logoff.html"
    }
}
