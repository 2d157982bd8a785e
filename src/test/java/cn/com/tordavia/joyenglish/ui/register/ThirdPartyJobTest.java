package cn.com.tordavia.joyenglish.ui.register;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.com.tordavia.joyenglish.AccountJobBase;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.DirectLoginActivity;
import cn.com.tordavia.joyenglish.ui.LoginActivity;
import cn.com.tordavia.joyenglish.ui.MainActivity;
import cn.sharesdk.framework.ShareSDK;

import org.junit.After;
import org.junit.Test;

import java.util.Map;

/** J6 third-party sign-in and J7 the partner school hand-off. */
public class ThirdPartyJobTest extends AccountJobBase {

	@After
	public void forgetAccounts() {
		ShareSDK.clearAccounts();
	}

	@Test
	public void unknownQqAccountRegistersAsStudentThenSignsInDirectly() throws Exception {
		ShareSDK.setAccount("QQ", "qq-open-1", "小Q", null);
		Activity login = driver.start(LoginActivity.class);
		driver.click(login, R.id.login_qq_btn);
		Activity reg = follow(RegisteredForThirdPartActivity.class);
		driver.click(reg, R.id.registered_info_for_third_xs);
		driver.setText(reg, R.id.registered_info_for_third_edit_01, "小Q同学");
		driver.click(reg, R.id.registered_info_for_third_select_ll);
		Activity grades = follow(SelectGradeList_New_Activity.class);
		driver.idleFor(1500);
		ListView list = (ListView) grades.findViewById(R.id.teacher_select_grade_f_lv);
		list.performItemClick(list.getChildAt(2), 2, 0);
		driver.leave(grades);
		driver.click(reg, R.id.registered_info_for_third_btn);
		follow(MainActivity.class);
		Map<String, Object> user = backend.Users.user(backend.Store.get().first("thirdParty", "code", "qq-open-1").get("userId"));
		assertEquals("小Q同学", user.get("name"));
		assertEquals(2L, backend.Store.num(user.get("gradeId")));

		driver.leave(reg);
		login = driver.start(LoginActivity.class);
		driver.click(login, R.id.login_qq_btn);
		follow(MainActivity.class);
	}

	@Test
	public void partnerTokenOnTheLoginPageLogsTheBoundTeacherIn() throws Exception {
		Intent intent = new Intent().putExtra("token", "yxt-token-wang").putExtra("userProvinceCode", "62000000");
		driver.start(LoginActivity.class, intent);
		follow(MainActivity.class);
	}

	@Test
	public void partnerTokenOfAnUnknownAccountOpensTheThirdPartyRegistration() throws Exception {
		Intent intent = new Intent().putExtra("token", "yxt-token-new").putExtra("userProvinceCode", "11000000");
		driver.start(RegisteredActivity.class, intent);
		Activity reg = follow(RegisteredForThirdPartActivity.class);
		assertEquals("yxt_zhou", reg.getIntent().getStringExtra("code"));
		assertEquals("周同学", reg.getIntent().getStringExtra("nickName"));
	}

	@Test
	public void directLoginFromThePartnerAppOpensTheMainScreen() throws Exception {
		Intent intent = new Intent().putExtra("token", "yxt-token-wang").putExtra("userProvinceCode", "11000000");
		driver.start(DirectLoginActivity.class, intent);
		follow(MainActivity.class);
	}
}
