/*
 * Shows the logged-in user's VIP state and loads the purchase history with RecordPurchaseListTask.
 * renderPage fills the status lines at once, then shows loading until the task reports back.
 * onSuccess and onFailed only choose between the record list and the single noRecordText view.
 * onComplete then shows the content in both cases. Status is read from mApp only in renderPage,
 * not on resume.
 */
package cn.com.tordavia.joyenglish.ui.vip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import cn.com.tordavia.joyenglish.ui.vip.entity.PayRecordEntity;
import cn.com.tordavia.joyenglish.ui.vip.task.RecordPurchaseListTask;

import java.util.List;

/**
 * 我的VIP：登录用户的VIP状态（到期时间、剩余天数，支付成功后由 PayWayActivity 写入），续费按钮
 * （UpGradeToVIPActivity）和购买记录（RecordPurchaseListTask）。
 */
public class VIPDetailActivity extends ProgressActivity implements TaskProcessListener {

	private TextView statusText, expireText, daysText;
	private View renewView;
	private ListView recordListView;
	/**
	 * Shared by the empty case and the failure case, each of which sets its own text before
	 * showing it.
	 */
	private TextView noRecordText;
	private WrapEntityListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_vip_detail);
	}

	@Override
	protected int getMenuTitleResId() {
		return R.string.pageMenu_vip_detail;
	}

	@Override
	protected void initContentView(View contentView) {
		statusText = (TextView) contentView.findViewById(R.id.text_vip_detail_status);
		expireText = (TextView) contentView.findViewById(R.id.text_vip_detail_expire);
		daysText = (TextView) contentView.findViewById(R.id.text_vip_detail_days);
		renewView = contentView.findViewById(R.id.text_vip_detail_renew);
		renewView.setOnClickListener(this);
		noRecordText = (TextView) contentView.findViewById(R.id.text_vip_detail_norecord);

		recordListView = (ListView) contentView.findViewById(R.id.list_vip_detail_records);
		adapter = new WrapEntityListAdapter(this, R.layout.item_vip_pay_record);
		adapter.setViewBinder(new PayRecordViewBinder());
		recordListView.setAdapter(adapter);
	}

	@Override
	protected void renderPage() {
		// Status comes from the cached user and needs no network, so it is filled in before
		// loading starts.
		showVipStatus();
		super.showLoading();
		new RecordPurchaseListTask(this, this).execute();
	}

	private void showVipStatus() {
		UserEntity user = mApp.getLoginUserEntity();
		if (user == null) {
			return;
		}
		// A null flag counts as not VIP.
		boolean vip = user.getVipFlag() != null && user.getVipFlag();
		statusText.setText(vip ? R.string.vip_status_vip : R.string.vip_status_not_vip);
		// The expiry line needs both VIP status and a non-empty description; a VIP without a
		// description gets no expiry line but still gets the days line.
		if (vip && !TextUtils.isEmpty(user.getVipExpireDateDesc())) {
			expireText.setText(getString(R.string.vip_expire, user.getVipExpireDateDesc()));
			expireText.setVisibility(View.VISIBLE);
		} else {
			expireText.setVisibility(View.GONE);
		}
		if (vip) {
			daysText.setText(getString(R.string.vip_valid_days, user.getVipValidDays()));
			daysText.setVisibility(View.VISIBLE);
		} else {
			daysText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == renewView) {
			// 续费：选择套餐后支付，支付成功后重新打开本页面
			startActivity(new Intent(this, UpGradeToVIPActivity.class));
		} else {
			// Clicks other than renew go to ProgressActivity.
			super.onClick(v);
		}
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		// The cast is unchecked, so the task must deliver a list of PayRecordEntity first.
		List<PayRecordEntity> records = (List<PayRecordEntity>) params[0];
		adapter.setListData(records);
		if (records == null || records.isEmpty()) {
			// The text is set again on every success because the same view also carries the
			// load-failed text.
			noRecordText.setText(R.string.vip_no_record);
			recordListView.setVisibility(View.GONE);
			noRecordText.setVisibility(View.VISIBLE);
		} else {
			noRecordText.setVisibility(View.GONE);
			recordListView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onFailed(Object... params) throws AppException {
		// The VIP status above stays visible; only the records area reports the failure.
		noRecordText.setText(R.string.load_failed);
		recordListView.setVisibility(View.GONE);
		noRecordText.setVisibility(View.VISIBLE);
	}

	@Override
	public void onComplete(Object... params) throws AppException {
		// 购买记录加载失败时仍显示VIP状态
		super.showContent();
	}

	/**
	 * 一条购买记录：VIP类型、金额、支付时间和天数
	 */
	class PayRecordViewBinder extends EntityViewBinder {

		@Override
		protected void renderEntity(View v, WrapDataEntity wrapEntity) throws AppException {
			PayRecordEntity record = (PayRecordEntity) wrapEntity.getData();

			TextView nameView = (TextView) v.findViewById(R.id.text_pay_record_name);
			nameView.setText(record.getPayTypeName());

			TextView amountView = (TextView) v.findViewById(R.id.text_pay_record_amount);
			// The amount string goes through the same vip_price format that package prices use.
			amountView.setText(getString(R.string.vip_price, record.getAmount()));

			TextView timeView = (TextView) v.findViewById(R.id.text_pay_record_time);
			timeView.setText(record.getPayTime());

			TextView daysView = (TextView) v.findViewById(R.id.text_pay_record_days);
			// The day count is formatted with vip_days, as in the package rows.
			daysView.setText(getString(R.string.vip_days, record.getValidDays()));
		}
	}

}
