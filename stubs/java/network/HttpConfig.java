// Stand-in for the HTTP client library's global settings (server, headers, reply handler), which no registry here serves.
package network;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import gson.GsonFactory;
import okhttp3.Response;

public final class HttpConfig {

	public interface Handler {
		Object handle(Response response, Type type) throws Exception;
	}

	private static final HttpConfig INSTANCE = new HttpConfig();

	private final Map<String, String> headers = new LinkedHashMap<>();
	private String server;
	// Default: parse the body as JSON into the wanted type
	private Handler handler = (response, type) -> GsonFactory.getSingletonGson().fromJson(response.body().string(), type);

	private HttpConfig() {}

	public static HttpConfig getInstance() {
		return INSTANCE;
	}

	public void setServer(String url) {
		server = url;
	}

	public String getServer() {
		return server;
	}

	/** A null value removes the header. */
	public synchronized void addHeader(String key, String value) {
		if (value == null) {
			headers.remove(key);
		} else {
			headers.put(key, value);
		}
	}

	public synchronized Map<String, String> getHeaders() {
		return new LinkedHashMap<>(headers);
	}

	public void setHandler(Handler h) {
		handler = h;
	}

	public Handler getHandler() {
		return handler;
	}
}
