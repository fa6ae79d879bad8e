/*
 * AppCompatEditText with no behaviour of its own. The constructors only forward, so it can be
 * built in code or inflated from layout XML with attributes.
 */
package com.lib.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 普通输入框（不带清除图标）
 */
public class ClearEditText extends AppCompatEditText {

	public ClearEditText(Context context) {
		super(context);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
