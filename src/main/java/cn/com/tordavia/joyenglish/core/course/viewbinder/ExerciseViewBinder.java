/*
 * Fills one list row for an exercise: part name, page label, score rank icon, type icon, read and
 * listen counts, a completion stamp and a reward marker. The score icon depends on the global eval
 * start flag: 1 uses the common rank, 2 splits by the logged-in user's VIP flag, and any other
 * value or a null score leaves id 0. The type icon prefers a local image file and falls back to a
 * drawable picked by part type.
 */
package cn.com.tordavia.joyenglish.core.course.viewbinder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.common.textbook.ExerciseDetailEntity;
import cn.com.tordavia.joyenglish.utils.StringUtils;

/**
 * @Desc Exercise练习显示
 */
public class ExerciseViewBinder extends EntityViewBinder {

    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {
        ExerciseDetailEntity entity = (ExerciseDetailEntity) wrapEntity.getData();

        //练习名称
        TextView textView1 = (TextView) v.findViewById(R.id.text_adapter_select_exercise_title);
        // Used whenever the part name is empty.
        String partName = "Words";
        if (StringUtils.isNotEmpty(entity.getParty().getName())) {
            partName = entity.getParty().getName();
        }
        textView1.setText(partName);
        //练习P信息
        TextView textView2 = (TextView) v.findViewById(R.id.text_adapter_select_exercise_page);
        // A part on page 12 is shown as "P12- ".
        textView2.setText("P" + entity.getParty().getPage() + "- ");
        //分数图标
        int resId = 0;
        if (entity.getScore() != null) {
            if(ConfigHelper.getEvalStartFlag().intValue() == 1){
                resId = EvalHelper.getInstance().getScoreRankResId(entity.getScore());
            }else if(ConfigHelper.getEvalStartFlag().intValue() == 2){
                // A null VIP flag is treated as non-VIP.
                if (AppContext.getInstance().getLoginUserEntity().getVipFlag() != null && AppContext.getInstance().getLoginUserEntity().getVipFlag()) {
                	resId = EvalHelper.getInstance().getScoreRankResIdVIP(entity.getScore());
                }else {
                	resId = EvalHelper.getInstance().getScoreRankResIdNotVIP(entity.getScore());
                }
            }
        }
        // An exercise without a score gets 0, which clears the icon of a recycled row.
        ImageView imageView1 = (ImageView) v.findViewById(R.id.img_adapter_select_exercise_score);
        EntityViewBinder.imageResourceId(imageView1, resId);

        //练习类型图标
        ImageView imageView3 = (ImageView) v.findViewById(R.id.img_adapter_select_exercise_type);
        // The local file is used only if it exists and is a regular file.
        if (entity.getImageFile() != null && entity.getImageFile().exists() && entity.getImageFile().isFile()) {
            EntityViewBinder.diaplayLocalImage(imageView3, entity.getImageFile());
        } else {
            EntityViewBinder.imageResourceId(imageView3, EvalHelper.getInstance().getPartTypeResId(entity.getParty().getType()));
        }

        //练习数字显示
        TextView textView3 = (TextView) v.findViewById(R.id.text_adapter_select_exercise_readcount);
        // Concatenating with "" turns the count into text, so setText does not take the number as
        // a string-resource id.
        textView3.setText(entity.getReadCount() + "");
        TextView textView4 = (TextView) v.findViewById(R.id.text_adapter_select_exercise_listencount);
        textView4.setText(entity.getListenCount() + "");

        //判断课程是否完成
        ImageView passImg = (ImageView) v.findViewById(R.id.img_select_exercise_pass);
        // Here any progress of 100 or more counts as complete.
        if (entity.getProgress() >= 100) {
            //五星成绩显示完美图标
            if (EvalHelper.getInstance().getScoreRankResId(entity.getScore()) == R.drawable.item_star_5) {
                if (AppContext.getInstance().getLoginUserEntity().getVipFlag() != null && AppContext.getInstance().getLoginUserEntity().getVipFlag()) {
                    passImg.setImageResource(R.drawable.vip_perfect);
                }else{
                    passImg.setImageResource(R.drawable.vip_perfect);
                }
            } else {
                passImg.setImageResource(R.drawable.tongguanzhang);
            }
            EntityViewBinder.viewVisibility(passImg, View.VISIBLE);
        } else {
            EntityViewBinder.viewVisibility(passImg, View.GONE);
        }
        
        //新奖励
        ImageView iv_isActivity = (ImageView) v.findViewById(R.id.iv_isactivity);
        // A null reward flag hides the marker; it is toggled by visibility rather than by
        // background.
        if (entity.getRateFlag() != null && entity.getRateFlag()) {
            iv_isActivity.setVisibility(View.VISIBLE);
        } else {
            iv_isActivity.setVisibility(View.GONE);
        }
    }

}
