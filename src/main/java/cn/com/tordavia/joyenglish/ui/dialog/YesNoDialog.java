/*
 * A general confirmation dialog driven by intent extras: optional button labels, width and height
 * fractions of the screen, a title resource id, content text and a type. onCreate sizes the
 * window, wires both button areas, and then calls onNewIntent itself to fill the texts, so the
 * views must be found before that call. Yes returns RESULT_OK with the launching intent; No
 * finishes without a result.
 */
package cn.com.tordavia.joyenglish.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

public class YesNoDialog extends BaseActivity implements View.OnClickListener{
	private TextView contentText; //提示内容
	private TextView titleText;    //标题内容
	private int type;              //类型
	private String yesText;        //是按钮内容
	private String noText;         //否按钮内容
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_yesno);
		yesText = super.getIntent().getExtras().getString("yesText",
				"");
		noText = super.getIntent().getExtras().getString("noText",
				"");
		//dialog宽度
		float wid = super.getIntent().getExtras().getFloat("width",
				0.6f);
		//dialog高度
		float hei = super.getIntent().getExtras().getFloat("height",
				0.2f);
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		// The defaults give 60% by 20%; on a 1080 by 1920 screen that is 648 by 384.
		p.width = (int) (d.getWidth() * wid); // 宽度按比例设置，默认为屏幕的0.6
		p.height = (int) (d.getHeight() * hei); // 高度按比例设置，默认为屏幕的0.2
		getWindow().setAttributes(p);
		super.findViewById(R.id.layout_dialog_yes).setOnClickListener(this);
		super.findViewById(R.id.layout_dialog_no).setOnClickListener(this);
		contentText = (TextView) super.findViewById(R.id.dialog_content);
		titleText = (TextView) super.findViewById(R.id.dialog_title);
		onNewIntent(super.getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The title is read as an int resource id and the content as a string.
		titleText.setText(intent.getExtras().getInt("title"));
		contentText.setText(intent.getExtras().getString("content"));
		// The type comes from the activity's own intent, not the one passed in, and defaults to
		// 700001.
		type = super.getIntent().getExtras().getInt("type",
				700001);
		TextView btn1 = (TextView) super.findViewById(R.id.text_btn1);
		TextView btn2 = (TextView) super.findViewById(R.id.text_btn2);
		// Custom labels win only when both are non-empty. Otherwise type 700001 gives 是/否 and
		// 700002 gives 确定/取消, and any other type keeps the layout's labels.
		if(!TextUtils.isEmpty(yesText)&&!TextUtils.isEmpty(noText)){
			btn1.setText(yesText);
			btn2.setText(noText);
		}else if (type == 700001) {
			btn1.setText("是");
			btn2.setText("否");
		} else if (type == 700002) {
			btn1.setText("确定");
			btn2.setText("取消");
		}
	}



	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.layout_dialog_no) {
			finish();
		} else if (v.getId() == R.id.layout_dialog_yes) {
			// Returning the launching intent lets the caller read back the extras it supplied.
			setResult(Activity.RESULT_OK,super.getIntent());
			finish();
		} 	
	}

}
