/*
 * Replaces the app's back-end (server replacement): helpers shared by the content endpoints
 * (textbooks, units, works, PK, rewards) and the JSON shapes built from their tables.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables read here: "suites", "textbooks", "units", "partProgress", "works", "workPraises",
 * "workComments", "pks", "scoreRanges".
 */
public final class Content {

	/** Money a user can earn from exercises in one day; above it excessFlag is cleared. */
	static final int DAILY_MONEY_CAP = 10;

	/** Days after which an unsettled PK counts as expired. */
	static final long PK_EXPIRY_MS = 7L * 24 * 3600 * 1000;

	static final String[] PART_TAGS = { "", "words", "sentences", "texts", "dialogs" };
	static final String[] PART_NAMES = { "", "Words", "Sentences", "Texts", "Dialogs" };

	private Content() {
	}

	static Store db() {
		return Store.get();
	}

	// ---------------------------------------------------------------- values

	static String s(Object o) {
		return Store.str(o);
	}

	static long n(Object o) {
		return Store.num(o);
	}

	static int i(Object o) {
		return (int) Store.num(o);
	}

	static double d(Object o) {
		if (o instanceof Number) {
			return ((Number) o).doubleValue();
		}
		try {
			return o == null ? 0 : Double.parseDouble(o.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean b(Object o) {
		return Store.bool(o);
	}

	static float score(Object o) {
		return Math.round(d(o) * 10) / 10f;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int k = 0; k + 1 < kv.length; k += 2) {
			m.put((String) kv[k], kv[k + 1]);
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Object o) {
		if (o instanceof List) {
			return (List<Map<String, Object>>) o;
		}
		return new ArrayList<Map<String, Object>>();
	}

	@SuppressWarnings("unchecked")
	static List<Object> objects(Object o) {
		if (o instanceof List) {
			return (List<Object>) o;
		}
		return new ArrayList<Object>();
	}

	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}

	static String date(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}

	/** Ids from a list like "3,7," (blanks skipped). */
	static List<Long> ids(String csv) {
		List<Long> out = new ArrayList<Long>();
		if (csv == null) {
			return out;
		}
		for (String p : csv.split("[,;]")) {
			p = p.trim();
			if (!p.isEmpty()) {
				out.add(Store.num(p));
			}
		}
		return out;
	}

	/** Start of the period "last N days including today" (0 or unknown = all time). */
	static long periodStart(int days) {
		if (days <= 0 || days > 366) {
			return 0;
		}
		return Users.dayStart(System.currentTimeMillis()) - (long) (days - 1) * 86400000L;
	}

	static long id(Map<String, Object> row) {
		return n(row.get("id"));
	}

	// ---------------------------------------------------------------- URLs

	/** An image URL: a seeded relative path made absolute (generated PNGs under static/content/). */
	static String img(String base, Object path) {
		String v = s(path);
		if (v.isEmpty()) {
			return base + "static/content/default.png";
		}
		if (v.startsWith("http://") || v.startsWith("https://")) {
			return v;
		}
		return base + (v.startsWith("/") ? v.substring(1) : v);
	}

	static String zipUrl(String base, Map<String, Object> unit) {
		return base + "units/" + s(unit.get("id")) + ".zip";
	}

	/** The URL of a stored object key (generated media keys "static/..." are served as they are). */
	static String fileUrl(String base, String key) {
		if (key.startsWith("http://") || key.startsWith("https://")) {
			return key;
		}
		return key.startsWith("static/") ? base + key : base + "files/" + key;
	}

	// ---------------------------------------------------------------- course tables

	static Map<String, Object> unit(Object id) {
		return id == null ? null : db().byId("units", id);
	}

	static Map<String, Object> requireUnit(Object id) throws ApiError {
		Map<String, Object> u = unit(id);
		if (u == null) {
			throw new ApiError(133, "course not found");
		}
		return u;
	}

	static Map<String, Object> textbook(Object id) {
		return id == null ? null : db().byId("textbooks", id);
	}

	static Map<String, Object> suite(Object id) {
		return id == null ? null : db().byId("suites", id);
	}

	static List<Map<String, Object>> unitsOf(Object textbookId) {
		List<Map<String, Object>> out = db().where("units", "textbookId", textbookId);
		sortBy(out, "order");
		return out;
	}

	static void sortBy(List<Map<String, Object>> rows, final String field) {
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(n(a.get(field)), n(b.get(field)));
			}
		});
	}

	static List<Map<String, Object>> parts(Map<String, Object> unit) {
		return list(unit.get("parts"));
	}

	static Map<String, Object> part(Map<String, Object> unit, int type, int index) {
		if (unit == null) {
			return null;
		}
		for (Map<String, Object> p : parts(unit)) {
			if (i(p.get("type")) == type && i(p.get("index")) == index) {
				return p;
			}
		}
		return null;
	}

	static String partName(Map<String, Object> unit, int type, int index) {
		Map<String, Object> p = part(unit, type, index);
		if (p != null && !s(p.get("name")).isEmpty()) {
			return s(p.get("name"));
		}
		return type > 0 && type < PART_NAMES.length ? PART_NAMES[type] : "";
	}

	/** The unit's display name, e.g. "Unit 1 Hello". */
	static String unitName(Map<String, Object> unit) {
		return unit == null ? "" : s(unit.get("name"));
	}

	static String bookName(Map<String, Object> unit) {
		Map<String, Object> b = unit == null ? null : textbook(unit.get("textbookId"));
		return b == null ? "" : s(b.get("name"));
	}

	/** The section id "unitId:type:seq" (tm/findSectionsByUnit, report/findClassHomewoekSt). */
	static String sectionId(Object unitId, int type, int seq) {
		return s(unitId) + ":" + type + ":" + seq;
	}

	// ---------------------------------------------------------------- progress

	/** The user's progress row of one part (created on demand when create is set). */
	static Map<String, Object> progress(Object userId, Object unitId, int type, int index, boolean create) {
		synchronized (db()) {
			for (Map<String, Object> p : db().where("partProgress", "userId", userId)) {
				if (Store.same(p.get("unitId"), unitId) && i(p.get("partType")) == type && i(p.get("partIndex")) == index) {
					return p;
				}
			}
			if (!create) {
				return null;
			}
			Map<String, Object> p = map("userId", userId, "unitId", unitId, "partType", type, "partIndex", index,
					"maxScore", 0.0, "listenCount", 0, "readCount", 0, "progress", 0, "passFlag", false,
					"perfectFlag", false);
			return db().insert("partProgress", p);
		}
	}

	/** Unit progress 0..100 = share of the unit's parts the user passed. */
	static int unitProgress(Object userId, Map<String, Object> unit) {
		List<Map<String, Object>> parts = shownParts(unit);
		if (parts.isEmpty()) {
			return 0;
		}
		int passed = 0;
		for (Map<String, Object> p : parts) {
			Map<String, Object> pr = progress(userId, unit.get("id"), i(p.get("type")), i(p.get("index")), false);
			if (pr != null && b(pr.get("passFlag"))) {
				passed++;
			}
		}
		return passed * 100 / parts.size();
	}

	static boolean unitPerfect(Object userId, Map<String, Object> unit) {
		List<Map<String, Object>> parts = shownParts(unit);
		if (parts.isEmpty()) {
			return false;
		}
		for (Map<String, Object> p : parts) {
			Map<String, Object> pr = progress(userId, unit.get("id"), i(p.get("type")), i(p.get("index")), false);
			if (pr == null || !b(pr.get("perfectFlag"))) {
				return false;
			}
		}
		return true;
	}

	/** Parts the app shows (texts are not). */
	static List<Map<String, Object>> shownParts(Map<String, Object> unit) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : parts(unit)) {
			if (i(p.get("type")) != 3) {
				out.add(p);
			}
		}
		return out;
	}

	// ---------------------------------------------------------------- works

	static Map<String, Object> work(Object id) {
		return id == null ? null : db().byId("works", id);
	}

	static Map<String, Object> requireWork(Object id) throws ApiError {
		Map<String, Object> w = work(id);
		if (w == null) {
			throw new ApiError(140, "work not found");
		}
		return w;
	}

	static List<Map<String, Object>> worksOf(Object userId) {
		return db().where("works", "userId", userId);
	}

	/** Newest first. */
	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows, final String field) {
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int c = Long.compare(n(b.get(field)), n(a.get(field)));
				return c != 0 ? c : Long.compare(n(b.get("id")), n(a.get("id")));
			}
		});
		return rows;
	}

	static List<Map<String, Object>> praisesOf(Object workId) {
		List<Map<String, Object>> l = db().where("workPraises", "workId", workId);
		return newestFirst(l, "time");
	}

	static List<Map<String, Object>> commentsOf(Object workId) {
		return newestFirst(db().where("workComments", "workId", workId), "time");
	}

	static boolean praised(Object workId, Object userId) {
		for (Map<String, Object> p : db().where("workPraises", "workId", workId)) {
			if (Store.same(p.get("userId"), userId)) {
				return true;
			}
		}
		return false;
	}

	/** Absolute URLs of the work's recordings, in seq order. */
	static List<String> audioUrls(Map<String, Object> work, String base) {
		List<String> out = new ArrayList<String>();
		for (Object k : objects(work.get("audioKeys"))) {
			out.add(fileUrl(base, s(k)));
		}
		return out;
	}

	static String join(List<String> l, String sep) {
		StringBuilder sb = new StringBuilder();
		for (String x : l) {
			if (sb.length() > 0) {
				sb.append(sep);
			}
			sb.append(x);
		}
		return sb.toString();
	}

	/** "<book> <unit> - <part>" */
	static String workTitle(Map<String, Object> w) {
		Map<String, Object> unit = unit(w.get("unitId"));
		return (bookName(unit) + " " + unitName(unit)).trim() + " - "
				+ partName(unit, i(w.get("partType")), i(w.get("partIndex")));
	}

	/** PartWorkEntity as the viewer sees it (viewer may be null). */
	static Map<String, Object> workEntity(Map<String, Object> w, Map<String, Object> viewer, String base) {
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		Map<String, Object> author = Users.user(w.get("userId"));
		Map<String, Object> unit = unit(w.get("unitId"));
		List<Map<String, Object>> praises = praisesOf(w.get("id"));
		e.put("id", id(w));
		e.put("name", Users.name(author));
		e.put("title", workTitle(w));
		e.put("avatar", Users.avatar(author, base));
		e.put("imageUrl", unit == null ? img(base, null) : img(base, unit.get("imageUrl")));
		e.put("duration", i(w.get("durationMs")));
		e.put("score", score(w.get("score")));
		e.put("rank", i(w.get("rank")));
		e.put("points", i(w.get("point")));
		String lastPraiser = "";
		if (!praises.isEmpty()) {
			lastPraiser = Users.name(Users.user(praises.get(0).get("userId")));
		}
		e.put("praiseUserName", lastPraiser);
		e.put("readCount", i(w.get("readCount")));
		e.put("visibleFlag", w.get("visibleFlag") == null || b(w.get("visibleFlag")));
		e.put("checkFlag", b(w.get("checkFlag")));
		e.put("shareTime", n(w.get("shareTime")));
		e.put("shareFlag", b(w.get("shareFlag")));
		e.put("typeId", i(w.get("partType")));
		e.put("accountId", n(w.get("userId")));
		e.put("time", n(w.get("createdAt")));
		e.put("percent", i(w.get("percent")));
		e.put("praiseCount", praises.size());
		e.put("praiseFlag", viewer != null && praised(w.get("id"), viewer.get("id")));
		e.put("commentCount", db().where("workComments", "workId", w.get("id")).size());
		e.put("comments", new ArrayList<Object>());
		e.put("praiseUser", praiseUsers(praises));
		e.put("recommendFlag", b(w.get("recommendFlag")));
		e.put("listenerCount", i(w.get("listenerCount")));
		e.put("pkFlag", viewer != null && !Store.same(viewer.get("id"), w.get("userId"))
				&& Users.type(viewer) == Users.STUDENT && openPk(viewer.get("id"), w.get("userId")) == null);
		e.put("createUserId", n(w.get("userId")));
		e.put("vipFlag", author != null && Users.isVip(author));
		e.put("newFlag", n(w.get("createdAt")) >= Users.dayStart(System.currentTimeMillis()));
		return e;
	}

	static List<Map<String, Object>> praiseUsers(List<Map<String, Object>> praises) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : praises) {
			Map<String, Object> u = Users.user(p.get("userId"));
			out.add(map("id", n(p.get("userId")), "name", Users.name(u)));
		}
		return out;
	}

	static List<Map<String, Object>> workEntities(List<Map<String, Object>> works, Map<String, Object> viewer, String base) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> w : works) {
			out.add(workEntity(w, viewer, base));
		}
		return out;
	}

	/** PartWorkCommentEntity. */
	static Map<String, Object> commentEntity(Map<String, Object> c, String base) {
		Map<String, Object> u = Users.user(c.get("userId"));
		int type = i(c.get("type"));
		String content = s(c.get("content"));
		if ((type == 2 || type == 3) && !content.isEmpty()) {
			content = fileUrl(base, content);
		}
		return map("id", id(c), "type", type, "content", content, "length", i(c.get("length")),
				"time", n(c.get("time")), "name", Users.name(u), "avatar", Users.avatar(u, base),
				"loginCode", u == null ? "" : s(u.get("loginCode")), "userType", u == null ? 2 : Users.type(u));
	}

	// ---------------------------------------------------------------- PK

	/** An unsettled PK between the two users (either direction), or null. */
	static Map<String, Object> openPk(Object a, Object b) {
		for (Map<String, Object> pk : db().rows("pks")) {
			boolean pair = Store.same(pk.get("challengerId"), a) && Store.same(pk.get("acceptorId"), b)
					|| Store.same(pk.get("challengerId"), b) && Store.same(pk.get("acceptorId"), a);
			if (pair && isOpen(pk)) {
				return pk;
			}
		}
		return null;
	}

	static boolean isOpen(Map<String, Object> pk) {
		String st = s(pk.get("status"));
		return ("waiting".equals(st) || "accepted".equals(st)) && !expired(pk);
	}

	static boolean expired(Map<String, Object> pk) {
		String st = s(pk.get("status"));
		return ("waiting".equals(st) || "accepted".equals(st))
				&& System.currentTimeMillis() - n(pk.get("createdAt")) > PK_EXPIRY_MS;
	}

	/** pkState of a PK for viewer v (server.md 6.3). */
	static int pkState(Map<String, Object> pk, Object v) {
		String st = s(pk.get("status"));
		if ("finished".equals(st)) {
			boolean acceptorSide = Store.same(pk.get("acceptorId"), v);
			Object winner = pk.get("winnerId");
			if (winner == null || n(winner) == 0) {
				return 6;
			}
			Object me = acceptorSide ? pk.get("acceptorId") : pk.get("challengerId");
			return Store.same(winner, me) ? 5 : 7;
		}
		if ("given_up".equals(st) || "quit".equals(st)) {
			return 4;
		}
		if (expired(pk)) {
			return 3;
		}
		if (Store.same(pk.get("acceptorId"), v) && pk.get("acceptorWorkId") == null) {
			return 1;
		}
		return 2;
	}

	/** PkInfoEntity. */
	static Map<String, Object> pkEntity(Map<String, Object> pk, Object viewerId, String base) {
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		Map<String, Object> c = Users.user(pk.get("challengerId"));
		Map<String, Object> a = Users.user(pk.get("acceptorId"));
		Map<String, Object> cw = work(pk.get("challengerWorkId"));
		Map<String, Object> aw = work(pk.get("acceptorWorkId"));
		Map<String, Object> unit = unit(pk.get("unitId"));
		int type = i(pk.get("sectionType"));
		int seq = i(pk.get("sectionSeq"));
		e.put("id", id(pk));
		e.put("challengeId", n(pk.get("challengerId")));
		e.put("challengerName", Users.name(c));
		e.put("challengerAvatar", Users.avatar(c, base));
		e.put("challengeSex", c == null ? 1 : (n(c.get("sex")) == 2 ? 2 : 1));
		e.put("challengeScore", cw == null ? null : score(cw.get("score")));
		e.put("challengeScoreStr", cw == null ? "" : String.valueOf(score(cw.get("score"))));
		e.put("challengePoint", i(pk.get("challengePoint")));
		e.put("challengeMoney", i(pk.get("challengeMoney")));
		e.put("challengeXuedou", i(pk.get("challengeMoney")));
		e.put("cRecordUrls", cw == null ? "" : join(audioUrls(cw, base), ";"));
		e.put("acceptorId", n(pk.get("acceptorId")));
		e.put("acceptorName", Users.name(a));
		e.put("acceptorAvatar", Users.avatar(a, base));
		e.put("acceptorSex", a == null ? 1 : (n(a.get("sex")) == 2 ? 2 : 1));
		e.put("acceptorScore", aw == null ? null : score(aw.get("score")));
		e.put("acceptorScoreStr", aw == null ? "" : String.valueOf(score(aw.get("score"))));
		e.put("acceptorPoint", i(pk.get("acceptorPoint")));
		e.put("acceptorMoney", i(pk.get("acceptorMoney")));
		e.put("acceptorXuedou", i(pk.get("acceptorMoney")));
		e.put("aRecordUrls", aw == null ? "" : join(audioUrls(aw, base), ";"));
		e.put("pkState", pkState(pk, viewerId));
		e.put("pkResult", pk.get("pkResult") == null ? null : i(pk.get("pkResult")));
		e.put("challengerVipFlag", c != null && Users.isVip(c));
		e.put("acceptorVipFlag", a != null && Users.isVip(a));
		e.put("bookName", bookName(unit));
		e.put("partName", partName(unit, type, seq));
		e.put("courseName", unitName(unit));
		e.put("courseImage", unit == null ? img(base, null) : img(base, unit.get("imageUrl")));
		e.put("courseId", s(pk.get("unitId")));
		e.put("version", unit == null ? 1 : i(unit.get("version")));
		e.put("fileUrl", unit == null ? "" : zipUrl(base, unit));
		e.put("sectionType", type);
		e.put("sectionId", seq);
		e.put("sectionSeq", seq);
		e.put("state", "finished".equals(s(pk.get("status"))) ? 1 : 0);
		e.put("shareFlag", b(pk.get("shareFlag")));
		e.put("pkComplete", "finished".equals(s(pk.get("status"))));
		e.put("time", n(pk.get("createdAt")));
		e.put("acceptTime", pk.get("acceptTime") == null ? null : n(pk.get("acceptTime")));
		e.put("imageUrl", unit == null ? img(base, null) : img(base, unit.get("imageUrl")));
		return e;
	}

	static Map<String, Object> requirePk(Object id) throws ApiError {
		Map<String, Object> pk = id == null ? null : db().byId("pks", id);
		if (pk == null) {
			throw new ApiError(160, "pk not found");
		}
		return pk;
	}

	// ---------------------------------------------------------------- subject

	/**
	 * The user whose data an exercise call writes: the caller, or for a parent the child named by
	 * wxId, else the first child.
	 */
	static Map<String, Object> learner(Request req) throws ApiError {
		Map<String, Object> t = req.user();
		if (Users.type(t) != Users.PARENT) {
			return t;
		}
		String wx = req.param("wxId");
		if (wx != null) {
			Map<String, Object> s = Users.require(wx);
			if (!Users.mayActFor(t, s)) {
				throw new ApiError(201, "not your child");
			}
			return s;
		}
		List<Map<String, Object>> kids = Users.children(t);
		return kids.isEmpty() ? t : kids.get(0);
	}

	/** Score rows sorted by value desc with shared 1-based ranks. */
	static void rank(List<Map<String, Object>> rows, final String field) {
		Collections.sort(rows, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Double.compare(d(b.get(field)), d(a.get(field)));
			}
		});
		int rank = 0;
		double last = Double.NaN;
		for (int k = 0; k < rows.size(); k++) {
			double v = d(rows.get(k).get(field));
			if (k == 0 || v != last) {
				rank = k + 1;
				last = v;
			}
			rows.get(k).put("rank", rank);
		}
	}
}
