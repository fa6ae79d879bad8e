/*
 * WebView that sets JavaScript and DOM storage on construction and follows a LifecycleOwner.
 * Resume and pause pass to the WebView's own onResume and onPause. Destroy stops loading, removes
 * child views and destroys the view. The client setters pass straight to the WebView ones but
 * accept only this view's client types.
 */
package com.torrelia.weiqi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * 网页视图：开启 JS 与 DOM 存储，随页面生命周期暂停、恢复、销毁
 */
public class BrowserView extends WebView {

	public BrowserView(Context context) {
		// Delegates so that both constructors apply the same settings.
		this(context, null);
	}

	public BrowserView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}

	public void setLifecycleOwner(LifecycleOwner owner) {
		// Each call adds another observer, so attach the view to one owner and do it once.
		owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
			if (event == Lifecycle.Event.ON_RESUME) {
				onResume();
			} else if (event == Lifecycle.Event.ON_PAUSE) {
				onPause();
			} else if (event == Lifecycle.Event.ON_DESTROY) {
				// After this branch the view is destroyed and must not be used again.
				stopLoading();
				removeAllViews();
				destroy();
			}
		});
	}

	public void setBrowserViewClient(BrowserViewClient client) {
		setWebViewClient(client);
	}

	public void setBrowserChromeClient(BrowserChromeClient client) {
		setWebChromeClient(client);
	}

	public static class BrowserViewClient extends WebViewClient {
	}

	public static class BrowserChromeClient extends WebChromeClient {
		/**
		 * The view is accepted but not kept.
		 */
		public BrowserChromeClient(BrowserView view) {
		}
	}
}
