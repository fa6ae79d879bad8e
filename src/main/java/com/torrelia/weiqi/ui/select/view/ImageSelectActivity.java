/*
 * Lets the user pick images in the system content picker and returns copies of them as cache file
 * paths. start keeps the listener in a static field and launches this screen, and initData opens
 * the picker at once. onActivityResult collects one or many URIs, copies up to maxSelect of them
 * to the cache, passes the paths to the listener and finishes. Because the listener is static, a
 * second start before a result arrives replaces the first listener.
 */
package com.torrelia.weiqi.ui.select.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import base.BaseActivity;

/**
 * 选择图片：打开系统相册，选中的图片复制到缓存目录后把路径交给监听器
 */
public final class ImageSelectActivity extends BaseActivity {

	private static final String MAX_SELECT_KEY = "maxSelect";
	private static final int REQUEST_CODE = 1;

	/** 等待结果的监听器，一次只有一个选择界面 */
	private static OnPhotoSelectListener sListener;

	public interface OnPhotoSelectListener {
		void onSelected(List<String> data);
	}

	public static void start(Activity activity, OnPhotoSelectListener listener) {
		// Defaults to a single image.
		start(activity, 1, listener);
	}

	public static void start(Activity activity, int maxSelect, OnPhotoSelectListener listener) {
		sListener = listener;
		Intent intent = new Intent(activity, ImageSelectActivity.class);
		intent.putExtra(MAX_SELECT_KEY, maxSelect);
		activity.startActivity(intent);
	}

	@Override
	protected void initData() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		// Multiple selection is offered only when more than one image is allowed. Any extra items
		// the picker returns are trimmed by the loop in onActivityResult.
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getMaxSelect() > 1);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The listener is taken and cleared first, so it fires at most once and is not held after
		// this screen ends, even on cancel.
		OnPhotoSelectListener listener = sListener;
		sListener = null;
		List<String> paths = new ArrayList<>();
		if (resultCode == RESULT_OK && data != null) {
			List<Uri> uris = new ArrayList<>();
			// Multiple picks arrive in ClipData and a single pick in getData, so both are read,
			// ClipData first.
			ClipData clipData = data.getClipData();
			if (clipData != null) {
				for (int i = 0; i < clipData.getItemCount(); i++) {
					uris.add(clipData.getItemAt(i).getUri());
				}
			} else if (data.getData() != null) {
				uris.add(data.getData());
			}
			int max = getMaxSelect();
			for (Uri uri : uris) {
				// Stops once max paths are copied, so with max 2 and 3 URIs the third is skipped.
				// A failed copy adds nothing, so a later URI can take its place.
				if (paths.size() >= max) {
					break;
				}
				String path = copyToCache(uri);
				if (path != null) {
					paths.add(path);
				}
			}
		}
		// A cancel, missing data or copies that all fail give no callback at all, but the screen
		// still finishes.
		if (listener != null && !paths.isEmpty()) {
			listener.onSelected(paths);
		}
		finish();
	}

	private int getMaxSelect() {
		// Falls back to 1 when the extra is missing.
		return getIntent().getIntExtra(MAX_SELECT_KEY, 1);
	}

	/** 复制到 cache/select/UUID.png，返回绝对路径；读不到时返回 null */
	private String copyToCache(Uri uri) {
		// A random UUID name keeps repeated picks from overwriting each other. The extension is
		// .png whatever the source format is.
		File file = new File(getCacheDir(), "select/" + UUID.randomUUID() + ".png");
		// The result is not checked. If the directory is missing, opening the output stream throws
		// and the IOException branch returns null.
		file.getParentFile().mkdirs();
		try (InputStream in = getContentResolver().openInputStream(uri);
			 OutputStream out = new FileOutputStream(file)) {
			if (in == null) {
				return null;
			}
			// Copies in 8 KB chunks until read reports the end with -1.
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		}
	}
}
