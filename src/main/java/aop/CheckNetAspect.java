/*
 * Wraps a method call and runs it only when the device reports a connected network; otherwise it
 * shows a toast. The Context comes from the call's arguments, or else from the top activity.
 */
package aop;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import org.aspectj.lang.ProceedingJoinPoint;

import manager.ActivityManager;

/**
 * 网络检查切面：没有网络时不执行方法
 */
public class CheckNetAspect {

	private static final CheckNetAspect INSTANCE = new CheckNetAspect();

	public static CheckNetAspect aspectOf() {
		return INSTANCE;
	}

	public Object aroundJoinPoint(ProceedingJoinPoint jp) throws Throwable {
		Context context = null;
		for (Object arg : jp.getArgs()) {
			if (arg instanceof Context) {
				context = (Context) arg;
				break;
			}
		}
		// With neither an argument Context nor a top activity, the check is skipped and the call
		// proceeds.
		if (context == null) {
			context = ActivityManager.getInstance().getTopActivity();
		}
		if (context != null) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				Toast.makeText(context, "当前没有网络连接", Toast.LENGTH_SHORT).show();
				// The wrapped method is not run, and null is returned in its place.
				return null;
			}
		}
		return jp.proceed();
	}
}
