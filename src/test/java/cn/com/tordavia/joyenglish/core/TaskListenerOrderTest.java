/*
 * Checks the order in which the splash's version-check task calls a TaskProcessListener and when
 * the app's own error toast appears. Recorder logs each callback with its arguments, and tags a
 * call with +toast when a toast already exists at that moment. run starts a host activity, builds
 * the task, can point the task's HTTP client at a dead address, and idles until onComplete is
 * logged. Each test picks success, a failed result or an exception by seeding the backend store or
 * by changing the address.
 */
package cn.com.tordavia.joyenglish.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.tordavia.joyenglish.AppException;
import cn.com.tordavia.joyenglish.JobTest;
import cn.com.tordavia.joyenglish.core.autoupdate.LoadServerInfoTask;
import cn.com.tordavia.joyenglish.core.task.listener.TaskProcessListener;
import cn.com.tordavia.joyenglish.entity.common.ServerInfoEntity;
import cn.com.tordavia.joyenglish.ui.LoginActivity;
import cn.com.tordavia.joyenglish.ui.base.BaseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The order in which a task (the version check of the splash) calls its listener. */
public class TaskListenerOrderTest extends JobTest {

	/** Writes down each call; marks a failure's exception processed when asked to. */
	private class Recorder implements TaskProcessListener {
		final List<String> calls = new ArrayList<String>();
		final List<Object[]> values = new ArrayList<Object[]>();
		boolean process;

		private void add(String name, Object[] v) {
			// Checking for a toast at the moment of each call is what lets the tests place the
			// handler's toast between onFailed and onComplete.
			calls.add(name + (ShadowToast.getTextOfLatestToast() == null ? "" : "+toast"));
			values.add(v);
		}

		@Override
		public void onSuccess(Object... v) throws AppException {
			add("success", v);
		}

		@Override
		public void onFailed(Object... v) throws AppException {
			add("failed", v);
			// The exception is marked only when asked, and only in the two-argument form (result,
			// exception); the last test expects this mark to keep the toast from showing.
			if (process && v.length > 1 && v[1] instanceof AppException) {
				((AppException) v[1]).setProcessed(true);
			}
		}

		@Override
		public void onComplete(Object... v) throws AppException {
			add("complete", v);
		}
	}

	private Recorder run(Recorder r, String serverUrl) {
		BaseActivity host = driver.start(LoginActivity.class);
		LoadServerInfoTask task = new LoadServerInfoTask(host, r);
		if (serverUrl != null) {
			// Reaches the task's private httpApi field by reflection and rewrites its urlPrefix,
			// so every request of the task goes to the given address.
			ReflectionHelpers.setField(ReflectionHelpers.getField(task, "httpApi"), "urlPrefix", serverUrl);
		}
		task.execute();
		// Idles in 100 ms rounds, at most TIMEOUT ms, until the logged text holds complete;
		// contains also matches complete+toast.
		for (long t = 0; t < TIMEOUT && !r.calls.toString().contains("complete"); t += 100) {
			driver.idleFor(100);
		}
		return r;
	}

	@Test
	public void successThenComplete() throws Exception {
		// A 16-byte stored object and a release row with version 2.0 are what make the server
		// report a newer version.
		backend.Store.get().putObject("apk/2.0.apk", new byte[16], "application/vnd.android.package-archive");
		Map<String, Object> release = new LinkedHashMap<String, Object>();
		release.put("version", "2.0");
		release.put("fileKey", "apk/2.0.apk");
		release.put("updateTime", 1L);
		backend.Store.get().insert("appReleases", release);
		Recorder r = run(new Recorder(), null);
		assertEquals("[success, complete]", r.calls.toString());
		assertEquals("2.0", ((ServerInfoEntity) r.values.get(0)[0]).getVersion());
		// The second success argument is itself an array whose first element is the key
		// serverInfo.
		assertEquals("serverInfo", ((Object[]) r.values.get(0)[1])[0]);
	}

	@Test
	public void failedResultThenComplete() throws Exception {
		// no newer version: a failed result, no exception
		Recorder r = run(new Recorder(), null);
		assertEquals("[failed, complete]", r.calls.toString());
		// A null first argument with no exception is a failed result rather than an error.
		assertNull(r.values.get(0)[0]);
	}

	@Test
	public void exceptionGoesToTheListenerThenTheHandlerThenComplete() throws Exception {
		Recorder r = run(new Recorder(), "http://127.0.0.1:1/");
		// onFailed(null, exception) before the handler's toast, onComplete last
		assertEquals("[failed, complete+toast]", r.calls.toString());
		assertNull(r.values.get(0)[0]);
		assertEquals(-1, ((AppException) r.values.get(0)[1]).getCode());
		assertEquals("网络连接失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exceptionProcessedByTheListenerIsNotShownAgain() throws Exception {
		Recorder r = new Recorder();
		r.process = true;
		run(r, "http://127.0.0.1:1/");
		assertEquals("[failed, complete]", r.calls.toString());
		// The listener's mark is still set and no toast exists afterwards, which is the whole
		// expectation of this test.
		assertTrue(((AppException) r.values.get(0)[1]).isProcessed());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
