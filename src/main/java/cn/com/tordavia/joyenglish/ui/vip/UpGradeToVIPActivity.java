/*
 * Lists VIP packages from the VIP config cached on mApp. GetConfigTask fetches the config only
 * when the cache or its fee list is missing, and a fetched config is stored back on mApp. The
 * status line is refreshed from the logged-in user in every onResume. A package can be chosen by
 * tapping its row or its buy button; both paths reach buy, which ignores a package without an id
 * and opens the payment page.
 */
package cn.com.tordavia.joyenglish.ui.vip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.WrapEntityListAdapter;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.entity.common.UserEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;
import cn.com.tordavia.joyenglish.ui.vip.entity.ConfigGuidEntity;
import cn.com.tordavia.joyenglish.ui.vip.entity.VipFeesEntity;
import cn.com.tordavia.joyenglish.ui.vip.task.GetConfigTask;

import java.util.List;

/**
 * 升级VIP：显示当前VIP状态、VIP介绍（Html5Activity type 1）和配置中的VIP套餐（ConfigGuidEntity.vipFees）。
 * 选择套餐后进入 PayWayActivity（extra "id" 为套餐的支付类型编号）；支付成功后 PayWayActivity 关闭本页面并打开
 * VIPDetailActivity。本页面不改变VIP状态。
 */
public class UpGradeToVIPActivity extends ProgressActivity implements TaskProcessListener,
		AdapterView.OnItemClickListener {

	private TextView statusText;
	private View descView;
	private ListView feeListView;
	private TextView noFeeText;
	/**
	 * Rows wrap VipFeesEntity objects, which onItemClick unwraps with getData.
	 */
	private WrapEntityListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_upgrade_vip);
	}

	@Override
	protected int getMenuTitleResId() {
		return R.string.pageMenu_upgrade_vip;
	}

	@Override
	protected void initContentView(View contentView) {
		statusText = (TextView) contentView.findViewById(R.id.text_upgrade_vip_status);
		descView = contentView.findViewById(R.id.text_upgrade_vip_desc);
		// The activity handles this click itself: onClick tells the description view apart from
		// buy buttons and passes anything else to the superclass.
		descView.setOnClickListener(this);
		noFeeText = (TextView) contentView.findViewById(R.id.text_upgrade_vip_nofee);

		feeListView = (ListView) contentView.findViewById(R.id.list_upgrade_vip_fees);
		adapter = new WrapEntityListAdapter(this, R.layout.item_vip_fee);
		adapter.setViewBinder(new VipFeeViewBinder());
		feeListView.setAdapter(adapter);
		feeListView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the page comes back to the foreground, so the status follows changes made
		// while another page was on top.
		showVipStatus();
	}

	@Override
	protected void renderPage() {
		ConfigGuidEntity config = mApp.getVipConfig();
		// A config with a null fee list counts as missing and is fetched again, whereas an empty
		// list is shown as no packages.
		if (config != null && config.getVipFees() != null) {
			showFees(config.getVipFees());
			super.showContent();
		} else {
			// 启动时没有取到配置，重新获取
			super.showLoading();
			// The result comes back to onSuccess or onFailed.
			new GetConfigTask(this, this).execute();
		}
	}

	private void showVipStatus() {
		UserEntity user = mApp.getLoginUserEntity();
		// With no logged-in user, the status text is left untouched.
		if (user == null) {
			return;
		}
		// getVipFlag returns a Boolean, so the null check comes first to avoid an unboxing
		// NullPointerException; null counts as not VIP.
		if (user.getVipFlag() != null && user.getVipFlag()) {
			if (TextUtils.isEmpty(user.getVipExpireDateDesc())) {
				statusText.setText(R.string.vip_status_vip);
			} else {
				statusText.setText(getString(R.string.vip_status_vip_until, user.getVipExpireDateDesc()));
			}
		} else {
			statusText.setText(R.string.vip_status_not_vip);
		}
	}

	private void showFees(List<VipFeesEntity> fees) {
		// The adapter receives the list even when it is null; in the empty case the list view is
		// swapped for the no-package text.
		adapter.setListData(fees);
		if (fees == null || fees.isEmpty()) {
			feeListView.setVisibility(View.GONE);
			noFeeText.setVisibility(View.VISIBLE);
		} else {
			noFeeText.setVisibility(View.GONE);
			feeListView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 选择套餐：进入支付方式选择
	 */
	private void buy(VipFeesEntity fee) {
		if (fee == null || fee.getId() == null) {
			return;
		}
		Intent intent = new Intent(this, PayWayActivity.class);
		// The Integer id is unboxed to an int extra, which the null check above makes safe to do.
		intent.putExtra("id", fee.getId().intValue());
		startActivity(intent);
		// push_up_in animates the payment page coming in; the 0 gives this page no exit animation.
		overridePendingTransition(R.anim.push_up_in, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A null item at that position is skipped.
		WrapDataEntity wrap = (WrapDataEntity) parent.getItemAtPosition(position);
		if (wrap != null) {
			buy((VipFeesEntity) wrap.getData());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == descView) {
			// VIP介绍
			Intent intent = new Intent(this, Html5Activity.class);
			intent.putExtra("type", 1);
			startActivity(intent);
		} else if (v.getId() == R.id.text_vip_fee_buy) {
			// The package is read back from the button's tag, which VipFeeViewBinder supplies
			// through viewOnClickListener.
			buy((VipFeesEntity) v.getTag());
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		// A null config is treated as "no packages" rather than a failure, and it is not cached.
		ConfigGuidEntity entity = (ConfigGuidEntity) params[0];
		if (entity != null) {
			mApp.setVipConfig(entity);
			showFees(entity.getVipFees());
		} else {
			showFees(null);
		}
		// Both branches end in the content state.
		super.showContent();
	}

	@Override
	public void onFailed(Object... params) throws AppException {
		super.showEmpty(R.string.load_failed);
	}

	@Override
	public void onComplete(Object... params) throws AppException {
	}

	/**
	 * 一个VIP套餐：名称、说明、价格和购买按钮
	 */
	class VipFeeViewBinder extends EntityViewBinder {

		@Override
		protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {
			VipFeesEntity fee = (VipFeesEntity) wrapEntity.getData();

			TextView nameView = (TextView) v.findViewById(R.id.text_vip_fee_name);
			nameView.setText(fee.getName());

			TextView descpView = (TextView) v.findViewById(R.id.text_vip_fee_descp);
			// When the package has no description, the row shows its day count instead.
			if (!TextUtils.isEmpty(fee.getDescp())) {
				descpView.setText(fee.getDescp());
			} else {
				descpView.setText(getString(R.string.vip_days, fee.getDays()));
			}

			TextView priceView = (TextView) v.findViewById(R.id.text_vip_fee_price);
			priceView.setText(getString(R.string.vip_price, fee.getPrice()));

			View buyView = v.findViewById(R.id.text_vip_fee_buy);
			viewOnClickListener(buyView, fee, UpGradeToVIPActivity.this);
		}
	}

}
