package cn.com.tordavia.joyenglish.ui.dialog;

import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

/**
 * 排行榜说明对话框：说明本周、本月、总排行如何计算. It takes no extras and closes on its button.
 */
public class RankListHintDialog extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ranklist_hint);

		// The window takes 80% of the screen width; the height follows the text.
		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.8f);
		getWindow().setAttributes(p);

		super.findViewById(R.id.btn_dialog_ranklist_hint_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_dialog_ranklist_hint_close) {
			finish();
		}
	}

}
