/*
 * Switches a cached, view-binding list between two modes through currentFunc. Mode 1 uses view
 * type 0 and binder 0 with audio views tracked, and mode 2 uses type 1 and binder 1 without them.
 */
package cn.com.tordavia.joyenglish.adapter;

import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class StudyStatsAdapter extends CacheMultiPlayableListAdapter {
	
	private int currentFunc;
	
	public StudyStatsAdapter(BaseActivity context, int[] resources,
			int layoutId) {
		super(context, resources, layoutId);
	} 

	public void setCurrentFunc(int currentFunc) {
		this.currentFunc = currentFunc;
	}
	
	@Override
	protected boolean hasPlayable() { 
		return currentFunc == 1;
	}
	
	@Override
	public int getWrapDataViewType(WrapDataEntity entity) {  
		// Until setCurrentFunc sets 1 or 2, the type stays -1 and the binder is null.
		int viewType = -1;
		if(currentFunc == 1) {
			viewType = 0;
		} else if (currentFunc == 2) {
			viewType = 1;
		}
		return viewType;
	}
	
	@Override
	protected EntityViewBinder getViewBinder(int pos) {
		return currentFunc == 1? viewBinders.get(0) : 
			currentFunc == 2? viewBinders.get(1) : null;
	}
	
}
