/*
 * Draws the first position with binder 0 and all others with binder 1, and gives view type 0 to Sn
 * 1 and 1 to the rest.
 */
package cn.com.tordavia.joyenglish.adapter;

import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class RankListAdapter extends WrapEntityListAdapter {

	public RankListAdapter(BaseActivity context, int[] resources) {
		super(context, resources);
	}
	
	@Override
	protected EntityViewBinder getViewBinder(int pos) {
		return pos == 0? viewBinders.get(0) : viewBinders.get(1);
	}
	
	@Override
	protected int getWrapDataViewType(WrapDataEntity wrapEntity) { 
		return wrapEntity.getSn() == 1 ? 0:1;
	}
}
