/*
 * Renders one class statistics row: class name, login people and login count, pass and PK counts,
 * reading minutes and an average-score rank icon. The icon set depends on the evaluation start
 * flag from ConfigHelper and, when that flag is 2, on the logged-in user's VIP status. Tapping the
 * top area opens ClassDetailActivity for that row's class, while the binder's own onClick does
 * nothing.
 */
package cn.com.tordavia.joyenglish.core.pk.viewbinder;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.db.DatabaseHelper;
import cn.com.tordavia.joyenglish.entity.common.StatisticInfoEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.statistic.ClassDetailActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Map;

public class StatisticListViewBinder extends EntityViewBinder implements View.OnClickListener {

	private BaseActivity context;
	private Map entityMap;
	private DatabaseHelper dbHelper;
	private BusinessTask clickTask;

	public StatisticListViewBinder(BaseActivity context, Map entityMap) {
		this.context = context;
		this.dbHelper = context.getDbHelper();
		this.entityMap = entityMap;
	}

	@Override
	protected void renderEntity(View v, WrapDataEntity wrapEntity)
			throws AppException {
		final StatisticInfoEntity entity = (StatisticInfoEntity) wrapEntity
				.getData();
		TextView tv_classname = (TextView) v.findViewById(R.id.tv_classname);
		TextView tv_login_peoplenum = (TextView) v
				.findViewById(R.id.tv_login_peoplenum);
		TextView tv_login_times = (TextView) v.findViewById(R.id.tv_login_times);
		TextView tv_passnum = (TextView) v.findViewById(R.id.tv_passnum);
		TextView tv_challengenum = (TextView) v.findViewById(R.id.tv_challengenum);
		TextView tv_audioDuration = (TextView) v.findViewById(R.id.tv_audioDuration);
		TextView view = (TextView) v.findViewById(R.id.tv_wordnum);
		ImageView iv_average = (ImageView) v.findViewById(R.id.iv_average);

		tv_classname.setText(entity.getClassName());
		tv_login_peoplenum.setText(entity.getLoginPeople());
		tv_login_times.setText(entity.getLoginNum());
		tv_passnum.setText(entity.getChallengeNum());
		tv_challengenum.setText(entity.getPkNum());
		// The value is divided by 60000 with integer division, e.g. 150000 gives 2; values below
		// 60000 show 0.
		int recordTime = entity.getReadingSeconds() / 60000;
		tv_audioDuration.setText(recordTime + "");
		// Float.parseFloat throws on a null or non-numeric average score, so that string must hold
		// a number.
		float imgID = Float.parseFloat(entity.getAvageScore());
		// resId stays 0 when the flag is neither 1 nor 2, and 0 is then passed to
		// setImageResource.
		int resId = 0;
		if (ConfigHelper.getEvalStartFlag() ==1)
			resId = EvalHelper.getInstance().getScoreRankResId(imgID);
		else if(ConfigHelper.getEvalStartFlag() ==2)
		{
			// A null VIP flag is treated as non-VIP.
			if(AppContext.getInstance().getLoginUserEntity().getVipFlag()!=null && AppContext.getInstance().getLoginUserEntity().getVipFlag())
				resId = EvalHelper.getInstance().getScoreRankResIdVIP(imgID);
			else
				resId = EvalHelper.getInstance().getScoreRankResIdNotVIP(imgID);
		}

		iv_average.setImageResource(resId);

		View ll_top = v.findViewById(R.id.ll_top);
		// A new listener is created on every render and captures this row's entity, so a tap opens
		// the class the row was last bound to.
		ll_top.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ClassDetailActivity.class);
				intent.putExtra("flagInt", 2);
				// The class id arrives as a string and is parsed only at tap time; a non-numeric
				// id throws then.
				intent.putExtra("paramClassId", Integer.parseInt(entity.getClassId()));
				context.startActivity(intent);
			}
		});
		ll_top.setTag(entity);

	}

	@Override
	protected DisplayImageOptions getDisplayImageOptions(Integer onLoading,
			Integer emptyUri, Integer onFail) {
		return super.getDisplayImageOptions(null, R.drawable.widget_dface,
				R.drawable.widget_dface);
	}

	/**
	 * Row taps are handled by the anonymous listener set on ll_top in renderEntity, not here.
	 */
	@Override
	public void onClick(View v) {

	}

}
