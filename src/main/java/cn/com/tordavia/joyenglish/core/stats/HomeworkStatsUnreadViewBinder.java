/*
 * Renders one row for a student who has not done the homework, showing only the student code, name
 * and avatar. This binder sets no click handling, and its constructor ignores the context it is
 * given.
 */
package cn.com.tordavia.joyenglish.core.stats;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.net.StudyReportDetailEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class HomeworkStatsUnreadViewBinder extends EntityViewBinder{

	public HomeworkStatsUnreadViewBinder(BaseActivity context){
	}
	
	@Override
	protected void renderEntity(View v, WrapDataEntity wrapEntity)
			throws AppException {

		StudyReportDetailEntity entity = (StudyReportDetailEntity)wrapEntity.getData();
		
		TextView codeText = (TextView) v.findViewById(R.id.tv_code);
		// This uses the same rule as the read-row binder: a missing code keeps an INVISIBLE "00"
		// so the name column stays aligned.
		if(!TextUtils.isEmpty(entity.getCode())){
			codeText.setText(entity.getCode());
			codeText.setVisibility(View.VISIBLE);
		}else{
			codeText.setText("00");
			codeText.setVisibility(View.INVISIBLE);
		}
		
		TextView nameText = (TextView) v.findViewById(R.id.tv_name);
		nameText.setText(entity.getName());
		
		ImageView imageView = (ImageView) v.findViewById(R.id.iv_avatar);
		super.displayUriImage(imageView, entity.getAvatar());
	}
	
	@Override
	protected DisplayImageOptions getDisplayImageOptions(Integer onLoading,Integer emptyUri, Integer onFail) {
		// The default face image stands in for a missing or failed avatar, while the loading image
		// is passed through.
		return super.getDisplayImageOptions(onLoading,R.drawable.widget_dface,R.drawable.widget_dface);
	}

}
