/*
 * Shows a dialog with no title on a transparent window, using a layout that contains a message
 * line. The message can be set before or after the dialog is created and is hidden when it is null
 * or empty. The dialog also carries a string tag, empty by default, that callers can set and read
 * back.
 */
package cn.com.tordavia.joyenglish.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;

/**
 * 加载中的对话框（进度圈和提示文字）。tag 记录对话框对应的任务，关闭时据此取消任务。
 */
public class MyProgressDialog extends Dialog {

	private TextView mMessageView;
	private String mMessage;
	private String tag = "";

	public MyProgressDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_progress_dialog);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		mMessageView = (TextView) findViewById(R.id.widget_progress_dialog_msg);
		showMessage();
	}

	/**
	 * 设置提示文字，null或空串时不显示文字
	 * 
	 * @param message
	 */
	public void setMessage(String message) {
		this.mMessage = message;
		showMessage();
	}

	private void showMessage() {
		// Before onCreate the TextView does not exist yet; in that case the stored message is
		// applied when onCreate calls this method.
		if (mMessageView == null) {
			return;
		}
		if (TextUtils.isEmpty(mMessage)) {
			mMessageView.setVisibility(View.GONE);
		} else {
			mMessageView.setText(mMessage);
			mMessageView.setVisibility(View.VISIBLE);
		}
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
