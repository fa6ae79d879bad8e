/*
 * Base screen that inflates getLayoutId and runs the setup hooks in a fixed order. It also
 * provides shared helpers for toasts, extras, main-thread posting, click routing, a loading dialog
 * and runtime permissions. As the HTTP listener, it shows the dialog when a request starts, hides
 * it when the request ends, and toasts the message on failure. onDestroy clears pending posts and
 * the dialog.
 */
package base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.http.listener.OnHttpListener;
import com.torrelia.weiqi.R;

import java.util.List;

import manager.ActivityManager;
import okhttp3.Call;
import util.KeyValueStore;

/**
 * Activity 基类
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener, OnHttpListener {

	/**
	 * Tags requests made by requestPermission, so onRequestPermissionsResult ignores results of
	 * any other request.
	 */
	private static final int PERMISSION_REQUEST_CODE = 1024;

	/**
	 * Bound to the main looper, so posted runnables run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 加载对话框 */
	private BaseDialog loadingDialog;
	/** 等待结果的权限申请 */
	private OnPermissionCallback permissionCallback;
	private String permissionMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleTaskRoot();
	}

	protected void handleTaskRoot() {
		// Zero means the subclass sets its own content, so setContentView is skipped.
		int layout = getLayoutId();
		if (layout != 0) {
			setContentView(layout);
		}
		// Content comes first so initView can find views, then adapters, then the data that fills
		// them, then listeners and animation.
		createStatusBarConfig().init();
		initView();
		initAdapter();
		initData();
		initListener();
		startAnimation();
	}

	protected int getLayoutId() {
		return 0;
	}

	protected ImmersionBar createStatusBarConfig() {
		return ImmersionBar.with(this);
	}

	protected void initView() {
	}

	protected void initAdapter() {
	}

	protected void initData() {
	}

	protected void initListener() {
	}

	protected void startAnimation() {
	}

	public void toast(int id) {
		Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
	}

	public void toast(CharSequence text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public String getStringExtra(String key) {
		return getIntent().getStringExtra(key);
	}

	public int getIntExtra(String key) {
		return getIntent().getIntExtra(key, 0);
	}

	public boolean getBooleanExtra(String key) {
		return getIntent().getBooleanExtra(key, false);
	}

	public void post(Runnable r) {
		handler.post(r);
	}

	public void postDelayed(Runnable r, long delayMillis) {
		handler.postDelayed(r, delayMillis);
	}

	/**
	 * Null views are skipped; every other view reports to onClick, which subclasses override.
	 */
	public void setOnClickListener(View... views) {
		for (View view : views) {
			if (view != null) {
				view.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View view) {
	}

	public void hideKeyboard(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (manager != null) {
			manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public Activity getActivity() {
		return this;
	}

	public Activity getTopActivity() {
		return ActivityManager.getInstance().getTopActivity();
	}

	public Context getContext() {
		return this;
	}

	public void startActivity(Class<? extends Activity> cls) {
		startActivity(new Intent(this, cls));
	}

	public void showDialog() {
		// A dialog cannot be shown for an activity that is finishing or destroyed, so the call is
		// ignored.
		if (isFinishing() || isDestroyed()) {
			return;
		}
		// Built once and reused afterwards. It is not cancelable, so the user cannot dismiss it
		// while a request runs.
		if (loadingDialog == null) {
			loadingDialog = new BaseDialog.Builder<>(this)
					.setContentView(R.layout.loading_dialog)
					.setCancelable(false)
					.create();
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	public void hideDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	public void requestPermission(Activity activity, String message, OnPermissionCallback callback, String... permissions) {
		// Example: with no permissions passed, granted stays true and onGranted runs at once
		// without asking.
		boolean granted = true;
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				granted = false;
				break;
			}
		}
		if (granted) {
			callback.onGranted();
			return;
		}
		// Only one request is pending at a time; a second call before the result replaces this
		// callback and message.
		permissionCallback = callback;
		permissionMessage = message;
		ActivityCompat.requestPermissions(activity, permissions, PERMISSION_REQUEST_CODE);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != PERMISSION_REQUEST_CODE || permissionCallback == null) {
			return;
		}
		// Cleared before use, so a repeated result cannot call onGranted twice.
		OnPermissionCallback callback = permissionCallback;
		permissionCallback = null;
		// An empty result array counts as denied. Example: for [GRANTED, DENIED] the loop stops
		// with granted false, and permissionMessage is toasted.
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				granted = false;
				break;
			}
		}
		if (granted) {
			callback.onGranted();
		} else {
			toast(permissionMessage);
		}
	}

	public boolean isLoggedIn() {
		// A null or empty token means logged out.
		return !TextUtils.isEmpty(KeyValueStore.getString("userToken"));
	}

	public String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 非空项用逗号连接
	 */
	public String listToString(List<String> list) {
		// Example: [a, empty, null, b] gives "a,b"; a comma is added only before the second and
		// later kept items.
		StringBuilder builder = new StringBuilder();
		for (String item : list) {
			if (TextUtils.isEmpty(item)) {
				continue;
			}
			if (builder.length() > 0) {
				builder.append(',');
			}
			builder.append(item);
		}
		return builder.toString();
	}

	@Override
	public void onHttpStart(Call call) {
		showDialog();
	}

	@Override
	public void onHttpEnd(Call call) {
		hideDialog();
	}

	@Override
	public void onHttpFail(Exception e) {
		toast(e.getMessage());
	}

	@Override
	protected void onDestroy() {
		hideDialog();
		// Drops posted runnables so none run after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
