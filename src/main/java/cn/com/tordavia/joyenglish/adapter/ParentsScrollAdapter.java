/*
 * Changes the home page adapter so currentFunc maps straight to binder index currentFunc - 1 and
 * to the view type of rows other than Sn 1, with audio views tracked only in mode 1.
 */
package cn.com.tordavia.joyenglish.adapter;

import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.fragment.MultiFilePlayFragment;

public class ParentsScrollAdapter extends HomepageScrollAdapter {

	public ParentsScrollAdapter(BaseActivity context,
			MultiFilePlayFragment fragment, int[] resources, int layoutId) {
		super(context, fragment, resources, layoutId);
	}
	
	@Override
	protected EntityViewBinder getViewBinder(int pos) { 
		// For example mode 3 uses viewBinders.get(2), and mode 0 gives null.
		return currentFunc == 0? null:viewBinders.get(currentFunc - 1);
	}
	
	@Override
	protected boolean hasPlayable() { 
		return currentFunc == 1;
	}
	
	@Override
	public int getWrapDataViewType(WrapDataEntity entity) { 
		return entity.getSn() == 1? 0:currentFunc;
	}
}
