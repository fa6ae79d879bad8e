/*
 * Shows a full-screen list of other products fetched over HTTP, with loading, content, empty and
 * error states drawn into hintLayout through StatusAction. loadProducts requests MoreProductsApi
 * and hands a non-empty result to the ProductAdapter built in initAdapter, so adapter must be set
 * before a non-empty response arrives. Tapping an item reports the tap, then tries to launch that
 * product's app by package and class name. If the launch throws, openMarket opens the product's
 * store page instead.
 */
package com.torrelia.weiqi.ui.home.me.view

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.torrelia.weiqi.R
import com.torrelia.weiqi.http.api.me.MoreProductsApi
import com.torrelia.weiqi.http.model.HttpData
import com.torrelia.weiqi.widget.StatusLayout
import adapter.ProductAdapter
import base.BaseRecyclerAdapter
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import okhttp3.Call
import action.StatusAction
import base.BaseActivity
import manager.PageRouter

class MoreProductsActivity : BaseActivity(), StatusAction {
    override fun getLayoutId(): Int = R.layout.more_products_activity

    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig() // 隐藏状态栏和导航栏
            .hideBar(BarHide.FLAG_HIDE_BAR)
    }

    /**
     * Lazy lookups run on first access and stay nullable, so a layout without the id leaves the
     * view null and its setup is skipped.
     */
    val backButton: View? by lazy {
        findViewById<View>(R.id.btn_back)
    }

    val productsRecycler: RecyclerView? by lazy {
        findViewById<RecyclerView>(R.id.rv_products)
    }

    override fun getStatusLayout(): StatusLayout? = hintLayout

    private val hintLayout: StatusLayout? by lazy {
        findViewById<StatusLayout>(R.id.hl_products_hint)
    }

    var adapter: ProductAdapter? = null

    override fun initView() {
        backButton?.setOnClickListener {
            onBackPressed()
        }

        loadProducts()
    }

    override fun initAdapter() {
        adapter = ProductAdapter(context).let { adapter ->

            adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(recyclerView: RecyclerView?, item: View?, position: Int) {

                    // The adapter position is zero-based, so the first item is reported as 1.
                    PageRouter.report(this@MoreProductsActivity, 8, position + 1)

                    val appData = adapter.getItem(position).appData
                    try {

                        val launchIntent = Intent(Intent.ACTION_MAIN)
                        val cn = ComponentName(
                            appData.packageName,
                            appData.className
                        )
                        launchIntent.component = cn
                        // NEW_TASK starts the other app in its own task rather than on top of this
                        // screen.
                        launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        launchIntent.putExtra("", "")
                        startActivity(launchIntent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A missing or unlaunchable component lands here, and the empty store
                        // package lets the system pick any app that handles market links.
                        openMarket(appData.packageName, "")
                    }
                }

            })
            adapter
        }
        productsRecycler?.adapter = adapter
    }


    fun loadProducts() {
        showLoading()
        EasyHttp.get(this)
            .api(MoreProductsApi())
            .request(object : HttpCallback<HttpData<List<MoreProductsApi.Bean?>>>(this) {
                override fun onStart(call: Call?) {
                }

                override fun onEnd(call: Call?) {
                }

                override fun onSucceed(data: HttpData<List<MoreProductsApi.Bean?>>?) {


                    val products = data?.data
                    // A missing body or list shows the content state with whatever the adapter
                    // already holds, not the empty state.
                    if (data == null || products == null) {
                        showContent()
                        return
                    }

                    if (products.size > 0) {
                        showContent()
                        // Throws if initAdapter has not run yet.
                        adapter!!.setData(products)
                    } else {
                        showEmpty()
                    }
                }

                override fun onFail(e: Exception?) {
                    super.onFail(e)

                    // The error state's retry action shows loading and calls this method again.
                    showError(RetryListener(this@MoreProductsActivity))
                }
            })
    }

    /** Opens the store page of [appPkg], in the store app [marketPkg] when one is given. */
    fun openMarket(appPkg: String, marketPkg: String?) {
        try {
            // With no package there is no store page to open, so nothing is launched.
            if (TextUtils.isEmpty(appPkg)) {
                return
            }

            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            this.startActivity(intent)
        } catch (e: Exception) {
            // Any failure, such as no app handling the market link, is logged and the tap does
            // nothing else.
            e.printStackTrace()
        }
    }

}
