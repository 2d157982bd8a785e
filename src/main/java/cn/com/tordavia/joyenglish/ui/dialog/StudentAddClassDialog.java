/*
 * Asks whether to join an existing class, showing the class name and code from the launching
 * intent in a window 60% by 30% of the screen. Yes returns RESULT_OK with the original intent. No
 * finishes without setting a result, which the caller receives as RESULT_CANCELED.
 */
package cn.com.tordavia.joyenglish.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class StudentAddClassDialog extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_center_title;
	private TextView tv_yes;
	private TextView tv_no;
	private TextView tv_content;

	private View ll_yes;
	private View ll_no;

	private String classCode;
	private String classid;
	private String name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_addclass_dialog);
		if (getIntent() != null) {
			classid = getIntent().getStringExtra("classid");
			name = getIntent().getStringExtra("name");
			classCode = getIntent().getStringExtra("classCode");
			// Spaces are stripped from the name before display; a missing "name" extra makes this
			// line throw.
			name = name.replace(" ", "");
		}
		iniView();
		float wid = 0.60f; // 定义宽度为全屏的60%
		float hei = 0.30f; // 定义高度为全屏的30%
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// For example, a 1080 by 1920 screen gives a 648 by 576 window.
		p.width = (int) (d.getWidth() * wid); // 宽度设置为屏幕的0.6
		p.height = (int) (d.getHeight() * hei); // 高度设置为屏幕的0.3
		getWindow().setAttributes(p); // 设置生效

		tv_content.setText("你创建的" + name + "已经存在，班级编号为" + classCode
				+ ",是否加入该班级?");

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.ll_no) {
			finish();
		} else if (id == R.id.ll_yes) {
			// The caller gets back the same intent it sent, so its classid extra returns
			// unchanged.
			Intent data = getIntent();
			Bundle b = new Bundle();
			b.putString("classid", classid);
			setResult(Activity.RESULT_OK, data);
			finish();
		}

	}

	private void iniView() {
		tv_center_title = (TextView) findViewById(R.id.tv_center_title);
		tv_yes = (TextView) findViewById(R.id.tv_yes);
		tv_no = (TextView) findViewById(R.id.tv_no);
		tv_content = (TextView) findViewById(R.id.tv_content);

		ll_yes = (View) findViewById(R.id.ll_yes);
		ll_yes.setOnClickListener(this);
		ll_no = (View) findViewById(R.id.ll_no);
		ll_no.setOnClickListener(this);
	}

}
