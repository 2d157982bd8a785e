/*
 * Fills one level-reading unit row with the unit name, a lock icon and an encouragement icon
 * driven by two optional flags. The real cover loads only once the unit is passed.
 * getDisplayImageOptions fixes the placeholder images.
 */
package cn.com.tordavia.joyenglish.core.course.advanced.viewbinder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookUnitEntity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class LevelReadingViewBinder extends EntityViewBinder {
	
	@Override
	protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException{
		
		TextbookUnitEntity entity = (TextbookUnitEntity)wrapEntity.getData();
		
		TextView textView = (TextView)v.findViewById(R.id.text_adapter_levelreading_unit_name);
		textView.setText(entity.getName());
		
		ImageView imageView = (ImageView)v.findViewById(R.id.img_adapter_levelreading_unit_url);
		ImageView imageView2 = (ImageView)v.findViewById(R.id.img_adapter_levelreading_unit_lock);
		// A passed unit loads its cover from its URL. An unpassed one shows the bundled course
		// background. The two branches give the lock image different visibility values.
		if(entity.isPassFlag()){
			super.displayUriImage(imageView, entity.getImageUrl());
			EntityViewBinder.viewVisibility(imageView2, 4);
		} else {
			EntityViewBinder.imageResourceId(imageView, R.drawable.course_background);
			EntityViewBinder.viewVisibility(imageView2, 0);
		}
		
		try{
			ImageView iv_isactivity = (ImageView)v.findViewById(R.id.iv_isactivity);
			// RateFlag wins over SchoolMoneyRateFlag, and null counts as false. When neither is
			// true, the icon is hidden with GONE rather than having its background cleared.
			if(entity.getRateFlag()!=null && entity.getRateFlag() == true){
				iv_isactivity.setVisibility(View.VISIBLE);
				iv_isactivity.setBackgroundResource(R.drawable.ic_encourgement_new);
			}else if (entity.getSchoolMoneyRateFlag()!=null && entity.getSchoolMoneyRateFlag() == true) {
				iv_isactivity.setVisibility(View.VISIBLE);
				iv_isactivity.setBackgroundResource(R.drawable.ic_encourgement_new);
			}else{
				iv_isactivity.setVisibility(View.GONE);
			}
		}catch(Exception e){
			
		}
		
	}
	
	@Override
	protected DisplayImageOptions getDisplayImageOptions(Integer onLoading, Integer emptyUri, Integer onFail) {
		// Only onLoading is kept. Empty-URI and failure images are forced to the course
		// background.
		return super.getDisplayImageOptions(onLoading, R.drawable.course_background, R.drawable.course_background);
	}
}
