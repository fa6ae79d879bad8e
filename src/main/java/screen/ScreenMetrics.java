package screen;

import android.content.res.Resources;

/**
 * 屏幕尺寸
 */
public final class ScreenMetrics {

	public static int getScreenWidth() {
		return Resources.getSystem().getDisplayMetrics().widthPixels;
	}
}
