/*
 * Replaces the app's back-end (server replacement): cert/ (learning certificates computed from
 * the user's works, their share page) and pay/ (VIP orders). Orders stay unpaid: only a test's
 * own call of payOrder(...) pays one, as the payment provider's confirmation would.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Tables: "certificates" {id, userId, createdAt, certLevel, score, totalStudyNum,
 * challengeSuccessNum, recordDuration, averageScore}, "payOrders" {id, outTradeNo, prepayId,
 * userId, payTypeId, provider w|a, amount, validDays, state new|paid, createdAt, paidAt}.
 */
public class VipEndpoints implements Endpoint {

	/**
	 * Maps every path in PATHS to one shared handler instance, which switches on the request path
	 * and reads or writes the "certificates" and "payOrders" tables in the shared Store. compute
	 * derives a certificate from the learner's works at call time. Only a savedFlag of 2 stores
	 * that certificate; otherwise it is returned with id 0. Each prepare call inserts a new order
	 * in state "new", priced from the configured VIP fee. paySuccess succeeds only after payOrder
	 * has set that order to paid and moved the user's vipUntil forward by validDays, counted from
	 * the later of now and the current expiry.
	 */
	static final String[] PATHS = { "cert/createCurrentCert", "cert/findMyCerts", "cert/findById", "cert/delete",
			"cert/shareCert", "pay/wxPrepare", "pay/aliPrepare", "pay/paySuccess", "share/cert" };

	static final String PARTNER = "local-partner";

	static void register(Map<String, Endpoint> routes) {
		Endpoint e = new VipEndpoints();
		for (String p : PATHS) {
			routes.put(p, e);
		}
	}

