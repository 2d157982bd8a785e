/*
 * Static help screen: all content is set up in initContentView, and renderPage only reveals it, so
 * nothing is loaded. The school-money section appears only when the app reports school money and
 * the current baby has a non-empty money name, which then fills both the section title and its
 * text.
 */
package cn.com.tordavia.joyenglish.ui.exchange;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.entity.common.BabyEntity;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;

/**
 * 获取规则：说明斗豆和校园币怎样获得、怎样在兑换中心兑换奖品。学校没有校园币时不显示校园币一节。
 */
public class ExchangeHelpActivity extends ProgressActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_exchange_help);
	}

	@Override
	protected int getMenuTitleResId() {
		return R.string.pageMenu_exchange_help;
	}

	@Override
	protected void initContentView(View contentView) {
		View smoneyLayout = contentView.findViewById(R.id.layout_exchange_help_smoney);
		// 校园币的名称由学校设定（家长看当前孩子的学校）
		String moneyName = null;
		BabyEntity baby = AppContext.getCurrentBaby();
		if (baby != null) {
			moneyName = baby.getSchoolMoneyName();
		}
		// Both conditions must hold, since the formatted title and text need the name; with no
		// current baby the name stays null and the section is hidden.
		if (mApp.hasSchoolMoney() && !TextUtils.isEmpty(moneyName)) {
			TextView titleView = (TextView) contentView.findViewById(R.id.text_exchange_help_smoney_title);
			titleView.setText(getString(R.string.exchange_help_smoney_title, moneyName));
			TextView textView = (TextView) contentView.findViewById(R.id.text_exchange_help_smoney);
			textView.setText(getString(R.string.exchange_help_smoney_text, moneyName));
			smoneyLayout.setVisibility(View.VISIBLE);
		} else {
			smoneyLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void renderPage() {
		// There is no data to load, so the content replaces the loading state at once.
		super.showContent();
	}

}
