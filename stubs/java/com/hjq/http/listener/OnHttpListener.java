// Stand-in for the HTTP client library's listener interface, which no registry here serves.
package com.hjq.http.listener;

import okhttp3.Call;

public interface OnHttpListener {

	default void onHttpStart(Call call) {}

	default void onHttpEnd(Call call) {}

	default void onHttpFail(Exception e) {}
}
