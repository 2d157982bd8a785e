/*
 * Shows one message in a dialog-styled activity that closes when its layout area is tapped.
 * onCreate sizes the window from optional "width" and "height" screen fractions, wires the tap,
 * then hands the launching intent to onNewIntent, so the "content" extra fills the text at first
 * launch and on any later new intent.
 */
package cn.com.tordavia.joyenglish.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

/**
 * 普通有一个按钮对话框
 */
public class OneBtnDialog extends BaseActivity implements View.OnClickListener {
	private TextView contentText;
	private String errMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_onebtn);

		// With no fractions passed, 0.6 and 0.21 apply: on a 1080x1920 display the window is
		// 648x403, since the int cast truncates 403.2.
		float wid = super.getIntent().getExtras().getFloat("width", 0.6f);
		float hei = super.getIntent().getExtras().getFloat("height", 0.21f);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * wid);
		p.height = (int) (d.getHeight() * hei);
		getWindow().setAttributes(p);

		super.findViewById(R.id.layout_dialog_onebtn).setOnClickListener(this);
		this.contentText = (TextView) super.findViewById(R.id.dialog_content);
		// contentText must already be bound here, because onNewIntent writes to it.
		onNewIntent(super.getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		this.errMsg = intent.getExtras().getString("content");
		this.contentText.setText(this.errMsg);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The whole layout acts as the single button.
		if (id == R.id.layout_dialog_onebtn) {
			finish();
		}
	}

}
