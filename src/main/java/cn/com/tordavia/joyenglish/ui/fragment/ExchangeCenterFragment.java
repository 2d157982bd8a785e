/*
 * The exchange center list, which shows awards for one of two currencies. currentBtn selects the
 * currency: it starts from the "requestTab" argument and is also passed to every award-list task.
 * The adapter's header row is wired in doInitView, which holds the tab buttons and the balance
 * views. The balances shown come from MoneyUpdateEvent delivered through EventBus. Pulling down,
 * switching tabs and ExchangeApplyEvent each reload the balance and the first page of awards.
 */
package cn.com.tordavia.joyenglish.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.adapter.CacheAutoupdateAdapter;
import cn.com.tordavia.joyenglish.adapter.ExchangeCenterScrollAdapter;
import cn.com.tordavia.joyenglish.core.EventBusHelper;
import cn.com.tordavia.joyenglish.core.exchange.task.LoadAwardListTask;
import cn.com.tordavia.joyenglish.core.exchange.task.LoadUserMoneyTask;
import cn.com.tordavia.joyenglish.core.exchange.viewbinder.MoneyExchangeViewBinder;
import cn.com.tordavia.joyenglish.core.exchange.viewbinder.SchoolMoneyExchangeViewBinder;
import cn.com.tordavia.joyenglish.core.task.BusinessTask;
import cn.com.tordavia.joyenglish.core.task.viewbinder.EntityViewBinder;
import cn.com.tordavia.joyenglish.event.CacheAutoupdateEvent;
import cn.com.tordavia.joyenglish.event.ExchangeApplyEvent;
import cn.com.tordavia.joyenglish.event.MoneyUpdateEvent;
import cn.com.tordavia.joyenglish.ui.exchange.ExchangeHelpActivity;
import cn.com.tordavia.joyenglish.ui.exchange.ExchangeHistoryActivity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ExchangeCenterFragment extends AbstractListFragment implements View.OnClickListener {

	/**
	 * 1 or 2 selects a tab; any other value makes initBtn return false and leaves the buttons
	 * untouched.
	 */
	private int currentBtn = 0;

	private View line1;

	private View btn1;
	private View btn2;
	private View btn1p;
	private View btn2p;

	private TextView moneyText;
	private TextView smoneyText;
	private ImageView moneyImg;

	/**
	 * Last balances received from MoneyUpdateEvent.
	 */
	private int currentMoney = 0;
	private int currentSchoolMoney = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy; the onEventMainThread methods receive
		// events only in between.
		EventBus.getDefault().register(this);
		// Requires a "requestTab" argument holding an Integer; a missing or differently typed
		// value throws.
		currentBtn = (Integer) getArguments().get("requestTab");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		super.setContentView(R.layout.frag_exchange_center);
		super.setEmptyText(R.string.data_loading);

		// 初始化listView
		listView = (PullToRefreshListView) super.getContentView().findViewById(R.id.list_view_award);
		// Starts with both pull directions; refreshDataComplete narrows this once data shows
		// whether more pages exist.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> v) {
				// Pull-down reloads the balance and replaces the list from offset 0.
				new LoadUserMoneyTask(mContext).execute();
				newData(false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> v) {
				addData(false);
			}
		});

		// 初始化adapter
		ExchangeCenterScrollAdapter adapterInstance = new ExchangeCenterScrollAdapter(mContext, this, new int[] {
				R.layout.frag_exchange_center_first, R.layout.adapter_exchange_center,
				R.layout.adapter_exchange_center });
		// One binder per currency, in tab order.
		List<EntityViewBinder> binders = new ArrayList<EntityViewBinder>(2);
		binders.add(new MoneyExchangeViewBinder(mContext));
		binders.add(new SchoolMoneyExchangeViewBinder(mContext));
		adapterInstance.setViewBinders(binders);
		listView.setAdapter(adapterInstance);

		// The adapter is initialised before it becomes the inherited adapter field used by the
		// paging logic.
		adapterInstance.init();
		adapter = adapterInstance;

		// Initial load, without the loading view.
		newData(false);
	}

	private boolean initBtn() {
		boolean result = true;
		// Tab 1 shows the money image and text, and tab 2 shows the school-money ones. With school
		// money, the selected tab shows its "p" view and the other tab's plain view stays
		// clickable.
		if (currentBtn == 1) {
			moneyImg.setImageResource(R.drawable.exchange_money_big);
			moneyText.setVisibility(View.VISIBLE);
			smoneyText.setVisibility(View.GONE);
			if (mApp.hasSchoolMoney()) {
				btn1p.setVisibility(View.VISIBLE);
				btn1.setVisibility(View.GONE);

				btn2p.setVisibility(View.GONE);
				btn2.setVisibility(View.VISIBLE);
				btn2.setOnClickListener(this);

				line1.setVisibility(View.VISIBLE);
			} else {
				// Without school money only btn1p is shown and the divider is hidden, even when
				// currentBtn is 2.
				btn1p.setVisibility(View.VISIBLE);
				btn1.setVisibility(View.GONE);

				btn2p.setVisibility(View.GONE);
				btn2.setVisibility(View.GONE);

				line1.setVisibility(View.GONE);
			}
		} else if (currentBtn == 2) {
			moneyImg.setImageResource(R.drawable.exchange_school_money_big);
			smoneyText.setVisibility(View.VISIBLE);
			moneyText.setVisibility(View.GONE);
			if (mApp.hasSchoolMoney()) {
				btn1p.setVisibility(View.GONE);
				btn1.setVisibility(View.VISIBLE);

				btn2p.setVisibility(View.VISIBLE);
				btn2.setVisibility(View.GONE);
				btn2.setOnClickListener(this);

				line1.setVisibility(View.VISIBLE);
			} else {
				btn1p.setVisibility(View.VISIBLE);
				btn1.setVisibility(View.GONE);

				btn2p.setVisibility(View.GONE);
				btn2.setVisibility(View.GONE);

				line1.setVisibility(View.GONE);
			}
		} else {
			result = false;
		}

		return result;
	}

	@Override
	public void onSuccess(Object... params) throws AppException {
		// params[0] is the award list, copied into a new list. params[1] is an Object[] holding
		// the refresh type at index 0 and an Integer func at index 1.
		if (params != null && params.length > 0) {
			List datas = new ArrayList();
			datas.addAll((List) params[0]);

			Object[] otherParams = (Object[]) params[1];
			int currentFunc = (Integer) otherParams[1];
			((ExchangeCenterScrollAdapter) adapter).setCurrentFunc(currentFunc);
			super.refreshDataComplete(datas, (String) otherParams[0]);
		}
	}

	@Override
	protected int getPageStart() {
		// One less than the adapter count: with 21 rows the next page requests offset 20.
		return adapter.getCount() - 1;
	}

	@Override
	protected BusinessTask getDataLoadTask(final String refreshope, final Integer pageStart, final Integer pageSize) {
		return new LoadAwardListTask(mContext, this, refreshope, pageStart, pageSize, currentBtn);
	}

	/**
	 * Finds the views that initBtn and the money event handler use, so it must run before either
	 * touches them.
	 */
	public void doInitView(View view) {

		View layout = view.findViewById(R.id.layout_btn);
		line1 = layout.findViewById(R.id.line1);

		btn1 = layout.findViewById(R.id.layout_exchange_center_btn1);
		btn1.setOnClickListener(this);
		btn1p = layout.findViewById(R.id.layout_exchange_center_btn1p);
		btn1p.setOnClickListener(this);

		btn2 = layout.findViewById(R.id.layout_exchange_center_btn2);
		btn2.setOnClickListener(this);
		btn2p = layout.findViewById(R.id.layout_exchange_center_btn2p);
		btn2p.setOnClickListener(this);

		moneyText = (TextView) view.findViewById(R.id.text_exchange_center_money);
		smoneyText = (TextView) view.findViewById(R.id.text_exchange_center_smoney);
		moneyImg = (ImageView) view.findViewById(R.id.img_exchange_center_moneyname);

		// These two links open the help page and the exchange history.
		view.findViewById(R.id.text_exchange_center_huoquguize).setOnClickListener(this);

		view.findViewById(R.id.text_exchange_center_duihuanjilu).setOnClickListener(this);

		layout.setVisibility(View.VISIBLE);

		// Applies the tab state from the argument once the buttons exist.
		initBtn();

		new LoadUserMoneyTask(mContext).execute();
	}

	private void clickBtn(int id) {
		// Tapping the tab already selected does nothing. The list reloads only when initBtn()
		// accepts the tab; a load still running for the other tab is cancelled first.
		if (currentBtn == id) {
			// ignored
			return;
		}
		currentBtn = id;
		boolean flag = initBtn();
		if (flag) {
			new LoadUserMoneyTask(mContext).execute();
			if (dataTask != null) {
				dataTask.cancel(true);
			}
			newData(false);
		}

	}

	@Override
	public void onClick(View view) {
		// btn1p and btn2p also use this listener, but no branch matches them, so tapping the
		// selected tab's view does nothing.
		if (view.getId() == R.id.layout_exchange_center_btn1) {
			clickBtn(1);
		} else if (view.getId() == R.id.layout_exchange_center_btn2) {
			clickBtn(2);
		} else if (view.getId() == R.id.text_exchange_center_huoquguize) {
			Intent intent = new Intent(mContext, ExchangeHelpActivity.class);
			startActivity(intent);
		} else if (view.getId() == R.id.text_exchange_center_duihuanjilu) {
			Intent intent = new Intent(mContext, ExchangeHistoryActivity.class);
			startActivity(intent);
		}
	}

	public void onEventMainThread(ExchangeApplyEvent event) {
		// After an exchange is applied, both the balance and the first page are reloaded.
		new LoadUserMoneyTask(mContext).execute();
		newData(false);
	}

	public void onEventMainThread(CacheAutoupdateEvent event) {
		// Applies the cached entity change to the adapter, redraws the list and refreshes the
		// balance.
		EventBusHelper.changeEntityFromCacheAdapter(event, (CacheAutoupdateAdapter) adapter);
		adapter.notifyDataSetChanged();
		new LoadUserMoneyTask(mContext).execute();
	}

	public void onEventMainThread(MoneyUpdateEvent event) {
		// Both balances are stored and written to their text views, whichever tab is visible.
		currentMoney = event.getMoney();
		currentSchoolMoney = event.getSchoolMoney();
		moneyText.setText("" + currentMoney);
		smoneyText.setText("" + currentSchoolMoney);
	}
}
