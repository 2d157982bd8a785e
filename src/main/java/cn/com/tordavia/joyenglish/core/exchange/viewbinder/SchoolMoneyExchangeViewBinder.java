/*
 * Catalogue row binder for awards priced in school money, pairing the school money icon with
 * getSchoolMoney as the amount shown.
 */
package cn.com.tordavia.joyenglish.core.exchange.viewbinder;

import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.entity.common.AwardEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class SchoolMoneyExchangeViewBinder extends
		AbstractMoneyExchangeViewBinder {

	public SchoolMoneyExchangeViewBinder(BaseActivity context) {
		super(context);
	}

	@Override
	protected void setMoneyImage(AwardEntity entity, ImageView moneyImg) {
		moneyImg.setImageResource(R.drawable.exchange_school_money);
	}

	@Override
	protected void setMoneyAmount(AwardEntity entity, TextView moneyText) {
		// A null school money price is shown as "0", so the row never displays an empty amount.
		if (entity.getSchoolMoney() != null) {
			moneyText.setText(entity.getSchoolMoney() + "");
		} else {
			moneyText.setText("0");
		}
	}
}
