/*
 * Feedback screen where the user enters text, an optional phone number and up to three photos,
 * then submits them. The photo adapter's count drives everything photo-related: it sets how many
 * more images the selector may return, and it decides when the add-photo footer is removed or
 * re-created. On commit, an empty text field stops the flow. With photos, each one is uploaded to
 * OSS and the joined URLs are sent with the text through FeedbackApi; without photos, the text is
 * sent directly. A successful submission closes the screen.
 */
package com.torrelia.weiqi.ui.home.me.view

import android.Manifest
import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import com.lib.widget.layout.WrapRecyclerView
import com.torrelia.weiqi.R
import com.torrelia.weiqi.http.api.me.FeedbackApi
import com.torrelia.weiqi.http.model.HttpData
import com.torrelia.weiqi.ui.select.view.ImageSelectActivity
import base.BaseActivity
import java.util.UUID
import adapter.ImageAdapter
import base.BaseRecyclerAdapter
import base.OnPermissionCallback
import oss.OssUploader

class ReportActivity : BaseActivity() {

    private val backButton: View? by lazy { findViewById<View>(R.id.btn_back) }
    private val commitButton: TextView? by lazy { findViewById<TextView>(R.id.btn_feedback_commit) }
    private val contentEdit: EditText? by lazy { findViewById<EditText>(R.id.et_feedback_content) }
    private val phoneEdit: EditText? by lazy { findViewById<EditText>(R.id.et_feedback_phone) }
    private val recyclerView: WrapRecyclerView? by lazy { findViewById<WrapRecyclerView>(R.id.rv_feedback) }
    /**
     * Holds the selected photos; its count stays between 0 and 3.
     */
    private var photoAdapter: ImageAdapter? = null
    /**
     * The add-photo footer. It is removed at three photos and re-created later, so this reference
     * is replaced each time it is added.
     */
    private var footerView: View? = null
    /**
     * Counts finished uploads in completion order. mediaIds keeps the adapter order.
     */
    private val uploadedUrls = mutableListOf<String>()

    override fun getLayoutId(): Int {
        return R.layout.report_activity
    }

