/*
 * Drives the parent-registration screens as a logged-in pupil and checks the results against the
 * test backend's stored users. The main test goes from the user-info row through mobile entry, the
 * verification code read back from the backend, and name, sex and password, to the confirmation
 * dialog. It then finds the new account by mobile and checks its type and its single child. A
 * second test enters each invalid input in turn, expects a given alert or dialog text each time,
 * and ends with no account stored. A third registers through a WeChat account set on ShareSDK and
 * expects the same account to be refused the second time.
 */
package cn.com.tordavia.joyenglish.ui.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.com.tordavia.joyenglish.AccountJobBase;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.dialog.OneBtnBigDialog;
import cn.com.tordavia.joyenglish.ui.dialog.OneBtnDialog;
import cn.com.tordavia.joyenglish.ui.more.UserInfoActivity;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.After;
import org.junit.Test;

import java.util.List;
import java.util.Map;

/** J48: a student registers a parent account from the user-info screen. */
public class ParentsRegisterJobTest extends AccountJobBase {

	/**
	 * Mobile the new parent is registered under. The tests look the account up by it, and the
	 * validation test expects it to be still unregistered at the end.
	 */
	private static final String PARENT_MOBILE = "13900000021";

	/**
	 * Runs after each test and clears the accounts set on ShareSDK, so the WeChat account set by
	 * parentRegistersWithAWechatAccountOnce does not remain for later tests.
	 */
	@After
	public void forgetAccounts() {
		ShareSDK.clearAccounts();
	}

	@Test
	public void studentRegistersAParentWhoBecomesItsParent() throws Exception {
		loginAs(STUDENT_NO_WORKS);
		Activity info = driver.start(UserInfoActivity.class);
		driver.idleFor(1000);
		// This user-info row leads to the parent registration. follow is then given
		// ParentsRegisteredActivity as the screen expected next.
		driver.click(info, R.id.layout_user_info_10);
		Activity reg = follow(ParentsRegisteredActivity.class);
		((CheckBox) reg.findViewById(R.id.registered_parents_allowagree_cb)).setChecked(true);
		// The agreement box was ticked directly on its view just above, so the next click passes
		// the agreement check and reaches the mobile checks.
		driver.setText(reg, R.id.registered_parents_mobile_edit, PARENT_MOBILE);
		driver.click(reg, R.id.registered_parents_next_btn);
		// The verification block shows only once the mobile has been accepted, so the backend's
		// code is read only after this wait.
		waitShown(reg, R.id.registered_parents_verification_ll);
		// Enters the code the test backend recorded for this mobile, so the submit below passes
		// the code check.
		driver.setText(reg, R.id.registered_parents_verification_edit, backend.Server.lastVerifyCode(PARENT_MOBILE));
		driver.click(reg, R.id.registered_parents_submit_btn);
		Activity parentInfo = follow(ParentsRegisteredInfoActivity.class);
		// The name field comes prefilled in the father form. After the woman button is clicked,
		// the stored name is expected in the mother form, so choosing a sex rewrites the name.
		assertEquals("张小红的爸爸", ((EditText) parentInfo.findViewById(R.id.registered_parents_info_edit_01)).getText().toString());
		driver.click(parentInfo, R.id.registered_parents_info_sex_woman);
		driver.setText(parentInfo, R.id.registered_parents_info_edit_02, "abc123");
		driver.click(parentInfo, R.id.registered_parents_info_btn);
		// Success shows a OneBtnBigDialog. After its button is clicked, the loop below waits for
		// the info screen to finish.
		Activity done = follow(OneBtnBigDialog.class);
		driver.click(done, R.id.layout_dialog_onebtn);
		// Polls in 100 ms steps so that a slow finish still passes. If TIMEOUT runs out first, the
		// assertion that follows fails.
		for (long t = 0; t < TIMEOUT && !parentInfo.isFinishing(); t += 100) {
			driver.idleFor(100);
		}
		assertTrue(parentInfo.isFinishing());
		// The stored account must be a parent with exactly one child, the logged-in pupil, which
		// shows that registration linked the two.
		Map<String, Object> parent = backend.Users.byMobile(PARENT_MOBILE);
		assertEquals("张小红的妈妈", parent.get("name"));
		assertEquals("abc123", parent.get("password"));
		assertEquals(backend.Users.PARENT, backend.Users.type(parent));
		List<Map<String, Object>> children = backend.Users.children(parent);
		assertEquals(1, children.size());
		assertEquals("张小红", backend.Users.name(children.get(0)));
	}

