// Stand-in for the WeChat sign-in SDK's entry point (the real SDK is not rebuilt here):
// there is no WeChat in this environment, so every sign-in ends in an error.
package social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class SdkInitializer {

	public static void init(Context context, String appKey) {}

	public static String getOAID() {
		return "";
	}

	public static void login(Activity activity, Platform platform, SocialLogin.OnLoginListener listener) {
		listener.onThirdPartyStart(platform);
		listener.onThirdPartyError(platform, new IllegalStateException("当前环境不支持微信登录"));
	}

	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {}

	public static void onDestroy(Activity activity) {}
}
