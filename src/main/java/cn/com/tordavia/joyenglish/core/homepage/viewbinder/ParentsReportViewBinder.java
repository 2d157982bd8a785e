/*
 * Fills one home-page report row from a BabyReportEntity and opens the weekly report when it is
 * tapped. renderEntity picks one of two layouts: a weekly notice whose text starts with the
 * current baby's name in orange, or a daily panel filled by setReportDetail with counts, reading
 * time and a score badge. The weekly layout gets this binder as its click listener. onClick then
 * parses the entity's statDate and starts WeekReportActivity with that date and the current wxId.
 */
package cn.com.tordavia.joyenglish.core.homepage.viewbinder;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.BabyEntity;
import cn.com.tordavia.joyenglish.entity.common.BabyReportEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.parents.WeekReportActivity;
import cn.com.tordavia.joyenglish.utils.DoubleUtils;
import cn.com.tordavia.joyenglish.utils.LogUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class ParentsReportViewBinder extends EntityViewBinder implements View.OnClickListener {
	private BaseActivity context;
	/**
	 * Display pattern (month and day only) used to reformat statDate for the date label.
	 */
	private SimpleDateFormat sdf_display = new SimpleDateFormat("MM月dd日");
	/**
	 * Pattern statDate must match. It is used both for the date label and for the Date sent to
	 * WeekReportActivity.
	 */
	private SimpleDateFormat sdf_org = new SimpleDateFormat("yyyy-MM-dd");
	private static final String TAG = ParentsReportViewBinder.class.getSimpleName();
	
	public ParentsReportViewBinder(BaseActivity context) {
		this.context = context;
	}
	
	@Override
	protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {
		BabyReportEntity entity = (BabyReportEntity) wrapEntity.getData();
		TextView typeText = (TextView) v.findViewById(R.id.text_report_type);
		TextView timeText = (TextView) v.findViewById(R.id.text_report_date);
		View dateLayout   = v.findViewById(R.id.layout_date_report);
		View weekLayout   = v.findViewById(R.id.layout_week_report);
		// The flag selects which of the two layouts is shown. The other layout is hidden, so only
		// one is visible per row.
		if(entity.isWeekStFlag()) {
			typeText.setText(R.string.parents_week_report);
			timeText.setVisibility(View.GONE);
			weekLayout.setVisibility(View.VISIBLE);
			EntityViewBinder.viewOnClickListener(weekLayout, entity, this);
			dateLayout.setVisibility(View.GONE);
			BabyEntity currentBaby = AppContext.getCurrentBaby();
			SpannableStringBuilder ssb = new  SpannableStringBuilder(
					currentBaby.getName() + entity.getStDateStr() + "的学习周报出炉啦，赶快点击查看吧！");
			ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.rgb(255, 153, 0));
			// Only the name's characters, from 0 to name length, are coloured. The date and fixed
			// text after it keep the default colour.
			ssb.setSpan(colorSpan, 0, currentBaby.getName().length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			TextView contentText = (TextView) weekLayout.findViewById(R.id.text_week_report_content);
			contentText.setText(ssb);
		} else {
			typeText.setText(R.string.parents_date_report);
			weekLayout.setVisibility(View.GONE);
			// Clears any listener set when this view last showed a week report, so a daily row
			// does nothing when tapped.
			weekLayout.setOnClickListener(null);
			dateLayout.setVisibility(View.VISIBLE);
			setReportDetail(dateLayout, entity);
			timeText.setVisibility(View.VISIBLE);
			try {
				// If parsing fails, the raw statDate is shown as is and the error is logged, so
				// the row still renders.
				timeText.setText(sdf_display.format(sdf_org.parse(entity.getStatDate())));
			} catch (ParseException e) {
				timeText.setText(entity.getStatDate());
				LogUtils.e(TAG, e.getLocalizedMessage());
			}
		}
	}

	public void setReportDetail(View dateLayout, BabyReportEntity entity) {
		TextView pointsText = (TextView) dateLayout.findViewById(R.id.text_report_points);
		this.textValue(pointsText, entity.getPoints()+"");
		TextView chalNumText = (TextView) dateLayout.findViewById(R.id.text_report_chalnum);
		this.textValue(chalNumText, entity.getChallengeSuccessNum()+"");
		TextView moneyText = (TextView) dateLayout.findViewById(R.id.text_report_money);
		this.textValue(moneyText, entity.getMoney()+"");
		TextView passNumText = (TextView) dateLayout.findViewById(R.id.text_report_passnum);
		this.textValue(passNumText, entity.getPassNum()+"");
		TextView pkNumText = (TextView) dateLayout.findViewById(R.id.text_report_pknum);
		this.textValue(pkNumText, entity.getPkNum()+"");
		TextView readingSecondsText = (TextView) dateLayout.findViewById(R.id.text_report_rlength);
		// Divides by 1000 and then by 60, turning thousandths of a second into minutes rounded to
		// 0 places. For example, 180000 gives 3.0, shown as "3".
		this.textValue(readingSecondsText, (int)DoubleUtils.round((entity.getReadingSeconds()/1000.0f/60), 0)+"");
		TextView readingNumText = (TextView) dateLayout.findViewById(R.id.text_report_wordnum);
		this.textValue(readingNumText, entity.getReadingNum()+"");
		ImageView avgScoreImg = (ImageView) dateLayout.findViewById(R.id.img_report_avgscore);
		int resId = 0;
		// Flag 1 uses the general score rank image. Flag 2 chooses the VIP or non-VIP image from
		// the login user's flag, and a null flag counts as non-VIP. Any other value leaves resId
		// at 0.
		if(ConfigHelper.getEvalStartFlag() == 1)
			resId = EvalHelper.getInstance().getScoreRankResId(entity.getAvageScore());	
		else if(ConfigHelper.getEvalStartFlag() == 2)
			if (AppContext.getInstance().getLoginUserEntity().getVipFlag() != null && AppContext.getInstance().getLoginUserEntity().getVipFlag())
				resId = EvalHelper.getInstance().getScoreRankResIdVIP(entity.getAvageScore());
			else 
				resId = EvalHelper.getInstance().getScoreRankResIdNotVIP(entity.getAvageScore());
		this.imageResourceId(avgScoreImg, resId);
	}

	@Override
	public void onClick(View v) {
		// The clicked entity is read from the view's tag rather than held by the binder, so one
		// binder serves every row.
		BabyReportEntity entity = (BabyReportEntity) v.getTag();
		Intent intent = new Intent(context, WeekReportActivity.class);
		try {
			// The parsed Date is passed as the "date" extra. If parsing fails, the error is only
			// logged and no activity is started.
			intent.putExtra("date", sdf_org.parse(entity.getStatDate()));
			intent.putExtra("wxId", AppContext.getCurrentWxId());
			context.startActivity(intent);
		} catch (ParseException e) {
			LogUtils.e(TAG, e);
		}
	}
	
}
