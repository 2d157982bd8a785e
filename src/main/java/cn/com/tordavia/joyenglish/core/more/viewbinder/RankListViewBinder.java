/*
 * Binds one leaderboard row from a MultiEntityContainer whose element 1 is a PointRankEntity,
 * showing rank, avatar, name, a value and a class name. RankListParams chooses which value is
 * shown: points for type 3, money for type 1 and school money for type 2, each with its own icon
 * and colour. Its class and grade names, when set, replace the entity's class name. Tapping the
 * row root calls onClick, which rereads the container from the view's tag and opens
 * UserBusinessCardActivity for that user.
 */
package cn.com.tordavia.joyenglish.core.more.viewbinder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.course.MultiEntityContainer;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.entity.common.more.PointRankEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.more.UserBusinessCardActivity;
import cn.com.tordavia.joyenglish.utils.LogUtils;
import cn.com.tordavia.joyenglish.utils.RankListParams;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * <p>
 * Description: 积分、财富、信用排行榜View管理器
 * </p>
 */
public class RankListViewBinder extends EntityViewBinder implements View.OnClickListener {

	private BaseActivity context; // 上下文对象
	private RankListParams params;
	public RankListViewBinder(BaseActivity context, RankListParams params)
	{
		this.context = context;
		this.params = params;
	}
	@Override
	protected void renderEntity(View v, final WrapDataEntity wrapEntity)
			throws AppException {
		
		// 当前用户信息
		AppContext.getInstance().getLoginUserEntity();
		// 获取数据项
		@SuppressWarnings("unchecked")
		MultiEntityContainer<PointRankEntity> data = (MultiEntityContainer<PointRankEntity>) wrapEntity.getData();

		// Index 1 holds the row's entry, and onClick reads the same index.
		final PointRankEntity userRankEntity = data.get(1);

		viewOnClickListener(v.findViewById(R.id.layout_adapter_ranklist_root), this);

		// 名次
		TextView sn = (TextView) v.findViewById(R.id.text_adapter_ranklist_sn);
		textValue(sn, userRankEntity.getRank() + "");
		// 用户头像
		ImageView avatar = (ImageView) v.findViewById(R.id.img_adapter_ranklist_avatar);
		// 加载用户头像
		String avatarUrl = userRankEntity.getAvatar();

		displayUriImage(avatar, avatarUrl);

		// 用户名
		TextView name = (TextView) v.findViewById(R.id.text_adapter_ranklist_name);
		textValue(name, userRankEntity.getName());

		// 积分
		TextView point = (TextView) v.findViewById(R.id.text_adapter_ranklist_point);
		// Points are the default; a type other than 1, 2 or 3 keeps this text with the layout's
		// default colour and icon.
		point.setText(userRankEntity.getPoints() + "");

		ImageView img_point = (ImageView) v.findViewById(R.id.img_adapter_ranklist_point);
		if (params.getType() == 3) {
			img_point.setImageResource(R.drawable.ranklist_fen);
			point.setTextColor(context.getResources().getColor(R.color.blue));
			point.setText(userRankEntity.getPoints() + "");
		} else if (params.getType() == 1) {
			img_point.setImageResource(R.drawable.ranklist_dou);
			point.setTextColor(context.getResources().getColor(R.color.green));
			point.setText(userRankEntity.getMoney() + "");
		} else if (params.getType() == 2) {
			img_point.setImageResource(R.drawable.ranklist_bi);
			point.setText(userRankEntity.getSchoolMoney() + "");
			point.setTextColor(context.getResources().getColor(R.color.orange));
		}
		// 设置班级名称
		TextView className = (TextView) v.findViewById(R.id.text_adapter_ranklist_classname);
		LogUtils.e("@@@", params.getClassName() + "");
		// With no class name in params the entity's own class is shown; otherwise a missing grade
		// becomes "" so that, for example, grade null and class "2" shows just "2".
		if (TextUtils.isEmpty(params.getClassName()))
		{
			textValue(className, userRankEntity.getClassName());
		} else
		{
			String grade = TextUtils.isEmpty(params.getGradeName()) ? "" : params.getGradeName();
			String classname = params.getClassName();
			textValue(className, grade + classname);
		}
	}
	

	@Override
	protected DisplayImageOptions getDisplayImageOptions(Integer onLoading,
			Integer emptyUri, Integer onFail) {
		return super.getDisplayImageOptions(null,
				R.drawable.widget_dface, R.drawable.widget_dface);
	}

	@Override
	public void onClick(View v) {
		// A view without a WrapDataEntity tag is ignored.
		WrapDataEntity wrapEntity = (WrapDataEntity) v.getTag();
		if (wrapEntity == null) {
			return;
		}
		@SuppressWarnings("unchecked")
		MultiEntityContainer<PointRankEntity> data = (MultiEntityContainer<PointRankEntity>) wrapEntity.getData();
		PointRankEntity userRankEntity = data.get(1);
		switch (v.getId()) {
		case R.id.layout_adapter_ranklist_root: // 点击其他用户的头像
			Intent intent2 = new Intent(context, UserBusinessCardActivity.class);
			// The entity's id is sent under the key "wxId", which is where the card screen expects
			// the user id.
			intent2.putExtra("wxId", userRankEntity.getId());
			context.startActivity(intent2);
			break;
		}
	}

}
