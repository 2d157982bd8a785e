package cn.com.tordavia.joyenglish.ui.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cn.com.tordavia.joyenglish.FeedJobBase;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.dialog.RankListHintDialog;
import cn.com.tordavia.joyenglish.ui.partwork.PartWorkCommentActivity;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.util.Map;

public class RankAndCardJobTest extends FeedJobBase {

	/** Logs in and opens the user's own card from her info, under More. */
	private Activity ownCard(String account, Class<? extends Activity> cls) throws Exception {
		Activity info = openFromMore(home(account), R.id.layout_frag_main_more_4, UserInfoActivity.class);
		driver.idleFor(1000);
		driver.click(info, R.id.layout_user_info_user);
		return follow(cls);
	}

	private Activity openFromMore(Activity main, int row, Class<? extends Activity> cls) throws Exception {
		driver.click(main, R.id.main_tab_more);
		driver.idleFor(500);
		driver.click(main, row);
		return follow(cls);
	}

	/**
	 * J32 and J28: the class ranking shows my rank and this week's points and the podium; its hint
	 * explains it; a classmate on the podium opens her card, and praising the card is kept by the
	 * server.
	 */
	@Test
	public void classRankingLeadsToAClassmatesCardWhichIsPraised() throws Exception {
		// every work made today: this week's points are the points of the works (mine 9+7+9+0); a
		// minute of recording each
		for (Map<String, Object> w : backend.Store.get().rows("works")) {
			w.put("createdAt", System.currentTimeMillis());
			w.put("durationMs", 60000);
		}
		Activity main = home(STUDENT);
		Activity rank = openFromMore(main, R.id.layout_frag_main_more_1, RankListActivity.class);
		waitForText(rank, "张小红");
		assertTrue(texts(rank).toString(), texts(rank).containsAll(java.util.Arrays.asList("我的", "乐学分：", "1", "25", "李小明", "赵小刚")));
		driver.screenshot(rank, "week");
		driver.click(rank, R.id.useful_text);
		assertTrue(AppDriver.isOf(driver.waitForStarted(TIMEOUT), RankListHintDialog.class));

		driver.click(rank, R.id.layout_rank_list_second);
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, UserBusinessCardActivity.class));
		assertEquals(3, next.getIntExtra("wxId", 0));
		Activity card = driver.start(next);
		waitForText(card, "张小红");
		driver.screenshot(card, "card");
		// another pupil's card hides the message entry, word and all
		assertTrue(texts(card).toString(), !texts(card).contains("我的消息"));
		// her one work's minute; no evaluation
		assertEquals("1", ((android.widget.TextView) card.findViewById(R.id.text_usercard_readingseconds)).getText().toString());
		assertEquals("暂无数据", ((android.widget.TextView) card.findViewById(R.id.tv_order_of_merit)).getText().toString());
		driver.click(card, R.id.layout_usercard_zan);
		waitUntil("card praised", () -> backend.Store.get().where("cardPraises", "targetId", 3).size() == 1);
	}

	/**
	 * J28: a teacher's own card, opened from his info, shows his interactions and his pupils'
	 * recommended works, and its message entry opens his messages.
	 */
	@Test
	public void teachersOwnCardShowsHisFiguresAndOpensHisMessages() throws Exception {
		Activity card = ownCard(TEACHER, TeacherBusinessCardActivity.class);
		waitForText(card, "王老师");
		driver.screenshot(card, "teacher-card");
		assertEquals("2", ((android.widget.TextView) card.findViewById(R.id.text_usercard_hudong)).getText().toString());
		assertEquals("1", ((android.widget.TextView) card.findViewById(R.id.text_usercard_tuijian)).getText().toString());
		assertTrue(texts(card).toString(), texts(card).containsAll(java.util.Arrays.asList("互动次数", "作品被推荐数", "我的消息")));
		android.view.View msg = card.findViewById(R.id.layout_usercard_msg);
		assertTrue(msg.isShown() && msg.getHeight() > 0);
		driver.click(msg);
		assertTrue(AppDriver.isOf(driver.waitForStarted(TIMEOUT), cn.com.tordavia.joyenglish.ui.MessageNoticeActivity.class));
	}

	/**
	 * J28: a VIP with no works (no average score) sees the crown on her own card and no upgrade
	 * offer; her works list is told she is a VIP.
	 */
	@Test
	public void vipWithoutWorksSeesTheCrownOnHerOwnCard() throws Exception {
		backend.Store.get().byId("users", 3).put("vipUntil", System.currentTimeMillis() + 30L * 86400000L);
		for (Map<String, Object> w : backend.Store.get().where("works", "userId", 3)) {
			backend.Store.get().remove("works", w);
		}
		Activity card = ownCard(STUDENT_NO_WORKS, UserBusinessCardActivity.class);
		waitForText(card, "张小红");
		waitShown(card, R.id.iv_vip);
		ImageView crown = (ImageView) card.findViewById(R.id.iv_vip);
		assertEquals(R.drawable.vip_yes_crown, shadowOf(crown.getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, card.findViewById(R.id.rl_vip).getVisibility());
		driver.click(card, R.id.layout_usercard_myworks);
		Intent works = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(works), AppDriver.isOf(works, MyWorkListActivity.class));
		assertTrue(works.getBooleanExtra("mVipFlag", false));
	}

	/** J32: the coin ranking has a tab for coins and one for the school's coins. */
	@Test
	public void coinRankingShowsMyCoinsAndTheSchoolCoinTab() throws Exception {
		Activity main = home(STUDENT);
		Activity rank = openFromMore(main, R.id.layout_frag_main_more_2, MoneyRankListActivity.class);
		waitForText(rank, "乐学豆：");
		assertTrue(texts(rank).toString(), texts(rank).contains("30") && texts(rank).contains("海淀币"));
	}

	/**
	 * J33 and J34: following a classmate from my classmates is kept by the server, and her works
	 * then show among my liked works on the home page.
	 */
	@Test
	public void aFollowedClassmatesWorksShowAmongMyLikes() throws Exception {
		Activity main = home(STUDENT);
		Activity mates = openFromMore(main, R.id.layout_frag_main_more_5, MyClassmateActivity.class);
		waitForText(mates, "赵小刚");
		driver.screenshot(mates, "classmates");
		driver.click(rowWith(mates, R.id.more_classmate_list, "赵小刚").findViewById(R.id.item_more_classmate_vw_focus));
		waitUntil("followed", () -> backend.Store.get().where("follows", "followerId", 2).size() == 1);
		assertEquals(4, ((Number) backend.Store.get().where("follows", "followerId", 2).get(0).get("followeeId")).intValue());
		driver.click(rowWith(mates, R.id.more_classmate_list, "赵小刚"));
		Intent card = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(card), AppDriver.isOf(card, UserBusinessCardActivity.class));
		assertEquals(4, card.getIntExtra("wxId", 0));
		driver.leave(mates);

		driver.click(main, R.id.main_tab_lebar);
		driver.idleFor(500);
		driver.click(main, R.id.layout_homepage_mylike);
		Activity likes = follow(cn.com.tordavia.joyenglish.ui.partwork.MyLikeListActivity.class);
		waitForText(likes, "赵小刚");
	}

	/** J34: my shared works, opened from the home page, are listed; a row opens its comments; back leaves the list. */
	@Test
	public void mySharedWorksAreListedFromTheHomePage() throws Exception {
		Activity main = home(STUDENT);
		driver.click(main, R.id.layout_homepage_myshare);
		Activity shares = follow(MyShareListActivity.class);
		waitForText(shares, "PEP英语 三年级上册 Unit 1 Hello! - Let's play");
		View row = rowWith(shares, R.id.more_mysharelist_lv, "PEP英语 三年级上册 Unit 1 Hello! - Let's learn");
		ListView lv = ((PullToRefreshListView) shares.findViewById(R.id.more_mysharelist_lv)).getRefreshableView();
		int pos = lv.getPositionForView(row);
		lv.performItemClick(row, pos, lv.getItemIdAtPosition(pos));
		Activity comments = follow(PartWorkCommentActivity.class);
		waitForText(comments, "Very good! 读得很好！");
		shares.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(shares.isFinishing());
	}
}
