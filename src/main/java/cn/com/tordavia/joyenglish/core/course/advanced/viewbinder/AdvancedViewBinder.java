/*
 * Fills one textbook-unit list row from a TextbookUnitEntity: a divider, the unit name, a cover
 * image, a completion badge and an encouragement icon. getDisplayImageOptions fixes the
 * placeholder images used for covers.
 */
package cn.com.tordavia.joyenglish.core.course.advanced.viewbinder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookUnitEntity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class AdvancedViewBinder extends EntityViewBinder {
	
	@Override
	protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException{
		TextbookUnitEntity entity = (TextbookUnitEntity)wrapEntity.getData();
		// Only sequence numbers 1 and 2 show the divider, so a row with sn 3 hides it. Both
		// branches set visibility, so the result never depends on the view's earlier state.
		if(wrapEntity.getSn() == 1 || wrapEntity.getSn() == 2) {
			v.findViewById(R.id.img_adapter_advanced_unit_div12).setVisibility(View.VISIBLE);
		}else {
			v.findViewById(R.id.img_adapter_advanced_unit_div12).setVisibility(View.GONE);
		}
		TextView textView = (TextView)v.findViewById(R.id.text_adapter_advanced_unit);
		textView.setText(entity.getName());
		ImageView imageView = (ImageView)v.findViewById(R.id.img_adapter_advanced_url);
		// A null or empty image URL shows the bundled course background instead of loading from
		// the network.
		if(TextUtils.isEmpty(entity.getImageUrl())){
			EntityViewBinder.imageResourceId(imageView, R.drawable.course_background);
		}else{
			super.displayUriImage(imageView, entity.getImageUrl());
		}
		ImageView passImage = (ImageView)v.findViewById(R.id.img_adapter_advanced_pass);
		// The pass badge appears only at exactly 100 progress. 99 or any other value hides it.
		if(entity.getProgress() == 100){
			passImage.setVisibility(View.VISIBLE);
		}else{
			passImage.setVisibility(View.GONE);
		}
		ImageView iv_isactivity = (ImageView)v.findViewById(R.id.iv_isactivity);
		try{
			// RateFlag is checked first, and SchoolMoneyRateFlag only if RateFlag is null or
			// false. Either one being true gives the same drawable, and null counts as false.
			if(entity.getRateFlag()!=null && entity.getRateFlag() == true){
				iv_isactivity.setBackgroundResource(R.drawable.ic_encourgement_new);
			}else if (entity.getSchoolMoneyRateFlag()!=null && entity.getSchoolMoneyRateFlag() == true) {
				iv_isactivity.setBackgroundResource(R.drawable.ic_encourgement_new);
			}else{
				// Resource id 0 clears the background, so no encouragement icon stays on the view.
				iv_isactivity.setBackgroundResource(0);
			}
		}catch(Exception e){
			
		}
	}
	
	@Override
	protected DisplayImageOptions getDisplayImageOptions(Integer onLoading, Integer emptyUri, Integer onFail) {
		// Only onLoading is passed through. The caller's emptyUri and onFail are replaced by the
		// course background.
		return super.getDisplayImageOptions(onLoading, R.drawable.course_background, R.drawable.course_background);
	}
}
