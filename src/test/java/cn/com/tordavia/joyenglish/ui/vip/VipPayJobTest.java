/*
 * Tests the VIP purchase through stubbed Alipay (PayTask) and WeChat (WXAPIFactory) SDKs. Static
 * flags on those stubs decide whether the app is installed and whether the payment reports
 * success. Each test opens the pay-way page, pays or fails, and then judges the result from the
 * payOrders rows and the user's vipUntil in the backend store. The VIP only counts once the server
 * confirms the order through VipEndpoints.payOrder; a paid answer from the client alone leaves the
 * order "new".
 */
package cn.com.tordavia.joyenglish.ui.vip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import cn.com.tordavia.joyenglish.JobTest;
import cn.com.tordavia.joyenglish.R;
import cn.com.tordavia.joyenglish.start.AppDriver;
import cn.com.tordavia.joyenglish.ui.more.UserBusinessCardActivity;
import cn.com.tordavia.joyenglish.ui.more.UserInfoActivity;
import cn.com.tordavia.joyenglish.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

public class VipPayJobTest extends JobTest {

	/**
	 * The stub flags are static, so they are reset after every test to keep one test's payment
	 * result out of the next.
	 */
	@After
	public void unpaid() {
		PayTask.setPaid(false);
		WXAPIFactory.setPaid(false);
		WXAPIFactory.setWXAppInstalled(false);
	}

	/**
	 * Unlike the certificate helper, this one idles 1000 ms after starting the activity so it can
	 * load before the caller reads its views.
	 */
	private Activity follow(Class<?> cls) throws Exception {
		Intent next = driver.waitForStarted(TIMEOUT);
		assertTrue(cls.getSimpleName() + " <- " + next, AppDriver.isOf(next, cls));
		Activity a = driver.start(next);
		driver.idleFor(1000);
		return a;
	}

	/** Logs in, opens the VIP offer from the user's own card and picks the first plan. */
	private Activity openPayWay(boolean fromMore) throws Exception {
		Activity main = loginAs(STUDENT);
		Activity upgrade;
		// A true value walks More tab, user info, own card and the VIP row, checking that the row
		// is shown. A false value starts the upgrade page directly.
		if (fromMore) {
			driver.click(main, R.id.main_tab_more);
			driver.click(main, R.id.layout_frag_main_more_4);
			Activity info = follow(UserInfoActivity.class);
			driver.click(info, R.id.layout_user_info_user);
			Activity card = follow(UserBusinessCardActivity.class);
			assertTrue(AppDriver.isShown(card, R.id.rl_vip));
			driver.click(card, R.id.rl_vip);
			upgrade = follow(UpGradeToVIPActivity.class);
		} else {
			upgrade = driver.start(UpGradeToVIPActivity.class);
			driver.idleFor(1000);
		}
		List<String> texts = texts(upgrade);
		assertTrue(texts.toString(), texts.contains("你还不是VIP会员") && texts.contains("¥15.00"));
		driver.click(upgrade, R.id.text_vip_fee_buy);
		return follow(PayWayActivity.class);
	}

	private List<Map<String, Object>> orders() {
		return backend.Store.get().where("payOrders", "userId", 2);
	}

	private boolean serverVip() {
		// The user counts as VIP only while vipUntil lies in the future. The value goes through
		// Number because the store may hold it as Integer or Long.
		return ((Number) backend.Store.get().byId("users", 2).get("vipUntil")).longValue() > System.currentTimeMillis();
	}

	private void waitForToast(String text) {
		// showedToast looks at every toast shown, not just the latest, so a later toast cannot
		// hide this one. On failure the message names the latest toast.
		for (long t = 0; !ShadowToast.showedToast(text) && t < TIMEOUT; t += 100) {
			driver.idleFor(100);
		}
		assertTrue("no toast " + text + ", last: " + ShadowToast.getTextOfLatestToast(), ShadowToast.showedToast(text));
	}

	@Test
	public void alipayAnswersUnpaidAndTheUserStaysWithoutVip() throws Exception {
		Activity payWay = openPayWay(true);
		driver.screenshot(payWay, "payway");
		driver.click(payWay, R.id.rl_ali);
		waitForToast("支付失败");
		assertEquals(1, orders().size());
		// The order is still "new" after a failed Alipay payment, and "a" is the provider value
		// stored for Alipay.
		assertEquals("new", orders().get(0).get("state"));
		assertEquals("a", orders().get(0).get("provider"));
		assertFalse(serverVip());
		assertEquals(null, driver.nextStarted());
	}

	@Test
	public void wechatPaymentPaidByTheTestOpensTheVipDetail() throws Exception {
		WXAPIFactory.setWXAppInstalled(true);
		WXAPIFactory.setPaid(true);
		Activity payWay = openPayWay(false);
		driver.click(payWay, R.id.rl_wechat);
		Intent answer = driver.waitForStarted(TIMEOUT);
		assertTrue(String.valueOf(answer), AppDriver.isOf(answer, WXPayEntryActivity.class));
		// the provider confirms the order to the server before WeChat returns to the app
		assertTrue(backend.VipEndpoints.payOrder((String) orders().get(0).get("outTradeNo")));
		driver.start(answer);
		Activity detail = follow(VIPDetailActivity.class);
		driver.idleFor(1000);
		driver.screenshot(detail, "vip-detail");
		assertTrue(payWay.isFinishing());
		assertTrue(serverVip());
		List<String> texts = texts(detail);
		assertTrue(texts.toString(), texts.contains("你已经是VIP会员") && texts.contains("一个月"));
	}

	@Test
	public void wechatNotInstalledOrCancelledGivesNoVip() throws Exception {
		Activity payWay = openPayWay(false);
		driver.click(payWay, R.id.rl_wechat);
		waitForToast("您还未安装微信");
		WXAPIFactory.setWXAppInstalled(true);
		driver.click(payWay, R.id.rl_wechat);
		Intent answer = driver.waitForStarted(TIMEOUT);
		driver.start(answer);
		waitForToast("您已取消支付");
		// Each tap records an order, even the one where WeChat was missing, so there are two. The
		// cancelled second one stays "new".
		assertEquals(2, orders().size());
		assertEquals("new", orders().get(1).get("state"));
		assertFalse(serverVip());
		assertEquals(null, driver.nextStarted());
	}

	@Test
	public void clientPaidWithoutTheServersConfirmationIsRefused() throws Exception {
		// The client reports success, but no server confirmation follows. So no VIP page opens,
		// the order stays "new" and vipUntil does not move.
		PayTask.setPaid(true);
		Activity payWay = openPayWay(false);
		driver.click(payWay, R.id.rl_ali);
		waitForToast("支付成功");
		driver.idleFor(2000);
		assertEquals(null, driver.nextStarted());
		assertEquals("new", orders().get(0).get("state"));
		assertFalse(serverVip());
	}
}
