/*
 * RadioGroup that reads its shape attributes into a ShapeHelper and applies them once during
 * construction.
 */
package app.shape.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import config.ShapeDefaults;
import helper.ShapeHelper;
import shape.R;

/**
 * 带形状样式的 RadioGroup
 */

public class ShapeRadioGroup extends RadioGroup {
	public final ShapeHelper shapeHelper;

	/**
	 * Static, so all ShapeRadioGroup instances give their helpers the same defaults.
	 */
	public static final ShapeDefaults builder =new ShapeDefaults();

	public ShapeRadioGroup(Context context) {
		this(context, null);
	}

	public ShapeRadioGroup(Context context, AttributeSet attrs) {
		// RadioGroup offers only one- and two-argument constructors, so no default style attribute
		// is passed here.
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShapeRadioGroup);

		this.shapeHelper = new ShapeHelper(this, typedArray, builder);

		typedArray.recycle();

		shapeHelper.apply();
	}

	public ShapeHelper getShapeHelper() {
		return shapeHelper;
	}
}
