package cn.com.tordavia.joyenglish.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.com.tordavia.joyenglish.AccountJobBase;
import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.more.UpdateUserMobileActivity;

import org.junit.Before;
import org.junit.Test;

public class BindMobileJobTest extends AccountJobBase {

	private static final String NEW_MOBILE = "13900000022";
	/** The pupil with a login code and no mobile. */
	private static final String NO_MOBILE = "xs0007";

	/** The student's account has no mobile bound (it logs in with its login code). */
	@Before
	public void dropMobile() {
		backend.Users.byMobile(STUDENT).put("mobile", "");
	}

	@Test
	public void mainScreenAsksToBindAndTheMobileIsBound() throws Exception {
		Activity bind = bindWithCode(STUDENT, NEW_MOBILE);
		for (long t = 0; t < TIMEOUT && !bind.isFinishing(); t += 100) {
			driver.idleFor(100);
		}
		assertEquals(NEW_MOBILE, backend.Users.byLogin(STUDENT).get("mobile"));
	}

	@Test
	public void usedMobileAndWrongCodeAreRefused() throws Exception {
		loginAs(STUDENT);
		driver.click(follow(NoMobileDialog.class), R.id.layout_no_mobile_bind);
		Activity bind = follow(UpdateUserMobileActivity.class);
		driver.setText(bind, R.id.mobile_edit, TEACHER);
		driver.click(bind, R.id.get_verificationcode_btn);
		assertEquals("该号码已被使用，请使用其他号码！", waitForAlert());
		okAlert();
		driver.setText(bind, R.id.mobile_edit, NEW_MOBILE);
		driver.setText(bind, R.id.verification_code_edit, "12");
		driver.click(bind, R.id.binding_btn);
		assertEquals("验证码输入错误!", waitForAlert());
		assertEquals("", backend.Users.byLogin(STUDENT).get("mobile"));
	}

	/**
	 * The pupil without a mobile gets a code for the student's number, which the server then refuses
	 * to bind: that number is still the student's login.
	 */
	@Test
	public void refusedBindKeepsTheMobileUnbound() throws Exception {
		Activity bind = bindWithCode(NO_MOBILE, STUDENT);
		assertEquals("绑定失败，请稍后重试！", waitForAlert());
		assertFalse(bind.isFinishing());
		assertTrue(TextUtils.isEmpty(AppContext.getInstance().getLoginUserEntity().getMobile()));
	}

	@Test
	public void dontRemindAgainIsKeptForTheNextStart() throws Exception {
		loginAs(STUDENT);
		Activity dialog = follow(NoMobileDialog.class);
		driver.click(dialog, R.id.layout_no_mobile_notremind);
		assertTrue(dialog.isFinishing());
		driver.leave(dialog);
		loginAs(STUDENT);
		Intent next = driver.waitForStarted(2000);
		assertFalse(String.valueOf(next), AppDriver.isOf(next, NoMobileDialog.class));
	}

	/**
	 * Logs in, follows the main screen's ask to bind, types the mobile, asks for its code, types it
	 * and taps bind; returns the bind screen.
	 */
	private Activity bindWithCode(String account, String mobile) throws Exception {
		loginAs(account);
		driver.click(follow(NoMobileDialog.class), R.id.layout_no_mobile_bind);
		Activity bind = follow(UpdateUserMobileActivity.class);
		driver.setText(bind, R.id.mobile_edit, mobile);
		driver.click(bind, R.id.get_verificationcode_btn);
		for (long t = 0; t < TIMEOUT && backend.Server.lastVerifyCode(mobile) == null; t += 100) {
			driver.idleFor(100);
		}
		driver.idleFor(500);
		driver.setText(bind, R.id.verification_code_edit, backend.Server.lastVerifyCode(mobile));
		driver.click(bind, R.id.binding_btn);
		return bind;
	}
}
