/*
 * Backs the home page list. A header built from a placeholder PartWorkEntity comes first, and the
 * other rows take their binder, view type and audio tracking from currentFunc. It inherits the
 * cache index of CacheMultiPlayableListAdapter, which is rebuilt after each replacement, and hands
 * each new header view to the fragment.
 */
package cn.com.tordavia.joyenglish.adapter;

import android.view.View;
import android.view.ViewGroup;

import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.PartWorkEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.fragment.MultiFilePlayFragment;

import java.util.ArrayList;
import java.util.List;

public class HomepageScrollAdapter extends CacheMultiPlayableListAdapter  {

	/**
	 * These fields are protected, and ParentsScrollAdapter reads currentFunc directly.
	 */
	protected MultiFilePlayFragment fragment;
	protected int currentFunc; 
	protected View firstView;
	
	private static final PartWorkEntity emptyObject = new PartWorkEntity();
	
	public HomepageScrollAdapter(BaseActivity context, MultiFilePlayFragment fragment, int[] resources, int layoutId) {
		super(context, resources, layoutId);
		this.fragment = fragment;
	}
	
	public void setCurrentFunc(int currentFunc) {
		this.currentFunc = currentFunc;
	}
	
	@Override
	protected EntityViewBinder getViewBinder(int pos) { 
		// Modes 1 and 2 share binder 0, mode 3 uses binder 1, and any other mode yields null.
		return currentFunc == 1 || currentFunc == 2? viewBinders.get(0) : 
				currentFunc == 3? viewBinders.get(1) : null;
	}
	
	@Override
	public void setListData(List listData) {
		// The passed list is changed in place; the superclass then indexes the list with the
		// placeholder included.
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

		if (pos == 0 && !view.equals(firstView)) {
			firstView = view;
			if (fragment != null) {
				fragment.doInitView(firstView);
			}
		}

		return view;
	}

	@Override
	protected boolean hasPlayable() {
		// Audio views are mapped in every mode except 3.
		return currentFunc == 3? false:true;
	}

	@Override
	protected View getCacheView() {
		return firstView;
	}

	@Override
	public int getWrapDataViewType(WrapDataEntity entity) {
		int viewType = 0;
		if (entity.getSn() == 1) {
			viewType = 0;
		} else {
			switch (currentFunc) {
			case 1: {
				viewType = 1;
				break;
			}
			case 2: {
				viewType = 1;
				break;
			}
			case 3: {
				// In mode 3 the type follows Sn: for example Sn 3 gives type 3, while Sn 7 falls
				// through to 5.
				viewType = entity.getSn() == 2? 2 : 
						entity.getSn() == 3? 3 : 
							entity.getSn() == 4? 4 : 5;  
				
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
	
	public void init(){
		setListData(null);
	}
}
