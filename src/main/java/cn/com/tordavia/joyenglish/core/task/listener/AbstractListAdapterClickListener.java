/*
 * Turns list item clicks and long clicks into calls to subclass hooks, passing the clicked item's
 * WrapDataEntity. Both handlers fetch the item from the AdapterView's adapter by position and
 * convert it through getEntityFromItem. If the item is not null, they call the matching redirect
 * hook. Any AppException from a hook is logged instead of passed on.
 */
package cn.com.tordavia.joyenglish.core.task.listener;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListAdapter;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;

public abstract class AbstractListAdapterClickListener implements
		OnItemClickListener, OnItemLongClickListener {

	protected final static String TAG = AbstractListAdapterClickListener.class
			.getSimpleName();

	protected BaseActivity context;

	protected AbstractListAdapterClickListener(BaseActivity context) {
		this.context = context;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long row) {
		ListAdapter adapterInstance = (ListAdapter) parent.getAdapter();
		Object item = adapterInstance.getItem(position);
		// getEntityFromItem runs before the null check, so implementations must accept a null
		// item.
		WrapDataEntity wrapEntity = getEntityFromItem(item);
		if (item != null) {
			try {
				redirectToPage(wrapEntity);
			} catch (AppException e) {
				LogUtils.e(TAG, e);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		ListAdapter adapterInstance = (ListAdapter) parent.getAdapter();
		Object item = adapterInstance.getItem(position);
		WrapDataEntity wrapEntity = getEntityFromItem(item);

		if (item != null) {
			try {
				ItemLongRedirectToPage(wrapEntity);

			} catch (AppException e) {
				LogUtils.e(TAG, e);
			}
		}
		// The long click is always reported as consumed, whatever ItemLongRedirectToPage returns
		// or throws, so the list does not also treat it as a normal click.
		return true;
	}

	/**
	 * 重定向
	 * 
	 * @param wrapEntity
	 */
	protected abstract void redirectToPage(WrapDataEntity wrapEntity)
			throws AppException;

	/**
	 * 长按选中一个具体的项
	 * 
	 * @param wrapEntity
	 * @return
	 */
	protected abstract boolean ItemLongRedirectToPage(WrapDataEntity wrapEntity)
			throws AppException;

	/**
	 * 获取实体
	 * 
	 * @param item
	 *            item对象
	 * @return
	 */
	protected abstract WrapDataEntity getEntityFromItem(Object item);

}
