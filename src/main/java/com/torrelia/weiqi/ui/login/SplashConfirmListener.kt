/*
 * Handles the agree button: it reports the choice, dismisses the dialog and stores "loginFirst" as
 * true so later launches skip the dialog, then continues through SplashActivity.navigateNext.
 */
package com.torrelia.weiqi.ui.login

import android.view.View
import base.BaseDialog
import base.BaseDialog.OnClickListener
import manager.PageRouter
import util.KeyValueStore

class SplashConfirmListener(private  val activity: SplashActivity) :
    OnClickListener<View> {
    override fun onClick(dialog: BaseDialog?, view: View) {
        PageRouter.report(activity, 1, 2)
        dialog?.dismiss()
        KeyValueStore.put("loginFirst", true)
        SplashActivity.navigateNext(activity)
    }
}
