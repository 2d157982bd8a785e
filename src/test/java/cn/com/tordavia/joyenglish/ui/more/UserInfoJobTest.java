/*
 * Edits the logged-in user's info screen and checks each change both in the backend's user row and
 * on screen. The changes are name, camera avatar, password, sex, student code and (as a teacher)
 * receipt address. Edit pages are followed from taps on info rows. Finish is awaited by polling
 * `isFinishing`, then the page is left so the info screen is current again before it is read.
 * Alert-based validation is checked by reading the alert text, then dismissing it before the next
 * tap.
 */
package cn.com.tordavia.joyenglish.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AccountJobBase;
import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

public class UserInfoJobTest extends AccountJobBase {

	/**
	 * Logs in, starts the info screen directly and idles one second so its data can load.
	 */
	private Activity userInfo(String account) throws Exception {
		loginAs(account);
		Activity info = driver.start(UserInfoActivity.class);
		driver.idleFor(1000);
		return info;
	}

	/**
	 * Throws `ClassCastException` if the id is not a `TextView`.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void changedNameShowsOnTheUserInfoScreen() throws Exception {
		Activity info = userInfo(STUDENT);
		driver.click(info, R.id.layout_user_info_5);
		Activity edit = follow(UpdateUserInfoActivity.class);
		driver.setText(edit, R.id.chinaname_edit, "李大明");
		driver.click(edit, R.id.btn_update);
		// Polls until the edit page finishes or `TIMEOUT` passes, then leaves it so the info
		// screen shows the saved name.
		for (long t = 0; t < TIMEOUT && !edit.isFinishing(); t += 100) {
			driver.idleFor(100);
		}
		driver.leave(edit);
		assertEquals("李大明", text(info, R.id.text_user_info_name));
		assertEquals("李大明", backend.Users.byMobile(STUDENT).get("name"));
	}

	/** Takes a photo from the camera as the avatar; gives the storage key the server keeps. */
	private String avatarFromTheCamera(Activity info) throws Exception {
		// External storage is reported mounted before choosing the camera.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		driver.click(info, R.id.img_user_info_avater);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the chooser is the camera choice that this helper's name describes.
		shadowOf(choose).clickOnItem(1);
		driver.idle();
		givePhoto(info);
		// Starts empty and polls the backend's `avatar` field every 100 ms; if no upload lands
		// before `TIMEOUT`, the empty key is returned.
		String key = "";
		for (long t = 0; t < TIMEOUT && key.isEmpty(); t += 100) {
			driver.idleFor(100);
			key = backend.Store.str(backend.Users.byMobile(STUDENT).get("avatar"));
		}
		return key;
	}

	@Test
	public void avatarFromTheCameraIsCroppedAndUploaded() throws Exception {
		String key = avatarFromTheCamera(userInfo(STUDENT));
		// The key must name a stored object with at least one byte, so the upload carried the
		// photo's data.
		assertTrue(key, backend.Store.get().object(key).length > 0);
	}

