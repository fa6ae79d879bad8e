package util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 键值存储（SharedPreferences）
 */
public final class KeyValueStore {

	private static SharedPreferences preferences;

	public static void init(Context context) {
		preferences = context.getSharedPreferences("weiqi", Context.MODE_PRIVATE);
	}

	public static void put(String key, Object value) {
		SharedPreferences.Editor editor = preferences.edit();
		if (value == null) {
			editor.remove(key);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			editor.putString(key, value.toString());
		}
		editor.apply();
	}

	public static String getString(String key) {
		Object value = getValue(key);
		return value == null ? null : value.toString();
	}

	public static Object getValue(String key) {
		return preferences.getAll().get(key);
	}

	public static void remove(String key) {
		preferences.edit().remove(key).apply();
	}
}
