package cn.com.tordavia.joyenglish.ui.mp3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.FeedJobBase;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.entity.net.MusicEntity;
import cn.com.tordavia.joyenglish.start.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CdMusicJobTest extends FeedJobBase {

	/** What the players were given to play, in order. */
	private final List<DataSource> played = new ArrayList<DataSource>();

	@Before
	public void longSongs() {
		// each song "plays" for ten minutes, so none ends (and moves on) during a test
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(600000, 0);
		});
	}

	private static int listenCount(int songId) {
		return ((Number) backend.Store.get().byId("songs", songId).get("listenCount")).intValue();
	}

	/** From the home page's music entry: the player, no CD chosen yet. */
	private Activity openPlayer() throws Exception {
		Activity main = loginAs(STUDENT_NO_WORKS);
		driver.click(main, R.id.layout_homepage_music);
		Activity player = follow(Mp3PlayerActivity.class);
		waitForText(player, "Happy English Songs");
		return player;
	}

	/** The player, with the first recommended CD chosen. */
	private Activity playFirstRecommendedCd() throws Exception {
		Activity player = openPlayer();
		AdapterView<?> recommended = (AdapterView<?>) player.findViewById(R.id.mp3_cd_recommend_list_lv);
		recommended.performItemClick(recommended.getChildAt(0), 0, 0);
		waitForText(player, "Hello Song");
		return player;
	}

	/** Lets the player run until it plays the song, under the title. */
	private void waitForPlaying(final Activity player, final String title, final String song) throws Exception {
		waitUntil(song + " of " + title, () -> title.equals(text(player, R.id.mp3_player_cd_intro))
				&& song.equals(text(player, R.id.widget_lyric_name_tv)));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Clicks the row of the list that shows the text. */
	private void pick(Activity activity, int listId, String text) throws Exception {
		waitForText(activity, text);
		View row = rowWith(activity, listId, text);
		ListView list = (ListView) row.getParent();
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		driver.idle();
	}

	/** Hands what the finished screen answered back to the screen that started it for a result. */
	private void answer(Activity caller, Activity done) {
		assertTrue(done + " finished", done.isFinishing());
		shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		driver.leave(done);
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

	@Test
	public void songChosenFromACdOfTheCdListPlaysInThePlayer() throws Exception {
		Activity player = openPlayer();
		driver.click(player, R.id.img_mp3_player_more);
		Activity cds = follow(Mp3CDListActivity.class);
		// the CDs given to the user: one for all, one for his school
		waitForText(cds, "Classroom Chants");
		driver.screenshot(cds, "cds");
		pick(cds, R.id.mp3_cd_list, "Happy English Songs");
		Activity songs = follow(Mp3CDMusicListActivity.class);
		waitForText(songs, "Colour Song");
		driver.screenshot(songs, "songs");
		pick(songs, R.id.mp3_song_lv, "ABC Song");
		answer(cds, songs);
		answer(player, cds);
		waitForPlaying(player, "Happy English Songs", "ABC Song");
		driver.screenshot(player, "playing");
		waitUntil("listen count", () -> listenCount(2) == 9);
		// the title bar's back arrow closes the CD list
		driver.click(player, R.id.img_mp3_player_more);
		Activity again = follow(Mp3CDListActivity.class);
		driver.click(again, R.id.activity_header_back);
		assertTrue(again.isFinishing());
	}

	@Test
	public void downloadedSongIsListedAndPlaysFromItsCachedFile() throws Exception {
		Activity player = playFirstRecommendedCd();
		driver.click(player, R.id.mp3_player_cd_download_lv);
		waitUntil("downloaded", () -> "《Hello Song》下载完成!".equals(ShadowToast.getTextOfLatestToast()));
		driver.click(player, R.id.img_mp3_player_more);
		Activity cds = follow(Mp3CDListActivity.class);
		// the song played and the song downloaded, both kept in the local database
		waitUntil("counts", () -> "1首".equals(text(cds, R.id.mp3_music_dl_count_tv))
				&& "1首".equals(text(cds, R.id.mp3_music_history_count_tv)));
		driver.screenshot(cds, "counts");
		driver.click(cds, R.id.mp3_music_download_ll);
		Activity downloaded = follow(Mp3SongListActivity.class);
		pick(downloaded, R.id.mp3_song_lv, "Hello Song");
		answer(cds, downloaded);
		answer(player, cds);
		waitForPlaying(player, "已下载", "Hello Song");
		MusicEntity song = ((Mp3PlayerActivity) player).getDbHelper().getMp3CacheDao().getDbDao().queryForId(1);
		File cached = new File(song.getCacheMusicPath());
		assertTrue(cached.length() > 0);
		// first from the server, now from the file
		assertTrue(played.contains(DataSource.toDataSource(song.getUrl())));
		assertEquals(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(cached)),
				played.get(played.size() - 1));
	}
}
