/*
 * Collects feedback text, an optional phone number and up to three images, and sends them to the
 * server, uploading any images to object storage first. Tapping commit checks that the text is not
 * empty. If there are no images it posts the feedback straight away; otherwise it starts every
 * upload at once, collects the results on the UI thread, and posts the feedback with all image
 * URLs once the last upload succeeds. The add-photo footer is shared state: it is detached when
 * the third image arrives and re-attached when a deletion drops the count from three to two. A
 * successful post closes the page.
 */
package com.torrelia.weiqi.ui.home.me.view

import adapter.ImageAdapter
import android.annotation.SuppressLint
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import base.BaseRecyclerAdapter
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.lib.widget.layout.WrapRecyclerView
import com.torrelia.weiqi.R
import com.torrelia.weiqi.http.api.me.FeedbackApi
import com.torrelia.weiqi.http.model.HttpData
import com.torrelia.weiqi.ui.select.view.ImageSelectActivity
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.hjq.http.EasyHttp
import com.hjq.http.listener.HttpCallback
import oss.OssUploader
import java.util.UUID

/**
 * 意见反馈页面
 */
class FeedBackActivity : BaseActivity() {
    /**
     * Holds the picked images; its count decides the footer state, how many more images may be
     * picked and whether commit uploads first.
     */
    private var adapter: ImageAdapter? = null
    /**
     * The add-photo footer most recently attached to the list; after it is removed at three images
     * the field still points to the detached view until a new footer replaces it.
     */
    private var footerView: View? = null
    private val contentEditText: EditText? by lazy { findViewById<EditText>(R.id.et_feedback_content) }
    private val recyclerView: WrapRecyclerView? by lazy { findViewById<WrapRecyclerView>(R.id.rv_feedback) }
    private val phoneEditText: EditText? by lazy { findViewById<EditText>(R.id.et_feedback_phone) }
    private val commitButton: TextView? by lazy { findViewById<TextView>(R.id.btn_feedback_commit) }
    /**
     * Counts finished uploads only; the ordered URLs live in mediaArray. Cleared when each attempt
     * starts and after each submit, so an attempt whose upload failed leaves no count behind.
     */
    private val uploadedUrls = ArrayList<String>()
    override fun getLayoutId(): Int {
        return R.layout.feed_back_activity
    }

