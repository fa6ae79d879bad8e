// Stand-in for the WeChat pay SDK (the real SDK is not rebuilt here):
// there is no WeChat in this environment, so every payment answers unpaid.
package pay;

import android.app.Activity;

public final class WeChatPay {

	public static void pay(Activity activity, String prepayId, OnPayListener listener) {
		listener.onPayFail("当前环境不支持微信支付");
	}

	public interface OnPayListener {

		void onPaySuccess();

		void onPayFail(String msg);
	}
}
