package cn.com.tordavia.joyenglish.core.homepage.viewbinder;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.ConfigHelper;
import cn.com.tordavia.joyenglish.core.eval.EvalHelper;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.common.more.MyClassCountEntity;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.more.UserBusinessCardActivity;
import cn.com.tordavia.joyenglish.utils.StringUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Renders one classmate's statistics row. Tapping the row opens that user's business card.
 */
public class HomepageClassStatisticsViewBinder extends EntityViewBinder
		implements View.OnClickListener {

	private BaseActivity context;

	public HomepageClassStatisticsViewBinder(BaseActivity context) {
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	@SuppressLint("NewApi")
	@Override
	protected void renderEntity(View v, WrapDataEntity wrapEntity)
			throws AppException {
		MyClassCountEntity myClassCountEntity = (MyClassCountEntity) wrapEntity
				.getData();
		RelativeLayout rlHomepage = (RelativeLayout) v
				.findViewById(R.id.layout_myclass_stats);
		rlHomepage.setTag(myClassCountEntity);
		TextView tvWxId = (TextView) v.findViewById(R.id.item_myclass_id);
		// The account id is kept in this text view because onClick reads it back as the wxId
		// extra.
		tvWxId.setText(String.valueOf(myClassCountEntity.getAccountId()));
		rlHomepage.setOnClickListener(this);

		ImageView imgUserFace = (ImageView) v
				.findViewById(R.id.item_myclass_user_face_img);
		TextView tvUserName = (TextView) v.findViewById(R.id.item_myclass_name);
		TextView tvCurrentPoint = (TextView) v
				.findViewById(R.id.item_myclass_integral);
		TextView tvOffset = (TextView) v.findViewById(R.id.item_myclass_offset);
		TextView tvReadingCount = (TextView) v
				.findViewById(R.id.item_myclass_read_count);
		TextView tvListenerCount = (TextView) v
				.findViewById(R.id.item_myclass_listen_count);
		ImageView txAverageScore = (ImageView) v
				.findViewById(R.id.item_myclass_average_score_img);

		// An empty or null avatar shows the default face straight away, without a load.
		if (StringUtils.isNotEmpty(myClassCountEntity.getAvatar())) {
			ImageLoaderHelper.displayImage(imgUserFace,
					myClassCountEntity.getAvatar());
		} else {
			imgUserFace.setImageResource(R.drawable.widget_dface);
		}
		tvUserName.setText(myClassCountEntity.getName());
		tvCurrentPoint.setText(getTotalDesc(myClassCountEntity.getCurrentPoint()));
		tvOffset.setText(getTotalDesc(myClassCountEntity.getOffset()));
		tvReadingCount.setText(myClassCountEntity.getReadingCount());
		tvListenerCount.setText(myClassCountEntity.getListenerCount());

		// 设置评分星级
		int resId = 0;
		if (ConfigHelper.getEvalStartFlag() == 1) {
			resId = EvalHelper.getInstance().getScoreRankResId(
					StringUtils.toFloat(myClassCountEntity.getAverageScore()));
		} else if (ConfigHelper.getEvalStartFlag() == 2) {
			if (AppContext.getInstance().getLoginUserEntity().getVipFlag() != null
					&& AppContext.getInstance().getLoginUserEntity()
							.getVipFlag()) {
				resId = EvalHelper.getInstance().getScoreRankResIdVIP(
						StringUtils.toFloat(myClassCountEntity.getAverageScore()));
			} else {
				resId = EvalHelper.getInstance().getScoreRankResIdNotVIP(
						StringUtils.toFloat(myClassCountEntity.getAverageScore()));
			}
		}

		txAverageScore.setImageResource(resId);
	}

	@Override
	protected DisplayImageOptions getDisplayImageOptions(Integer onLoading,
			Integer emptyUri, Integer onFail) {
		// Nothing is shown while loading. Empty and failed URIs both fall back to the default
		// face.
		return super.getDisplayImageOptions(null, R.drawable.widget_dface,
				R.drawable.widget_dface);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_myclass_stats:// 跳转到个人名片
			Intent intent = new Intent(this.context,
					UserBusinessCardActivity.class);
			// This relies on renderEntity having written the account id into item_myclass_id.
			intent.putExtra("wxId", StringUtils.toInt(((TextView) v
					.findViewById(R.id.item_myclass_id)).getText()));
			this.context.startActivity(intent);
			break;
		}
	}

	/**
	 * Shortens large counts with a unit suffix, truncating to one decimal. Null gives "0".
	 * Non-numeric text throws NumberFormatException.
	 */
	private String getTotalDesc(String data) {
		if (data == null) {
			data = "0";
		} else {
			int num = Integer.parseInt(data);
			DecimalFormat formater = new DecimalFormat();
			formater.setMaximumFractionDigits(1);
			formater.setGroupingSize(0);
			// FLOOR never rounds up, so 19999 shows as 1.9 with the ten-thousand suffix rather
			// than 2. Exactly 10000 shows as 1, with no trailing ".0".
			formater.setRoundingMode(RoundingMode.FLOOR);
			// Checked from largest to smallest, so 15000000 becomes 1.5 in the largest unit.
			// Values below 10000, such as 9999, are returned unchanged.
			if (num >= 10000000) {
				//大于等于一千万返回以千万为单位
				data = formater.format((float) num / 1E07) + "千万";
			} else if (num >= 1000000) {
				// 大于等于一百万返回以百万为单位
				data = formater.format((float) num / 1E06) + "百万";
			} else if (num >= 10000) {
				// 大于等于一万返回以万为单位
				data = formater.format((float) num / 10000.0) + "万";
			}
		}

		return data;
	}

}
