package com.torrelia.weiqi.ui.login

import android.view.View
import com.torrelia.weiqi.http.api.HtmlApi
import com.torrelia.weiqi.ui.browser.AlphaBrowserActivity
import dialog.BaseDialog
import dialog.BaseDialog.Builder
import dialog.BaseDialog.ViewClickListener

/**
 * Opens the privacy policy without dismissing the dialog, so the choice is still pending on
 * return.
 */
class SplashPrivacyAgreementListener(private val builder: Builder<Builder<*>>) : ViewClickListener<View> {
    override fun onClick(dialog: BaseDialog?, view: View) {
        AlphaBrowserActivity.start(builder.context, HtmlApi.getPrivacyUrl())
    }
}
