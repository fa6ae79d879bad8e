/*
 * Wraps whatever adapter is set in WrapAdapter, which reports the real items first and the footer
 * views after them. Footers live in two parallel lists, the views and their view types, kept at
 * the same index. Adding or removing a footer updates both lists and refreshes the adapter.
 */
package com.lib.widget.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 支持尾部视图的 RecyclerView：尾部视图排在条目之后
 */
public class WrapRecyclerView extends RecyclerView {

	private final List<View> footers = new ArrayList<>();
	// Each footer gets its own view type, so a re-added footer never reuses an old footer's holder.
	private final List<Integer> footerTypes = new ArrayList<>();
	/**
	 * Footer types count up from Integer.MIN_VALUE, so the first footer gets MIN_VALUE and the
	 * next MIN_VALUE + 1.
	 */
	private int nextFooterType = Integer.MIN_VALUE;
	private WrapAdapter wrapAdapter;

	public WrapRecyclerView(@NonNull Context context) {
		super(context);
	}

	public WrapRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public WrapRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setAdapter(@Nullable Adapter adapter) {
		// Set a layout manager before setAdapter to get anything but a horizontal list.
		if (getLayoutManager() == null) {
			setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
		}
		wrapAdapter = adapter == null ? null : new WrapAdapter(adapter);
		super.setAdapter(wrapAdapter);
	}

	public View addFooterView(int layoutId) {
		View view = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
		footers.add(view);
		footerTypes.add(nextFooterType++);
		if (wrapAdapter != null) {
			wrapAdapter.notifyDataSetChanged();
		}
		return view;
	}

	public void removeFooterView(View view) {
		int index = footers.indexOf(view);
		// Views that are not footers are ignored.
		if (index < 0) {
			return;
		}
		footers.remove(index);
		footerTypes.remove(index);
		if (wrapAdapter != null) {
			wrapAdapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings({"rawtypes", "unchecked"})
	private class WrapAdapter extends Adapter<ViewHolder> {

		private final Adapter real;

		// Relays the real adapter's full-data refresh, such as BaseRecyclerAdapter's
		// notifyDataSetChanged, to the wrapper.
		private final AdapterDataObserver observer = new AdapterDataObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}
		};

		WrapAdapter(Adapter real) {
			this.real = real;
		}

		@Override
		public int getItemCount() {
			return real.getItemCount() + footers.size();
		}

		@Override
		public int getItemViewType(int position) {
			int count = real.getItemCount();
			// Example: 3 real items and 2 footers give 5 positions; position 4 maps to footerTypes
			// index 1, which is MIN_VALUE + 1.
			return position < count ? real.getItemViewType(position) : footerTypes.get(position - count);
		}

		@NonNull
		@Override
		public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			// A type found among the footer types gets a holder around the stored footer view; any
			// other type goes to the real adapter.
			int index = footerTypes.indexOf(viewType);
			if (index < 0) {
				return real.onCreateViewHolder(parent, viewType);
			}
			return new ViewHolder(footers.get(index)) {
			};
		}

		@Override
		public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
			// Footer positions bind nothing; their views are used as inflated.
			if (position < real.getItemCount()) {
				real.onBindViewHolder(holder, position);
			}
		}

		@Override
		public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
			// The observer is registered only while attached and removed on detach.
			real.registerAdapterDataObserver(observer);
			real.onAttachedToRecyclerView(recyclerView);
		}

		@Override
		public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
			real.unregisterAdapterDataObserver(observer);
			real.onDetachedFromRecyclerView(recyclerView);
		}
	}
}
