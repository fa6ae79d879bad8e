package util;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 下载网络图片保存到系统相册目录
 */
public final class ImageSaver {

	private static final OkHttpClient CLIENT = new OkHttpClient();

	public interface OnSaveListener {

		void onSuccess(String path);

		void onFailure();
	}

	public static void save(Context context, String url, OnSaveListener listener) {
		Handler handler = new Handler(Looper.getMainLooper());
		new Thread(() -> {
			try (Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
				if (!response.isSuccessful() || response.body() == null) {
					throw new IllegalStateException("HTTP " + response.code());
				}
				File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				dir.mkdirs();
				File file = new File(dir, System.currentTimeMillis() + ".png");
				try (OutputStream out = new FileOutputStream(file)) {
					out.write(response.body().bytes());
				}
				handler.post(() -> listener.onSuccess(file.getAbsolutePath()));
			} catch (Exception e) {
				handler.post(listener::onFailure);
			}
		}).start();
	}
}
