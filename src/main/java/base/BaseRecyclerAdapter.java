/*
 * Keeps its own copy of the item list and refreshes the whole list with notifyDataSetChanged after
 * every change. Click listeners are attached once, when a cell is created. On a click they read
 * the cell's current position and pass the attached RecyclerView, or null when detached.
 */
package base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：子类给出条目布局 getItemLayout() 和绑定 bind()
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerAdapter.ViewHolder> {

	private final Context context;
	/**
	 * setData and addData copy into this list, so later changes to the caller's list do not show
	 * here.
	 */
	private final List<T> data = new ArrayList<>();
	private RecyclerView recyclerView;
	private OnItemClickListener itemClickListener;
	private final SparseArray<OnChildClickListener> childClickListeners = new SparseArray<>();

	public BaseRecyclerAdapter(Context context) {
		this.context = context;
	}

	protected abstract int getItemLayout();

	protected abstract void bind(ViewHolder holder, T item, int position);

	public Context getContext() {
		return context;
	}

	public T getItem(int position) {
		return data.get(position);
	}

	public int getCount() {
		return data.size();
	}

	@Override
	public int getItemCount() {
		return getCount();
	}

	public void setData(List<T> list) {
		data.clear();
		// A null list empties the adapter.
		if (list != null) {
			data.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void addData(List<T> list) {
		// A null list adds nothing but still refreshes.
		if (list != null) {
			data.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void removeItem(int position) {
		// Throws IndexOutOfBoundsException when position is outside the list.
		data.remove(position);
		notifyDataSetChanged();
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		itemClickListener = listener;
	}

	/**
	 * Keyed by view id, so a second listener for the same id replaces the first. Only cells
	 * created afterwards get it, so register before the list is shown.
	 */
	public void setOnChildClickListener(int viewId, OnChildClickListener listener) {
		childClickListeners.put(viewId, listener);
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
	}

	@Override
	public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
		this.recyclerView = null;
	}

	@NonNull
	@Override
	public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(context).inflate(getItemLayout(), parent, false);
		ViewHolder holder = new ViewHolder(itemView);
		itemView.setOnClickListener(v -> {
			if (itemClickListener != null) {
				// The listener is read at click time, so setOnItemClickListener can be called at
				// any point.
				itemClickListener.onItemClick(recyclerView, v, holder.getLayoutPosition());
			}
		});
		for (int i = 0; i < childClickListeners.size(); i++) {
			OnChildClickListener listener = childClickListeners.valueAt(i);
			View child = itemView.findViewById(childClickListeners.keyAt(i));
			// Ids missing from this layout are ignored.
			if (child != null) {
				child.setOnClickListener(v -> listener.onChildClick(recyclerView, v, holder.getLayoutPosition()));
			}
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
		bind(holder, getItem(position), position);
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

	public interface OnItemClickListener {
		void onItemClick(RecyclerView recyclerView, View itemView, int position);
	}

	public interface OnChildClickListener {
		void onChildClick(RecyclerView recyclerView, View childView, int position);
	}
}
