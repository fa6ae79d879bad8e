/*
 * Dialog whose content, size, animation and clicks are set up on a Builder before create builds
 * the window. The Builder inflates one content view and lets views in it be filled and wired by
 * id. It then creates a single dialog, which it keeps and returns on every later create or show.
 */
package base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

/**
 * 对话框基类，内容由 Builder 组装
 */
public class BaseDialog extends AppCompatDialog {

	public BaseDialog(Context context) {
		super(context);
	}

	public interface OnClickListener<V extends View> {

		void onClick(BaseDialog dialog, V view);
	}

	@SuppressWarnings("unchecked")
	public static class Builder<B extends Builder<?>> {

		private final Context context;
		private View contentView;
		private BaseDialog dialog;
		private int animStyle;
		private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
		private boolean cancelable = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Context getContext() {
			return context;
		}

		public B setContentView(int layoutId) {
			// 用一个临时父布局解析，保留根布局在 xml 里的宽高
			contentView = LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
			return (B) this;
		}

		public B setAnimStyle(int style) {
			animStyle = style;
			return (B) this;
		}

		public B setWidth(int px) {
			width = px;
			return (B) this;
		}

		public B setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return (B) this;
		}

		/**
		 * setContentView must come first, because this and the other id lookups read the inflated
		 * content view.
		 */
		public B setText(int viewId, CharSequence text) {
			((TextView) findViewById(viewId)).setText(text);
			return (B) this;
		}

		public B setVisibility(int viewId, int visibility) {
			findViewById(viewId).setVisibility(visibility);
			return (B) this;
		}

		public B setOnClickListener(int viewId, OnClickListener<? extends View> listener) {
			OnClickListener<View> l = (OnClickListener<View>) listener;
			// The click hands over create()'s cached dialog, so the listener can dismiss the same
			// dialog that was shown. The view at viewId must match the listener's V, or the cast
			// fails on click.
			findViewById(viewId).setOnClickListener(v -> l.onClick(create(), v));
			return (B) this;
		}

		public <V extends View> V findViewById(int id) {
			return contentView.findViewById(id);
		}

		public String getString(int resId) {
			return context.getString(resId);
		}

		/**
		 * 只创建一次，之后返回同一个对话框
		 */
		public BaseDialog create() {
			// Settings changed after the first create no longer reach the dialog.
			if (dialog != null) {
				return dialog;
			}
			dialog = new BaseDialog(context);
			dialog.setContentView(contentView, contentView.getLayoutParams());
			dialog.setCancelable(cancelable);
			Window window = dialog.getWindow();
			if (window != null) {
				// The transparent window background lets the content layout's own background show.
				// Width applies to the window, and height always wraps.
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				window.setGravity(Gravity.CENTER);
				window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
				// Zero keeps the default window animation.
				if (animStyle != 0) {
					window.setWindowAnimations(animStyle);
				}
			}
			return dialog;
		}

		public BaseDialog show() {
			BaseDialog d = create();
			d.show();
			return d;
		}
	}
}
