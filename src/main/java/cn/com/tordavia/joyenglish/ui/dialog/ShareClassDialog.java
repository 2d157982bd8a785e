/*
 * Asks a teacher whether to share a class that was just created or added. Left dismisses. Right
 * opens TeacherShareClassActivity with the class code and name taken from the "classCode_share"
 * and "className_share" extras. onCreate sizes the window to 60% by 25% of the screen, binds the
 * views, reads the extras, and picks the prompt text from the "create_add" extra.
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
import cn.com.tordavia.joyenglish.ui.teacher.TeacherShareClassActivity;

/**
 * 是否分享班级的对话框
 */
public class ShareClassDialog extends BaseActivity implements View.OnClickListener {

	private View rl_left;
	private View rl_right;
	private String classCode_share;
	private String className_share;
	private TextView tv_content;
	/**
	 * s1 is shown for "create" and s2 for "add"; any other value keeps the text from the layout.
	 */
	private String s1 = "您已成功创建班级，是否直接分享班级？";
	private String s2 = "您已成功添加班级，是否直接分享班级？";
	private String mCreateAdd = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shareclass_dialog);

		float wid = 0.60f;
		float hei = 0.25f;
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * wid);
		p.height = (int) (d.getHeight() * hei);
		getWindow().setAttributes(p);

		intiView();
		if(this.getIntent()!=null){
			classCode_share = getIntent().getExtras().getString("classCode_share");
			className_share = getIntent().getExtras().getString("className_share");
		}
		// Any exception while choosing the prompt is swallowed, leaving the layout's default text.
		try {
			mCreateAdd = getIntent().getExtras().getString("create_add");
			if("create".equals(mCreateAdd)){
				tv_content.setText(s1);
			}else if("add".equals(mCreateAdd)){
				tv_content.setText(s2);
			}
		} catch (Exception e) {}
		
		
		
	}

	private void intiView() {
		rl_left = findViewById(R.id.rl_left);
		rl_right = findViewById(R.id.rl_right);
		rl_left.setOnClickListener(this);
		rl_right.setOnClickListener(this);
		// tv_content must be bound here, before onCreate sets its text.
		tv_content = (TextView) findViewById(R.id.tv_content);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.rl_left) {
			finish();
		} else if (id == R.id.rl_right) {
			Intent intent = new Intent(ShareClassDialog.this, TeacherShareClassActivity.class);
			intent.putExtra("classCode", classCode_share);
			intent.putExtra("className", className_share);
			// The intent is still started after finish(), because finish only schedules the close
			// of this activity.
			finish();
			startActivity(intent);
		}
	}

}
