package cn.com.tordavia.joyenglish.ui.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.tordavia.joyenglish.JobTest;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.fragment.ExchangeCenterFragment;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExchangeJobTest extends JobTest {

	/** Opens the exchange centre from More and returns the address its web view loads. */
	private String openExchangeCenter(String account) throws Exception {
		Activity main = loginAs(account);
		driver.click(main, R.id.main_tab_more);
		driver.click(main, R.id.layout_frag_main_more_3);
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, ExchangeCenterActivity.class));
		Activity center = driver.start(next);
		return shadowOf((WebView) center.findViewById(R.id.webview_default)).getLastLoadedUrl();
	}

	/** What the web view shows for an address (GET) or a submitted form (POST). */
	private static String load(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url.replace("&amp;", "&")).openConnection();
		if (form != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(form.getBytes(StandardCharsets.UTF_8));
			out.close();
		}
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return b.toString("UTF-8");
	}

	private static String find(String page, String regex) {
		Matcher m = Pattern.compile(regex).matcher(page);
		assertTrue(regex + " in " + page, m.find());
		return m.group(1);
	}

	/** Opens an award's page from the list and submits its form with the number asked for. */
	private static String apply(String list, String award, int number) throws Exception {
		String detail = load(find(list, "href=\"([^\"]+)\"><img[^>]*/> " + award + "<"), null);
		StringBuilder form = new StringBuilder("number=" + number);
		Matcher m = Pattern.compile("<input (?:type=\"hidden\" )?name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(detail);
		while (m.find()) {
			if (!"number".equals(m.group(1))) {
				form.append('&').append(m.group(1)).append('=').append(URLEncoder.encode(m.group(2), "UTF-8"));
			}
		}
		return load(find(detail, "<form method=\"post\" action=\"([^\"]+)\""), form.toString());
	}

	private static long money() {
		return ((Number) backend.Store.get().byId("users", 2).get("money")).longValue();
	}

	private static int applies() {
		return backend.Store.get().where("awardApplies", "userId", 2).size();
	}

	/** Opens the exchange pages as account and applies for a picture book with the pupil's coins. */
	private void appliesForAPictureBookWithThePupilsCoins(String account) throws Exception {
		String list = load(openExchangeCenter(account), null);
		assertTrue(list, list.contains("李小明：乐学豆 30，海淀币 10") && list.contains("英语绘本"));
		String done = apply(list, "英语绘本", 1);
		assertTrue(done, done.contains("兑换成功：英语绘本 x 1，支付 20 乐学豆，剩余 10 乐学豆"));
		assertEquals(10, money());
		assertEquals(2, applies());
	}

	@Test
	public void awardAppliedForOnTheExchangePagesTakesTheCoins() throws Exception {
		appliesForAPictureBookWithThePupilsCoins(STUDENT);
	}

	/** The pages a parent opens carry the child's wxId: they show and spend the child's coins. */
	@Test
	public void aParentSpendsTheChildsCoins() throws Exception {
		appliesForAPictureBookWithThePupilsCoins(PARENT);
	}

	@Test
	public void tooFewCoinsOrTheUsersLimitTakesNothing() throws Exception {
		String list = load(openExchangeCenter(STUDENT), null);
		String refused = apply(list, "学习文具套装", 1);
		assertTrue(refused, refused.contains("兑换失败：兑换所需的乐学豆不足"));
		// one of the two allowed picture books was applied for already
		refused = apply(list, "英语绘本", 2);
		assertTrue(refused, refused.contains("兑换失败：个人可以兑换的数量不足"));
		assertEquals(30, money());
		assertEquals(1, applies());
	}

	/**
	 * Logs the pupil in and puts the native exchange list (ExchangeCenterFragment, which no screen
	 * of the app holds) over the main screen at the coins' tab; waits for its awards.
	 */
	private Activity showExchangeList() throws Exception {
		FragmentActivity main = (FragmentActivity) loginAs(STUDENT);
		ExchangeCenterFragment list = new ExchangeCenterFragment();
		Bundle args = new Bundle();
		args.putInt("requestTab", 1);
		list.setArguments(args);
		main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commit();
		waitForText(main, "英语绘本");
		return main;
	}

	/**
	 * Back to the coins' tab and at once to the school coins' again: the school coins' tab tapped
	 * while the coins' list loads lists the school's awards, not the coins' ones.
	 */
	@Test
	public void theSchoolTabTappedWhileTheCoinsListLoadsListsTheSchoolsAwards() throws Exception {
		Activity main = showExchangeList();
		driver.tap(main, R.id.layout_exchange_center_btn2);
		waitForText(main, "校园徽章");
		// the coins' list reloads: the school coins' tab is tapped before it is back
		driver.tap(main, R.id.layout_exchange_center_btn1);
		driver.tap(main, R.id.layout_exchange_center_btn2);
		driver.idleFor(2000);
		assertTrue(texts(main).toString(), texts(main).contains("校园徽章"));
		assertFalse(texts(main).toString(), texts(main).contains("英语绘本"));
	}

	/** A free award's "+" stops at what the user may still take (quota 3, one taken). */
	@Test
	public void aFreeAwardKeepsTheUsersQuota() throws Exception {
		Map<String, Object> book = backend.Store.get().byId("awards", 1);
		book.put("price", 0);
		book.put("singleNumber", 3);
		Activity main = showExchangeList();
		driver.tap(main, R.id.text_adapter_exchange_center_btn);
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(next), AppDriver.isOf(next, ExchangeDetailActivity.class));
		Activity detail = driver.start(next);
		waitForText(detail, "英语绘本");
		for (int i = 0; i < 4; i++) {
			driver.click(detail, R.id.img_exchange_detail_add);
		}
		assertEquals("2", ((TextView) detail.findViewById(R.id.text_exchange_detail_count)).getText().toString());
	}
}
