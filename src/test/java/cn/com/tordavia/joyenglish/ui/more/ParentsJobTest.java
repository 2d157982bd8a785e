package cn.com.tordavia.joyenglish.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.com.tordavia.joyenglish.AccountJobBase;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.dialog.ChildInfoconfirmDialog;
import cn.com.tordavia.joyenglish.ui.dialog.FindChildDialog;
import cn.com.tordavia.joyenglish.widget.HorizontalListView;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** J49: a parent finds a child by its account and binds it; the child is listed at once. */
public class ParentsJobTest extends AccountJobBase {

	@Test
	public void parentFindsAndBindsASecondChild() throws Exception {
		Activity main = loginAs(PARENT);
		Activity info = driver.start(ParentsUserInfoActivity.class);
		driver.click(info, R.id.layout_parents_user_info_6);
		Activity find = follow(FindChildDialog.class);
		driver.setText(find, R.id.text_dialog_find_child_account, STUDENT_NO_WORKS);
		driver.setText(find, R.id.text_dialog_find_child_pwd, PASSWORD);
		driver.click(find, R.id.text_dialog_find_child_bind);
		Activity confirm = follow(ChildInfoconfirmDialog.class);
		assertEquals("张小红", confirm.getIntent().getStringExtra("name"));
		// the class name as the seeded child's, without the grade the app puts before it
		assertEquals("1班", confirm.getIntent().getStringExtra("class"));
		driver.click(confirm, R.id.text_dialog_bind_child_bind);
		for (long t = 0; t < TIMEOUT && !confirm.isFinishing(); t += 100) {
			driver.idleFor(100);
		}
		List<Map<String, Object>> children = backend.Users.children(backend.Users.byMobile(PARENT));
		boolean bound = false;
		for (Map<String, Object> c : children) {
			bound |= "张小红".equals(backend.Users.name(c));
		}
		assertTrue(String.valueOf(children), bound);
		// listed in the same session: on the info page and in the home tab's child list
		waitForText(info, "李小明、张小红");
		assertEquals(2, ((HorizontalListView) main.findViewById(R.id.list_parents_babys)).getAdapter().getCount());
	}
}
