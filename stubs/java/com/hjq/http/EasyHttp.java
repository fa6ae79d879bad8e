// Stand-in for the HTTP client library's request builder (EasyHttp), which no registry here serves.
package com.hjq.http;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.hjq.http.listener.HttpCallback;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import gson.GsonFactory;
import model.BodyType;
import network.HttpConfig;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import request.RequestApi;
import request.RequestType;

public final class EasyHttp {

	private static final OkHttpClient CLIENT = new OkHttpClient();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
	private static final MediaType STREAM = MediaType.get("application/octet-stream");

	private final Object owner;
	private final boolean post;
	private RequestApi api;

	private EasyHttp(Object owner, boolean post) {
		this.owner = owner;
		this.post = post;
	}

	public static EasyHttp get(Object owner) {
		return new EasyHttp(owner, false);
	}

	public static EasyHttp post(Object owner) {
		return new EasyHttp(owner, true);
	}

	public EasyHttp api(RequestApi api) {
		this.api = api;
		return this;
	}

	public <T> void request(HttpCallback<T> callback) {
		Request request;
		try {
			request = buildRequest();
		} catch (Exception e) {
			callback.onFail(e);
			return;
		}
		Type type = resultType(callback.getClass());
		Call call = CLIENT.newCall(request);
		callback.onStart(call);
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call c, IOException e) {
				deliver(callback, call, null, e);
			}

			@Override
			@SuppressWarnings("unchecked")
			public void onResponse(Call c, Response response) {
				try (Response r = response) {
					T result = (T) HttpConfig.getInstance().getHandler().handle(r, type);
					deliver(callback, call, result, null);
				} catch (Exception e) {
					deliver(callback, call, null, e);
				}
			}
		});
	}

	private <T> void deliver(HttpCallback<T> callback, Call call, T result, Exception error) {
		MAIN.post(() -> {
			// The owner is gone: nobody is left to hear the answer
			if (owner instanceof LifecycleOwner
					&& ((LifecycleOwner) owner).getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
				// In this stub a destroyed owner only loses the reply and skips onEnd, while the
				// call itself runs on; the EasyHttp library instead cancels the requests tied to a
				// LifecycleOwner once it is destroyed.
				return;
			}
			if (error == null) {
				callback.onSucceed(result);
			} else {
				callback.onFail(error);
			}
			callback.onEnd(call);
		});
	}

	private Request buildRequest() throws IllegalAccessException {
		String url = HttpConfig.getInstance().getServer() + api.getApi();
		Request.Builder builder = new Request.Builder();
		for (Map.Entry<String, String> header : HttpConfig.getInstance().getHeaders().entrySet()) {
			builder.header(header.getKey(), header.getValue());
		}
		if (!post) {
			HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
			JsonObject json = GsonFactory.getSingletonGson().toJsonTree(api).getAsJsonObject();
			for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
				if (entry.getValue().isJsonPrimitive()) {
					urlBuilder.addQueryParameter(entry.getKey(), entry.getValue().getAsString());
				}
			}
			return builder.url(urlBuilder.build()).get().build();
		}
		RequestBody body;
		if (api instanceof RequestType && ((RequestType) api).getBodyType() == BodyType.FORM) {
			body = formBody();
		} else {
			body = RequestBody.create(GsonFactory.getSingletonGson().toJson(api), JSON);
		}
		return builder.url(url).post(body).build();
	}

	/** Multipart form of the api object's own fields: files as file parts, the rest as text. */
	private RequestBody formBody() throws IllegalAccessException {
		MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (Class<?> c = api.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
					continue;
				}
				field.setAccessible(true);
				Object value = field.get(api);
				if (value == null) {
					continue;
				}
				if (value instanceof File) {
					File file = (File) value;
					form.addFormDataPart(field.getName(), file.getName(), RequestBody.create(file, STREAM));
				} else {
					form.addFormDataPart(field.getName(), String.valueOf(value));
				}
			}
		}
		return form.build();
	}

	/** The T of the callback's HttpCallback<T> superclass. */
	private static Type resultType(Class<?> c) {
		for (; c != null && c != Object.class; c = c.getSuperclass()) {
			Type superType = c.getGenericSuperclass();
			if (superType instanceof ParameterizedType
					&& ((ParameterizedType) superType).getRawType() == HttpCallback.class) {
				return ((ParameterizedType) superType).getActualTypeArguments()[0];
			}
		}
		return Object.class;
	}
}
