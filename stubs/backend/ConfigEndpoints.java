/*
 * Replaces the app's back-end (server replacement): config/getConfig, trace/linkTrace, the
 * login "config" block, loading.xml and the fixed web pages.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** App-wide configuration (seeded tables "appConfig" and "configItems"), click traces, pages. */
public class ConfigEndpoints implements Endpoint {

	static void register(Map<String, Endpoint> routes) {
		ConfigEndpoints e = new ConfigEndpoints();
		routes.put("config/getConfig", e);
		routes.put("trace/linkTrace", e);
		routes.put("loading.xml", e);
		routes.put("banner", e);
		routes.put("web2/index.html", e);
		routes.put("descp/vipDesc.html", e);
		routes.put("descp/certRule.html", e);
		routes.put("protocol.html", e);
		routes.put("about-app.html", e);
		routes.put("xiaz.html", e);
		routes.put("report/week.html", e);
	}

	private static Store db() {
		return Store.get();
	}

	/** The one appConfig row (id 1). */
	static Map<String, Object> appConfig() {
		Map<String, Object> c = db().byId("appConfig", 1);
		return c == null ? new LinkedHashMap<String, Object>() : c;
	}

	static List<?> vipFees() {
		Object v = appConfig().get("vipFees");
		return v instanceof List ? (List<?>) v : new ArrayList<Object>();
	}

	/** Makes seeded relative image paths absolute. */
	static String abs(String base, Object v) {
		String s = Store.str(v);
		if (s.isEmpty() || s.startsWith("http://") || s.startsWith("https://")) {
			return s;
		}
		return base + (s.startsWith("/") ? s.substring(1) : s);
	}