	/** The app's checks: agreement, mobile format and use, the sent code, then name and password. */
	@Test
	public void agreementMobileCodeNameAndPasswordAreChecked() throws Exception {
		loginAs(STUDENT_NO_WORKS);
		// Starts the registration screen directly with a sex extra of 0, skipping the user-info
		// row used by the first test.
		Activity reg = driver.start(ParentsRegisteredActivity.class, new android.content.Intent().putExtra("sex", 0));
		driver.setText(reg, R.id.registered_parents_mobile_edit, PARENT_MOBILE);
		// This first click is made with the agreement unticked, so the agreement alert is expected
		// before any mobile check.
		driver.click(reg, R.id.registered_parents_next_btn);
		assertEquals("请阅读并同意软件许可及服务协议。", waitForAlert());
		okAlert();
		((CheckBox) reg.findViewById(R.id.registered_parents_allowagree_cb)).setChecked(true);
		// Ten digits, one fewer than PARENT_MOBILE has, which triggers the mobile-format alert.
		driver.setText(reg, R.id.registered_parents_mobile_edit, "1390000002");
		driver.click(reg, R.id.registered_parents_next_btn);
		assertEquals("请输入正确的手机号.", waitForAlert());
		okAlert();
		// PARENT belongs to an account that already exists, so the mobile is reported as in use.
		// That reply comes as a OneBtnDialog rather than an alert.
		driver.setText(reg, R.id.registered_parents_mobile_edit, PARENT);
		driver.click(reg, R.id.registered_parents_next_btn);
		assertEquals("该号码已被使用，请使用其他号码！", dialogText());
		driver.setText(reg, R.id.registered_parents_mobile_edit, PARENT_MOBILE);
		driver.click(reg, R.id.registered_parents_next_btn);
		waitShown(reg, R.id.registered_parents_verification_ll);
		String code = backend.Server.lastVerifyCode(PARENT_MOBILE);
		// Picks a code that cannot equal the real one: 111111 if the sent code is 000000, and
		// 000000 otherwise.
		driver.setText(reg, R.id.registered_parents_verification_edit, "000000".equals(code) ? "111111" : "000000");
		driver.click(reg, R.id.registered_parents_submit_btn);
		assertEquals("请输入正确的验证码.", waitForAlert());
		okAlert();
		driver.setText(reg, R.id.registered_parents_verification_edit, code);
		driver.click(reg, R.id.registered_parents_submit_btn);
		Activity parentInfo = follow(ParentsRegisteredInfoActivity.class);
		// A one-character name fails the name-format check.
		driver.setText(parentInfo, R.id.registered_parents_info_edit_01, "张");
		driver.click(parentInfo, R.id.registered_parents_info_btn);
		assertTrue(dialogText().startsWith("请输入正确格式的姓名."));
		// A valid name with an empty password gets the empty-password message, so the name is
		// checked before the password.
		driver.setText(parentInfo, R.id.registered_parents_info_edit_01, "张妈妈");
		driver.click(parentInfo, R.id.registered_parents_info_btn);
		assertEquals("注册失败，密码不能为空.", dialogText());
		// A password containing a space fails the format check.
		driver.setText(parentInfo, R.id.registered_parents_info_edit_02, "ab 12");
		driver.click(parentInfo, R.id.registered_parents_info_btn);
		assertTrue(dialogText().startsWith("请输入正确格式的密码"));
		// After every rejected step, no account exists for the mobile.
		assertEquals(null, backend.Users.byMobile(PARENT_MOBILE));
	}

	/** With a WeChat account instead of a mobile: no password; the account serves one parent only. */
	@Test
	public void parentRegistersWithAWechatAccountOnce() throws Exception {
		// Sets the WeChat account the app's WeChat button receives. The @After hook removes it
		// again.
		ShareSDK.setAccount(Wechat.NAME, "wx-parent-1", "微信家长", null);
		loginAs(STUDENT_NO_WORKS);
		Activity reg = driver.start(ParentsRegisteredActivity.class, new android.content.Intent().putExtra("sex", 0));
		driver.click(reg, R.id.registered_parents_login_weixin_btn);
		Activity parentInfo = follow(ParentsRegisteredInfoActivity.class);
		// Registration through WeChat hides the password field.
		assertTrue(!AppDriver.isShown(parentInfo, R.id.registered_parents_info_edit_02));
		driver.click(parentInfo, R.id.registered_parents_info_btn);
		follow(OneBtnBigDialog.class);
		// This account has no mobile, so it is found through the thirdParty row whose code is the
		// WeChat id.
		Map<String, Object> parent = backend.Users.user(backend.Store.get().first("thirdParty", "code", "wx-parent-1").get("userId"));
		assertEquals("张小红的爸爸", parent.get("name"));
		assertEquals("张小红", backend.Users.name(backend.Users.children(parent).get(0)));

		// A second registration with the same WeChat account gets the in-use dialog, so one WeChat
		// account maps to only one parent.
		reg = driver.start(ParentsRegisteredActivity.class, new android.content.Intent().putExtra("sex", 0));
		driver.click(reg, R.id.registered_parents_login_weixin_btn);
		assertEquals("该号码已被使用，请使用其他号码！", dialogText());
	}

	/** The text of the OneBtnDialog the app opens next. */
	private String dialogText() throws Exception {
		// Expects a OneBtnDialog as the next screen. It checks that the content is fully on
		// screen, takes a screenshot, reads the message from the content extra, and leaves the
		// dialog so later steps act on the screen beneath it.
		Activity d = follow(OneBtnDialog.class);
		assertShowsWhole(d, R.id.dialog_content);
		driver.screenshot(d, "dialog");
		String text = d.getIntent().getStringExtra("content");
		driver.leave(d);
		return text;
	}
}
