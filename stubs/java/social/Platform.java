// Stand-in for the WeChat sign-in SDK's platform enum (the real SDK is not rebuilt here).
package social;

public enum Platform {
	WECHAT
}
