/*
 * Installed on HttpConfig by WeiqiApp. Every reply body is parsed with the shared Gson into the
 * requested type before the envelope code is checked.
 */
package com.torrelia.weiqi.http.model;

import java.io.IOException;
import java.lang.reflect.Type;

import gson.GsonFactory;
import network.HttpConfig;
import okhttp3.Response;

/**
 * Turns a reply into the callback's type; a failed HTTP status or an envelope whose code is not
 * 200 becomes an exception carrying the reason.
 */
public class RequestHandler implements HttpConfig.Handler {

	@Override
	public Object handle(Response response, Type type) throws Exception {
		if (!response.isSuccessful()) {
			throw new IOException("服务器响应异常：" + response.code());
		}
		String body = response.body().string();
		Object result = GsonFactory.getSingletonGson().fromJson(body, type);
		// Only HttpData results are checked. Example: {"code":401,"message":"x"} throws
		// ResultException("x"), and a body with no code parses to zero and also throws.
		if (result instanceof HttpData && ((HttpData<?>) result).getCode() != 200) {
			throw new ResultException(((HttpData<?>) result).getMessage());
		}
		return result;
	}

	private static class ResultException extends Exception {

		ResultException(String message) {
			super(message);
		}
	}
}
