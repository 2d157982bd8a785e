/*
 * Shows one past exchange record: award name, image, brief, quantity, apply time, amount, status
 * and, when present, its sendDescp text. onCreate reads the record id from the intent. When the
 * ProgressActivity base calls renderPage, a LoadExchangeHistoryDetailTask fetches the record;
 * onSuccess fills the views and onComplete swaps the progress view for the content. The status
 * display is handed to ExchangeHistoryViewBinder.setHistoryState together with the whole content
 * view.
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
import cn.com.tordavia.joyenglish.core.exchange.task.LoadExchangeHistoryDetailTask;
import cn.com.tordavia.joyenglish.core.exchange.viewbinder.ExchangeHistoryViewBinder;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.AwardHistoryEntity;
import cn.com.tordavia.joyenglish.image.ImageLoaderHelper;
import cn.com.tordavia.joyenglish.ui.ProgressActivity;

/**
 * 兑换记录详情
 */
public class ExchangeHistoryDetailActivity extends ProgressActivity implements TaskProcessListener {

    private ImageView titleImg;
    private ImageView moneyImg;
    private TextView usedText;
    private TextView nameText;
    private TextView timeText;
    private TextView moneyText;
    private TextView descpText;
    private TextView senddescpText;
    private View senddescpLayout;
    /**
     * Root of the content view, passed to ExchangeHistoryViewBinder.setHistoryState in onSuccess.
     */
    private View view;

    private AwardHistoryEntity entity;
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onNewIntent(super.getIntent());
        super.setContentView(R.layout.activity_exchange_history_detail);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // getExtras() must be non-null; a missing id extra reads as 0.
        id = intent.getExtras().getInt("id");
    }

    @Override
    protected void renderPage() {
        // Loads the record for id; the task reports back through onSuccess, onFailed and
        // onComplete on this activity.
        new LoadExchangeHistoryDetailTask(this, this).execute(id);
    }

    @Override
    protected int getMenuTitleResId() {
        return R.string.pageMenu_exchange_details;
    }

    @Override
    protected void initContentView(View contentView) {
        titleImg = (ImageView) contentView.findViewById(R.id.img_exchange_history_detail_title);
        nameText = (TextView) contentView.findViewById(R.id.text_exchange_history_detail_name);
        moneyImg = (ImageView) contentView.findViewById(R.id.img_exchange_history_detail_money);
        usedText = (TextView) contentView.findViewById(R.id.text_exchange_history_detail_used);
        timeText = (TextView) contentView.findViewById(R.id.text_exchange_history_detail_time);
        moneyText = (TextView) contentView.findViewById(R.id.text_exchange_history_detail_money);
        descpText = (TextView) contentView.findViewById(R.id.text_exchange_history_detail_descp);
        senddescpText = (TextView) contentView.findViewById(R.id.text_exchange_history_detail_senddescp);
        senddescpLayout = contentView.findViewById(R.id.layout_exchange_history_detail_senddescp);
        view = contentView;
    }

    @Override
    public void onComplete(Object... params) throws AppException {
        super.showContent();
    }

    @Override
    public void onSuccess(Object... params) throws AppException {
        if (params != null && params.length > 0) {
            entity = (AwardHistoryEntity) params[0];
            nameText.setText(entity.getName());
            ImageLoaderHelper.displayImage(titleImg, entity.getContentImageUrl());
            titleImg.setVisibility(View.VISIBLE);
            descpText.setText(entity.getBrief());
            // Shows the exchanged quantity in full-width brackets, for example （2件）.
            usedText.setText("（" + entity.getNumber() + "件）");
            timeText.setText(entity.getApplyTime());
            // The amount comes from getMoney whatever the type; only the icon below changes with
            // the type.
            moneyText.setText(entity.getMoney() + "");

            // Type 1 gets the money icon and type 2 the school money icon; any other type keeps
            // the image set in the layout.
            if (entity.getType() == 1) {
                moneyImg.setImageResource(R.drawable.exchange_money);
            } else if (entity.getType() == 2) {
                moneyImg.setImageResource(R.drawable.exchange_school_money);
            }
            ExchangeHistoryViewBinder.setHistoryState(view, entity);

            // The sendDescp block is only ever made visible here; when the text is empty it keeps
            // the visibility set in the layout.
            if (!TextUtils.isEmpty(entity.getSendDescp())) {
                senddescpLayout.setVisibility(View.VISIBLE);
                senddescpText.setText(entity.getSendDescp());
            }
        }
    }

    @Override
    public void onFailed(Object... params) throws AppException {
        // 空实现
    }

}
