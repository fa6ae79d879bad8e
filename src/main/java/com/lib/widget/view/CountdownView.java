/*
 * A self-reposting Runnable counts down on this view's own message queue. stop restores the saved
 * text and re-enables the view, and detaching from the window calls stop.
 */
package com.lib.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 验证码倒计时按钮：start() 后每秒显示剩余秒数，期间不可点击，结束后恢复原文字
 */
public class CountdownView extends AppCompatTextView {

	private static final int TOTAL_SECONDS = 60;

	private int remaining;
	private CharSequence originalText;
	private boolean counting;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (remaining <= 0) {
				stop();
				return;
			}
			setText(remaining + " 秒");
			remaining--;
			postDelayed(this, 1000);
		}
	};

	public CountdownView(Context context) {
		super(context);
	}

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CountdownView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void start() {
		removeCallbacks(tick);
		if (!counting) {
			// Saved only on the first start, so a restart mid-count keeps the real label instead
			// of countdown text.
			originalText = getText();
			counting = true;
		}
		remaining = TOTAL_SECONDS;
		setEnabled(false);
		// Example: shows 60 immediately and 1 after 59 seconds, then restores the label after 60
		// seconds.
		tick.run();
	}

	private void stop() {
		removeCallbacks(tick);
		if (counting) {
			counting = false;
			setText(originalText);
			setEnabled(true);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		stop();
		super.onDetachedFromWindow();
	}
}
