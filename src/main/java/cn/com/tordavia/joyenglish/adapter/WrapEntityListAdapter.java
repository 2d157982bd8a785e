/*
 * Wraps every item that enters through setListData, addListData or addData in a WrapDataEntity
 * before handing it to BaseListAdapter, so getView can cast getItem results to WrapDataEntity.
 * Each wrapper gets a 1-based sequence number and, when a view binder is registered, a flag
 * computed by that binder. getView inflates one of the configured layout resources, chosen by
 * getItemViewType, and passes the row view and wrapper to the first registered binder. Subclasses
 * pick among several layouts by overriding getWrapDataViewType and can skip binding by overriding
 * needBindView.
 */
package cn.com.tordavia.joyenglish.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.JoyEnglishEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class WrapEntityListAdapter extends BaseListAdapter{

	private static final String TAG = WrapEntityListAdapter.class.getSimpleName();

	private LayoutInflater layoutInflater;

	/**
	 * Only the first binder in this list is ever used by getViewBinder, so registration order
	 * decides which binder renders rows.
	 */
	protected List<EntityViewBinder> viewBinders = new ArrayList<EntityViewBinder>(1);
	
	private int[] resources ;

	public WrapEntityListAdapter(Context context, int resource) {
		super(context);
		resources = new int[1];
		resources[0] = resource;
	}

	public WrapEntityListAdapter(BaseActivity context, int[] resources) {
		super(context);
		this.resources = resources;
	}

	/**
	 * Appends instead of replacing, so after a binder is already set, a later call does not change
	 * which binder is used.
	 */
	public void setViewBinder(EntityViewBinder viewBinder) {
		viewBinders.add(viewBinder);
	}

	public void setViewBinders(List<EntityViewBinder> binders) {
		viewBinders.addAll(binders);
	}

	@Override
	public int getViewTypeCount() {
		return resources.length;
	}

	@Override
	public int getItemViewType(int pos) {
		// With a single resource the type is 0 without reading the item; otherwise the subclass
		// result is used directly as an index into resources in getView, so it must be within 0 to
		// resources.length - 1.
		int i = 0;
		if (getViewTypeCount() != 1) {
			WrapDataEntity entity = (WrapDataEntity) getItem(pos);
			i = getWrapDataViewType(entity);
		}
		return i;
	}

	/**
	 * The default 0 selects resources[0]; subclasses that pass several resources override this.
	 */
	protected int getWrapDataViewType(WrapDataEntity wrapEntity) {
		return 0;
	}

	@Override
	public void addListData(List moreListData) {
		// Numbering continues after the existing rows: with 5 rows present, new items get 6, 7 and
		// so on. Null is ignored, as BaseListAdapter ignores it.
		if (moreListData != null) {
			super.addListData(createWrapDataList(moreListData, getCount() + 1));
		}
	}

	@Override
	public void addData(Object newData) {
		// The argument must be a JoyEnglishEntity or the cast throws; its number follows the
		// current rows, e.g. 6 when 5 rows exist.
		super.addData(createWrapData((JoyEnglishEntity) newData, getCount() + 1));
	}

	@Override
	public void setListData(List listData) {
		// Numbering restarts at 1 for a fresh list; null is passed through unchanged.
		if (listData != null) {
			super.setListData(createWrapDataList(listData, 1));
		} else {
			super.setListData(null);
		}
	}

	protected EntityViewBinder getViewBinder(int pos) {
		if (!viewBinders.isEmpty()) {
			return viewBinders.get(0);
		}
		return null;
	}

	/**
	 * An item that already is a WrapDataEntity is renumbered in place instead of being wrapped
	 * again. With startValue 6, item 0 gets 6 and item 2 gets 8. Computing the flag casts mContext
	 * to BaseActivity, so an adapter built with the Context constructor needs a BaseActivity there
	 * whenever a binder is set.
	 */
	private List<WrapDataEntity> createWrapDataList(List orgList, int startValue) {
		List<WrapDataEntity> wrapDataList = new ArrayList<WrapDataEntity>(orgList.size());
		for (int i = 0; i < orgList.size(); i++) {
			JoyEnglishEntity entity = (JoyEnglishEntity) orgList.get(i);
			WrapDataEntity wrapDataEntity;
			if (entity instanceof WrapDataEntity) {
				wrapDataEntity = (WrapDataEntity) entity;
				wrapDataEntity.setSn(i + startValue);
			} else {
				wrapDataEntity = createWrapData(entity, i + startValue);
			}
			// The index is ignored by the default getViewBinder, which always returns the first
			// binder.
			EntityViewBinder binder = getViewBinder(i);
			if (binder != null) {
				wrapDataEntity.setFlag(binder.getWrapEntityFlag((BaseActivity) mContext, entity));
			}
			wrapDataList.add(wrapDataEntity);
		}
		return wrapDataList;
	}

	private WrapDataEntity createWrapData(JoyEnglishEntity entity, int index) {
		WrapDataEntity wrapDataEntity = new WrapDataEntity(entity);
		wrapDataEntity.setSn(index);
		return wrapDataEntity;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		LogUtils.d(TAG,"getView=" + pos + ";  convertView="+convertView);
		WrapDataEntity entity = (WrapDataEntity) getItem(pos);

		if (layoutInflater == null) {
			layoutInflater = LayoutInflater.from(mContext);
		}
		View v;
		// A recycled convertView is reused as is; the list only recycles views of the same type
		// reported by getItemViewType.
		if (convertView == null) {
			v = layoutInflater.inflate(resources[getItemViewType(pos)], parent, false);
		} else {
			v = convertView;
		}
		bindView(pos, v, entity);
		// The tag holds the wrapper just bound, so code holding the row view can read its entity
		// back.
		v.setTag(entity);
		return v;
	}

	protected View getCacheView() {
		return null;
	}

	private void bindView(int pos, View view, WrapDataEntity entity) {

		if (view != null && entity != null && needBindView(entity)) {
			// The assignment compiles because EntityViewBinder is a SimpleAdapter.ViewBinder; the
			// binder gets the wrapper as data and an empty text argument.
			SimpleAdapter.ViewBinder binder = getViewBinder(pos);
			if (binder != null) {
				binder.setViewValue(view, entity, "");
			}
		}

	}

	protected boolean needBindView(WrapDataEntity entity) {
		return true;
	}

}
