package util;

import android.content.Context;
import android.text.TextUtils;

import com.torrelia.weiqi.ui.login.LoginActivity;

/**
 * 跳转登录
 */
public final class LoginHelper {

	/**
	 * always 为 false 时只在未登录时跳转
	 */
	public static void toLogin(Context context, boolean always) {
		if (always || TextUtils.isEmpty(KeyValueStore.getString("userToken"))) {
			LoginActivity.Launcher.launch(context);
		}
	}
}
