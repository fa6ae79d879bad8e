/*
 * Holds the app's constants. Every server address derives from getHostUrl. getHostUrl reads the
 * "weiqi.server" system property and falls back to a built-in local address that ends in a slash.
 */
package config;

/**
 * 应用配置
 */
public final class AppConfig {

	public static String getHostUrl() {
		return System.getProperty("weiqi.server", "http://127.0.0.1:18080/");
	}

	public static String getHtmlBaseUrl() {
		// Relies on the host ending in a slash, as the default does.
		return getHostUrl() + "h5/";
	}

	public static String getOssEndpoint() {
		String url = getHostUrl();
		// Drops the last character, so a host ending in "/" comes back without it.
		return url.substring(0, url.length() - 1);
	}

	public static String getVersionName() {
		return "1.0.0";
	}

	public static int getVersionNumber() {
		return 100;
	}

	public static String getPackageName() {
		return "com.torrelia.weiqi";
	}

	public static String getSdkAppKey() {
		return "weiqi-sdk";
	}

	public static String getBuglyAppId() {
		return "weiqi-bugly";
	}

	public static boolean isDebugMode() {
		return true;
	}

	public static String getBuglyServerUrl() {
		// No slash is added here because the host already ends with one.
		return getHostUrl() + "bugly";
	}
}
