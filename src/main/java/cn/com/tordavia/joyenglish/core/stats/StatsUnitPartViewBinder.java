/*
 * Renders one unit or part name in a statistics selection list and returns the tapped entry to the
 * calling activity. The entry whose id equals the stored contentId is drawn green, and the others
 * use the normal text color. On click, the entity is read back from the view's tag. Its id, name
 * and list position, plus the activity's whole data list as JSON, go into an OK result before the
 * activity finishes.
 */
package cn.com.tordavia.joyenglish.core.stats;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.UnitPartSimpleEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.statistic.StatsSelectUnitPartActivity;
import cn.com.tordavia.joyenglish.utils.JsonUtils;
import cn.com.tordavia.joyenglish.utils.LogUtils;

public class StatsUnitPartViewBinder extends EntityViewBinder implements
		OnClickListener {

	private StatsSelectUnitPartActivity context;

	// 当前选中项的id，列表中高亮显示
	private String contentId;

	public StatsUnitPartViewBinder(StatsSelectUnitPartActivity context,
			String contentId) {
		this.context = context;
		this.contentId = contentId;
	}

	@Override
	protected void renderEntity(View view, WrapDataEntity wrapEntity)
			throws AppException {
		UnitPartSimpleEntity entity = (UnitPartSimpleEntity) wrapEntity
				.getData();

		TextView nameText = (TextView) view.findViewById(R.id.tv_name);
		nameText.setText(entity.getName());

		// This is an exact string match against the selected id. Setting a color in both branches
		// clears any earlier highlight when a view is drawn again.
		if (entity.getId().equals(contentId)) {
			nameText.setTextColor(context.getResources().getColor(
					R.color.green_complete));
		} else {
			nameText.setTextColor(context.getResources().getColor(
					R.color.text_normal));
		}

		EntityViewBinder.viewOnClickListener(view, entity, this);
	}

	@Override
	public void onClick(View v) {
		WrapDataEntity wrapEntity = (WrapDataEntity) v.getTag();
		UnitPartSimpleEntity entity = (UnitPartSimpleEntity) wrapEntity
				.getData();

		Intent data = new Intent();
		data.putExtra("id", entity.getId());
		data.putExtra("name", entity.getName());
		// Sn is one-based, so the third row (sn 3) is sent as index 2.
		data.putExtra("index", wrapEntity.getSn() - 1);

		try {
			data.putExtra("jsonList",
					JsonUtils.toJSONString(context.getDataList()));
		} catch (AppException e) {
			// If the list cannot be serialized, jsonList is left out of the result and index falls
			// back to 0.
			LogUtils.e(TAG, e);
			data.putExtra("index", 0);
		}

		context.setResult(Activity.RESULT_OK, data);
		context.finish();
	}
}
