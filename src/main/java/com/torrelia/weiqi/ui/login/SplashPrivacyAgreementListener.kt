/*
 * Opens the privacy policy page in AlphaBrowserActivity, using the dialog builder's context. It
 * does not dismiss the dialog itself, so the user can return and still choose.
 */
package com.torrelia.weiqi.ui.login

import android.view.View
import com.torrelia.weiqi.http.api.HtmlApi
import com.torrelia.weiqi.ui.browser.AlphaBrowserActivity
import base.BaseDialog
import base.BaseDialog.Builder
import base.BaseDialog.OnClickListener

class SplashPrivacyAgreementListener(private val builder: Builder<Builder<*>>) : OnClickListener<View> {
    override fun onClick(dialog: BaseDialog?, view: View) {
        AlphaBrowserActivity.start(builder.context, HtmlApi.HTML_PRIVACY)
    }
}
