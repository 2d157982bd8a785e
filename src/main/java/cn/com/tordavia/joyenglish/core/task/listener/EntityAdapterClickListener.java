/*
 * Click listener for adapters whose items are WrapDataEntity objects, leaving subclasses only the
 * redirect hooks to write.
 */
package cn.com.tordavia.joyenglish.core.task.listener;

import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

/**
 * 基于特定标准的item数组数据跳转监听器
 */
public abstract class EntityAdapterClickListener extends
		AbstractListAdapterClickListener {

	protected final static String TAG = EntityAdapterClickListener.class
			.getSimpleName();

	protected EntityAdapterClickListener(BaseActivity context) {
		super(context);
	}

	@Override
	protected WrapDataEntity getEntityFromItem(Object item) {
		// Any other item type fails here with a ClassCastException, while null passes through
		// unchanged.
		return (WrapDataEntity) item;
	}

}
