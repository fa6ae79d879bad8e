/*
 * Enables a main view only while every registered text view has text. The Builder collects the
 * views and the main view. The constructor attaches itself as watcher to each view and sets the
 * state at once. Every later edit rechecks all views.
 */
package helper;

import android.app.Activity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入框监听：所有输入框都有内容时才启用主按钮
 */
public final class InputTextManager implements TextWatcher {

	private final View mainView;
	private final List<TextView> views;

	private InputTextManager(View mainView, List<TextView> views) {
		this.mainView = mainView;
		this.views = views;
		for (TextView view : views) {
			view.addTextChangedListener(this);
		}
		// Sets the state at once, without waiting for the first edit.
		notifyChanged();
	}

	/**
	 * The activity argument is not read.
	 */
	public static Builder with(Activity activity) {
		return new Builder();
	}

	private void notifyChanged() {
		for (TextView view : views) {
			// Stops at the first empty view, so with two fields and the second one empty the main
			// view is disabled.
			if (TextUtils.isEmpty(view.getText())) {
				mainView.setEnabled(false);
				return;
			}
		}
		// With no views added the loop passes and the main view is enabled.
		mainView.setEnabled(true);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		notifyChanged();
	}

	public static final class Builder {

		private final List<TextView> views = new ArrayList<>();
		private View mainView;

		public Builder addView(TextView view) {
			// Null views are skipped, so a field missing from a layout is simply left out.
			if (view != null) {
				views.add(view);
			}
			return this;
		}

		/**
		 * Must be set before build, because the constructor enables or disables it straight away.
		 */
		public Builder setMain(View view) {
			mainView = view;
			return this;
		}

		public InputTextManager build() {
			return new InputTextManager(mainView, views);
		}
	}
}
