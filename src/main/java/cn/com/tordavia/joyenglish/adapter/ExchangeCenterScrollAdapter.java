/*
 * Backs the exchange center list, where position 0 is a header built from a shared placeholder
 * AwardEntity and the other rows are drawn by one of two view binders chosen by currentFunc.
 * Replacing the data always puts the placeholder first and rebuilds the cache index. Each new
 * header view is handed to the fragment for setup. Row views are not mapped to audio ids, because
 * the two-argument constructor passes no layout id and hasPlayable returns false.
 */
package cn.com.tordavia.joyenglish.adapter;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.AutoupdateFromCache;
import cn.com.tordavia.joyenglish.entity.common.AwardEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.fragment.ExchangeCenterFragment;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ExchangeCenterScrollAdapter extends ViewBindEntityListAdapter implements CacheAutoupdateAdapter{

	private ExchangeCenterFragment fragment;
	private int currentFunc;
	private View firstView;
	/**
	 * One static instance is shared by every adapter of this class and inserted as the first row.
	 */
	private static final AwardEntity emptyObject = new AwardEntity();
	
	protected SparseArray<AutoupdateFromCache> dataArray;
	
	public ExchangeCenterScrollAdapter(BaseActivity activity,
			ExchangeCenterFragment fragment, int[] resources) {
		super(activity, resources);
		this.fragment = fragment;
		this.dataArray = new SparseArray<AutoupdateFromCache>();
	}
	
	public void setCurrentFunc(int currentFunc) {
		this.currentFunc = currentFunc;
	}
	 
	@Override
	public void addListData(List moreListData) {
		super.addListData(moreListData);
		if (moreListData != null) {
			put2Map(moreListData);
		}
	}
	
	@Override
	public void setListData(List listData) {
		// The caller's list is changed in place, so it must support add; null becomes a one-row
		// list holding only the placeholder.
		if(listData != null){
			listData.add(0, emptyObject);
		}else {
			listData = new ArrayList<>();
			listData.add(emptyObject);
		}
		super.setListData(listData); 
		dataArray.clear();
		put2Map(listData);
	}
	
	protected void put2Map(List listData){
		for (int i = 0; i < listData.size(); i++) {
			if(listData.get(i) instanceof AutoupdateFromCache){
				AutoupdateFromCache entity = (AutoupdateFromCache)listData.get(i);
				if (entity.needCache()) {
					dataArray.put(entity.getKey(), entity);
				}
			}
		}
	}
	
	@Override
	protected EntityViewBinder getViewBinder(int pos) { 
		// currentFunc 1 picks binder 0 and currentFunc 2 picks binder 1; any other value gives
		// null.
		return currentFunc == 1? viewBinders.get(0) : 
				currentFunc == 2? viewBinders.get(1) : null;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View view = super.getView(pos, convertView, parent);
	 
		// firstView starts null, so the first header view passes; later calls with the same view
		// object skip doInitView.
		if (pos == 0 && !view.equals(firstView)) {
			firstView = view;
			LogUtils.e("###########", "" + fragment);
			if(fragment != null) {
				fragment.doInitView(firstView);
			}
		}
		return view;
	}

	@Override
	protected boolean hasPlayable() { 
		return false;
	}

	@Override
	protected View getCacheView() {
		return firstView;
	}
	
	@Override
	public int getWrapDataViewType(WrapDataEntity entity) {
		int viewType = 0;
		// Sn 1 always gets type 0; otherwise currentFunc 2 gives type 2, currentFunc 1 gives 1,
		// and any other value stays 0.
		if (entity.getSn() == 1) {
			viewType = 0;
		} else {
			switch (currentFunc) {
			case 1: {
				viewType = 1;
				break;
			}
			case 2: {
				viewType = 2;
				break;
			}
			default:
				break;
			}
		}
		return viewType;
	}
	
	@Override
	protected boolean needBindView(WrapDataEntity entity) {
		return entity.getSn() == 1 ? false:super.needBindView(entity);
	}

	@Override
	public SparseArray<AutoupdateFromCache> getDataArray() {
		return dataArray;
	}
	
	public void init() {
		setListData(null);
	}
}
