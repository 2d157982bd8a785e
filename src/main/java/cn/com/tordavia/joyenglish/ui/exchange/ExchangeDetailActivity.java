/*
 * Shows one exchangeable award and lets the user pick how many to exchange. onCreate reads the
 * award id and a starting count from the launching intent, and every onResume runs a
 * LoadExchangeDetailTask that reports back to this activity as its listener. onSuccess fills the
 * views and works out limitCount from stock, per-user caps, balance and minimum thresholds, then
 * enables or disables the buttons, while onComplete reveals the content. The add and subtract
 * buttons move count within 1..limitCount, and submit opens ExchangeConfirmActivity, whose
 * RESULT_OK reply posts ExchangeApplyEvent and closes this screen.
 */
package cn.com.tordavia.joyenglish.ui.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.exchange.task.LoadExchangeDetailTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.AwardEntity;
import cn.com.tordavia.joyenglish.event.CacheAutoupdateEvent;
import cn.com.tordavia.joyenglish.event.ExchangeApplyEvent;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;

import de.greenrobot.event.EventBus;

/**
 * 兑换详情
 */
public class ExchangeDetailActivity extends ProgressActivity implements TaskProcessListener {

    private ImageView titleImg;
    private ImageView moneyImg1;
    private ImageView moneyImg2;
    private ImageView moneyImg3;
    private TextView usedText;
    private TextView nameText;
    private TextView timeText;
    private TextView countText;
    private TextView moneyText;
    private TextView moneyText2;
    private TextView moneyText3;
    private TextView descpText;
    private View limitcountLayout;
    private TextView limitcountText;
    private TextView limitpointText;

    private ImageView subBtn;
    private ImageView addBtn;
    private TextView submitBtn;

    /**
     * Null until the first successful load; onClick ignores award taps while it is null.
     */
    private AwardEntity entity;
    private int id;
    /**
     * Unit cost in the currency chosen by the award type, set in onSuccess and multiplied by count
     * for the total shown in moneyText2.
     */
    private int price;
    /**
     * Quantity the user has picked; starts from the intent's count extra (1 if absent) and is
     * forced to 0 when nothing can be exchanged.
     */
    private int count;
    /**
     * Upper bound for count, recomputed on each successful load; checkMin can also zero it when a
     * minimum threshold is not met.
     */
    private int limitCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read first so id and count are set before onResume starts the load.
        onNewIntent(super.getIntent());
        super.setContentView(R.layout.activity_exchange_detail);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // getExtras() must be non-null here; a missing id extra reads as 0.
        id = intent.getExtras().getInt("id");
        count = intent.getExtras().getInt("count", 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on each resume refreshes stock and balances whenever the user comes back, for
        // example after backing out of the confirm screen.
        new LoadExchangeDetailTask(this, this).execute(id);
    }

    @Override
    protected void renderPage() {
        // 空实现
    }

    @Override
    protected int getMenuTitleResId() {
        return R.string.pageMenu_exchange_details;
    }

    @Override
    protected void initContentView(View contentView) {
        titleImg = (ImageView) contentView.findViewById(R.id.img_exchange_detail_title);
        nameText = (TextView) contentView.findViewById(R.id.text_exchange_detail_name);
        moneyImg1 = (ImageView) contentView.findViewById(R.id.img_exchange_detail_money);
        moneyImg2 = (ImageView) contentView.findViewById(R.id.img_exchange_detail_money2);
        moneyImg3 = (ImageView) contentView.findViewById(R.id.img_exchange_detail_money3);
        usedText = (TextView) contentView.findViewById(R.id.text_exchange_detail_used);
        timeText = (TextView) contentView.findViewById(R.id.text_exchange_detail_time);
        countText = (TextView) contentView.findViewById(R.id.text_exchange_detail_count);
        moneyText = (TextView) contentView.findViewById(R.id.text_exchange_detail_money);
        moneyText2 = (TextView) contentView.findViewById(R.id.text_exchange_detail_money2);
        moneyText3 = (TextView) contentView.findViewById(R.id.text_exchange_detail_money3);
        descpText = (TextView) contentView.findViewById(R.id.text_exchange_detail_descp);
        limitcountLayout = contentView.findViewById(R.id.layout_exchange_detail_limitcount);
        limitcountText = (TextView) contentView.findViewById(R.id.text_exchange_detail_limitcount);
        limitpointText = (TextView) contentView.findViewById(R.id.text_exchange_detail_limitpoint);

        subBtn = (ImageView) contentView.findViewById(R.id.img_exchange_detail_sub);
        addBtn = (ImageView) contentView.findViewById(R.id.img_exchange_detail_add);
        submitBtn = (TextView) contentView.findViewById(R.id.text_exchange_detail_submit);
    }

