package cn.com.tordavia.joyenglish.ui.dialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.AccountJobBase;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.core.FileUtils;
import cn.com.tordavia.joyenglish.ui.vip.RequrieUpdateDialogActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

/** J2: the app downloads the version the server offers and hands it to the installer. */
public class AutoupdateJobTest extends AccountJobBase {

	private static final String APK_KEY = "apk/joyenglish-2.0.apk";
	private static final long UPDATE_TIME = 1700000000000L;
	/** Where the app keeps the downloaded release. */
	private static final File APK = new File(FileUtils.getApkDir(null) + FileUtils.getApkFileName("2.0", "" + UPDATE_TIME));

	/** Publishes a release 2.0 on the server and gives the bytes of its file. */
	private static byte[] publishRelease() {
		APK.delete();
		byte[] apk = new byte[300 * 1024];
		new Random(2).nextBytes(apk);
		backend.Store db = backend.Store.get();
		db.putObject(APK_KEY, apk, "application/vnd.android.package-archive");
		Map<String, Object> release = new LinkedHashMap<String, Object>();
		release.put("version", "2.0");
		release.put("fileKey", APK_KEY);
		release.put("updateTime", UPDATE_TIME);
		release.put("descp", "More songs");
		db.insert("appReleases", release);
		return apk;
	}

	/** Clicks "update" on the dialog, runs the download service and checks the file the installer gets. */
	private void downloadAndInstall(Activity dialog, byte[] apk) throws Exception {
		driver.click(dialog, R.id.layout_dialog_yes);
		driver.runStartedServices();
		Intent install = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(install), install != null && Intent.ACTION_VIEW.equals(install.getAction()));
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(Uri.fromFile(APK), install.getData());
		assertArrayEquals(apk, Files.readAllBytes(APK.toPath()));
		assertTrue(dialog.isFinishing());
	}

	@Test
	public void checkUpdateFromMoreDownloadsTheNewVersion() throws Exception {
		byte[] apk = publishRelease();
		Activity main = loginAs(STUDENT);
		driver.click(main, R.id.main_tab_more);
		driver.click(main, R.id.layout_frag_main_more_9);
		Activity dialog = follow(AutoupdateDialog.class);
		downloadAndInstall(dialog, apk);
	}

	@Test
	public void checkUpdateWithoutANewerVersionSaysItIsTheLatest() throws Exception {
		Activity main = loginAs(STUDENT);
		driver.click(main, R.id.main_tab_more);
		driver.click(main, R.id.layout_frag_main_more_9);
		Activity d = follow(OneBtnDialog.class);
		assertEquals("当前已是最新版本~", d.getIntent().getStringExtra("content"));
		waitForText(d, "当前已是最新版本~");
		driver.screenshot(d, "latest");
		assertTrue(texts(d).toString(), texts(d).contains("确定"));
		driver.click(d, R.id.layout_dialog_onebtn);
		assertTrue(d.isFinishing());
	}

	/**
	 * A unit that needs a newer app opens this dialog; it fetches the offer itself and downloads it
	 * (the progress broadcasts reach only AutoupdateDialog, so it stays at "downloading").
	 */
	@Test
	public void requiredUpdateDialogDownloadsTheServersVersion() throws Exception {
		byte[] apk = publishRelease();
		loginAs(STUDENT);
		Activity dialog = driver.start(RequrieUpdateDialogActivity.class);
		driver.idleFor(2000);
		driver.click(dialog, R.id.layout_dialog_yes);
		assertEquals(dialog.getString(R.string.dialog_downloading),
				((TextView) dialog.findViewById(R.id.text_btn1)).getText().toString());
		driver.runStartedServices();
		for (long t = 0; t < TIMEOUT && APK.length() < apk.length; t += 100) {
			driver.idleFor(100);
		}
		assertArrayEquals(apk, Files.readAllBytes(APK.toPath()));
	}

	/** Without a newer version on the server the dialog has nothing to download: "update" does nothing. */
	@Test
	public void requiredUpdateDialogWithoutANewerVersionDownloadsNothing() throws Exception {
		loginAs(STUDENT);
		Activity dialog = driver.start(RequrieUpdateDialogActivity.class);
		driver.idleFor(2000);
		driver.click(dialog, R.id.layout_dialog_yes);
		assertEquals(0, driver.runStartedServices());
		assertFalse(dialog.isFinishing());
	}
}
