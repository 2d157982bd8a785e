/*
 * Lets the user pick one of two read types and returns the choice as result code 1 or 2. Back
 * returns 3 at once, unless the "isPk" extra is true. In that case it first opens YesNoDialog, and
 * only an OK answer to that request sets 3 and closes.
 */
package cn.com.tordavia.joyenglish.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class SelectReadTypeDialog extends BaseActivity implements View.OnClickListener {

	private boolean isPk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_read_type);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// 60% by 22% of the screen, e.g. 648x422 on 1080x1920.
		p.width = (int) (d.getWidth() * 0.6);
		p.height = (int) (d.getHeight() * 0.22);
		getWindow().setAttributes(p);

		View vw =  findViewById(R.id.layout1);
		vw.setOnClickListener(this);
		findViewById(R.id.layout2).setOnClickListener(this);
		isPk = getIntent().getBooleanExtra("isPk", false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layout1) {
			setResult(1);
		} else if (id == R.id.layout2) {
			setResult(2);
		}
		// Any click closes the dialog. If neither id matched, no result was set and the caller
		// gets the default RESULT_CANCELED.
		finish();
	}

	@Override
	public void onBackPressed() {
		if (isPk) {
			Intent intent = new Intent(this, YesNoDialog.class);
			intent.putExtra("title", R.string.pk_quit_dlg_title);
			intent.putExtra("content", "退出PK会得0分，你确定要退出吗？");
			intent.putExtra("type", 700002);
			// Request code 100 is the one onActivityResult checks.
			startActivityForResult(intent, 100);
		} else {
			setResult(3);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other answer leaves the dialog open so the user can still pick a type.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			setResult(3);
			finish();
		}
	}

}
