/*
 * Walks the forgotten-password flow from the login page. It asks for a code by mobile number,
 * types the code the backend recorded as sent, sets a new password and ends on the main screen. A
 * second test covers the refusals of a malformed number, an unbound number and a wrong code.
 */
package cn.com.tordavia.joyenglish.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.com.tordavia.joyenglish.AccountJobBase;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.more.UpdateUserPwdActivity;

import org.junit.Test;

public class ForgetPasswordJobTest extends AccountJobBase {

	/**
	 * Returns right after next is pressed; the reply arrives later, so callers wait for an alert
	 * or for the code row to show.
	 */
	private Activity askCode(String mobile) throws Exception {
		Activity login = driver.start(LoginActivity.class);
		driver.click(login, R.id.login_forget_pwd);
		Activity forget = follow(ForgetPwdActivity.class);
		driver.setText(forget, R.id.user_pwd_reset_mobile_edit, mobile);
		driver.click(forget, R.id.user_pwd_reset_next_btn);
		return forget;
	}

	@Test
	public void resetPasswordWithTheSentCodeThenLogsIn() throws Exception {
		Activity forget = askCode(STUDENT);
		waitShown(forget, R.id.user_pwd_reset_verification_ll);
		// The backend keeps the last code it sent to each mobile, so the test types the real one.
		driver.setText(forget, R.id.user_pwd_reset_verification_edit, backend.Server.lastVerifyCode(STUDENT));
		driver.click(forget, R.id.user_pwd_reset_submit_btn);
		Activity update = follow(UpdateUserPwdActivity.class);
		driver.setText(update, R.id.new_pwd_edit, "abc789");
		driver.setText(update, R.id.new_pwd_confirm_edit, "abc789");
		driver.click(update, R.id.update_pwd_btn);
		assertEquals("修改成功!", waitForAlert());
		okAlert();
		follow(MainActivity.class);
		// The new password must reach the backend's user record, not just the app.
		assertEquals("abc789", backend.Users.byMobile(STUDENT).get("password"));
	}

	@Test
	public void unboundOrMalformedMobileAndWrongCodeAreRefused() throws Exception {
		// Only seven digits, so the app refuses it as a malformed number.
		Activity forget = askCode("1380000");
		assertEquals("请输入正确的手机号!", waitForAlert());
		okAlert();
		driver.setText(forget, R.id.user_pwd_reset_mobile_edit, "13911112222");
		driver.click(forget, R.id.user_pwd_reset_next_btn);
		assertEquals("该手机号未绑定。", waitForAlert());
		okAlert();
		driver.setText(forget, R.id.user_pwd_reset_mobile_edit, STUDENT);
		driver.click(forget, R.id.user_pwd_reset_next_btn);
		waitShown(forget, R.id.user_pwd_reset_verification_ll);
		// Types whichever of 000000 and 111111 differs from the sent code, so the entry is wrong
		// even if the server sent 000000.
		driver.setText(forget, R.id.user_pwd_reset_verification_edit, "000000".equals(backend.Server.lastVerifyCode(STUDENT)) ? "111111" : "000000");
		driver.click(forget, R.id.user_pwd_reset_submit_btn);
		assertEquals("验证码输入错误!", waitForAlert());
	}
}
