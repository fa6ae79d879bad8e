/*
 * On confirm, closes the dialog, posts 0 to "loginRefresh", opens the login flow and finishes the
 * cancellation page.
 */
package com.torrelia.weiqi.ui.home.me.view

import base.BaseDialog
import com.jeremyliao.liveeventbus.LiveEventBus
import dialog.MessageDialog
import util.LoginHelper

class LogOffDialogCallback(private val activity: LogOffActivity) : MessageDialog.OnListener {

    override fun onConfirm(dialog: BaseDialog?) {
        dialog?.dismiss()
        LiveEventBus.get<Int>("loginRefresh").post(0)
        LoginHelper.toLogin(activity, true)
        activity.finish()
    }
}
