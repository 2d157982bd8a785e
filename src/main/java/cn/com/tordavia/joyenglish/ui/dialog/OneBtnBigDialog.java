/*
 * Shows one message with a single button that closes it, in a window of 60% by 25% of the screen.
 * A "content" extra of "ok" is a marker: the dialog then shows the parents-registered success
 * string instead, and closing it posts CloseParentsRegisteredInfoEvent.
 */
package cn.com.tordavia.joyenglish.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.event.CloseParentsRegisteredInfoEvent;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import de.greenrobot.event.EventBus;

/**
 * 一个按钮Dialog
 */
public class OneBtnBigDialog extends BaseActivity implements View.OnClickListener{

	private TextView contentText;
	private String errMsg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.dialog_onebtn);
		WindowManager wm = (WindowManager) getWindowManager();
		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams lp = this.getWindow().getAttributes(); // 获取对话框当前的参数值
		lp.width = (int) (d.getWidth() * 0.6); // 宽度为屏幕宽度的60%
		lp.height = (int) (d.getHeight() * 0.25); // 高度为屏幕高度的25%
		this.getWindow().setAttributes(lp);

		super.findViewById(R.id.layout_dialog_onebtn).setOnClickListener(this);
		contentText = (TextView) super.findViewById(R.id.dialog_content);
		
		// Runs after contentText is found, because onNewIntent writes into it.
		onNewIntent(getIntent());
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Requires a "content" extra, which is kept in errMsg for onClick.
		errMsg = intent.getExtras().getString("content");
		if (errMsg.equals("ok")) {
			contentText.setText(getString(R.string.parents_registered_successfull));
		}else{
			contentText.setText(errMsg);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_dialog_onebtn) {
			this.finish();
			// Only the "ok" case posts the event, after finish has been requested.
			if (errMsg.equals("ok")) {
				EventBus.getDefault().post(new CloseParentsRegisteredInfoEvent());
			}
		}
	}
}