    @Override
    public void onComplete(Object... params) throws AppException {
        // Runs when the load task reports completion and switches the progress view over to the
        // content.
        super.showContent();
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        if (params != null && params.length > 0) {
            entity = (AwardEntity) params[0];
            nameText.setText(entity.getName());
            ImageLoaderHelper.displayImage(titleImg, entity.getContentImageUrl());
            titleImg.setVisibility(View.VISIBLE);
            descpText.setText(entity.getBrief());
            usedText.setText("（" + entity.getApplyNumber() + "件）");
            if (!TextUtils.isEmpty(entity.getPeriodEnd())) {
                timeText.setText(entity.getPeriodEnd());
            }
            // 限额
            int totalNumber = Integer.MAX_VALUE;
            if (entity.getTotalNumber() != null) {
                totalNumber = entity.getTotalNumber();
            }
            if (entity.getSingleNumber() != null) {
                // Example: singleNumber 3, applyNumber 1, totalNumber 10, usedNumber 9 gives min(3
                // - 1, 10 - 9) = 1 more item allowed.
                limitCount = Math.min(entity.getSingleNumber() - entity.getApplyNumber(), totalNumber
                        - entity.getUsedNumber());
                limitcountText.setText("" + entity.getSingleNumber());
                limitcountLayout.setVisibility(View.VISIBLE);
            } else {
                limitcountLayout.setVisibility(View.GONE);
                // Without a per-user cap, only the remaining stock limits the amount.
                limitCount = totalNumber - entity.getUsedNumber();
            }
            // Negative results, such as a user already past the per-user cap, clamp to 0.
            if (limitCount < 0) {
                limitCount = 0;
            }
            // 价格
            if (entity.getType() == 1) {
                if (entity.getMoney() != null) {
                    price = entity.getMoney();
                } else {
                    price = 0;
                }
                moneyImg1.setImageResource(R.drawable.exchange_money);
                moneyImg2.setImageResource(R.drawable.exchange_money);
                moneyImg3.setImageResource(R.drawable.exchange_money);
                moneyText.setText(price + "");
                moneyText2.setText((price * count) + "");
                moneyText3.setText(entity.getUserMoney() + "");
                if (price > 0) {
                    // Integer division caps the amount at what the balance covers: 120 money at
                    // price 50 gives min(limitCount, 2).
                    limitCount = Math.min(limitCount, entity.getUserMoney() / price);
                }
            } else if (entity.getType() == 2) {
                if (entity.getSchoolMoney() != null) {
                    price = entity.getSchoolMoney();
                } else {
                    price = 0;
                }
                moneyImg1.setImageResource(R.drawable.exchange_school_money);
                moneyImg2.setImageResource(R.drawable.exchange_school_money);
                moneyImg3.setImageResource(R.drawable.exchange_school_money);
                moneyText.setText(price + "");
                moneyText2.setText((price * count) + "");
                moneyText3.setText(entity.getUserSchoolMoney() + "");
                if (price > 0) {
                    limitCount = Math.min(limitCount, entity.getUserSchoolMoney() / price);
                }
            }
            // 提示
            boolean minFlag = false;
            if (entity.getMinPoint() != null || entity.getMinMoney() != null || entity.getMinSchoolMoney() != null) {
                StringBuffer sb = new StringBuffer();
                if (entity.getMinPoint() != null) {
                    sb.append("乐学分达到");
                    sb.append(entity.getMinPoint());
                    minFlag = checkMin(entity.getUserPoint(), entity.getMinPoint());
                }
                if (entity.getMinMoney() != null) {
                    if (sb.length() > 0) {
                        sb.append("且");
                    }
                    sb.append("乐学豆达到");
                    sb.append(entity.getMinMoney());
                    // |= keeps minFlag true once an earlier threshold failed; by then limitCount
                    // is 0, so the later checks return false.
                    minFlag |= checkMin(entity.getUserMoney(), entity.getMinMoney());
                }
                if (entity.getMinSchoolMoney() != null) {
                    if (sb.length() > 0) {
                        sb.append("且");
                    }
                    // The school currency's display name comes from the logged-in user entity.
                    sb.append(mApp.getLoginUserEntity().getSchoolMoneyName());
                    sb.append("达到");
                    sb.append(entity.getMinSchoolMoney());
                    minFlag |= checkMin(entity.getUserSchoolMoney(), entity.getMinSchoolMoney());
                }
                sb.append("以上的同学可以兑换");
                if (sb.length() > 0) {
                    limitpointText.setText(sb.toString());
                }
            }
            // With nothing exchangeable the count shows 0 and all three buttons lose their
            // listeners, so the screen becomes read-only.
            if (limitCount == 0) {
                count = 0;
                countText.setText(count + "");
                submitBtn.setBackgroundResource(R.drawable.shape_disabled_button);
                submitBtn.setOnClickListener(null);

                addBtn.setOnClickListener(null);
                subBtn.setOnClickListener(null);

                // The label picks a reason in this order: stock used up, then the per-user cap
                // reached or a minimum not met, otherwise an insufficient balance. With no total
                // stock set, totalNumber is Integer.MAX_VALUE here.
                if (totalNumber == entity.getUsedNumber()) {
                    submitBtn.setText("礼物不足");
                } else if ((entity.getSingleNumber() != null && entity.getApplyNumber() == entity.getSingleNumber()) || minFlag) {
                    submitBtn.setText("不能兑换");
                } else {
                    submitBtn.setText("余额不足");
                }
            } else {
                // Listeners are attached again on each successful load because an earlier load may
                // have cleared them.
                submitBtn.setOnClickListener(this);

                addBtn.setOnClickListener(this);
                subBtn.setOnClickListener(this);
            }
            // Hands the freshly loaded award to subscribers of CacheAutoupdateEvent on the default
            // EventBus.
            EventBus.getDefault().post(new CacheAutoupdateEvent(entity));
        }
    }

