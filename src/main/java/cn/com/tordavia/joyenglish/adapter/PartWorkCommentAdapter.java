/*
 * Takes each row's view type from the comment entity's own type field and leaves everything else
 * to the view-binding adapter.
 */
package cn.com.tordavia.joyenglish.adapter;

import cn.com.tordavia.joyenglish.entity.common.PartWorkCommentEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class PartWorkCommentAdapter extends ViewBindEntityListAdapter {

	public PartWorkCommentAdapter(BaseActivity context, int[] resources,
			int layoutId) {
		super(context, resources, layoutId);
	}
	
	@Override
	protected int getWrapDataViewType(WrapDataEntity wrapEntity) {
		// Every row's data must be a PartWorkCommentEntity, or the cast throws.
		PartWorkCommentEntity entity = (PartWorkCommentEntity)wrapEntity.getData();
		return entity.getType();
	}
}
