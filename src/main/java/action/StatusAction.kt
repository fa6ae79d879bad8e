/*
 * Maps four screen states onto the StatusLayout the implementer returns: loading shows it and
 * content hides it. When getStatusLayout returns null, every call does nothing.
 */
package action

import com.torrelia.weiqi.widget.StatusLayout

/**
 * 状态布局：加载中、内容、空数据、错误
 */
interface StatusAction {

    fun getStatusLayout(): StatusLayout?

    fun showLoading() {
        getStatusLayout()?.show()
    }

    fun showContent() {
        getStatusLayout()?.hide()
    }

    fun showEmpty() {
        getStatusLayout()?.showEmpty()
    }

    fun showError(listener: StatusLayout.OnRetryListener) {
        getStatusLayout()?.showError(listener)
    }
}
