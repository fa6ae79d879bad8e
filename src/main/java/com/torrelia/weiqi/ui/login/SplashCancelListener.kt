package com.torrelia.weiqi.ui.login

import android.view.View
import dialog.BaseDialog
import dialog.BaseDialog.ViewClickListener
import manager.AccountManager
import manager.PageRouter

class SplashCancelListener(private  val activity: SplashActivity) :
    ViewClickListener<View> {
    /**
     * "loginFirst" stays unset and the splash is not finished, so the dialog shows again on the
     * next launch.
     */
    override fun onClick(dialog: BaseDialog?, view: View) {
        PageRouter.navigate(activity, 1, 1)
        dialog?.dismiss()
        AccountManager.getSession().logout()
    }
}
