/*
 * Binds each product Bean into a list cell. Glide loads its image URL, and the title and
 * introduction go into two text views. List data and clicks are handled by BaseRecyclerAdapter.
 */
package adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torrelia.weiqi.R;
import com.torrelia.weiqi.http.api.me.MoreProductsApi;

import base.BaseRecyclerAdapter;

/**
 * 更多产品列表
 */
public class ProductAdapter extends BaseRecyclerAdapter<MoreProductsApi.Bean> {

	public ProductAdapter(Context context) {
		super(context);
	}

	@Override
	protected int getItemLayout() {
		return R.layout.product_item;
	}

	@Override
	protected void bind(ViewHolder holder, MoreProductsApi.Bean item, int position) {
		ImageView image = holder.itemView.findViewById(R.id.iv_product_image);
		// Views are looked up again on every bind; nothing is cached in the holder.
		Glide.with(getContext()).load(item.getImg()).into(image);
		((TextView) holder.itemView.findViewById(R.id.tv_product_title)).setText(item.getTitle());
		((TextView) holder.itemView.findViewById(R.id.tv_product_introduce)).setText(item.getIntroduce());
	}
}