    override fun initListener() {
        commitButton!!.setOnClickListener { view: View ->
            onCommitClick(view)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun initView() {
        adapter = ImageAdapter(this)
        // Handles the delete icon on each image cell.
        adapter!!.setOnChildClickListener(R.id.iv_photo_select_delete, object : BaseRecyclerAdapter.OnChildClickListener {
            override fun onChildClick(parent: RecyclerView?, childView: View?, position: Int) {
                adapter!!.removeItem(position)
                adapter!!.notifyDataSetChanged()
                // A count of 2 after removal means the list held 3 and its footer was removed, so
                // a new footer is built and wired; e.g. 3 images, delete one, 2 left, footer back.
                if (adapter!!.getCount() == 2) {
                    footerView =
                        recyclerView!!.addFooterView(R.layout.addphoto_fooder)
                    (footerView as ImageView).setImageResource(R.drawable.btn_upload_image_gray)
                    footerView!!.setOnClickListener { view: View -> onAddPhotoClick(view) }
                }
                // For other counts the footer is still attached and is simply kept visible.
                footerView?.visibility = View.VISIBLE
            }
        })
        recyclerView!!.setAdapter(adapter)
        // The list starts empty with an add-photo footer; tapping it opens the picker.
        footerView = recyclerView!!.addFooterView(R.layout.addphoto_fooder)
        (footerView as ImageView).setImageResource(R.drawable.btn_upload_image_gray)
        if (footerView != null) {
            footerView!!.setOnClickListener { view: View ->
                onAddPhotoClick(
                    view
                )
            }
        }
        contentEditText!!.setOnTouchListener { v: View, event: MotionEvent ->
            onContentTouch(
                v,
                event
            )
        }
    }

    override fun createStatusBarConfig(): ImmersionBar {
        return super.createStatusBarConfig().hideBar(BarHide.FLAG_HIDE_BAR)
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard(currentFocus)
    }

    private fun onCommitClick(view: View) {
        // Only emptiness is checked; the phone number stays optional.
        if (TextUtils.isEmpty(contentEditText!!.text.toString())) {
            toast("请输入反馈内容！")
            return
        }
        hideKeyboard(currentFocus)
        // With images, the post waits for every upload; with none, "" is passed, which
        // submitFeedback sends as a null image URL.
        if (adapter!!.getCount() > 0) uploadImages() else submitFeedback("")
    }

    private fun onAddPhotoClick(view: View) {
        pickImages(adapter!!.getCount())
    }

    private fun onContentTouch(view: View, event: MotionEvent): Boolean {
        // When the text box can scroll in either direction, the parent may not steal the gesture
        // until the finger lifts, so the box scrolls its own text.
        if ((contentEditText!!.canScrollVertically(1) || contentEditText!!.canScrollVertically(-1))) {
            view.parent.requestDisallowInterceptTouchEvent(true)
            if (event.action == MotionEvent.ACTION_UP) {
                view.parent.requestDisallowInterceptTouchEvent(false)
            }
        }
        // Returning false lets the EditText handle the touch as usual.
        return false
    }

    fun pickImages(pickedCount: Int) {
        hideKeyboard(currentFocus)
        ImageSelectActivity.start(
            this@FeedBackActivity /* context */,
            3 - pickedCount /* maxSelect */,
            object : ImageSelectActivity.OnPhotoSelectListener {
                override fun onSelected(data: List<String>) {
                    val listData = ArrayList<ImageAdapter.ImageItem>()
                    for (path in data) {
                        listData.add(ImageAdapter.ImageItem(path, true))
                    }
                    // The new items are added to the list after 500 ms, through postDelayed.
                    postDelayed(
                        {
                            adapter!!.addData(listData)
                            // On reaching three images the footer is detached so no further picks
                            // can start.
                            if (adapter!!.getCount() == 3) {
                                recyclerView!!.removeFooterView(footerView!!)
                                adapter!!.notifyDataSetChanged()
                            }
                        },
                        500
                    )
                }
            }
        )
    }

    fun uploadImages() {
        showDialog()
        uploadedUrls.clear()
        // One slot per image, indexed like the adapter, so URLs keep the list order whatever order
        // uploads finish in.
        val mediaArray = arrayOfNulls<String>(adapter!!.getCount())
        for (i in 0 until adapter!!.getCount()) {
            val path = adapter!!.getItem(i).path
            // Each image is stored under a random UUID name ending in .png, whatever the source
            // format; all uploads are started in this loop without waiting.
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
                        // On any failure the toast shows and the progress dialog closes; the
                        // success count for this attempt can no longer reach the image count, so
                        // no post follows until commit is tapped again.
                        runOnUiThread {
                            toast(R.string.upload_fail)
                            hideDialog()
                        }
                    }

                    override fun onProgress(request: PutObjectRequest?, current: Long, total: Long) {}
                    override fun onSuccess(request: PutObjectRequest, result: PutObjectResult?) {
                        runOnUiThread {
                            // The public URL is URL_PREFIX, bucket name, ".", ENDPOINT, "/",
                            // object key, written at index i captured by this callback.
                            mediaArray[i] =
                                OssUploader.URL_PREFIX + request.bucketName + "." + OssUploader.ENDPOINT + "/" + request.objectKey
                            uploadedUrls.add(
                                OssUploader.URL_PREFIX + request.bucketName + "." + OssUploader.ENDPOINT + "/" + request.objectKey
                            )
                            // E.g. three images finishing in order 2, 0, 1: the third success sees
                            // size 3 and posts [url0, url1, url2] joined by listToString.
                            if (uploadedUrls.size == adapter!!.getCount()) {
                                submitFeedback(listToString(mediaArray.toList()))
                                uploadedUrls.clear()
                            }
                        }
                    }
                })
        }
    }

    fun submitFeedback(s: String?) {
        val content = contentEditText?.text.toString()
        val phone = phoneEditText?.text.toString()
        EasyHttp.post(this).api(
            FeedbackApi().withContent(content)
                .withImgUrl(if (TextUtils.isEmpty(s)) null else s)
                .withPhone(if (!TextUtils.isEmpty(phone)) phone else null)
        )
            .request(object : HttpCallback<HttpData<Any?>?>(this) {
                // Only success is handled here: it confirms with a toast and closes the page.
                override fun onSucceed(data: HttpData<Any?>?) {
                    this@FeedBackActivity.toast("提交反馈成功")
                    this@FeedBackActivity.finish()
                }
            })
    }
}
