/*
 * Activity shown as a dialog that asks the user to bind a mobile number. onCreate narrows the
 * window and wires three click areas. Every click finishes the dialog: the bind area first opens
 * UpdateUserMobileActivity, and the don't-remind area first stores "notremind" = "1" in
 * preferences.
 */
package cn.com.tordavia.joyenglish.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.more.UpdateUserMobileActivity;
import cn.com.tordavia.joyenglish.utils.SpfUtils;

/**
 * 未绑定手机提示对话框：立即绑定，或不再提醒（MainActivity 启动时检查 "notremind"）
 */
public class NoMobileDialog extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_no_mobile);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// For example, a screen 1080 pixels wide gives 864, and the cast drops any fraction; the
		// height is left as the layout gives it.
		p.width = (int) (d.getWidth() * 0.8); // 宽度为屏幕的0.8
		getWindow().setAttributes(p);

		super.findViewById(R.id.layout_no_mobile_bind).setOnClickListener(this);
		super.findViewById(R.id.layout_no_mobile_notremind).setOnClickListener(this);
		super.findViewById(R.id.img_no_mobile_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layout_no_mobile_bind) {
			// 立即绑定
			startActivity(new Intent(this, UpdateUserMobileActivity.class));
			// Finishing right after starting the binding screen means the dialog is not shown
			// again when the user comes back from it.
			finish();
		} else if (id == R.id.layout_no_mobile_notremind) {
			// 不再提醒
			SpfUtils.saveString(this, "notremind", "1");
			finish();
		} else if (id == R.id.img_no_mobile_close) {
			finish();
		}
	}

}