	@Test
	public void passwordChangeNeedsTheOldPasswordAndTwoEqualNewOnes() throws Exception {
		Activity info = userInfo(STUDENT);
		driver.click(info, R.id.layout_user_info_7);
		AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) check.findViewById(R.id.dialog_old_pwd)).setText("999999");
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		assertEquals("原始密码输入有误!", waitForAlert());
		// The alert is dismissed before tapping the row again so the next `getLatestAlertDialog`
		// is the new check dialog.
		okAlert();
		driver.click(info, R.id.layout_user_info_7);
		check = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) check.findViewById(R.id.dialog_old_pwd)).setText(PASSWORD);
		answerAlert(AlertDialog.BUTTON_POSITIVE);
		Activity update = follow(UpdateUserPwdActivity.class);
		driver.setText(update, R.id.new_pwd_edit, "abc789");
		// Mismatched new and confirm values give the mismatch alert.
		driver.setText(update, R.id.new_pwd_confirm_edit, "abc780");
		driver.click(update, R.id.update_pwd_btn);
		assertEquals("确认密码与新密码不一致!", waitForAlert());
		okAlert();
		// Setting both fields to the current password hits the rule that the new one must differ
		// from the old.
		driver.setText(update, R.id.new_pwd_confirm_edit, PASSWORD);
		driver.setText(update, R.id.new_pwd_edit, PASSWORD);
		driver.click(update, R.id.update_pwd_btn);
		assertEquals("新密码不能与原始密码一致!", waitForAlert());
		okAlert();
		// Equal values that differ from the old password succeed, and the backend row then holds
		// the new value.
		driver.setText(update, R.id.new_pwd_edit, "abc789");
		driver.setText(update, R.id.new_pwd_confirm_edit, "abc789");
		driver.click(update, R.id.update_pwd_btn);
		assertEquals("修改成功!", waitForAlert());
		assertEquals("abc789", backend.Users.byMobile(STUDENT).get("password"));
	}

	@Test
	public void sexChoiceIsSavedAndShown() throws Exception {
		Activity info = userInfo(STUDENT);
		driver.click(info, R.id.layout_user_info_6);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 is saved as sex 2 and shown as "女"; `Store.num` makes the stored value comparable
		// with `2L`.
		org.robolectric.Shadows.shadowOf(choose).clickOnItem(1);
		// Two seconds give the save time to reach the backend and the screen.
		driver.idleFor(2000);
		assertEquals(2L, backend.Store.num(backend.Users.byMobile(STUDENT).get("sex")));
		assertEquals("女", text(info, R.id.text_user_info_sex));
	}

	@Test
	public void studentCodeMustBeTwoDigits() throws Exception {
		Activity info = userInfo(STUDENT);
		driver.click(info, R.id.layout_user_info_4);
		Activity edit = follow(UpdateUserInfoActivity.class);
		// A one-digit code is refused with an alert; the two-digit "07" is saved as text with its
		// leading zero kept.
		driver.setText(edit, R.id.schoolcode_edit, "7");
		driver.click(edit, R.id.btn_update);
		assertEquals("请输入正确格式的学号，只允许是2位的数字.", waitForAlert());
		okAlert();
		driver.setText(edit, R.id.schoolcode_edit, "07");
		driver.click(edit, R.id.btn_update);
		for (long t = 0; t < TIMEOUT && !edit.isFinishing(); t += 100) {
			driver.idleFor(100);
		}
		driver.leave(edit);
		assertEquals("07", backend.Users.byMobile(STUDENT).get("code"));
		assertEquals("07", text(info, R.id.text_user_info_code));
		// the avatar changed next shows the user again, with the new code
		avatarFromTheCamera(info);
		waitUntil("avatar shown", () -> String.valueOf(AppContext.getInstance().getLoginUserEntity().getCurAvatar()).startsWith("file"));
		driver.idleFor(1000);
		assertEquals("07", text(info, R.id.text_user_info_code));
	}

	@Test
	public void receiptAddressIsSavedAndLoadedAgain() throws Exception {
		Activity info = userInfo(TEACHER);
		driver.click(info, R.id.rl_receiptaddress);
		Activity address = follow(ReceiptAddressActivity.class);
		driver.idleFor(1000);
		driver.setText(address, R.id.tv_name, "王老师");
		driver.setText(address, R.id.tv_address, "北京市海淀区1号");
		// A mobile number this short is refused, so the page stays open; the teacher's own number
		// is then accepted.
		driver.setText(address, R.id.et_mobile, "1380000");
		driver.click(address, R.id.tv_save_edit);
		assertTrue(!address.isFinishing());
		driver.setText(address, R.id.et_mobile, TEACHER);
		driver.click(address, R.id.tv_save_edit);
		for (long t = 0; t < TIMEOUT && !address.isFinishing(); t += 100) {
			driver.idleFor(100);
		}
		driver.leave(address);
		// Reopening loads the saved address, so the page opens in edit mode with the address
		// filled in.
		driver.click(info, R.id.rl_receiptaddress);
		address = follow(ReceiptAddressActivity.class);
		driver.idleFor(1000);
		assertEquals("编辑地址", text(address, R.id.tv_center));
		assertEquals("北京市海淀区1号", text(address, R.id.tv_address));
	}
}
