/*
 * Fills a spinner row with an OrgEntity's id and name. It tags the row view with the entity so the
 * entity can be recovered with getTag(). Image options stay the same whatever the caller requests.
 */
package cn.com.tordavia.joyenglish.core.register.viewbinder;

import android.view.View;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.net.OrgEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class OrgListViewBinder extends EntityViewBinder {
    private BaseActivity context;

    public OrgListViewBinder(BaseActivity context) {
        this.context = context;
    }

    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity ) throws AppException {
		final OrgEntity orgEntity = (OrgEntity) wrapEntity.getData();

        v.setTag(orgEntity);

		TextView idText = (TextView) v.findViewById(R.id.item_spinner_org_id);
		TextView nameText = (TextView) v.findViewById(R.id.item_spinner_org_name);
		TextView view = (TextView) v.findViewById(R.id.item_spinner_org_type);
		// The id is concatenated with an empty string to turn it into text before it is set.
		idText.setText(orgEntity.getId()+"");
		nameText.setText(orgEntity.getName());
    }

	@Override
	protected DisplayImageOptions getDisplayImageOptions(Integer onLoading, Integer emptyUri, Integer onFail) {
		// Passes null for the loading image and widget_dface for empty and failed loads, ignoring
		// all three arguments.
		return super.getDisplayImageOptions(null, R.drawable.widget_dface, R.drawable.widget_dface);
	}
}
