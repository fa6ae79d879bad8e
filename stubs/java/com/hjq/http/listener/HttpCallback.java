// Stand-in for the HTTP client library's callback class, which no registry here serves.
package com.hjq.http.listener;

import okhttp3.Call;

/** The reply is parsed into T, read from the subclass' generic superclass. */
public abstract class HttpCallback<T> {

	private final OnHttpListener listener;

	public HttpCallback(OnHttpListener listener) {
		this.listener = listener;
	}

	public void onStart(Call call) {
		if (listener != null) {
			listener.onHttpStart(call);
		}
	}

	public abstract void onSucceed(T result);

	public void onFail(Exception e) {
		if (listener != null) {
			listener.onHttpFail(e);
		}
	}

	public void onEnd(Call call) {
		if (listener != null) {
			listener.onHttpEnd(call);
		}
	}
}
