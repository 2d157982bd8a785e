/*
 * Backs the exchange history list with a header row first, made from a shared placeholder
 * AwardEntity, followed by the history rows. Each new header view is passed to the activity's
 * doInitView, and no audio views are tracked.
 */
package cn.com.tordavia.joyenglish.adapter;

import android.view.View;
import android.view.ViewGroup;

import cn.com.tordavia.joyenglish.entity.common.AwardEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.exchange.ExchangeHistoryActivity;

import java.util.ArrayList;
import java.util.List;

public class ExchangeHistoryScrollAdapter extends ViewBindEntityListAdapter {

	private ExchangeHistoryActivity activity;
	private View firstView;
	private static final AwardEntity emptyObject = new AwardEntity();
	
	public ExchangeHistoryScrollAdapter(ExchangeHistoryActivity activity,
			int[] resources) {
		super(activity, resources);
		this.activity = activity;
	}
	
	@Override
	public void setListData(List listData) {
		// Inserts the placeholder into the caller's list in place; null becomes a list holding
		// just the placeholder.
		if(listData != null){
			listData.add(0, emptyObject);
		}else {
			listData = new ArrayList<>();
			listData.add(emptyObject);
		}
		super.setListData(listData); 
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		View view = super.getView(pos, convertView, parent);

		// Only a header view not seen before triggers doInitView, so rebinding the same view does
		// not repeat setup.
		if (pos == 0 && !view.equals(firstView)) {
			firstView = view;
			if (activity != null) {
				activity.doInitView(firstView);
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
		// Sn 1 gets type 0 and every other value gets type 1.
		return entity.getSn() == 1 ? 0 : 1;
	}
	
	@Override
	protected boolean needBindView(WrapDataEntity entity) {
		return entity.getSn() == 1 ? false:super.needBindView(entity);
	}
	
	public void init(){
		setListData(null);
	}
}
