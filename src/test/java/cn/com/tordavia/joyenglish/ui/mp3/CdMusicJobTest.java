package cn.com.tordavia.joyenglish.ui.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import cn.com.tordavia.joyenglish.JobTest;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;

import org.junit.Test;

import java.util.List;
import java.util.Map;

public class CdMusicJobTest extends JobTest {

	private List<String> texts(Activity a) {
		return AppDriver.visibleTexts(a.getWindow().getDecorView());
	}

	private void waitForText(Activity a, String text) {
		for (long t = 0; !texts(a).contains(text) && t < TIMEOUT; t += 200) {
			driver.idleFor(200);
		}
		assertTrue(text + " in " + texts(a), texts(a).contains(text));
	}

	private static int listenCount(int songId) {
		return ((Number) backend.Store.get().byId("songs", songId).get("listenCount")).intValue();
	}

	/** From the home page's music entry: the player, with the first recommended CD chosen. */
	private Activity playFirstRecommendedCd() throws Exception {
		Activity main = loginAs(STUDENT_NO_WORKS);
		driver.click(main, R.id.layout_homepage_music);
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, Mp3PlayerActivity.class));
		Activity player = driver.start(next);
		driver.idleFor(1500);
		AdapterView<?> recommended = (AdapterView<?>) player.findViewById(R.id.mp3_cd_recommend_list_lv);
		waitForText(player, "Happy English Songs");
		recommended.performItemClick(recommended.getChildAt(0), 0, 0);
		waitForText(player, "Hello Song");
		return player;
	}

	@Test
	public void songOfARecommendedCdPlaysWithItsLyricsAndBecomesAFavourite() throws Exception {
		Activity player = playFirstRecommendedCd();
		driver.click(player, R.id.mp3_player_music_lyric_lv);
		// the pager scrolls to the lyric page as the screen is drawn
		driver.idleFor(1000);
		driver.screenshot(player, "lyrics");
		waitForText(player, "Hello, hello, hello!");
		assertEquals(13, listenCount(1));
		driver.click(player, R.id.mp3_player_cd_collect_lv);
		driver.idleFor(1500);
		List<Map<String, Object>> favs = backend.Store.get().where("songFavorites", "userId", 3);
		assertEquals(1, favs.size());
		assertEquals(1, ((Number) favs.get(0).get("songId")).intValue());
	}
}
