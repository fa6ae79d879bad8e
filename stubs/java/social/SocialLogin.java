// Stand-in for the WeChat sign-in SDK's login listener and login data (the real SDK is not rebuilt here).
package social;

public final class SocialLogin {

	public interface OnLoginListener {

		default void onThirdPartyStart(Platform platform) {}

		void onThirdPartyLogin(Platform platform, LoginData data);

		void onThirdPartyError(Platform platform, Throwable throwable);

		default void onThirdPartyCancel(Platform platform) {}
	}

	public static class LoginData {

		private final String id;
		private final String name;
		private final String avatar;

		public LoginData(String id, String name, String avatar) {
			this.id = id;
			this.name = name;
			this.avatar = avatar;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getAvatar() {
			return avatar;
		}
	}
}
