/*
 * Fallback fill, stroke and corner values that ShapeHelper uses for attributes a layout leaves
 * unset. All start transparent or zero, so by default no background is visible.
 */
package config;

import android.graphics.Color;

/**
 * 形状背景的默认值，布局里没写的属性取这里的值
 */
public class ShapeDefaults {
	public int solidColor = Color.TRANSPARENT;
	public int strokeColor = Color.TRANSPARENT;
	public int strokeWidth = 0;
	public int radius = 0;
}
