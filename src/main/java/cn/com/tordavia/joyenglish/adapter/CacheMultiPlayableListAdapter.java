/*
 * Extends the view-binding list adapter with a SparseArray index of the rows that are
 * AutoupdateFromCache entities reporting needCache(), keyed by getKey(). Each add or replace goes
 * to the superclass first and then updates the index, so getDataArray covers the same rows.
 */
package cn.com.tordavia.joyenglish.adapter;

import android.util.SparseArray;

import cn.com.tordavia.joyenglish.entity.common.AutoupdateFromCache;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.util.List;

public class CacheMultiPlayableListAdapter extends ViewBindEntityListAdapter implements CacheAutoupdateAdapter {

	protected SparseArray<AutoupdateFromCache> dataArray = new SparseArray<AutoupdateFromCache>();
	
	public CacheMultiPlayableListAdapter(BaseActivity context, int[] resources, int layoutId) {
		super(context, resources, layoutId);
	}
	
	public CacheMultiPlayableListAdapter(BaseActivity context, int resource, int layoutId) {
		this(context, new int[]{resource}, layoutId);
	}
	
	@Override
	public void addListData(List moreListData) {
		super.addListData(moreListData);
		put2Map(moreListData);
	}
	
	/**
	 * Items of other types are skipped, and two entities with the same key leave only the later
	 * one in the index.
	 */
	protected void put2Map(List listData){
		if (listData == null) return;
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
	public void setListData(List listData) { 
		super.setListData(listData);
		dataArray.clear();
		put2Map(listData);
	}

	@Override
	public SparseArray<AutoupdateFromCache> getDataArray() {
		return dataArray;
	}

}
