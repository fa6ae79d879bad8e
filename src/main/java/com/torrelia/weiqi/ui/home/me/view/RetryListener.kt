/*
 * Makes the error state's retry show loading and fetch the products again.
 */
package com.torrelia.weiqi.ui.home.me.view

import com.torrelia.weiqi.widget.StatusLayout

class RetryListener(private val activity: MoreProductsActivity) :StatusLayout.OnRetryListener {
    override fun onRetry(layout: StatusLayout) {
        activity.showLoading()
        activity.loadProducts()
    }
}
