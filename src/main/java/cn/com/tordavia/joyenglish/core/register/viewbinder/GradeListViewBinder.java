/*
 * Binds a GradeEntity to one spinner row: its id and name go into two text views, and the row
 * background is chosen from the id. The entity is also stored as the view's tag, so code holding
 * the row can read the grade back with getTag().
 */
package cn.com.tordavia.joyenglish.core.register.viewbinder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.GradeEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class GradeListViewBinder extends EntityViewBinder {
    private BaseActivity context;

    public GradeListViewBinder(BaseActivity context) {
        this.context = context;
    }

    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity ) throws AppException {
		final GradeEntity orgEntity = (GradeEntity) wrapEntity.getData();

        v.setTag(orgEntity);

		TextView idText = (TextView) v.findViewById(R.id.item_spinner_id);
		TextView nameText = (TextView) v.findViewById(R.id.item_spinner_name);
		idText.setText(orgEntity.getId()+"");
		nameText.setText(orgEntity.getName());
        LinearLayout rl_item = (LinearLayout) v.findViewById(R.id.ll_item);
        // Ids -1, -2 and -3 all get the homepage_datalist_line1 color, and every other id, for
        // example 5, gets background_color1. Because every branch sets a color, a row that is
        // rendered again for another id does not keep its earlier background.
        if (Integer.valueOf(orgEntity.getId())==-1){
            rl_item.setBackgroundColor(context.getResources().getColor(R.color.homepage_datalist_line1));
        }else if (Integer.valueOf(orgEntity.getId())==-2){
            rl_item.setBackgroundColor(context.getResources().getColor(R.color.homepage_datalist_line1));
        }else if (Integer.valueOf(orgEntity.getId())==-3){
            rl_item.setBackgroundColor(context.getResources().getColor(R.color.homepage_datalist_line1));
        }else {
            rl_item.setBackgroundColor(context.getResources().getColor(R.color.background_color1));
        }



    }

	@Override
	protected DisplayImageOptions getDisplayImageOptions(Integer onLoading, Integer emptyUri, Integer onFail) {
		// The arguments are ignored: there is no loading image, and widget_dface is used for both
		// empty and failed loads.
		return super.getDisplayImageOptions(null, R.drawable.widget_dface, R.drawable.widget_dface);
	}
}