	@Override
	public Object handle(Request req) throws Exception {
		String base = req.baseUrl();
		Store db = Store.get();
		switch (req.path()) {
		case "cert/createCurrentCert": {
			Map<String, Object> t = req.user();
			Map<String, Object> s = Content.learner(req);
			if (Content.worksOf(s.get("id")).isEmpty()) {
				// nothing learnt yet: no certificate to give (the app then says so)
				return Reply.data(null);
			}
			Map<String, Object> c = compute(s);
			if (req.intParam("savedFlag", 1) == 2) {
				c.put("userId", t.get("id"));
				c = db.insert("certificates", c);
			} else {
				c.put("id", 0);
			}
			return Reply.data(certEntity(c));
		}
		case "cert/findMyCerts": {
			Map<String, Object> t = req.user();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : Users.page(
					Content.newestFirst(db.where("certificates", "userId", t.get("id")), "createdAt"), req)) {
				out.add(Content.map("id", Content.id(c), "createTime", Content.time(Content.n(c.get("createdAt"))),
						"certLevel", Content.i(c.get("certLevel")), "createTimeDesc",
						Content.date(Content.n(c.get("createdAt"))), "checkFlag", false, "visibleFlag", false));
			}
			return Reply.list(out);
		}
		case "cert/findById": {
			Map<String, Object> t = req.user();
			return Reply.data(certEntity(mine(t, req.param("id"))));
		}
		case "cert/delete": {
			Map<String, Object> t = req.user();
			synchronized (db) {
				for (Long id : Content.ids(req.param("ids"))) {
					Map<String, Object> c = db.byId("certificates", id);
					if (c != null && Store.same(c.get("userId"), t.get("id"))) {
						db.remove("certificates", c);
					}
				}
			}
			return Reply.data(Content.map("result", 0, "msg", ""));
		}
		case "cert/shareCert": {
			Map<String, Object> t = req.user();
			Map<String, Object> c = mine(t, req.param("id"));
			return Reply.data(Content.map("title", Users.name(t) + " - " + Content.i(c.get("certLevel")) + "星宝贝", "desc",
					"平均分 " + Content.score(c.get("averageScore")), "image", Users.avatar(t, base), "url",
					base + "share/cert?id=" + Content.id(c)));
		}
		case "share/cert": {
			Map<String, Object> c = req.param("id") == null ? null : db.byId("certificates", req.param("id"));
			if (c == null) {
				return UnitFiles.notFound(req);
			}
			Map<String, Object> u = Users.user(c.get("userId"));
			String body = "<p>" + UnitFiles.esc(Users.name(u)) + "</p><p>" + Content.i(c.get("certLevel"))
					+ " &#9733;</p><p>学习天数：" + Content.i(c.get("totalStudyNum")) + "，闯关成功："
					+ Content.i(c.get("challengeSuccessNum")) + "，平均分：" + Content.score(c.get("averageScore"))
					+ "</p>";
			return AwardEndpoints.page(200, "证书", body);
		}
		case "pay/wxPrepare":
		case "pay/aliPrepare": {
			Map<String, Object> t = req.user();
			Map<String, Object> fee = fee(req.param("payTypeId"));
			if (fee == null) {
				throw new ApiError(901, "payment failed");
			}
			boolean wx = "pay/wxPrepare".equals(req.path());
			Map<String, Object> o = db.insert("payOrders", Content.map("outTradeNo",
					"T" + System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 6), "prepayId",
					"wx" + UUID.randomUUID().toString().replace("-", ""), "userId", t.get("id"), "payTypeId", fee.get("id"),
					"provider", wx ? "w" : "a", "amount", Content.s(fee.get("price")), "validDays",
					Content.i(fee.get("days")), "state", "new", "createdAt", System.currentTimeMillis()));
			return Reply.data(wx ? wxEntity(o, t) : aliEntity(o, fee, base));
		}
		case "pay/paySuccess": {
			Map<String, Object> t = req.user();
			Map<String, Object> o = null;
			for (Map<String, Object> r : db.where("payOrders", "userId", t.get("id"))) {
				if (req.param("outTradeNo") != null && Store.same(r.get("outTradeNo"), req.param("outTradeNo"))
						|| req.param("prepareId") != null && Store.same(r.get("prepayId"), req.param("prepareId"))) {
					o = r;
				}
			}
			if (o == null || !"paid".equals(Content.s(o.get("state")))) {
				throw new ApiError(901, "payment failed");
			}
			return Reply.data(Content.map("vipExpireDateDesc", Users.vipExpireDesc(t), "validDays", Users.vipDays(t)));
		}
		default:
			throw new ApiError(10000, "no such endpoint");
		}
	}

	// ---------------------------------------------------------------- certificates

	static Map<String, Object> mine(Map<String, Object> t, Object id) throws ApiError {
		Map<String, Object> c = id == null ? null : Store.get().byId("certificates", id);
		if (c == null || !Store.same(c.get("userId"), t.get("id"))) {
			throw new ApiError(1120, "record deleted");
		}
		return c;
	}

	/** A certificate computed from the user's works now. */
	static Map<String, Object> compute(Map<String, Object> s) {
		Set<String> days = new HashSet<String>();
		int passed = 0;
		long recordMs = 0;
		double sum = 0;
		int points = 0;
		List<Map<String, Object>> works = Content.worksOf(s.get("id"));
		for (Map<String, Object> w : works) {
			days.add(Content.date(Content.n(w.get("createdAt"))));
			if (w.get("success") == null || Content.b(w.get("success"))) {
				passed++;
			}
			recordMs += Content.n(w.get("durationMs"));
			sum += Content.d(w.get("score"));
			points += Content.i(w.get("point"));
		}
		float avg = works.isEmpty() ? 0f : Math.round(sum / works.size() * 10) / 10f;
		int level = 1;
		if (passed >= 5) {
			level++;
		}
		if (passed >= 20) {
			level++;
		}
		if (avg >= 8) {
			level++;
		}
		if (avg >= 9 && passed >= 20) {
			level++;
		}
		return Content.map("userId", s.get("id"), "createdAt", System.currentTimeMillis(), "certLevel", Math.min(5, level),
				"score", points, "totalStudyNum", days.size(), "challengeSuccessNum", passed, "recordDuration",
				(int) recordMs, "averageScore", avg);
	}

	/** CertificateDetailEntity. */
	static Map<String, Object> certEntity(Map<String, Object> c) {
		return Content.map("id", Content.id(c), "createTime", Content.date(Content.n(c.get("createdAt"))), "score",
				Content.i(c.get("score")), "totalStudyNum", Content.i(c.get("totalStudyNum")), "challengeSuccessNum",
				Content.i(c.get("challengeSuccessNum")), "recordDuration", Content.i(c.get("recordDuration")),
				"averageScore", Content.score(c.get("averageScore")), "certLevel", Content.i(c.get("certLevel")));
	}

	// ---------------------------------------------------------------- pay

	@SuppressWarnings("unchecked")
	static Map<String, Object> fee(Object payTypeId) {
		for (Object f : ConfigEndpoints.vipFees()) {
			if (f instanceof Map && Store.same(((Map<String, Object>) f).get("id"), payTypeId)) {
				return (Map<String, Object>) f;
			}
		}
		return null;
	}

	static String sign(String data) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] h = md.digest((data + "&key=" + PARTNER).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : h) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The expiry the user would have after paying this order. */
	static String expiryAfter(Map<String, Object> t, Map<String, Object> o) {
		long from = Math.max(System.currentTimeMillis(), Content.n(t.get("vipUntil")));
		return Content.date(from + Content.n(o.get("validDays")) * 86400000L);
	}

	static Map<String, Object> wxEntity(Map<String, Object> o, Map<String, Object> t) {
		String nonce = UUID.randomUUID().toString().replace("-", "");
		String ts = String.valueOf(System.currentTimeMillis() / 1000);
		String prepay = Content.s(o.get("prepayId"));
		return Content.map("appid", "local", "prepayid", prepay, "noncestr", nonce, "partnerid", PARTNER, "package",
				"Sign=WXPay", "sign", sign("noncestr=" + nonce + "&partnerid=" + PARTNER + "&prepayid=" + prepay
						+ "&timestamp=" + ts),
				"timestamp", ts, "out_trade_no", Content.s(o.get("outTradeNo")), "validDays", Content.i(o.get("validDays")),
				"vipExpireDateDesc", expiryAfter(t, o));
	}

	static Map<String, Object> aliEntity(Map<String, Object> o, Map<String, Object> fee, String base) {
		String out = Content.s(o.get("outTradeNo"));
		String subject = "VIP " + Content.s(fee.get("name"));
		String total = Content.s(fee.get("price"));
		return Content.map("service", "mobile.securitypay.pay", "partner", PARTNER, "_input_charset", "utf-8",
				"notify_url", base + "pay/notify", "app_id", "local", "out_trade_no", out, "subject", subject,
				"payment_type", "1", "seller_id", PARTNER, "total_fee", total, "body", Content.s(fee.get("descp")),
				"goods_type", "0", "sign", sign("out_trade_no=" + out + "&total_fee=" + total), "sign_type", "MD5");
	}

	/**
	 * Marks an order paid and extends its user's VIP by the fee's days, as the payment provider's
	 * confirmation would. Only tests call this; the server itself never pays an order.
	 *
	 * @return false when the order is unknown or was paid already
	 */
	public static boolean payOrder(String outTradeNo) {
		Store db = Store.get();
		synchronized (db) {
			Map<String, Object> o = db.first("payOrders", "outTradeNo", outTradeNo);
			if (o == null || "paid".equals(Content.s(o.get("state")))) {
				return false;
			}
			Map<String, Object> u = Users.user(o.get("userId"));
			if (u != null) {
				long from = Math.max(System.currentTimeMillis(), Content.n(u.get("vipUntil")));
				u.put("vipUntil", from + Content.n(o.get("validDays")) * 86400000L);
			}
			o.put("state", "paid");
			o.put("paidAt", System.currentTimeMillis());
			return true;
		}
	}
}
