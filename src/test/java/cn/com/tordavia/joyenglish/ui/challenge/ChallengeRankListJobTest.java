/*
 * A student opens the rank list from the first part's exercise page, praises a classmate's work
 * there, and opens that work's comments. The test checks the same work id, 5, in both the backend
 * praise record and the extra passed to the comments page.
 */
package cn.com.tordavia.joyenglish.ui.challenge;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.FeedJobBase;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.ui.partwork.PartWorkCommentActivity;
import cn.com.tordavia.joyenglish.ui.textbook.StudySteps;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

public class ChallengeRankListJobTest extends FeedJobBase {

	/**
	 * J24: from a part's exercise page the rank list shows my score and the classmates' works; a
	 * classmate's work is praised there and opens its comments.
	 */
	@Test
	public void classmatesWorkIsPraisedFromThePartsRankListAndOpensItsComments() throws Exception {
		Activity main = loginAs(STUDENT);
		Activity exercise = StudySteps.openPartOfFirstUnit(main, driver, 0);
		driver.click(exercise, R.id.exercise_button_rankList);
		Activity rank = follow(ChallengeRankListActivity.class);
		waitForText(rank, "张小红");
		assertEquals("60%", ((TextView) rank.findViewById(R.id.text_challenge_ranklist_my_beat2)).getText().toString());
		driver.screenshot(rank, "rank");

		// The row is looked up once and reused for the praise tap, the count check and the item
		// click.
		View row = rowWith(rank, R.id.grid_view_challenge_ranklist, "张小红");
		driver.click(row.findViewById(R.id.layout_adapter_chal_ranklist_zan));
		TextView count = (TextView) row.findViewById(R.id.text_adapter_chal_ranklist_zancount);
		// The count only changes after the praise request returns, so the test polls.
		waitUntil("praise count", () -> "1".equals(count.getText().toString()));
		assertEquals(5L, ((Number) backend.Store.get().where("workPraises", "userId", 2).get(0).get("workId")).longValue());

		// performItemClick needs the row's own position and id, which are read back from the inner
		// ListView of the pull-to-refresh wrapper rather than counted by hand.
		ListView listView = ((PullToRefreshListView) rank.findViewById(R.id.grid_view_challenge_ranklist)).getRefreshableView();
		int position = listView.getPositionForView(row);
		listView.performItemClick(row, position, listView.getItemIdAtPosition(position));
		Intent next = driver.waitForStarted(TIMEOUT);
		Activity comments = driver.start(next);
		assertEquals(PartWorkCommentActivity.class, comments.getClass());
		assertEquals(5, next.getIntExtra("id", 0));
	}
}
