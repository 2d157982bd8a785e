/*
 * Fills one grid cell for a textbook unit with its name, cover image, a completion stamp and a
 * reward badge. The stamp is chosen by progress and the perfect flag, and the badge by either of
 * two reward flags; a Boolean flag that is null counts as false. Every view state is set in both
 * branches, so a reused cell never keeps the previous unit's look.
 */
package cn.com.tordavia.joyenglish.core.course.textbook.viewbinder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.TextbookUnitEntity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * @Desc 教材单元显示
 */
public class TextbookViewBinder extends EntityViewBinder {

    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {
        TextbookUnitEntity entity = (TextbookUnitEntity) wrapEntity.getData();
        /**教材分割线**/
        if (wrapEntity.getSn() == 1 || wrapEntity.getSn() == 2) {
            v.findViewById(R.id.img_adapter_course_unit_div12).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.img_adapter_course_unit_div12).setVisibility(View.GONE);
        }
        TextView textView = (TextView) v.findViewById(R.id.text_adapter_textbook_unit);
        textView.setText(entity.getName());
        ImageView imageView = (ImageView) v.findViewById(R.id.img_adapter_textbook_url);
        super.displayUriImage(imageView, entity.getImageUrl());
        //判断课程是否完成
        ImageView passImage = (ImageView) v.findViewById(R.id.img_adapter_textbook_pass);
        // Progress must equal exactly 100; any other value, including one above 100, hides the
        // stamp.
        if (entity.getProgress() == 100) {
            passImage.setVisibility(View.VISIBLE);
			if(entity.getPrefectFlag()!= null && entity.getPrefectFlag()){
				passImage.setBackgroundResource(R.drawable.vip_perfect);
			}else{
				passImage.setBackgroundResource(R.drawable.tongguanzhang);
			}
        } else {
            passImage.setVisibility(View.GONE);
        }
        //奖励活动图标
        ImageView iv_isactivity = (ImageView) v.findViewById(R.id.iv_isactivity);
        // Any exception while setting the badge is swallowed, leaving the badge as it was.
        try{
            if (entity.getRateFlag() != null && entity.getRateFlag()) {
                iv_isactivity.setBackgroundResource(R.drawable.ic_encourgement_new);
            } else if (entity.getSchoolMoneyRateFlag() != null && entity.getSchoolMoneyRateFlag()) {
                iv_isactivity.setBackgroundResource(R.drawable.ic_encourgement_new);
            }else {
                // Resource id 0 removes the background, clearing a badge left by a reused cell.
                iv_isactivity.setBackgroundResource(0);
            }
        }catch (Exception e){
        }

    }

    @Override
    protected DisplayImageOptions getDisplayImageOptions(Integer onLoading, Integer emptyUri, Integer onFail) {
        // Both the empty-uri and failure images are replaced by the course background.
        return super.getDisplayImageOptions(onLoading, R.drawable.course_background, R.drawable.course_background);
    }

}
