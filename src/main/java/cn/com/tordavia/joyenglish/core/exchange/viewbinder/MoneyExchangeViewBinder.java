/*
 * Catalogue row binder for awards priced in money; it uses the money icon and shows the award's
 * money amount.
 */
package cn.com.tordavia.joyenglish.core.exchange.viewbinder;

import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.entity.common.AwardEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class MoneyExchangeViewBinder extends AbstractMoneyExchangeViewBinder {

	public MoneyExchangeViewBinder(BaseActivity context) {
		super(context);
	}

	@Override
	protected void setMoneyImage(AwardEntity entity, ImageView moneyImg) {
		moneyImg.setImageResource(R.drawable.exchange_money);
	}

	@Override
	protected void setMoneyAmount(AwardEntity entity, TextView moneyText) {
		// A null price shows "0"; otherwise an amount of 120 becomes the text "120".
		if (entity.getMoney() != null) {
			moneyText.setText(entity.getMoney() + "");
		} else {
			moneyText.setText("0");
		}
	}
}
