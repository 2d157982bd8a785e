/*
 * Presents an exchange-success dialog sized relative to the screen, naming the award and the count
 * taken from the launching intent. Each of its three buttons finishes it with RESULT_OK and a func
 * extra: "share" for the share button, after posting a ShareViewEvent that carries this window's
 * decor view, and "ok" for both the ok and cancel buttons.
 */
package cn.com.tordavia.joyenglish.ui.exchange;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.event.ShareViewEvent;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

public class ExchangeSuccessDialog extends BaseActivity implements View.OnClickListener {

    private View viewShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exchange_success);
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes();
        // The window takes 60% of the display width and 35% of its height, so a 1080×1920 display
        // gives 648×672 pixels.
        p.width = (int) (d.getWidth() * 0.6);
        p.height = (int) (d.getHeight() * 0.35);
        getWindow().setAttributes(p);

        // 各项控件处理
        TextView nameText = (TextView) super.findViewById(R.id.text_dialog_exchange_success);
        // The count extra defaults to 1 when it is absent.
        nameText.setText("获得“" + super.getIntent().getExtras().getString("name") + "” "
                + super.getIntent().getExtras().getInt("count", 1) + "张");
        super.findViewById(R.id.layout_dialog_exchange_success_ok).setOnClickListener(this);
        super.findViewById(R.id.layout_dialog_exchange_success_share).setOnClickListener(this);
        super.findViewById(R.id.layout_dialog_exchange_success_cancel).setOnClickListener(this);

        // The decor view is kept so the share button can send it in the ShareViewEvent.
        viewShare = getWindow().getDecorView();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        if (v.getId() == R.id.layout_dialog_exchange_success_ok) {
            intent.putExtra("func", "ok");
        } else if (v.getId() == R.id.layout_dialog_exchange_success_share) {
            EventBus.getDefault().post(new ShareViewEvent(viewShare));
            intent.putExtra("func", "share");
        } else if (v.getId() == R.id.layout_dialog_exchange_success_cancel) {
            intent.putExtra("func", "ok");
        }
        // Cancel also returns RESULT_OK, so the caller can tell the buttons apart only by the func
        // extra.
        setResult(RESULT_OK, intent);
        finish();
    }
}