    override fun initListener() {
        commitButton!!.setOnClickListener { onCommitClick(it) }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView() {
        backButton?.setOnClickListener { onBackClick(it) }

        photoAdapter = ImageAdapter(this)
        photoAdapter?.setOnChildClickListener(
            R.id.iv_photo_select_delete,
            object : BaseRecyclerAdapter.OnChildClickListener {
                override fun onChildClick(recyclerView: RecyclerView?, view: View?, position: Int) {
                    // Refreshing the whole list after removal rebinds the remaining items, so
                    // their positions match the adapter again.
                    photoAdapter!!.removeItem(position)
                    photoAdapter!!.notifyDataSetChanged()
                    // The add button was removed at three photos; bring it back once there is room again
                    if (photoAdapter!!.getCount() == 2) {
                        footerView = this@ReportActivity.recyclerView!!.addFooterView(R.layout.addphoto_fooder)
                        (footerView as ImageView).setImageResource(R.drawable.btn_upload_image_gray)
                        footerView?.setOnClickListener { onAddPhotoClick(it) }
                    }
                    // After any delete the button is shown; going from 2 to 1 keeps the existing
                    // footer and just makes it visible.
                    footerView?.visibility = View.VISIBLE
                }
            })
        recyclerView!!.adapter = photoAdapter

        // The list starts empty, so the add button is present from the start.
        footerView = recyclerView!!.addFooterView(R.layout.addphoto_fooder)
        (footerView as ImageView).setImageResource(R.drawable.btn_upload_image_gray)
        footerView?.setOnClickListener { onAddPhotoClick(it) }

        contentEdit!!.setOnTouchListener { v, event -> onContentTouch(v, event) }
    }

    override fun createStatusBarConfig(): ImmersionBar {
        // Hides the system bars on this screen.
        return super.createStatusBarConfig().hideBar(BarHide.FLAG_HIDE_BAR)
    }

    private fun onAddPhotoClick(view: View) {
        // Passes the current count; with 1 photo, the selector allows 3 - 1 = 2 more.
        addPhoto(photoAdapter!!.getCount())
    }

    /**
     * Storage permission is requested first; the selector opens only from onGranted.
     */
    private fun addPhoto(maxCount: Int) {
        hideKeyboard(currentFocus)
        requestPermission(this, "获取相册需要存储权限", object : OnPermissionCallback {
            override fun onGranted() {
                // At most three photos in total
                ImageSelectActivity.start(this@ReportActivity, 3 - maxCount, object : ImageSelectActivity.OnPhotoSelectListener {
                    override fun onSelected(selectedPhotos: List<String>) {
                        val items = mutableListOf<ImageAdapter.ImageItem>()
                        for (path in selectedPhotos) {
                            items.add(ImageAdapter.ImageItem(path, true))
                        }
                        // Selected items are added after 500 ms. If the total reaches 3, for
                        // example 1 existing plus 2 picked, the footer is removed so no more can
                        // be added.
                        postDelayed({
                            photoAdapter!!.addData(items)
                            if (photoAdapter!!.getCount() == 3) {
                                recyclerView!!.removeFooterView(footerView!!)
                                photoAdapter!!.notifyDataSetChanged()
                            }
                        }, 500)
                    }
                })
            }
        }, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun onCommitClick(view: View) {
        // Empty text blocks both the upload and the submission; the phone number is optional.
        if (TextUtils.isEmpty(contentEdit!!.text.toString())) {
            toast("请输入反馈内容！")
            return
        }
        hideKeyboard(currentFocus)
        // With photos, uploadImages calls submitFeedback itself once every upload has finished.
        // Otherwise the empty string is sent and becomes null.
        if (photoAdapter?.getCount()!! > 0) {
            uploadImages()
        } else {
            submitFeedback("")
        }
    }

    private fun onBackClick(view: View) {
        onBackPressed()
    }

    // Keeps the touch inside the content field while it can still scroll
    private fun onContentTouch(view: View, event: MotionEvent): Boolean {
        if (contentEdit!!.canScrollVertically(1) ||
            contentEdit!!.canScrollVertically(-1)
        ) {
            view.parent.requestDisallowInterceptTouchEvent(true)
            if (event.action == MotionEvent.ACTION_UP) {
                // On ACTION_UP the parent may intercept again, so the next gesture outside the
                // field can scroll the page.
                view.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // Returning false leaves the event to the EditText for cursor placement and its own
        // scrolling.
        return false
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard whenever the screen leaves the foreground.
        hideKeyboard(currentFocus)
    }

    private fun submitFeedback(imgUrl: String?) {
        val content: String = contentEdit?.text.toString()
        val phone: String = phoneEdit?.text.toString()
        EasyHttp.post(this)
            .api(
                FeedbackApi()
                    .withContent(content)
                    .withImgUrl(if (TextUtils.isEmpty(imgUrl)) null else imgUrl)
                    .withPhone(if (TextUtils.isEmpty(phone)) null else phone)
            )
            .request(object : HttpCallback<HttpData<Any>>(this) {
                override fun onSucceed(data: HttpData<Any>?) {
                    toast("提交反馈成功")
                    // The screen closes only after a successful response.
                    finish()
                }
            })
    }

    private fun uploadImages() {
        showDialog()
        // Counts this attempt's uploads only, whatever an earlier failed attempt left.
        uploadedUrls.clear()
        // One slot per photo, filled by index, so the URLs keep adapter order whatever order the
        // uploads finish in.
        val mediaIds = arrayOfNulls<String>(photoAdapter?.getCount()!!)
        for (i in 0 until photoAdapter?.getCount()!!) {
            val path = photoAdapter!!.getItem(i).path
            OssUploader.getInstance().upload(
                OssUploader.BUCKET_NAME,
                UUID.randomUUID().toString() + ".png",
                path,
                OssUploader.UPLOAD_DIR,
                object : OssUploader.UploadCallback {
                    override fun onFailure(
                        request: PutObjectRequest?,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        // Other uploads are not cancelled, but the finished count can no longer
                        // reach the total, so nothing is submitted. A new commit starts over.
                        runOnUiThread {
                            toast(getString(R.string.upload_fail))
                            hideDialog()
                        }
                    }

                    override fun onProgress(request: PutObjectRequest?, currentSize: Long, totalSize: Long) {
                    }

                    override fun onSuccess(request: PutObjectRequest, result: PutObjectResult?) {
                        // Callbacks are moved to the UI thread, so the array and counter are
                        // updated one at a time and the toast and dialog run there.
                        runOnUiThread {
                            // Public address of the uploaded object; submit once every photo is up
                            mediaIds[i] = OssUploader.URL_PREFIX + request.bucketName + "." + OssUploader.ENDPOINT + "/" + request.objectKey
                            uploadedUrls.add(OssUploader.URL_PREFIX + request.bucketName + "." + OssUploader.ENDPOINT + "/" + request.objectKey)
                            if (uploadedUrls.size == photoAdapter!!.getCount()) {
                                // For 3 photos finishing in the order 2, 0, 1, the third
                                // completion submits mediaIds as [url0, url1, url2] joined by
                                // listToString.
                                submitFeedback(listToString(listOf(*mediaIds)))
                                // Resetting the counter here means a repeated commit starts
                                // counting from zero.
                                uploadedUrls.clear()
                            }
                        }
                    }
                })
        }
    }

}
