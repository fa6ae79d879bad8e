/*
 * ConstraintLayout that reads its shape attributes from XML into a ShapeHelper, which applies them
 * once in the constructor and stays reachable through a public field and getter.
 */
package app.shape.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

import config.ShapeDefaults;
import helper.ShapeHelper;
import shape.R;

public class ShapeConstraintLayout extends ConstraintLayout {
	public final ShapeHelper shapeHelper;

	/**
	 * Static, so every instance hands these same defaults to its ShapeHelper.
	 */
	public static final ShapeDefaults builder=new ShapeDefaults();

	public ShapeConstraintLayout(Context context) {
		this(context, null);
	}

	public ShapeConstraintLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShapeConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShapeConstraintLayout);

		this.shapeHelper = new ShapeHelper(this, typedArray, builder);
		// The helper reads the array before this point, and the array must not be touched after it
		// is recycled.
		typedArray.recycle();

		shapeHelper.apply();
	}

	public ShapeHelper getShapeHelper() {
		return shapeHelper;
	}
}
