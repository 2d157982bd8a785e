/*
 * Shows the PK draw result using PkResultActivity's behaviour, with a separate layout for Huawei
 * devices whose model starts with H6 and the standard layout otherwise.
 */
package cn.com.tordavia.joyenglish.ui.pk;

import android.os.Build;
import android.os.Bundle;

import cn.com.tordavia.joyenglish.R;

/**
 * 平局结果页面
 * 
 */
public class PkDrawActivity extends PkResultActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
			if (Build.MODEL.startsWith("H6")) {
				setContentView(R.layout.activity_pk_draw_hwh6);
				return;
			}
		}
		setContentView(R.layout.activity_pk_draw);
	}
}
