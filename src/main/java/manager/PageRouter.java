package manager;

import android.content.Context;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.HttpCallback;
import com.torrelia.weiqi.http.api.EventReportApi;
import com.torrelia.weiqi.http.model.HttpData;

/**
 * 埋点事件上报
 */
public final class PageRouter {

	public static void report(Context ctx, int type) {
		report(ctx, type, 0);
	}

	public static void report(Context ctx, int type, Number value) {
		EasyHttp.post(ctx)
				.api(new EventReportApi().setType(type).setValue(value.longValue()))
				.request(new HttpCallback<HttpData<Object>>(null) {

					@Override
					public void onSucceed(HttpData<Object> result) {
					}
				});
	}
}
