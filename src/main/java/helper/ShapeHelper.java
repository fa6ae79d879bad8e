/*
 * Reads shape attributes from a styled attribute array and falls back to ShapeDefaults for any
 * left unset. apply sets a GradientDrawable made from them as the view's background. All values
 * are copied in the constructor, so the array is not needed after it returns and apply can run at
 * any time.
 */
package helper;

import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import config.ShapeDefaults;
import shape.R;

/**
 * 读取 shape_* 属性，给视图设置圆角、填充、描边背景
 */
public class ShapeHelper {

	private final View view;
	private final int solidColor;
	private final int strokeColor;
	private final int strokeWidth;
	private final int radius;

	// ShapeConstraintLayout and ShapeRadioGroup declare the same attrs, so these indices fit both.
	public ShapeHelper(View view, TypedArray typedArray, ShapeDefaults defaults) {
		this.view = view;
		// The same indices serve both layouts only while their shape attributes stay declared
		// alike.
		solidColor = typedArray.getColor(R.styleable.ShapeConstraintLayout_shape_solidColor, defaults.solidColor);
		strokeColor = typedArray.getColor(R.styleable.ShapeConstraintLayout_shape_strokeColor, defaults.strokeColor);
		// Sizes come back in pixels, and a default value is taken as pixels too.
		strokeWidth = typedArray.getDimensionPixelSize(R.styleable.ShapeConstraintLayout_shape_strokeWidth, defaults.strokeWidth);
		radius = typedArray.getDimensionPixelSize(R.styleable.ShapeConstraintLayout_shape_radius, defaults.radius);
	}

	public void apply() {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(solidColor);
		// One radius applies to all four corners.
		drawable.setCornerRadius(radius);
		// With the default width 0 and a transparent colour, no border shows.
		drawable.setStroke(strokeWidth, strokeColor);
		view.setBackground(drawable);
	}
}
