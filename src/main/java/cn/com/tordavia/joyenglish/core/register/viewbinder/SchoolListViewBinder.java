/*
 * Fills a spinner row with a SchoolEntity's id, name and type id. It tags the row view with the
 * entity so the entity can be recovered with getTag(). Image options stay the same whatever the
 * caller requests.
 */
package cn.com.tordavia.joyenglish.core.register.viewbinder;

import android.view.View;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.SchoolEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class SchoolListViewBinder extends EntityViewBinder {
    private BaseActivity context;

    public SchoolListViewBinder(BaseActivity context) {
        this.context = context;
    }

    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity ) throws AppException {
		final SchoolEntity schoolEntity = (SchoolEntity) wrapEntity.getData();

        v.setTag(schoolEntity);

		TextView idText = (TextView) v.findViewById(R.id.item_spinner_school_id);
		TextView nameText = (TextView) v.findViewById(R.id.item_spinner_school_name);
		TextView typeText = (TextView) v.findViewById(R.id.item_spinner_school_type);
		// The id is turned into text by concatenating it with an empty string.
		idText.setText(schoolEntity.getId()+"");
		nameText.setText(schoolEntity.getName());
		typeText.setText(schoolEntity.getTypeId());
    }

	@Override
	protected DisplayImageOptions getDisplayImageOptions(Integer onLoading, Integer emptyUri, Integer onFail) {
		// Uses no loading image and widget_dface for empty and failed loads; the three arguments
		// are not used.
		return super.getDisplayImageOptions(null, R.drawable.widget_dface, R.drawable.widget_dface);
	}
}
