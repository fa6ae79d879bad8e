/*
 * Builds a message dialog from the message_dialog layout with confirm and cancel buttons. The
 * Builder looks up its text views once in the constructor, and the chained setters change them.
 * Confirm calls the OnListener if one is set and otherwise just dismisses. Cancel always
 * dismisses.
 */
package dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torrelia.weiqi.R;

import anim.AnimStyle;
import base.BaseDialog;

/**
 * 消息对话框
 */
public final class MessageDialog {

	public interface OnListener {

		void onConfirm(BaseDialog dialog);
	}

	public static class Builder extends BaseDialog.Builder<Builder> {

		private final TextView titleView;
		private final TextView messageView;
		private final TextView confirmView;
		private final TextView cancelView;
		private OnListener listener;

		public Builder(Context context) {
			super(context);
			setContentView(R.layout.message_dialog);
			setAnimStyle(AnimStyle.DIALOG);
			titleView = findViewById(R.id.tv_message_title);
			messageView = findViewById(R.id.tv_message_message);
			confirmView = findViewById(R.id.tv_message_confirm);
			cancelView = findViewById(R.id.tv_message_cancel);
			// The listener is read at click time, so setListener may be called after this line.
			// When a listener is set, dismissing is left to it.
			setOnClickListener(R.id.tv_message_confirm, (dialog, view) -> {
				if (listener != null) {
					listener.onConfirm(dialog);
				} else {
					dialog.dismiss();
				}
			});
			setOnClickListener(R.id.tv_message_cancel, (dialog, view) -> dialog.dismiss());
		}

		public Builder hideTitle() {
			titleView.setVisibility(View.GONE);
			return this;
		}

		public Builder setMessage(CharSequence text) {
			messageView.setText(text);
			return this;
		}

		public Builder setConfirm(int resId) {
			confirmView.setText(resId);
			return this;
		}

		/**
		 * 传 null 隐藏取消按钮
		 */
		public Builder setCancel(String text) {
			cancelView.setText(text);
			// Any non-null string shows the button again, even an empty one.
			cancelView.setVisibility(text == null ? View.GONE : View.VISIBLE);
			return this;
		}

		public Builder setListener(OnListener listener) {
			this.listener = listener;
			return this;
		}
	}
}
