/*
 * Writes debug lines to Logcat, always under the tag "weiqi".
 */
package log;

import android.util.Log;

/**
 * 日志输出
 */
public final class Logger {

	public static void d(String msg) {
		Log.d("weiqi", msg);
	}
}
