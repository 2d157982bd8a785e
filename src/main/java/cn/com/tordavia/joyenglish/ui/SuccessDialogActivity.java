/*
 * Shows a success message passed in the "msg" extra. A tap on the dialog body or on the close
 * button sets result code 10000 with an intent targeting TeacherAddClassActivity, then finishes.
 */
package cn.com.tordavia.joyenglish.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.ui.teacher.TeacherAddClassActivity;

public class SuccessDialogActivity extends BaseActivity implements
		View.OnClickListener {

	private RelativeLayout mDialogBodyRl;
	private ImageButton closeBtn;
	private TextView msgTv;
	private String msg;
	private Boolean isAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_successful);
		Intent intent = super.getIntent();
		msg = intent.getExtras().getString("msg");
		// getBoolean returns false when "isAdd" is absent. A missing extras bundle fails here, as
		// it does for "msg".
		isAdd = intent.getExtras().getBoolean("isAdd");

		mDialogBodyRl = (RelativeLayout) super
				.findViewById(R.id.dialog_successful_body_rl);
		mDialogBodyRl.setOnClickListener(this);
		msgTv = (TextView) super.findViewById(R.id.dialog_successful_msg);
		msgTv.setText(msg);
		closeBtn = (ImageButton) super.findViewById(R.id.dialog_successful_close);
		closeBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Both registered views share this handler, so either tap returns the same result to the
		// caller.
		Intent intent = new Intent(this, TeacherAddClassActivity.class);
		setResult(10000, intent);
		finish();
	}

}
