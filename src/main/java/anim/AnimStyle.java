/*
 * Holds the platform dialog animation for BaseDialog.Builder.setAnimStyle.
 */
package anim;

/**
 * 窗口动画样式
 */
public final class AnimStyle {

	public static final int DIALOG = android.R.style.Animation_Dialog;
}
