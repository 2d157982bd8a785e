package cn.com.tordavia.joyenglish.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import cn.com.tordavia.joyenglish.AppContext;
import cn.com.tordavia.joyenglish.JobTest;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.entity.common.ServerInfoEntity;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.dialog.AutoupdateDialog;
import cn.com.tordavia.joyenglish.ui.vip.GuidActivity;
import cn.com.tordavia.joyenglish.ui.vip.LoadAdvAtivity;
import cn.com.tordavia.joyenglish.ui.vip.task.FirstPageHelper;
import cn.com.tordavia.joyenglish.utils.SpfUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The start of the app from its launcher: splash, version check, guide, auto-login, advert. */
public class LoadingJobTest extends JobTest {

	private Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClassName(RuntimeEnvironment.getApplication(), LoadingActivity.class.getName());
		return driver.start(LoadingActivity.class, intent);
	}

	/** Follows the screen the app starts next, which must be of cls. */
	private Activity follow(Activity from, Class<? extends Activity> cls) throws Exception {
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue("expected " + cls.getSimpleName() + ", got " + next, AppDriver.isOf(next, cls));
		driver.leave(from);
		return driver.start(next);
	}

	/** The account a user logged in with before (LoginActivity keeps these). */
	private void savedLogin(String account) {
		SpfUtils.keepPreference(RuntimeEnvironment.getApplication(), "loginCode", account);
		SpfUtils.keepPreference(RuntimeEnvironment.getApplication(), "password", PASSWORD);
		SpfUtils.keepPreference(RuntimeEnvironment.getApplication(), "type", "0");
	}

	@Test
	public void firstStartShowsTheGuideThenLogin() throws Exception {
		Activity loading = launch();
		driver.screenshot(loading, "splash");
		Activity guide = follow(loading, GuidActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guid_pager);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		driver.idle();
		driver.screenshot(guide, "guide-last");
		driver.click(guide, R.id.guid_start_btn);
		follow(guide, LoginActivity.class);
		assertEquals(1, SpfUtils.getInt(guide, "isfirstguide"));

		// the next start goes straight to login
		follow(launch(), LoginActivity.class);
	}

	/**
	 * A book folder of the old layout (courses/book/unit/) that holds a plain file besides its unit
	 * folders: the start migrates the units and goes on.
	 */
	@Test
	public void oldLayoutBookFolderWithAPlainFileDoesNotStopTheStart() throws Exception {
		File book = new File(FileUtils.getUnitDir(RuntimeEnvironment.getApplication()), "11");
		new File(book, "1_1_1").mkdirs();
		new File(book, ".nomedia").createNewFile();
		follow(launch(), GuidActivity.class);
	}

	@Test
	public void savedAccountLogsInAtStart() throws Exception {
		savedLogin(STUDENT);
		Activity main = follow(launch(), MainActivity.class);
		assertTrue(AppContext.getInstance().isLogin());
		assertEquals(STUDENT, AppContext.getInstance().getLoginCode());
		// the config of the server (config/getConfig.action) is in use
		assertNotNull(AppContext.getInstance().getVipConfig());
		driver.idleFor(2000);
		driver.screenshot(main, "main");
	}

	@Test
	public void newerVersionOnTheServerOffersTheUpdate() throws Exception {
		// a release published on the server
		backend.Store db = backend.Store.get();
		db.putObject("apk/joyenglish-2.0.apk", new byte[3 * 1024 * 1024], "application/vnd.android.package-archive");
		Map<String, Object> release = new LinkedHashMap<String, Object>();
		release.put("version", "2.0");
		release.put("fileKey", "apk/joyenglish-2.0.apk");
		release.put("updateTime", System.currentTimeMillis());
		release.put("descp", "More songs");
		db.insert("appReleases", release);

		Activity loading = launch();
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, AutoupdateDialog.class));
		assertEquals("2.0", ((ServerInfoEntity) next.getSerializableExtra("data")).getVersion());
		assertEquals("2.0", SpfUtils.getString(loading, "has_new_version"));
		Activity update = driver.start(next);
		driver.screenshot(update, "update");
		List<String> texts = texts(update);
		assertTrue(texts.toString(), texts.contains("新版本大小：3.0M"));
		assertTrue(texts.toString(), texts.contains("更新内容：More songs"));

		// "later": the splash goes on to the guide
		driver.click(update, R.id.layout_dialog_no);
		assertTrue(update.isFinishing());
		shadowOf(loading).receiveResult(next, shadowOf(update).getResultCode(), null);
		follow(loading, GuidActivity.class);
	}

	@SuppressWarnings("unchecked")
	@Test
	public void tappedSplashAdvertOpensTheAdvertThenMain() throws Exception {
		Map<String, Object> splash = (Map<String, Object>) backend.Store.get().byId("appConfig", 1).get("splash");
		splash.put("type", 1);
		splash.put("advertUrl", "web2/index.html");
		savedLogin(STUDENT);
		// the first start stores the splash and fetches its images
		Activity main = follow(launch(), MainActivity.class);
		String advertImg = backend.Server.baseUrl() + "static/advert.png";
		String img1 = backend.Server.baseUrl() + "static/splash1.png";
		for (long t = 0; t < TIMEOUT && (FirstPageHelper.getImageFromUri(advertImg) == null
				|| FirstPageHelper.getImageFromUri(img1) == null); t += 100) {
			driver.idleFor(100);
		}
		// the main screen's own loads end before it is closed
		driver.idleFor(3000);
		main.finish();
		driver.leave(main);

		// the next start shows them, the advert with "skip"
		Activity loading = launch();
		for (long t = 0; t < TIMEOUT && !AppDriver.isShown(loading, R.id.iv_img3); t += 100) {
			driver.idleFor(100);
		}
		driver.screenshot(loading, "advert");
		assertTrue(AppDriver.isShown(loading, R.id.tv_skip));
		driver.click(loading, R.id.iv_img3);
		Intent next = driver.nextStarted();
		assertTrue(String.valueOf(next), AppDriver.isOf(next, LoadAdvAtivity.class));
		assertEquals(backend.Server.baseUrl() + "web2/index.html", next.getStringExtra("url"));
		assertTrue(loading.isFinishing());
		Activity adv = driver.start(next);
		driver.leave(loading);
		driver.screenshot(adv, "advert-page");
		// the splash's own timer does not open the main page behind the advert
		driver.idleFor(4000);
		assertEquals(null, driver.nextStarted());
		adv.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		follow(adv, MainActivity.class);
	}
}
