/*
 * FrameLayout that shows loading, empty or error text over its children through one TextView
 * created on demand. The three show methods all go through showHint. showHint creates the hint
 * view on first use, sets its text and click handler and makes it visible. hide only sets it to
 * gone and keeps it for the next show.
 */
package com.torrelia.weiqi.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torrelia.weiqi.R;

/**
 * 状态布局：在内容之上盖一层提示文字（加载中、空数据、加载失败），hide() 露出内容
 */
public class StatusLayout extends FrameLayout {

	/**
	 * Null until the first show call, so hide before then does nothing.
	 */
	private TextView hintView;

	public StatusLayout(Context context) {
		super(context);
	}

	public StatusLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StatusLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void show() {
		showHint(R.string.status_layout_loading, null);
	}

	public void showEmpty() {
		showHint(R.string.status_layout_empty, null);
	}

	public void showError(OnRetryListener listener) {
		showHint(R.string.status_layout_error, listener);
	}

	public void hide() {
		if (hintView != null) {
			hintView.setVisibility(GONE);
		}
	}

	private void showHint(int textId, OnRetryListener listener) {
		if (hintView == null) {
			// Added last, so it lies over the content; it is clickable, so the content gets no touches.
			hintView = new TextView(getContext());
			hintView.setGravity(Gravity.CENTER);
			hintView.setTextColor(Color.parseColor("#666666"));
			hintView.setBackgroundColor(Color.WHITE);
			// Matching the parent in both directions makes the hint cover all of the content.
			addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		hintView.setText(textId);
		// The handler is replaced on every show, so loading and empty states drop the retry that
		// showError set.
		hintView.setOnClickListener(v -> {
			if (listener != null) {
				// The layout passes itself, so the listener can call show() again while it
				// retries.
				listener.onRetry(this);
			}
		});
		hintView.setVisibility(VISIBLE);
	}

	public interface OnRetryListener {
		void onRetry(StatusLayout layout);
	}
}
