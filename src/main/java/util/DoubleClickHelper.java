package util;

import android.os.SystemClock;

/**
 * 双击判断
 */
public final class DoubleClickHelper {

	private static final long INTERVAL = 1500;
	/** 上次调用的时间，-1 表示还没有调用过 */
	private static long lastTime = -1;

	public static boolean isOnDoubleClick() {
		long now = SystemClock.uptimeMillis();
		boolean twice = lastTime >= 0 && now - lastTime < INTERVAL;
		lastTime = now;
		return twice;
	}
}
