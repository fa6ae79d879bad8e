/*
 * Gives any implementer a default checkLogin that reads the stored "userToken", the same key
 * BaseActivity.isLoggedIn reads, and opens login when it is empty.
 */
package action

import android.app.Activity
import android.text.TextUtils
import util.KeyValueStore
import util.LoginHelper

/**
 * 通用操作
 */
interface CommonAction {

    /** 已登录返回 true；未登录时跳转登录页并返回 false */
    fun checkLogin(activity: Activity): Boolean {
        if (!TextUtils.isEmpty(KeyValueStore.getString("userToken"))) {
            return true
        }
        LoginHelper.toLogin(activity, true)
        return false
    }
}
