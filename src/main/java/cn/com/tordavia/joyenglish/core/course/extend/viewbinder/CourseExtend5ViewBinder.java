/*
 * Fills one row of the extend-5 unit list from a WrapDataEntity holding a TextbookUnitEntity: the
 * unit name, a cover image, a divider, a pass mark and a reward badge.
 */
package cn.com.tordavia.joyenglish.core.course.extend.viewbinder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookUnitEntity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class CourseExtend5ViewBinder extends EntityViewBinder {

    @Override
    protected void renderEntity(final View v, WrapDataEntity wrapEntity) throws AppException {
        TextbookUnitEntity entity = (TextbookUnitEntity) wrapEntity.getData();
        
        // The divider is shown only when the wrapper's sn is 1 or 2; sn 3, for example, hides it.
        if(wrapEntity.getSn() != 1 && wrapEntity.getSn() != 2){
            v.findViewById(R.id.img_adapter_course_extend5_unit_div12).setVisibility(View.GONE);
        }else{
            v.findViewById(R.id.img_adapter_course_extend5_unit_div12).setVisibility(View.VISIBLE);
        }
        
        TextView textView = (TextView) v.findViewById(R.id.text_adapter_course_extend5_unit);
        textView.setText(entity.getName());
        
        ImageView imageView = (ImageView) v.findViewById(R.id.img_adapter_course_extend5_url);
        super.displayUriImage(imageView, entity.getImageUrl());
        
        ImageView passImage = (ImageView) v.findViewById(R.id.img_adapter_course_extend5_pass);
        // The pass image is optional in the layout; when it is present it shows only at progress
        // exactly 100, so 99 hides it.
        if(passImage != null){
            if(entity.getProgress() == 100){
                passImage.setVisibility(View.VISIBLE);
            }else{
                passImage.setVisibility(View.GONE);
            }
        }
        
        // Any exception here, including a null view when the layout lacks iv_isactivity, is
        // dropped so the rest of the row still renders.
        try{
        	 ImageView iv_isactivity= (ImageView) v.findViewById(R.id.iv_isactivity);
        	 // A null flag counts as false and rateFlag wins over the school money flag; with
        	 // neither set, background 0 clears any earlier badge on this view.
        	 if(entity.getRateFlag()!=null && entity.getRateFlag()){
        		 iv_isactivity.setBackgroundResource(R.drawable.ic_score_bean);
        	 }else if(entity.getSchoolMoneyRateFlag()!=null && entity.getSchoolMoneyRateFlag()){
        		 iv_isactivity.setBackgroundResource(R.drawable.ic_score_bean_coin);
        	 }else{
        		 iv_isactivity.setBackgroundResource(0);
        	 }
        }catch(Exception e){
        }
        
    }


	@Override
    protected DisplayImageOptions getDisplayImageOptions(Integer onLoading, Integer emptyUri, Integer onFail) {
        // Keeps the caller's loading image but uses course_background for both the empty-URI and
        // the failure images.
        return super.getDisplayImageOptions(onLoading, R.drawable.course_background, R.drawable.course_background);
    }
    
}
