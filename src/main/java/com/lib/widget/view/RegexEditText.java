/*
 * Adds nothing to AppCompatEditText. The three constructors pass straight through, so both code
 * and layout XML can create it with their attributes.
 */
package com.lib.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 普通输入框（输入类型由布局的 inputType 决定）
 */
public class RegexEditText extends AppCompatEditText {

	public RegexEditText(Context context) {
		super(context);
	}

	public RegexEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RegexEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
