/*
 * Replaces the app's back-end (server replacement): award/ (the exchange catalogue, applying
 * for an award with coins, the user's applies) and the exchange-centre web pages
 * award/list.action and award/applyInfo.action made from the same data (the detail page's form posts
 * back to award/applyInfo.action to apply as the page's logged-in viewer).
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tables: "awards" {id, type 1 money|2 schoolMoney, schoolId, name, brief, titleImageUrl,
 * contentImageUrl, price, totalNumber, usedNumber, singleNumber, minPoint, minMoney,
 * minSchoolMoney, periodStart, periodEnd ("yyyy-MM-dd")}, "awardApplies" {id, awardId, userId,
 * number, paid, name, mobile, address, state 1|2|9|10, sendDescp, applyTime (ms)}.
 */
public class AwardEndpoints implements Endpoint {

	static final String[] PATHS = { "award/findAllAwardByUser", "award/findAwardById", "award/applyAward",
			"award/findMyAward", "award/findAwardApplyById", "award/list", "award/applyInfo" };

	static void register(Map<String, Endpoint> routes) {
		Endpoint e = new AwardEndpoints();
		for (String p : PATHS) {
			routes.put(p, e);
		}
	}

	@Override
	public Object handle(Request req) throws Exception {
		String base = req.baseUrl();
		Store db = Store.get();
		switch (req.path()) {
		case "award/findAllAwardByUser": {
			Map<String, Object> t = req.user();
			int type = req.intParam("type", 1);
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : visibleAwards(t)) {
				if (Content.i(a.get("type")) == type) {
					out.add(entity(a, t, base));
				}
			}
			return Reply.list(Users.page(out, req));
		}
		case "award/findAwardById": {
			Map<String, Object> t = req.user();
			return Reply.data(entity(require(req.param("id")), t, base));
		}
		case "award/applyAward": {
			Map<String, Object> t = req.user();
			Map<String, Object> apply = apply(t, req, true);
			return Reply.data(historyEntity(apply, base));
		}
		case "award/findMyAward": {
			Map<String, Object> t = req.user();
			List<Map<String, Object>> rows = Content.newestFirst(db.where("awardApplies", "userId", t.get("id")),
					"applyTime");
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : Users.page(rows, req)) {
				out.add(historyEntity(a, base));
			}
			return Reply.list(out);
		}
		case "award/findAwardApplyById": {
			Map<String, Object> t = req.user();
			Map<String, Object> a = db.byId("awardApplies", req.param("id"));
			if (a == null || !Store.same(a.get("userId"), t.get("id"))) {
				throw new ApiError(123, "apply not found");
			}
			return Reply.data(historyEntity(a, base));
		}
		case "award/list":
			return listPage(req);
		case "award/applyInfo":
			return detailPage(req);
		default:
			throw new ApiError(10000, "no such endpoint");
		}
	}

	static Map<String, Object> require(Object id) throws ApiError {
		Map<String, Object> a = id == null ? null : Store.get().byId("awards", id);
		if (a == null) {
			throw new ApiError(1120, "record deleted");
		}
		return a;
	}

	/** Awards the user may see: platform awards, and school awards of the user's school. */
	static List<Map<String, Object>> visibleAwards(Map<String, Object> u) {
		Map<String, Object> school = Users.schoolOf(u);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : Store.get().rows("awards")) {
			if (Content.i(a.get("type")) == 2
					&& (school == null || !Store.same(a.get("schoolId"), school.get("id")))) {
				continue;
			}
			out.add(a);
		}
		return out;
	}

	static int applied(Map<String, Object> a, Map<String, Object> u) {
		int n = 0;
		for (Map<String, Object> ap : Store.get().where("awardApplies", "awardId", a.get("id"))) {
			if (Store.same(ap.get("userId"), u.get("id")) && Content.i(ap.get("state")) != 10) {
				n += Content.i(ap.get("number"));
			}
		}
		return n;
	}

	static Integer intOrNull(Object o) {
		return o == null ? null : Content.i(o);
	}

	static long day(Object date, boolean end) {
		String s = Content.s(date);
		if (s.isEmpty()) {
			return 0;
		}
		try {
			long t = new SimpleDateFormat("yyyy-MM-dd").parse(s).getTime();
			return end ? t + 86400000L - 1 : t;
		} catch (Exception e) {
			return Content.n(date);
		}
	}

	/** AwardEntity as user u sees it. */
	static Map<String, Object> entity(Map<String, Object> a, Map<String, Object> u, String base) {
		int type = Content.i(a.get("type"));
		return Content.map("id", Content.id(a), "type", type, "name", Content.s(a.get("name")), "brief",
				Content.s(a.get("brief")), "titleImageUrl", Content.img(base, a.get("titleImageUrl")), "contentImageUrl",
				Content.img(base, a.get("contentImageUrl")), "money", type == 1 ? Content.i(a.get("price")) : null,
				"schoolMoney", type == 2 ? Content.i(a.get("price")) : null, "totalNumber", intOrNull(a.get("totalNumber")),
				"usedNumber", Content.i(a.get("usedNumber")), "singleNumber", intOrNull(a.get("singleNumber")),
				"applyNumber", applied(a, u), "minPoint", intOrNull(a.get("minPoint")), "minMoney",
				intOrNull(a.get("minMoney")), "minSchoolMoney", intOrNull(a.get("minSchoolMoney")), "userPoint",
				Content.i(u.get("points")), "userMoney", Content.i(u.get("money")), "userSchoolMoney",
				Content.i(u.get("schoolMoney")), "periodEnd", Content.s(a.get("periodEnd")));
	}

	/**
	 * award/applyAward: checks, deducts and records an apply in state 1. The web page's apply
	 * (checkCode false) is made by the viewer behind the page's token and takes no SMS code.
	 */
	static Map<String, Object> apply(Map<String, Object> t, Request req, boolean checkCode) throws ApiError {
		Map<String, Object> a = require(req.param("id"));
		int number = Math.max(1, req.intParam("number", 1));
		String mobile = req.param("mobile");
		Store db = Store.get();
		synchronized (db) {
			if (checkCode) {
				VerifyCodes.consume(mobile, req.param("verifyCode"));
			}
			long now = System.currentTimeMillis();
			long start = day(a.get("periodStart"), false);
			long end = day(a.get("periodEnd"), true);
			if (start > now || end != 0 && end < now) {
				throw new ApiError(177, "兑换没有开始");
			}
			if (a.get("totalNumber") != null
					&& Content.i(a.get("usedNumber")) + number > Content.i(a.get("totalNumber"))) {
				throw new ApiError(171, "奖品剩余数量不足");
			}
			if (a.get("singleNumber") != null && applied(a, t) + number > Content.i(a.get("singleNumber"))) {
				throw new ApiError(172, "个人可以兑换的数量不足");
			}
			if (a.get("minMoney") != null && Content.n(t.get("money")) < Content.n(a.get("minMoney"))) {
				throw new ApiError(174, "乐学豆不足最低申请乐学豆");
			}
			if (a.get("minPoint") != null && Content.n(t.get("points")) < Content.n(a.get("minPoint"))) {
				throw new ApiError(175, "乐学分不足最低申请乐学分");
			}
			if (a.get("minSchoolMoney") != null
					&& Content.n(t.get("schoolMoney")) < Content.n(a.get("minSchoolMoney"))) {
				throw new ApiError(176, coin(2, t) + "不足最低申请" + coin(2, t));
			}
			String purse = Content.i(a.get("type")) == 2 ? "schoolMoney" : "money";
			long cost = Content.n(a.get("price")) * number;
			if (Content.n(t.get(purse)) < cost) {
				throw new ApiError(173, "兑换所需的" + coin(Content.i(a.get("type")), t) + "不足");
			}
			t.put(purse, Content.n(t.get(purse)) - cost);
			a.put("usedNumber", Content.i(a.get("usedNumber")) + number);
			String name = req.param("name") != null ? req.param("name") : Users.name(t);
			String address = Content.s(req.param("address"));
			t.put("receiverName", name);
			t.put("receiverMobile", mobile);
			t.put("address", address);
			return db.insert("awardApplies", Content.map("awardId", a.get("id"), "userId", t.get("id"), "number", number,
					"paid", cost, "name", name, "mobile", mobile, "address", address, "state", 1, "sendDescp", "",
					"applyTime", now));
		}
	}

	/** The coins of an award type as the user's pages name them: 乐学豆, or the school's coin name. */
	static String coin(int type, Map<String, Object> u) {
		String school = Users.schoolMoneyName(u);
		return type != 2 ? "乐学豆" : school == null ? "校园币" : school;
	}

	/** AwardHistoryEntity. */
	static Map<String, Object> historyEntity(Map<String, Object> ap, String base) {
		Map<String, Object> a = Store.get().byId("awards", ap.get("awardId"));
		return Content.map("id", Content.id(ap), "type", a == null ? 1 : Content.i(a.get("type")), "name",
				a == null ? "" : Content.s(a.get("name")), "brief", a == null ? "" : Content.s(a.get("brief")),
				"titleImageUrl", Content.img(base, a == null ? null : a.get("titleImageUrl")), "contentImageUrl",
				Content.img(base, a == null ? null : a.get("contentImageUrl")), "money", Content.i(ap.get("paid")),
				"number", Content.i(ap.get("number")), "state", Content.i(ap.get("state")), "sendDescp",
				Content.s(ap.get("sendDescp")), "applyTime", Content.time(Content.n(ap.get("applyTime"))));
	}

	// ---------------------------------------------------------------- web pages

	/** The viewer of a page: the child named by wxId when the token's user (a parent) may act for it, else the token's user, else wxId. */
	static Map<String, Object> viewer(Request req) {
		String plain = req.decrypted("token");
		Map<String, Object> u = plain == null ? null : Sessions.userFor(plain);
		if (u == null) {
			u = req.userOrNull();
		}
		Map<String, Object> named = req.param("wxId") == null ? null : Users.user(req.param("wxId"));
		if (named != null && (u == null || Users.mayActFor(u, named))) {
			u = named;
		}
		return u;
	}

	static String esc(Object o) {
		return UnitFiles.esc(o);
	}

	static RawReply page(int status, String title, String body) {
		String doc = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title)
				+ "</h1>" + body + "</body></html>\n";
		return new RawReply(status, "text/html; charset=UTF-8", doc.getBytes(StandardCharsets.UTF_8));
	}

	static String query(Request req) {
		return "wxId=" + esc(Content.s(req.param("wxId"))) + "&amp;token=" + esc(Content.s(req.param("token")));
	}

	static RawReply listPage(Request req) {
		Map<String, Object> u = viewer(req);
		if (u == null) {
			return page(403, "兑换中心", "<p>请先登录。</p>");
		}
		String base = req.baseUrl();
		StringBuilder sb = new StringBuilder();
		sb.append("<p>").append(esc(Users.name(u))).append("：乐学豆 ").append(Content.n(u.get("money"))).append("，")
				.append(esc(coin(2, u))).append(" ").append(Content.n(u.get("schoolMoney"))).append("</p><ul>");
		for (Map<String, Object> a : visibleAwards(u)) {
			sb.append("<li><a href=\"").append(base).append("award/applyInfo.action?").append(query(req)).append("&amp;id=")
					.append(Content.id(a)).append("\"><img src=\"").append(esc(Content.img(base, a.get("titleImageUrl"))))
					.append("\" width=\"64\" height=\"64\"/> ").append(esc(a.get("name"))).append("</a> ")
					.append(Content.n(a.get("price"))).append(" ").append(esc(coin(Content.i(a.get("type")), u))).append("</li>");
		}
		sb.append("</ul>");
		return page(200, "兑换中心", sb.toString());
	}

	static RawReply detailPage(Request req) {
		Map<String, Object> u = viewer(req);
		Map<String, Object> a = req.param("id") == null ? null : Store.get().byId("awards", req.param("id"));
		if (u == null || a == null) {
			return page(404, "兑换详情", "<p>没有找到这个礼品。</p>");
		}
		String base = req.baseUrl();
		String plain = req.decrypted("token");
		String coin = esc(coin(Content.i(a.get("type")), u));
		StringBuilder sb = new StringBuilder();
		if ("POST".equalsIgnoreCase(req.method()) && req.param("number") != null) {
			try {
				// only the holder of the session token (or the parent of the viewer) may apply, not a viewer named by wxId alone
				Map<String, Object> buyer = plain == null ? null : Sessions.userFor(plain);
				if (buyer == null) {
					buyer = req.userOrNull();
				}
				if (buyer == null || !Users.mayActFor(buyer, u)) {
					throw new ApiError(1001, "请先登录");
				}
				Map<String, Object> ap = apply(u, req, false);
				sb.append("<p class=\"done\">兑换成功：").append(esc(a.get("name"))).append(" x ")
						.append(Content.i(ap.get("number"))).append("，支付 ").append(Content.n(ap.get("paid"))).append(" ")
						.append(coin).append("，剩余 ").append(Content.n(u.get(Content.i(a.get("type")) == 2 ? "schoolMoney" : "money")))
						.append(" ").append(coin).append("</p>");
			} catch (ApiError err) {
				sb.append("<p class=\"error\">兑换失败：").append(esc(err.getMessage())).append("</p>");
			}
		}
		Map<String, Object> e = entity(a, u, base);
		sb.append("<img src=\"").append(esc(e.get("contentImageUrl"))).append("\" width=\"128\" height=\"128\"/>");
		sb.append("<p>").append(esc(e.get("brief"))).append("</p>");
		sb.append("<p>价格：").append(Content.n(a.get("price"))).append(" ").append(coin).append("，剩余：")
				.append(a.get("totalNumber") == null ? "-"
						: String.valueOf(Content.i(a.get("totalNumber")) - Content.i(a.get("usedNumber"))))
				.append("，截止：").append(esc(e.get("periodEnd"))).append("</p>");
		sb.append("<form method=\"post\" action=\"").append(base).append("award/applyInfo.action\">");
		sb.append("<input type=\"hidden\" name=\"token\" value=\"").append(esc(plain)).append("\"/>");
		sb.append("<input type=\"hidden\" name=\"wxId\" value=\"").append(Users.id(u)).append("\"/>");
		sb.append("<input type=\"hidden\" name=\"id\" value=\"").append(Content.id(a)).append("\"/>");
		sb.append("<p>数量 <input name=\"number\" value=\"1\"/></p>");
		sb.append("<p>姓名 <input name=\"name\" value=\"").append(esc(u.get("receiverName"))).append("\"/></p>");
		sb.append("<p>手机 <input name=\"mobile\" value=\"").append(esc(u.get("mobile"))).append("\"/></p>");
		sb.append("<p>地址 <input name=\"address\" value=\"").append(esc(u.get("address"))).append("\"/></p>");
		sb.append("<p><input type=\"submit\" value=\"申请兑换\"/></p></form>");
		sb.append("<p><a href=\"").append(base).append("award/list.action?").append(query(req)).append("\">返回</a></p>");
		return page(200, Content.s(a.get("name")), sb.toString());
	}
}
