/*
 * Shows a small dialog-style screen whose message and button labels depend on an int "type" extra
 * from 1 to 9, then routes both buttons by that same type. The right button opens the VIP upgrade
 * screen for types 1, 2 and 4–7. For types 3 and 8 it opens MyGrowthPathActivity, and type 8 adds
 * "cd"=2 so that the card page opens. Type 9 only closes. The left button closes the screen,
 * except for type 9, which opens Html5Activity with type 2. Type 4 also stores 101 in preferences
 * on either button.
 */
package cn.com.tordavia.joyenglish.ui.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;
import cn.com.tordavia.joyenglish.utils.SpfUtils;

public class NotVIPDialog extends BaseActivity implements View.OnClickListener{
	private View rl_left,rl_right;
	private TextView tv_content,tv_left,tv_right;
	private String s1 = "你还不是会员哦，无法享受此权益！";
	private String s2 = "不是VIP用户无法发起挑战哦~赶紧升级吧！";
	private String s3 = "证书已经保存到我的成长轨迹中，点击查看证书。";
	private String s4 = "闯关星星不够炫吗？赶紧开通VIP会员吧。有更多星星等着你哟~";
	private String s5 = "你还不是VIP，无法进行管理哦";
	private String s6 = "你还不是VIP，无法拥有证书哦";
	private String s7 = "你还不是VIP，没有留声卡哦";
	private String s8 = "留声卡已成功保存到我的成长轨迹中，点击查看留声卡";
	private String s9 = "暂时没有可生成的证书哦，继续加油吧！";
	private String right1 = "了解会员权益";
	private String right3 = "查看";
	private String right4 = "";
	private String right5 = "";
	private String right6 = "";
	private String right7 = "";
	private String right8 = "查看";
	private String right9 = "好的";
	private String left9 = "查看规则";
	private int mType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notvip_dialog);
		// The window is sized as fractions of the display; for example, 1080x1920 gives 648x480.
		float wid = 0.6f;//0.0-1.0
		float hei = 0.25f;//0.0-1.0
		WindowManager windowManager = getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = (int) (display.getWidth() * wid);
		params.height = (int) (display.getHeight() * hei);
		getWindow().setAttributes(params);
		if(getIntent()!=null){
			// A missing "type" key leaves mType at 0, and the dialog then keeps the layout's
			// default texts.
			mType = getIntent().getExtras().getInt("type");
		}
		intiView();
	}
	private void intiView(){
		rl_left = (View) findViewById(R.id.rl_left);
		rl_right = (View) findViewById(R.id.rl_right);
		rl_left.setOnClickListener(this);
		rl_right.setOnClickListener(this);
		tv_content=(TextView) findViewById(R.id.tv_content);
		tv_left = (TextView) findViewById(R.id.tv_text_left);
		tv_right = (TextView) findViewById(R.id.tv_text_right);
		// Types that never set tv_right or tv_left keep the labels from the layout.
		if(mType == 1){
			tv_right.setText(right1);
			tv_content.setText(s1);
		}else if(mType == 2){
			tv_content.setText(s2);
		}else if(mType == 3){
			tv_right.setText(right3);
			tv_content.setText(s3);
		}else if(mType == 4){
			tv_content.setText(s4);
		}else if(mType == 5){
			tv_content.setText(s5);
		}else if(mType == 6){
			tv_content.setText(s6);
		}else if(mType == 7){
			tv_content.setText(s7);
		}else if(mType == 8){
			tv_content.setText(s8);
			tv_right.setText(right8);
		}else if(mType == 9){
			tv_content.setText(s9);
			tv_left.setText(left9);
			tv_right.setText(right9);
		}
		
	}
	@Override
	public void onClick(View v) {
		final int id=v.getId();
		Intent intent = null;
		switch(id){
		case R.id.rl_left:
			if(mType == 4){
				// The key is the login user's wx id as a string; the right button of type 4 writes
				// the same value.
				SpfUtils.saveInt(this, mApp.getLoginUserEntity().getWxId()+"", 101);
				finish();
			}else if(mType == 6){
				finish();
			}else if(mType == 9){
				intent= new Intent(this,Html5Activity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
				finish();
			}else{
				finish();
			}
			break;
		case R.id.rl_right:
			if(mType == 1){
				intent= new Intent(this,UpGradeToVIPActivity.class);
				startActivity(intent);
				finish();
			}else if(mType == 2){
				intent= new Intent(this,UpGradeToVIPActivity.class);
				finish();
				startActivity(intent);
			}else if(mType == 3){
				intent= new Intent(this,MyGrowthPathActivity.class);
				finish();
				startActivity(intent);
			}else if(mType == 4){
				SpfUtils.saveInt(this, mApp.getLoginUserEntity().getWxId()+"", 101);
				intent= new Intent(this,UpGradeToVIPActivity.class);
				finish();
				startActivity(intent);
			}else if(mType == 5){
				intent= new Intent(this,UpGradeToVIPActivity.class);
				finish();
				startActivity(intent);
			}else if(mType == 6){
				intent= new Intent(this,UpGradeToVIPActivity.class);
				startActivity(intent);
				finish();
			}else if(mType == 7){
				intent= new Intent(this,UpGradeToVIPActivity.class);
				startActivity(intent);
				finish();
			}else if(mType == 8){
				intent= new Intent(this,MyGrowthPathActivity.class);
				// The value 2 makes MyGrowthPathActivity switch to its second page in
				// loadFirstPageData.
				intent.putExtra("cd", 2);
				startActivity(intent);
				finish();
			}else if(mType == 9){
				finish();
			}
			break;
		}
		
	}

}
