package cn.com.tordavia.joyenglish.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * 列表项控件缓存: the child views of a recycled row are kept in a SparseArray in the row's tag,
 * so findViewById runs once per row.
 */
public class ViewHolder {

	private ViewHolder() {
	}

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View view, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			view.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = view.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
