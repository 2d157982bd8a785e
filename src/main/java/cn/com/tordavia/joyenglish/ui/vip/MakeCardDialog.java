/*
 * Shows a small dialog-style window, about 60% by 45% of the screen, for naming a card. It
 * displays today's date as a package time and asks for a name. The exit icon returns result 102.
 * Confirming with a non-empty name returns 103 with the name in the "name" extra. An empty name
 * only shows a toast and keeps the window open.
 */
package cn.com.tordavia.joyenglish.ui.vip;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class MakeCardDialog extends BaseActivity implements View.OnClickListener {

	private TextView tv_card_time;
	private EditText et_card_name;

	/**
	 * These result codes let the caller tell a cancel (102) from a confirm with a name (103).
	 */
	private static final int RESPONSE_CODE_102 = 102;
	private static final int RESPONSE_CODE_103 = 103;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_make_card);
		// 调整dialog背景大小
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.6); // 宽度设置为屏幕的0.6
		p.height = (int) (d.getHeight() * 0.45);
		getWindow().setAttributes(p);

		findViewById(R.id.iv_exit).setOnClickListener(this);
		findViewById(R.id.tv_certain).setOnClickListener(this);

		tv_card_time = (TextView) findViewById(R.id.tv_card_time);
		et_card_name = (EditText) findViewById(R.id.et_card_name);

		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间       
		// The pattern gives a four-digit year, a two-digit month and a two-digit day separated by
		// dots, using the device's default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		String dateStr = formatter.format(curDate);
		tv_card_time.setText("打包时间："+dateStr);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_exit:
			setResult(RESPONSE_CODE_102);
			finish();
			break;
		case R.id.tv_certain:
			// 确定
			if (TextUtils.isEmpty(et_card_name.getText().toString())) {

				showToast("请输入名称");
				
			} else {
				//返回name
				Intent intent = new Intent();
				intent.putExtra("name",  et_card_name.getText().toString());
				setResult(RESPONSE_CODE_103, intent);
				finish();
			}

			break;

		}
	}
}
