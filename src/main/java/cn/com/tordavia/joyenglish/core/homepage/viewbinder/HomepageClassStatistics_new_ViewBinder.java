/*
 * Binds one class-statistics row: it reads a StatisticInfoEntity from the wrapper and fills rank,
 * avatar, account, name, sex icon, login, pass, challenge, reading-time and word counts, plus a
 * score-grade badge. The top area is clickable and opens the member's business card. The grade
 * badge depends on both the global evaluation flag from ConfigHelper and the logged-in user's VIP
 * flag, so the same score can show different badges for different viewers.
 */
package cn.com.tordavia.joyenglish.core.homepage.viewbinder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.StatisticInfoEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.more.UserBusinessCardActivity;
import cn.com.tordavia.joyenglish.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.math.RoundingMode;
import java.text.DecimalFormat;

public class HomepageClassStatistics_new_ViewBinder extends EntityViewBinder implements View.OnClickListener {


    /**
     * Activity used to start the business-card screen from onClick.
     */
    private BaseActivity context;

    public HomepageClassStatistics_new_ViewBinder(BaseActivity context) {
        this.context = context;
    }

    /**
     * Fills every widget from the entity each time it is called, so no value from an earlier
     * binding of the same view is kept. The exceptions are the duration and badge steps, which
     * leave the old content when they fail.
     */
    @SuppressLint("NewApi")
    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity)
            throws AppException {
        StatisticInfoEntity myClassCountEntity = (StatisticInfoEntity) wrapEntity.getData();

        View ll_top = v.findViewById(R.id.ll_top);
        ll_top.setOnClickListener(this);
        // The entity is stored as the tag, but onClick reads the account from the text view
        // instead.
        ll_top.setTag(myClassCountEntity);

        TextView tv_order = (TextView) v.findViewById(R.id.tv_order);
        // A null code clears the rank text, so it does not show "null".
        if (myClassCountEntity.getCode() != null) {
            tv_order.setText(myClassCountEntity.getCode() + "");
        } else {
            tv_order.setText("");
        }

        ImageView imgUserFace = (ImageView) v
                .findViewById(R.id.item_myclass_user_face_img);
        if (StringUtils.isNotEmpty(myClassCountEntity.getAvatar())) {
            ImageLoaderHelper.displayImage(imgUserFace,
                    myClassCountEntity.getAvatar());
        } else {
            imgUserFace.setImageResource(R.drawable.widget_dface);
        }
        TextView tv_account = (TextView) v.findViewById(R.id.tv_account);
        tv_account.setText(myClassCountEntity.getAccountId() + "");

        TextView tvUserName = (TextView) v.findViewById(R.id.item_myclass_name);
        tvUserName.setText(myClassCountEntity.getName());

        ImageView iv_sex = (ImageView) v.findViewById(R.id.iv_sex);

        // Sex is compared as a string: "2" shows the woman icon and "1" the man icon. Any other
        // value, including null, sets the man icon but hides it with INVISIBLE, so the row keeps
        // its layout space.
        if ("2".equals(myClassCountEntity.getSex())) {
            iv_sex.setBackgroundResource(R.drawable.user_sex_woman);
            iv_sex.setVisibility(View.VISIBLE);
        } else if ("1".equals(myClassCountEntity.getSex())) {
            iv_sex.setBackgroundResource(R.drawable.user_sex_man);
            iv_sex.setVisibility(View.VISIBLE);
        } else {
            iv_sex.setBackgroundResource(R.drawable.user_sex_man);
            iv_sex.setVisibility(View.INVISIBLE);
        }

        TextView tv_login_peoplenum = (TextView) v
                .findViewById(R.id.tv_login_peoplenum);
        tv_login_peoplenum.setText(myClassCountEntity.getLoginNum() + "");

        TextView tv_passnum = (TextView) v.findViewById(R.id.tv_passnum);
        tv_passnum.setText(myClassCountEntity.getChallengeNum());// 通过数

        TextView tv_challengenum = (TextView) v
                .findViewById(R.id.tv_challengenum);
        tv_challengenum.setText(myClassCountEntity.getPkNum());// 挑战数

        TextView tv_audioDuration = (TextView) v
                .findViewById(R.id.tv_audioDuration);

        // The raw value is divided by 60000 with integer division, so a remainder is dropped (for
        // example, 150000 becomes "2"). Any exception is caught and only printed, which leaves
        // whatever the text view showed before.
        try {
            int time = myClassCountEntity.getReadingSeconds();
            time = time / 60000;
            tv_audioDuration.setText(time + "");
        } catch (Exception e) {
            System.out.println("11");
        }

        TextView tv_wordnum = (TextView) v.findViewById(R.id.tv_wordnum);
        tv_wordnum.setText(myClassCountEntity.getReadingNum());// 单词

        ImageView iv_average = (ImageView) v.findViewById(R.id.iv_average);
        try {
            // Float.parseFloat throws on a null or non-numeric score. The catch below then skips
            // the badge, so the previous background stays.
            float average = Float.parseFloat(myClassCountEntity.getAvageScore());// 平均分
            int resId = 0;
            // Flag 1 uses the normal grade bands and flag 2 picks VIP or non-VIP bands; a null VIP
            // flag counts as non-VIP. Any other flag value leaves resId at 0, and
            // setBackgroundResource(0) removes the background.
            if (ConfigHelper.getEvalStartFlag() == 1) {
                resId = EvalHelper.getInstance().getScoreRankResId(average); // 使用normal等级分段使用这个方法
            } else if (ConfigHelper.getEvalStartFlag() == 2) {
                if (AppContext.getInstance().getLoginUserEntity().getVipFlag() != null && AppContext.getInstance().getLoginUserEntity().getVipFlag()) {
                    resId = EvalHelper.getInstance().getScoreRankResIdVIP(average); // 使用VIP等级分段使用这个方法
                } else {
                    resId = EvalHelper.getInstance().getScoreRankResIdNotVIP(average); // 使用NotVIP等级分段使用这个方法
                }
            }
            iv_average.setBackgroundResource(resId);
        } catch (Exception e) {
            System.out.println("11");
        }
    }

    /**
     * Ignores the caller's arguments: no loading image, and the default face for both an empty URI
     * and a failed load.
     */
    @Override
    protected DisplayImageOptions getDisplayImageOptions(Integer onLoading,
                                                         Integer emptyUri, Integer onFail) {
        return super.getDisplayImageOptions(null, R.drawable.widget_dface, R.drawable.widget_dface);
    }

    @Override
    public void onClick(View v) {
        // Only ll_top is registered with this listener. The account is looked up inside the
        // clicked view, so tv_account must be a descendant of ll_top, or findViewById returns null
        // here.
        if (v.getId() == R.id.ll_top) {
            Intent intent = new Intent(context, UserBusinessCardActivity.class);//个人名片
            TextView tv_account = (TextView) v.findViewById(R.id.tv_account);
            int cardId = StringUtils.toInt(tv_account.getText());
            // The parsed account number is passed under the key "wxId" to
            // UserBusinessCardActivity.
            intent.putExtra("wxId", cardId);
            context.startActivity(intent);
        }
    }

    /**
     * 将数量格式化为带“万”“百万”“千万”单位的描述。
     */
    private String getTotalDesc(String data) {
        int time = 0;
        if (data == null) {
            data = "0";
        } else {
            time = Integer.parseInt(data);
            DecimalFormat formater = new DecimalFormat();
            formater.setMaximumFractionDigits(1);
            // Grouping size 0 turns off thousands separators in the formatted number.
            formater.setGroupingSize(0);
            formater.setRoundingMode(RoundingMode.FLOOR);

            if (time >= 10000000) {
                data = String.valueOf(formater.format((float) time / 1E07));
                data = data + "千万";
            } else if (time >= 1000000) {
                data = String.valueOf(formater.format((float) time / 1E06));
                data = data + "百万";
            } else if (time >= 10000) {
                data = String.valueOf(formater.format((float) time / 10000.0));
                data = data + "万";
            }
        }
        return data;
    }

}