    /**
     * Returns true and sets limitCount to 0 when the user's value is null or below the minimum,
     * but only while limitCount is still positive. If stock, caps or balance already brought it to
     * 0, it returns false, so minFlag marks a threshold as the cause only when nothing else had
     * blocked the exchange.
     */
    private boolean checkMin(Integer val1, Integer val2) {
        boolean flag = false;
        if (limitCount > 0) {
            if (val1 == null || val1 < val2) {
                flag = true;
                limitCount = 0;
            }
        }
        return flag;
    }

    @Override
    public void onFailed(Object... params) throws AppException {
        // 空实现
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the award-specific handling below needs a loaded
        // entity.
        super.onClick(v);
        if (entity == null) {
            return;
        }
        if (v.getId() == R.id.img_exchange_detail_sub) {
            // Subtract stops at 1 and add stops at limitCount; each step refreshes the count and
            // the total price.
            if (count > 1) {
                count--;
                countText.setText(count + "");
                moneyText2.setText((price * count) + "");
            }
        } else if (v.getId() == R.id.img_exchange_detail_add) {
            if (count < limitCount) {
                count++;
                countText.setText(count + "");
                moneyText2.setText((price * count) + "");
            }
        } else if (v.getId() == R.id.text_exchange_detail_submit) {// 提交
            // Passes the award id, chosen count and name to the confirm screen; request code 61
            // routes its reply to onActivityResult.
            Intent intent = new Intent(this, ExchangeConfirmActivity.class);
            intent.putExtra("id", entity.getId());
            intent.putExtra("count", count);
            intent.putExtra("name", entity.getName());
            startActivityForResult(intent, 61);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed exchange from request 61 posts ExchangeApplyEvent and closes this
        // screen; a cancelled confirm leaves it open, and onResume reloads it.
        if (resultCode == RESULT_OK) {
            if (requestCode == 61) {
                EventBus.getDefault().post(new ExchangeApplyEvent());
                finish();
            }
        }
    }
}
