/*
 * Keeps an adapter's rows in its own ArrayList and lets subclasses add, remove or replace them,
 * calling notifyDataSetChanged after each real change; subclasses supply only the row views.
 */
package cn.com.tordavia.joyenglish.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	protected String TAG = getClass().getSimpleName();

	protected Context mContext;
	
	private List<T> data;

	public BaseListAdapter(Context context) {
		mContext = context;
		data = new ArrayList<T>();
	}

	/**
	 * Copies the given elements into the adapter's own list; a null list leaves it empty.
	 */
	public BaseListAdapter(Context context, List<T> listData) {
		this(context);
		if (listData != null) {
			data.addAll(listData);
		}
	}
	
	/**
	 * Returns the live backing list, so edits made through it are not followed by
	 * notifyDataSetChanged.
	 */
	public List<T> getListData() {
		return this.data;
	}
	
	public void addListData(List<T> moreListData){
		if (moreListData != null && !moreListData.isEmpty()) {
			data.addAll(moreListData);
			notifyDataSetChanged();
		} 
	}
	
	public void addData(T newData){
		if (newData != null) {
			data.add(newData);
			notifyDataSetChanged();
		}
	}
	
	public void remove(T removeData){
		if (data.contains(removeData)) {
			data.remove(removeData);
			notifyDataSetChanged();
		}
	}

	/**
	 * Notifies even when the new list is null or empty, so attached views are cleared too.
	 */
	public void setListData(List<T> listData) {
		data.clear();
		if (listData != null && !listData.isEmpty()) {
			data.addAll(listData);
		} 
		notifyDataSetChanged(); 
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {

		// A position past the end gives null instead of throwing, but a negative position still
		// throws from ArrayList.get.
		return position > getCount() - 1 ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public abstract View getView(int position, View convertView,
			ViewGroup parent);

}
