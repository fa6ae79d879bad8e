/*
 * Shows one course, fetched by the id from the extra, and lets the user buy it or enter it.
 * loadDetail stores the fetched bean in course and fills the views, and onClick stays inert until
 * that bean exists. Buying posts a pay order and hands the returned prepay id to WeChatPay.pay,
 * with this activity as the listener. On success it posts "paySuccess" and reloads, so the new buy
 * status updates the buy button.
 */
package com.torrelia.weiqi.ui.home.ai

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import base.BaseActivity
import com.bumptech.glide.Glide
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.torrelia.weiqi.R
import com.torrelia.weiqi.http.api.course.CourseDetailApi
import com.torrelia.weiqi.http.api.course.PayCourseApi
import com.torrelia.weiqi.http.model.HttpData
import pay.WeChatPay

/**
 * 课程详情
 */
class CourseDetailActivity : BaseActivity(), WeChatPay.OnPayListener {

    companion object {
        private const val COURSE_ID_KEY = "courseId"

        /**
         * Callers that are not an Activity need the new-task flag to start a screen.
         */
        fun start(context: Context, courseId: Int) {
            val intent = Intent(context, CourseDetailActivity::class.java)
            intent.putExtra(COURSE_ID_KEY, courseId)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    private val backButton: View? by lazy { findViewById(R.id.btn_back) }
    private val imageView: ImageView? by lazy { findViewById(R.id.iv_course_image) }
    private val titleView: TextView? by lazy { findViewById(R.id.tv_course_title) }
    private val priceView: TextView? by lazy { findViewById(R.id.tv_course_price) }
    private val remarksView: TextView? by lazy { findViewById(R.id.tv_course_remarks) }
    private val buyButton: View? by lazy { findViewById(R.id.btn_course_buy) }
    private val enterButton: View? by lazy { findViewById(R.id.btn_course_enter) }

    /** 已加载的课程详情 */
    private var course: CourseDetailApi.Bean? = null

    override fun getLayoutId(): Int = R.layout.course_detail_activity

    override fun initView() {
        backButton?.setOnClickListener { onBackPressed() }
        // Both buttons lead to onClick below, which branches on the view id.
        setOnClickListener(buyButton, enterButton)
    }

    override fun initData() {
        loadDetail()
    }

    /**
     * Runs at the first load and again after each successful payment.
     */
    private fun loadDetail() {
        EasyHttp.get(this)
            .api(CourseDetailApi().setId(getIntExtra(COURSE_ID_KEY)))
            .request(object : HttpCallback<HttpData<CourseDetailApi.Bean>>(this) {
                override fun onSucceed(result: HttpData<CourseDetailApi.Bean>) {
                    // A response without data leaves the views and course as they were.
                    val bean = result.data ?: return
                    course = bean
                    titleView?.text = bean.title
                    // The price is shown after a yuan sign exactly as the bean gives it, so a
                    // price of 99 shows ¥99.
                    priceView?.text = "¥" + bean.price
                    remarksView?.text = bean.remarks
                    imageView?.let { Glide.with(this@CourseDetailActivity).load(bean.bigImage).into(it) }
                    // A bought course hides the buy button. The enter button stays visible either
                    // way, and its click passes buyStatus on.
                    buyButton?.visibility = if (bean.buyStatus) View.GONE else View.VISIBLE
                }
            })
    }

    override fun onClick(view: View) {
        // Taps before the detail arrives are ignored, since both actions need the bean.
        val bean = course ?: return
        when (view.id) {
            // The course id is turned into text for this API.
            R.id.btn_course_buy -> EasyHttp.post(this)
                .api(PayCourseApi().setCourseId(bean.id.toString()).setIsIpad(0))
                .request(object : HttpCallback<HttpData<PayCourseApi.Bean>>(this) {
                    override fun onSucceed(result: HttpData<PayCourseApi.Bean>) {
                        WeChatPay.pay(this@CourseDetailActivity, result.data?.prepay_id, this@CourseDetailActivity)
                    }
                })

            R.id.btn_course_enter -> AiClassActivity.start(this, bean.courseUrl, bean.buyStatus, bean.id)
        }
    }

    override fun onPaySuccess() {
        // Observers of "paySuccess" learn that a purchase finished, and the reload then brings in
        // the new buyStatus.
        LiveEventBus.get<Int>("paySuccess").post(0)
        loadDetail()
    }

    override fun onPayFail(msg: String?) {
        // A failure only shows the message. The course stays unbought and the buy button stays
        // visible.
        toast(msg)
    }
}
