/*
 * Handles the privacy dialog's refuse button: it reports the choice, dismisses the dialog and logs
 * out the current session, without moving the splash onward.
 */
package com.torrelia.weiqi.ui.login

import android.view.View
import base.BaseDialog
import base.BaseDialog.OnClickListener
import manager.AccountManager
import manager.PageRouter

class SplashCancelListener(private  val activity: SplashActivity) :
    OnClickListener<View> {
    override fun onClick(dialog: BaseDialog?, view: View) {
        PageRouter.report(activity, 1, 1)
        dialog?.dismiss()
        AccountManager.getSession().logout()
    }
}
