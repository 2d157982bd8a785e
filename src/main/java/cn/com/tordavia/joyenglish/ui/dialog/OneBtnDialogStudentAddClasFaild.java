/*
 * Displays a one-button message, used as the notice when a student joins classes too often, and
 * closes on a tap anywhere on its layout. onCreate sizes the window from optional "width" and
 * "height" fractions, then routes its own intent through onNewIntent, which puts the "content"
 * extra in the text view for the first and any later intent.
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
 * 防止学生频繁加入班级
 */
public class OneBtnDialogStudentAddClasFaild extends BaseActivity implements View.OnClickListener {
	private TextView contentText;
	private String errMsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_onebtn);
		
		// Defaults give 60% by 21% of the display, e.g. 648x403 on 1080x1920, with fractions
		// truncated by the int cast.
		float wid = super.getIntent().getExtras().getFloat("width", 0.6f);
		float hei = super.getIntent().getExtras().getFloat("height", 0.21f);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * wid);
		p.height = (int) (d.getHeight()*hei);
		getWindow().setAttributes(p); 

		super.findViewById(R.id.layout_dialog_onebtn).setOnClickListener(this);
		this.contentText = (TextView) super.findViewById(R.id.dialog_content);
		// Runs after contentText is found, since onNewIntent sets its text.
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
		if (id == R.id.layout_dialog_onebtn) {
			finish();
		}
	}

}
