/*
 * Fills one exchange catalogue row from an AwardEntity with its image, name, used count and end
 * date, while subclasses decide which currency icon and amount appear. The same binder is the
 * click listener for both the row and its exchange button, and either click opens
 * ExchangeDetailActivity with the award id.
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
import cn.com.tordavia.joyenglish.entity.common.AwardEntity;
import cn.com.tordavia.joyenglish.entity.common.WrapDataEntity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.exchange.ExchangeDetailActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public abstract class AbstractMoneyExchangeViewBinder extends
        EntityViewBinder implements View.OnClickListener {

    /**
     * The activity serves both as the intent context and as the launcher of the detail screen.
     */
    private BaseActivity context;

    protected AbstractMoneyExchangeViewBinder(BaseActivity context) {
        this.context = context;
    }

    @Override
    protected void renderEntity(View v, WrapDataEntity wrapEntity)
            throws AppException {
        AwardEntity entity = (AwardEntity) wrapEntity.getData();

        ImageView urlImg = (ImageView) v
                .findViewById(R.id.img_adapter_exchange_center_url);
        super.displayUriImage(urlImg, entity.getTitleImageUrl());

        TextView nameText = (TextView) v
                .findViewById(R.id.text_adapter_exchange_center_name);
        textValue(nameText, entity.getName());

        // The currency-specific parts are delegated, so one row layout serves both the money
        // catalogue and the school-money catalogue.
        setMoneyImage(entity,
                (ImageView) v
                        .findViewById(R.id.img_adapter_exchange_center_moneyname));
        setMoneyAmount(entity,
                (TextView) v.findViewById(R.id.text_adapter_exchange_center_money));

        TextView usedText = (TextView) v
                .findViewById(R.id.text_adapter_exchange_center_used);
        // Wraps the used count in full-width brackets with a unit suffix, so a usedNumber of 5
        // shows as "（5 件）".
        String remainder = "（" + entity.getUsedNumber() + " 件）";
        textValue(usedText, remainder);


        TextView timeText = (TextView) v
                .findViewById(R.id.text_adapter_exchange_center_time);
        // TextUtils.isEmpty treats null and "" alike, so both show the " - " placeholder.
        if (!TextUtils.isEmpty(entity.getPeriodEnd())) {
            textValue(timeText, entity.getPeriodEnd());
        } else {
            timeText.setText(" - ");
        }

        // 兑换
        viewOnClickListener(
                v.findViewById(R.id.text_adapter_exchange_center_btn), entity,
                this);

        viewOnClickListener(v, entity, this);
    }

    /**
     * Called once per row during renderEntity with that row's currency icon view.
     */
    protected abstract void setMoneyImage(AwardEntity entity, ImageView moneyImg);

    protected abstract void setMoneyAmount(AwardEntity entity,
            TextView moneyText);

    /**
     * Ignores the drawables passed in. It sets no loading placeholder and uses the default goods
     * image for both a missing URL and a failed load.
     */
    @Override
    protected DisplayImageOptions getDisplayImageOptions(Integer onLoading,
            Integer emptyUri, Integer onFail) {
        return super
                .getDisplayImageOptions(null, R.drawable.exchange_default_goods,
                        R.drawable.exchange_default_goods);
    }

    @Override
    public void onClick(View v) {
        // The button's tag is read as a bare AwardEntity but the root's tag as a WrapDataEntity,
        // so the tags set on these two views must keep those types.
        if (v.getId() == R.id.text_adapter_exchange_center_btn) {
            AwardEntity entity = (AwardEntity) v.getTag();
            Intent intent = new Intent(context, ExchangeDetailActivity.class);
            intent.putExtra("id", entity.getId());

            context.startActivity(intent);
        } else if (v.getId() == R.id.layout_adapter_exchange_center_root) {
            WrapDataEntity wrapEntity = (WrapDataEntity) v.getTag();
            AwardEntity entity = (AwardEntity) wrapEntity.getData();
            Intent intent = new Intent(context, ExchangeDetailActivity.class);
            intent.putExtra("id", entity.getId());

            context.startActivity(intent);
        }
    }
}
