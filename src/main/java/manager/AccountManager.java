/*
 * Keeps one shared Session whose logout removes the stored "userToken" and sets the "token"
 * request header to null. These are the same key and header that password login writes.
 */
package manager;

import network.HttpConfig;
import util.KeyValueStore;

/**
 * 账号管理
 */
public final class AccountManager {

	private static final Session SESSION = new Session();

	public static Session getSession() {
		return SESSION;
	}

	public static final class Session {

		/**
		 * 退出登录：清除本地 token 和请求头
		 */
		public void logout() {
			KeyValueStore.remove("userToken");
			HttpConfig.getInstance().addHeader("token", null);
		}
	}
}
