/*
 * Fills one exchange history row from an AwardHistoryEntity, showing image, name, brief, status,
 * apply time and an amount with a currency icon chosen by type. Clicking the row opens
 * ExchangeHistoryDetailActivity with the record id. setHistoryState is public and static, so other
 * views that hold the same four state TextViews can reuse it.
 */
package cn.com.tordavia.joyenglish.core.exchange.viewbinder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.AwardHistoryEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.exchange.ExchangeHistoryDetailActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ExchangeHistoryViewBinder extends EntityViewBinder implements
		View.OnClickListener {

	private BaseActivity context;

	public ExchangeHistoryViewBinder(BaseActivity context) {
		this.context = context;
	}

	@Override
	protected void renderEntity(View v, WrapDataEntity wrapEntity)
			throws AppException {
		AwardHistoryEntity entity = (AwardHistoryEntity) wrapEntity.getData();

		ImageView urlImg = (ImageView) v
				.findViewById(R.id.img_adapter_exchange_history_url);
		// Without a title URL, the default goods drawable is set directly instead of going through
		// the image loader.
		if (!TextUtils.isEmpty(entity.getTitleImageUrl())) {
			super.displayUriImage(urlImg, entity.getTitleImageUrl());
		} else {
			imageResourceId(urlImg, R.drawable.exchange_default_goods);
		}

		TextView nameText = (TextView) v
				.findViewById(R.id.text_adapter_exchange_history_name);
		textValue(nameText, entity.getName());

		TextView descpText = (TextView) v
				.findViewById(R.id.text_adapter_exchange_history_descp);
		// A null or empty brief is written as "" instead of being handed to textValue.
		if (!TextUtils.isEmpty(entity.getBrief())) {
			textValue(descpText, entity.getBrief());
		} else {
			descpText.setText("");
		}

		// 记录状态
		setHistoryState(v, entity);

		TextView moneyText = (TextView) v
				.findViewById(R.id.text_adapter_exchange_history_money);
		// The amount is prefixed with a colon, so a money value of 30 shows as ": 30" next to the
		// currency icon.
		textValue(moneyText, ": " + entity.getMoney());

		ImageView moneyImg = (ImageView) v
				.findViewById(R.id.img_adapter_exchange_history_moneyname);
		// Type 1 shows the money icon and type 2 the school money icon, the same drawables the two
		// catalogue binders use. Any other type hides the icon with GONE, so it takes no space.
		if (entity.getType() == 1) {
			moneyImg.setImageResource(R.drawable.exchange_money);
			moneyImg.setVisibility(View.VISIBLE);
		} else if (entity.getType() == 2) {
			moneyImg.setImageResource(R.drawable.exchange_school_money);
			moneyImg.setVisibility(View.VISIBLE);
		} else {
			moneyImg.setVisibility(View.GONE);
		}

		TextView timeText = (TextView) v
				.findViewById(R.id.text_adapter_exchange_history_time);
		textValue(timeText, entity.getApplyTime());

		viewOnClickListener(v, entity, this);

	}

	/**
	 * 根据记录状态显示对应的状态文字
	 * 
	 * @param stateView
	 *            控件
	 * @param entity
	 *            记录，状态 1：未处理 2：处理中 9: 完成物品发出 10：失败不能物品发出
	 */
	public static void setHistoryState(View stateView,
			AwardHistoryEntity entity) {
		TextView state1Text = (TextView) stateView
				.findViewById(R.id.text_adapter_exchange_history_state1);
		TextView state2Text = (TextView) stateView
				.findViewById(R.id.text_adapter_exchange_history_state2);
		TextView state9Text = (TextView) stateView
				.findViewById(R.id.text_adapter_exchange_history_state9);
		TextView state10Text = (TextView) stateView
				.findViewById(R.id.text_adapter_exchange_history_state10);
		// Exactly one of the four labels is made visible for each known state. For any other value
		// the default branch changes nothing, so the labels keep the visibility they already had.
		switch (entity.getState()) {
		case 1: // 1：未处理
			state1Text.setVisibility(View.VISIBLE);
			state2Text.setVisibility(View.GONE);
			state9Text.setVisibility(View.GONE);
			state10Text.setVisibility(View.GONE);
			break;
		case 2: // 2：处理中
			state1Text.setVisibility(View.GONE);
			state2Text.setVisibility(View.VISIBLE);
			state9Text.setVisibility(View.GONE);
			state10Text.setVisibility(View.GONE);
			break;
		case 9: // 9: 完成物品发出
			state1Text.setVisibility(View.GONE);
			state2Text.setVisibility(View.GONE);
			state9Text.setVisibility(View.VISIBLE);
			state10Text.setVisibility(View.GONE);
			break;
		case 10: // 10：失败不能物品发出
			state1Text.setVisibility(View.GONE);
			state2Text.setVisibility(View.GONE);
			state9Text.setVisibility(View.GONE);
			state10Text.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	@Override
	protected DisplayImageOptions getDisplayImageOptions(Integer onLoading,
			Integer emptyUri, Integer onFail) {
		// Uses the same image options as the catalogue rows: the caller's arguments are replaced,
		// with no loading image and the default goods drawable for an empty URI or a failed load.
		return super
				.getDisplayImageOptions(null, R.drawable.exchange_default_goods,
						R.drawable.exchange_default_goods);
	}

	@Override
	public void onClick(View v) {
		// Only the root layout is handled; its tag is read as a WrapDataEntity and the history
		// record id is sent under the "id" extra.
		if (v.getId() == R.id.layout_adapter_exchange_history_root) {
			WrapDataEntity wrapEntity = (WrapDataEntity) v.getTag();
			AwardHistoryEntity entity = (AwardHistoryEntity) wrapEntity
					.getData();
			Intent intent = new Intent(context,
					ExchangeHistoryDetailActivity.class);
			intent.putExtra("id", entity.getId());

			context.startActivity(intent);
		}
	}
}