	/** ConfigDataEntity rows of one kind (tip, comment, banner, rankBanner). */
	static List<Map<String, Object>> items(String kind, String base) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : db().where("configItems", "kind", kind)) {
			Map<String, Object> e = new LinkedHashMap<String, Object>();
			long id = Store.num(r.get("id"));
			e.put("id", id);
			e.put("name", Store.str(r.get("name")));
			e.put("content", Store.str(r.get("content")));
			e.put("typeId", Store.num(r.get("typeId")));
			e.put("url", abs(base, r.get("url")));
			e.put("targetUrl", kind.endsWith("anner") ? base + "banner?id=" + id : "");
			e.put("titleImg", abs(base, r.get("titleImg")));
			e.put("shareTitle", Store.str(r.get("shareTitle")));
			e.put("shareDescp", Store.str(r.get("shareDescp")));
			e.put("needShare", Store.bool(r.get("needShare")));
			e.put("bannerType", Store.num(r.get("bannerType")));
			e.put("appVersion", Store.str(r.get("appVersion")).isEmpty() ? "1.0" : Store.str(r.get("appVersion")));
			out.add(e);
		}
		return out;
	}

	/** The ConfigEntity block of the login reply. */
	static Map<String, Object> loginConfig(String base) {
		Map<String, Object> c = appConfig();
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("tips", items("tip", base));
		e.put("comments", items("comment", base));
		e.put("banner", items("banner", base));
		e.put("version", Store.num(c.get("version")));
		e.put("evalStartFlag", Store.num(c.get("evalStartFlag")));
		e.put("evalColorFlag", c.get("evalColorFlag") == null ? 1 : Store.num(c.get("evalColorFlag")));
		e.put("vipFlag", c.get("vipFlag") == null ? 2 : Store.num(c.get("vipFlag")));
		return e;
	}

	@Override
	public Object handle(Request req) throws Exception {
		String base = req.baseUrl();
		switch (req.path()) {
		case "config/getConfig":
			return getConfig(base);
		case "trace/linkTrace":
			return linkTrace(req);
		case "loading.xml":
			return loadingXml(base);
		case "banner":
			return bannerPage(req);
		case "report/week.html":
			return UserStatsEndpoints.weekReportPage(req);
		default:
			return fixedPage(req.path());
		}
	}

	@SuppressWarnings("unchecked")
	private Object getConfig(String base) {
		Map<String, Object> c = appConfig();
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		Map<String, Object> splash = new LinkedHashMap<String, Object>();
		Map<String, Object> s = c.get("splash") instanceof Map ? (Map<String, Object>) c.get("splash")
				: new LinkedHashMap<String, Object>();
		splash.put("type", Store.num(s.get("type")));
		splash.put("imgUrl1", abs(base, s.get("imgUrl1")));
		splash.put("imgUrl2", abs(base, s.get("imgUrl2")));
		splash.put("advertImgUrl", abs(base, s.get("advertImgUrl")));
		splash.put("advertUrl", s.get("advertUrl") == null ? null : abs(base, s.get("advertUrl")));
		e.put("splash", splash);
		List<Map<String, Object>> fees = new ArrayList<Map<String, Object>>();
		for (Object f : vipFees()) {
			fees.add(new LinkedHashMap<String, Object>((Map<String, Object>) f));
		}
		e.put("vipFees", fees);
		Map<String, Object> ad = new LinkedHashMap<String, Object>();
		Map<String, Object> a = c.get("advertisement") instanceof Map ? (Map<String, Object>) c.get("advertisement")
				: new LinkedHashMap<String, Object>();
		ad.put("imgUrl", abs(base, a.get("imgUrl")));
		ad.put("url", abs(base, a.get("url")));
		e.put("advertisement", ad);
		Map<String, Object> ratio = new LinkedHashMap<String, Object>();
		ratio.put("ratio", c.get("evaluateRatio") == null ? 0 : c.get("evaluateRatio"));
		e.put("evaluateRatio", ratio);
		e.put("rankBanner", items("rankBanner", base));
		e.put("vipWelcomeFlag", Store.bool(c.get("vipWelcomeFlag")));
		e.put("validChallengeCount", Store.bool(c.get("validChallengeCount")));
		return Reply.data(e);
	}

	private Object linkTrace(Request req) {
		Map<String, Object> u = req.userOrNull();
		Map<String, Object> t = new LinkedHashMap<String, Object>();
		t.put("userId", u == null ? null : u.get("id"));
		t.put("busId", Store.str(req.param("busId")));
		t.put("bannerType", Store.str(req.param("bannerType")));
		t.put("position", Store.str(req.param("position")));
		t.put("url", Store.str(req.param("url")));
		t.put("time", System.currentTimeMillis());
		db().insert("traces", t);
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("url", Store.str(req.param("url")));
		return Reply.data(e);
	}

	private Object loadingXml(String base) {
		Map<String, Object> c = appConfig();
		@SuppressWarnings("unchecked")
		Map<String, Object> l = c.get("loading") instanceof Map ? (Map<String, Object>) c.get("loading")
				: new LinkedHashMap<String, Object>();
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<loading>\n" + "  <update>"
				+ (l.get("update") == null || Store.bool(l.get("update"))) + "</update>\n" + "  <startDate>"
				+ Store.str(l.get("startDate")) + "</startDate>\n" + "  <endDate>" + Store.str(l.get("endDate"))
				+ "</endDate>\n" + "  <downloadUrl>" + esc(abs(base, l.get("downloadUrl"))) + "</downloadUrl>\n"
				+ "</loading>\n";
		return new RawReply("text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private Object bannerPage(Request req) {
		Map<String, Object> r = db().byId("configItems", req.param("id"));
		if (r == null) {
			return html(404, "没有找到", "<p>没有这个页面。</p>");
		}
		return html(200, Store.str(r.get("name")), "<img src=\"" + esc(abs(req.baseUrl(), r.get("titleImg")))
				+ "\"/><p>" + esc(Store.str(r.get("content"))) + "</p>");
	}

	private Object fixedPage(String path) {
		Map<String, Object> page = db().first("pages", "path", path);
		if (page == null) {
			return html(404, "没有找到", "<p>没有这个页面。</p>");
		}
		return html(200, Store.str(page.get("title")), Store.str(page.get("body")));
	}

	static RawReply html(int status, String title, String body) {
		String doc = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width, initial-scale=1\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + body + "</body></html>\n";
		return new RawReply(status, "text/html; charset=UTF-8", doc.getBytes(StandardCharsets.UTF_8));
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
