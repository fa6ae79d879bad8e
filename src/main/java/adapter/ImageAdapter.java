/*
 * Shows a row of chosen images. Glide loads each ImageItem's path into its cell, and the delete
 * icon appears only when that item is deletable. Cell creation and click wiring come from
 * BaseRecyclerAdapter.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.torrelia.weiqi.R;

import base.BaseRecyclerAdapter;

/**
 * 已选图片列表（反馈、举报页面）
 */
public class ImageAdapter extends BaseRecyclerAdapter<ImageAdapter.ImageItem> {

	public ImageAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getItemLayout() {
		return R.layout.image_item;
	}

	@Override
	protected void bind(ViewHolder holder, ImageItem item, int position) {
		ImageView image = holder.itemView.findViewById(R.id.iv_photo_select_image);
		Glide.with(getContext()).load(item.path).into(image);
		// GONE takes the icon out of layout instead of leaving an empty slot.
		holder.itemView.findViewById(R.id.iv_photo_select_delete)
				.setVisibility(item.deletable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Immutable: path and deletable are fixed at construction.
	 */
	public static class ImageItem {
		private final String path;
		private final boolean deletable;

		public ImageItem(String path, boolean deletable) {
			this.path = path;
			this.deletable = deletable;
		}

		public String getPath() {
			return path;
		}
	}
}
