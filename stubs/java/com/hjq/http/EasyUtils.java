// Stand-in for the HTTP client library's helpers, which no registry here serves.
package com.hjq.http;

public final class EasyUtils {

	private EasyUtils() {}

	/** Share of current in total, 0..100. */
	public static int getProgressPercent(long total, long current) {
		if (total <= 0) {
			return 0;
		}
		return (int) (current * 100 / total);
	}
}
