/*
 * Replaces the app's back-end (server replacement): the user/ endpoints that aggregate the
 * stored works, praises and PKs: personal cards, class and money ranks, weekly reports,
 * PK opponents, teacher class statistics and class notices.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Aggregates over the tables "works", "workPraises", "workComments", "pks" and "cardPraises". */
public class UserStatsEndpoints implements Endpoint {

	private static final long DAY = 86400000L;

	static void register(Map<String, Endpoint> routes) {
		UserStatsEndpoints e = new UserStatsEndpoints();
		for (String p : new String[] { "findPersonalCard", "findTeacherPersonalCard", "praisePersonalCard",
				"findClassRankForStudent", "findMoneyRankForStudent", "findClassRankForTeacher",
				"findMoneyRankForTeacher", "findStudentLearnReport", "findStudentWeekReport", "shareWeekReport",
				"findPkUser", "findStDailyStatistics", "findClassWork", "findClassStatistics",
				"findPartWorkForTeacher", "publishAnnouncement" }) {
			routes.put("user/" + p, e);
		}
	}

	private static Store db() {
		return Store.get();
	}

	@Override
	public Object handle(Request req) throws Exception {
		Map<String, Object> t = req.user();
		switch (req.path().substring("user/".length())) {
		case "findPersonalCard":
		case "findTeacherPersonalCard":
			return Reply.data(card(t, Users.subject(req), req.baseUrl()));
		case "praisePersonalCard":
			return praiseCard(req, t);
		case "findClassRankForStudent":
			return studentRank(req, t, true);
		case "findMoneyRankForStudent":
			return studentRank(req, t, false);
		case "findClassRankForTeacher":
			return teacherRank(req, t, true);
		case "findMoneyRankForTeacher":
			return teacherRank(req, t, false);
		case "findStudentLearnReport":
			return learnReports(req);
		case "findStudentWeekReport":
			return weekReport(req);
		case "shareWeekReport":
			return shareWeekReport(req, t);
		case "findPkUser":
			return pkUsers(req, t);
		case "findStDailyStatistics":
			return dailyStats(req, t);
		case "findClassWork":
			return classWork(req, t, false);
		case "findClassStatistics":
			return classStats(req, t);
		case "findPartWorkForTeacher":
			return classWork(req, t, true);
		case "publishAnnouncement":
			return publish(req, t);
		default:
			throw new ApiError(1110, "unknown endpoint");
		}
	}

	// ================================================================ works view

	static List<Map<String, Object>> worksOf(Object userId) {
		return db().where("works", "userId", userId);
	}

	static long time(Map<String, Object> w) {
		return Store.num(w.get("createdAt"));
	}

	static double score(Map<String, Object> w) {
		Object s = w.get("score");
		if (s == null) {
			return 0;
		}
		try {
			return Double.parseDouble(s.toString());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static boolean success(Map<String, Object> w) {
		return w.get("success") == null || Store.bool(w.get("success"));
	}

	static List<Map<String, Object>> pksOf(Object userId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : db().rows("pks")) {
			if (Store.same(p.get("challengerId"), userId) || Store.same(p.get("acceptorId"), userId)) {
				out.add(p);
			}
		}
		return out;
	}

	/** Start of the period "day": the last N days including today; 0 or less = all time. */
	static long since(int day) {
		if (day <= 0) {
			return 0;
		}
		return Users.dayStart(System.currentTimeMillis()) - (day - 1) * DAY;
	}

	/** PartWorkEntity of a work, as the viewer sees it. */
	static Map<String, Object> workEntity(Map<String, Object> w, Map<String, Object> viewer, String base) {
		Map<String, Object> author = Users.user(w.get("userId"));
		Map<String, Object> unit = db().byId("units", w.get("unitId"));
		int type = (int) Store.num(w.get("partType"));
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("id", Store.num(w.get("id")));
		e.put("name", Users.name(author));
		e.put("title", Content.workTitle(w));
		e.put("avatar", Users.avatar(author, base));
		e.put("imageUrl", unit == null ? base + "static/unit.png" : ConfigEndpoints.abs(base, unit.get("imageUrl")));
		e.put("duration", Store.num(w.get("durationMs")));
		e.put("score", (float) score(w));
		e.put("rank", 0);
		e.put("points", Store.num(w.get("point")));
		List<Map<String, Object>> praises = db().where("workPraises", "workId", w.get("id"));
		List<Map<String, Object>> praiseUser = new ArrayList<Map<String, Object>>();
		boolean praised = false;
		StringBuilder names = new StringBuilder();
		for (Map<String, Object> p : praises) {
			Map<String, Object> pu = Users.user(p.get("userId"));
			Map<String, Object> pe = new LinkedHashMap<String, Object>();
			pe.put("name", Users.name(pu));
			praiseUser.add(pe);
			if (names.length() > 0) {
				names.append(',');
			}
			names.append(Users.name(pu));
			if (viewer != null && Store.same(p.get("userId"), viewer.get("id"))) {
				praised = true;
			}
		}
		e.put("praiseUserName", names.toString());
		e.put("readCount", Store.num(w.get("readCount")));
		e.put("visibleFlag", w.get("visibleFlag") == null || Store.bool(w.get("visibleFlag")));
		e.put("checkFlag", Store.bool(w.get("checkFlag")));
		e.put("shareTime", Store.num(w.get("shareTime")));
		e.put("shareFlag", Store.bool(w.get("shareFlag")));
		e.put("typeId", type);
		e.put("accountId", Store.num(w.get("userId")));
		e.put("time", time(w));
		e.put("percent", Store.num(w.get("percent")));
		e.put("praiseCount", praises.size());
		e.put("praiseFlag", praised);
		e.put("praiseUser", praiseUser);
		e.put("commentCount", db().where("workComments", "workId", w.get("id")).size());
		e.put("comments", new ArrayList<Object>());
		e.put("recommendFlag", Store.bool(w.get("recommendFlag")));
		e.put("listenerCount", Store.num(w.get("listenerCount")));
		e.put("pkFlag", success(w) && viewer != null && !Store.same(viewer.get("id"), w.get("userId")));
		e.put("createUserId", Store.num(w.get("userId")));
		e.put("vipFlag", author != null && Users.isVip(author));
		e.put("newFlag", time(w) >= Users.dayStart(System.currentTimeMillis()));
		return e;
	}

	// ================================================================ cards

	static Map<String, Object> card(Map<String, Object> t, Map<String, Object> s, String base) {
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		List<Map<String, Object>> works = worksOf(s.get("id"));
		List<Map<String, Object>> praises = db().where("cardPraises", "targetId", s.get("id"));
		boolean praised = false;
		for (Map<String, Object> p : praises) {
			if (Store.same(p.get("userId"), t.get("id"))) {
				praised = true;
			}
		}
		long today = Users.dayStart(System.currentTimeMillis());
		long weekAgo = today - 6 * DAY;
		int success = 0;
		int todayChallenge = 0;
		long readingMs = 0;
		double total = 0;
		int recommended = 0;
		int shared = 0;
		int weekPoints = 0;
		Set<String> passed = new HashSet<String>();
		Set<Long> days = new HashSet<Long>();
		Map<String, Object> latest = null;
		for (Map<String, Object> w : works) {
			total += score(w);
			readingMs += Store.num(w.get("durationMs"));
			if (success(w)) {
				success++;
				passed.add(w.get("unitId") + ":" + w.get("partType") + ":" + w.get("partIndex"));
			}
			if (time(w) >= today) {
				todayChallenge++;
			}
			if (time(w) >= weekAgo) {
				weekPoints += Store.num(w.get("point"));
			}
			if (Store.bool(w.get("recommendFlag"))) {
				recommended++;
			}
			if (Store.bool(w.get("shareFlag"))) {
				shared++;
			}
			days.add(Users.dayStart(time(w)));
			if (latest == null || time(w) > time(latest)) {
				latest = w;
			}
		}
		int interact = 0;
		for (Map<String, Object> c : db().rows("workComments")) {
			if (Store.same(c.get("userId"), s.get("id"))) {
				interact++;
			}
		}
		interact += db().where("workPraises", "userId", s.get("id")).size();
		List<Map<String, Object>> logins = db().where("loginLogs", "userId", s.get("id"));
		for (Map<String, Object> l : logins) {
			try {
				days.add(Users.dayStart(new SimpleDateFormat("yyyy-MM-dd").parse(Store.str(l.get("date"))).getTime()));
			} catch (Exception ex) {
				// ignore
			}
		}
		int points = (int) Store.num(s.get("points"));
		e.put("praiseFlag", praised);
		e.put("praiseCount", praises.size());
		e.put("readingSeconds", (int) readingMs);
		e.put("pkNum", pksOf(s.get("id")).size());
		e.put("challengeSuccessNum", success);
		e.put("todayChallengeNum", todayChallenge);
		e.put("schoolMoney", Store.num(s.get("schoolMoney")));
		e.put("interactNum", interact);
		e.put("worksRecommendNum", recommended);
		e.put("sex", Store.num(s.get("sex")) == 2 ? 2 : 1);
		e.put("money", Store.num(s.get("money")));
		e.put("incrementPoint", weekPoints);
		Map<String, Object> ue = Users.entity(s, base);
		// the card puts school and grade before the class's own name
		List<Long> cids = Users.classIds(s);
		Map<String, Object> fc = cids.isEmpty() ? null : Users.clazz(cids.get(0));
		e.put("className", fc == null ? "" : Store.str(fc.get("name")));
		e.put("gradeName", ue.get("gradeName"));
		e.put("schoolName", ue.get("schoolName"));
		e.put("readingNum", works.size());
		e.put("totalDays", days.size());
		e.put("avatar", ue.get("avatar"));
		e.put("passNum", passed.size());
		e.put("totalScore", (float) total);
		e.put("shareNum", shared);
		e.put("works", latest == null ? null : workEntity(latest, t, base));
		e.put("name", ue.get("name"));
		e.put("points", points);
		e.put("continueLoginDay", continueLoginDays(s));
		e.put("loginCode", ue.get("loginCode"));
		e.put("averageScore", works.isEmpty() ? 0f : (float) (Math.round(total / works.size() * 10) / 10.0));
		e.put("recommendCount", recommended);
		e.put("vipFlag", Users.isVip(s));
		e.put("previousPoint", points - weekPoints);
		if (Users.type(s) == Users.TEACHER) {
			for (Long cid : Users.classIds(s)) {
				for (Map<String, Object> st : Users.studentsOf(cid)) {
					for (Map<String, Object> w : worksOf(st.get("id"))) {
						if (Store.bool(w.get("recommendFlag"))) {
							e.put("worksRecommendNum", (int) Store.num(e.get("worksRecommendNum")) + 1);
						}
					}
				}
			}
		}
		// none where there is no evaluation (the card shows 暂无数据)
		e.put("evaluation", Store.str(s.get("evaluation")).isEmpty() ? null : Store.str(s.get("evaluation")));
		e.put("evaluationExtra", null);
		return e;
	}

	static int continueLoginDays(Map<String, Object> s) {
		Set<String> dates = new HashSet<String>();
		for (Map<String, Object> l : db().where("loginLogs", "userId", s.get("id"))) {
			dates.add(Store.str(l.get("date")));
		}
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		int n = 0;
		long d = System.currentTimeMillis();
		while (dates.contains(f.format(new Date(d)))) {
			n++;
			d -= DAY;
		}
		return n;
	}

	private Object praiseCard(Request req, Map<String, Object> t) throws ApiError {
		Map<String, Object> s = Users.require(req.param("wxId"));
		synchronized (db()) {
			boolean has = false;
			for (Map<String, Object> p : db().where("cardPraises", "targetId", s.get("id"))) {
				if (Store.same(p.get("userId"), t.get("id"))) {
					has = true;
				}
			}
			if (!has) {
				Map<String, Object> p = new LinkedHashMap<String, Object>();
				p.put("userId", t.get("id"));
				p.put("targetId", s.get("id"));
				p.put("time", System.currentTimeMillis());
				db().insert("cardPraises", p);
			}
		}
		return Reply.data(card(t, s, req.baseUrl()));
	}

	// ================================================================ ranks

	/** The value ranked: kind "week" / "month" (points of works since the period's start), "money", "schoolMoney", "points". */
	static long value(Map<String, Object> u, String kind) {
		switch (kind) {
		case "week":
			return pointsSince(u, weekEnd(System.currentTimeMillis()) - 6 * DAY);
		case "month":
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(Users.dayStart(System.currentTimeMillis()));
			c.set(Calendar.DAY_OF_MONTH, 1);
			return pointsSince(u, c.getTimeInMillis());
		case "money":
			return Store.num(u.get("money"));
		case "schoolMoney":
			return Store.num(u.get("schoolMoney"));
		default:
			return Store.num(u.get("points"));
		}
	}

	static long pointsSince(Map<String, Object> u, long start) {
		long n = 0;
		for (Map<String, Object> w : worksOf(u.get("id"))) {
			if (time(w) >= start) {
				n += Store.num(w.get("point"));
			}
		}
		return n;
	}

	/** rankType 1 this week, 2 this month, 3 all time: points of the period. */
	static String classKind(int rankType) {
		return rankType == 1 ? "week" : rankType == 2 ? "month" : "points";
	}

	static String moneyKind(int type) {
		return type == 1 || type == 0 ? "money" : type == 2 ? "schoolMoney" : "points";
	}

	/** Rank rows (PointRankEntity), sorted descending, equal values sharing a rank. */
	static List<Map<String, Object>> ranking(List<Map<String, Object>> users, final String kind, String base) {
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(users);
		final Map<Object, Long> vals = new LinkedHashMap<Object, Long>();
		for (Map<String, Object> u : sorted) {
			vals.put(u.get("id"), value(u, kind));
		}
		Collections.sort(sorted, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				int c = Long.compare(vals.get(b.get("id")), vals.get(a.get("id")));
				return c != 0 ? c : Long.compare(Users.id(a), Users.id(b));
			}
		});
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		int rank = 0;
		long prev = Long.MIN_VALUE;
		for (int i = 0; i < sorted.size(); i++) {
			Map<String, Object> u = sorted.get(i);
			long v = vals.get(u.get("id"));
			if (v != prev) {
				rank = i + 1;
				prev = v;
			}
			Map<String, Object> e = new LinkedHashMap<String, Object>();
			e.put("id", Users.id(u));
			e.put("name", Users.name(u));
			e.put("avatar", Users.avatar(u, base));
			Map<String, Object> c = Users.studentClass(u);
			e.put("className", Users.classTitle(c));
			Map<String, Object> g = Users.grade(c != null ? c.get("gradeId") : u.get("gradeId"));
			e.put("gradeName", g == null ? "" : Store.str(g.get("name")));
			Map<String, Object> s = Users.schoolOf(u);
			e.put("schoolName", s == null ? "" : Store.str(s.get("name")));
			e.put("points", "money".equals(kind) || "schoolMoney".equals(kind) ? Store.num(u.get("points")) : v);
			e.put("money", Store.num(u.get("money")));
			e.put("schoolMoney", Store.num(u.get("schoolMoney")));
			e.put("rank", rank);
			out.add(e);
		}
		return out;
	}

	static List<Map<String, Object>> studentsOfSchool(Object schoolId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : db().rows("users")) {
			if (Users.type(u) != Users.STUDENT) {
				continue;
			}
			Map<String, Object> s = Users.schoolOf(u);
			if (schoolId == null || s != null && Store.same(s.get("id"), schoolId)) {
				out.add(u);
			}
		}
		return out;
	}

	private Object studentRank(Request req, Map<String, Object> t, boolean classBoard) throws ApiError {
		Map<String, Object> s = Users.subject(req);
		String kind;
		List<Map<String, Object>> users;
		if (classBoard) {
			kind = classKind(req.intParam("rankType", 0));
			Map<String, Object> c = Users.studentClass(s);
			users = c == null ? new ArrayList<Map<String, Object>>() : Users.studentsOf(c.get("id"));
		} else {
			kind = moneyKind(req.intParam("type", 1));
			Map<String, Object> school = Users.schoolOf(s);
			users = studentsOfSchool(school == null ? null : school.get("id"));
		}
		if (!users.contains(s) && Users.type(s) == Users.STUDENT) {
			users.add(s);
		}
		List<Map<String, Object>> all = ranking(users, kind, req.baseUrl());
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		int rank = 0;
		long own = value(s, kind);
		for (Map<String, Object> r : all) {
			if (Store.same(r.get("id"), s.get("id"))) {
				rank = (int) Store.num(r.get("rank"));
			}
		}
		e.put("rank", rank);
		e.put("rankOffset", 0);
		e.put("points", own);
		e.put("currentPoints", own);
		e.put("money", Store.num(s.get("money")));
		e.put("schoolMoney", Store.num(s.get("schoolMoney")));
		e.put("rankList", Users.page(all, req));
		return Reply.data(e);
	}

	private Object teacherRank(Request req, Map<String, Object> t, boolean classBoard) throws ApiError {
		String kind = classBoard ? classKind(req.intParam("rankType", 0)) : moneyKind(req.intParam("type", 1));
		List<Map<String, Object>> users;
		if (req.param("classId") != null) {
			users = Users.studentsOf(req.param("classId"));
		} else {
			Map<String, Object> school = Users.schoolOf(t);
			users = school == null ? new ArrayList<Map<String, Object>>() : studentsOfSchool(school.get("id"));
		}
		return Reply.list(Users.page(ranking(users, kind, req.baseUrl()), req));
	}

	// ================================================================ weekly reports

	/** The Sunday ending the week that holds t (00:00 of that day). */
	static long weekEnd(long t) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(Users.dayStart(t));
		int dow = c.get(Calendar.DAY_OF_WEEK); // 1 = Sunday
		int add = dow == Calendar.SUNDAY ? 0 : 8 - dow;
		c.add(Calendar.DAY_OF_MONTH, add);
		return c.getTimeInMillis();
	}

	static Map<String, Object> report(Map<String, Object> s, long end) {
		return report(s, end - 6 * DAY, end);
	}

	/** Figures of the days start..end (00:00 of each). */
	static Map<String, Object> report(Map<String, Object> s, long start, long end) {
		long stop = end + DAY;
		int points = 0;
		int money = 0;
		int success = 0;
		long readMs = 0;
		double total = 0;
		int count = 0;
		Set<String> passed = new HashSet<String>();
		float[] pc = new float[7];
		float[] rc = new float[7];
		float[] wc = new float[7];
		float[] nc = new float[7];
		for (Map<String, Object> w : worksOf(s.get("id"))) {
			long tm = time(w);
			if (tm < start || tm >= stop) {
				continue;
			}
			int d = (int) ((Users.dayStart(tm) - start) / DAY);
			d = Math.max(0, Math.min(6, d));
			count++;
			total += score(w);
			points += Store.num(w.get("point"));
			money += Store.num(w.get("money"));
			readMs += Store.num(w.get("durationMs"));
			if (success(w)) {
				success++;
				passed.add(w.get("unitId") + ":" + w.get("partType") + ":" + w.get("partIndex"));
			}
			pc[d] += Store.num(w.get("point"));
			rc[d] += Store.num(w.get("durationMs"));
			wc[d] += Store.num(w.get("wordNum"));
			nc[d] += 1;
		}
		int pk = 0;
		for (Map<String, Object> p : pksOf(s.get("id"))) {
			long tm = Store.num(p.get("createdAt"));
			if (tm >= start && tm < stop) {
				pk++;
			}
		}
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(end));
		e.put("id", Long.parseLong(date.replace("-", "")));
		e.put("statDate", date);
		e.put("points", points);
		e.put("money", money);
		e.put("passNum", passed.size());
		e.put("challengeSuccessNum", success);
		e.put("pkNum", pk);
		e.put("readingNum", count);
		e.put("readingSeconds", (int) readMs);
		e.put("avageScore", count == 0 ? 0f : (float) (Math.round(total / count * 10) / 10.0));
		e.put("weekStFlag", true);
		e.put("stDateStr", new SimpleDateFormat("MM.dd").format(new Date(start)) + "-"
				+ new SimpleDateFormat("MM.dd").format(new Date(end)));
		e.put("pointChart", chart(pc));
		e.put("readSecondChart", chart(rc));
		e.put("wordNumChart", chart(wc));
		e.put("workNumChart", chart(nc));
		return e;
	}

	static List<Map<String, Object>> chart(float[] v) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < v.length; i++) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", i + 1);
			m.put("type", i + 1);
			m.put("value", v[i]);
			out.add(m);
		}
		return out;
	}

	static Map<String, Object> reportWithOffset(Map<String, Object> s, long end) {
		Map<String, Object> r = report(s, end);
		r.put("rankOffset", weekRank(s, end - 7 * DAY) - weekRank(s, end));
		return r;
	}

	/** The pupil's place in the class by the points of the week ending end. */
	static int weekRank(Map<String, Object> s, long end) {
		Map<String, Object> c = Users.studentClass(s);
		long own = Store.num(report(s, end).get("points"));
		int rank = 1;
		for (Map<String, Object> u : c == null ? new ArrayList<Map<String, Object>>() : Users.studentsOf(c.get("id"))) {
			if (Store.num(report(u, end).get("points")) > own) {
				rank++;
			}
		}
		return rank;
	}

	private Object learnReports(Request req) throws ApiError {
		Map<String, Object> s = Users.subject(req);
		long first = Store.num(s.get("createdAt"));
		for (Map<String, Object> w : worksOf(s.get("id"))) {
			if (first <= 0 || time(w) < first) {
				first = time(w);
			}
		}
		long now = System.currentTimeMillis();
		if (first <= 0) {
			first = now;
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (long end = weekEnd(now); end >= weekEnd(first) && out.size() < 104; end -= 7 * DAY) {
			out.add(reportWithOffset(s, end));
			for (long day = Math.min(end, Users.dayStart(now)); day > end - 7 * DAY; day -= DAY) {
				Map<String, Object> r = report(s, day, day);
				if (Store.num(r.get("readingNum")) > 0) {
					r.put("weekStFlag", false);
					out.add(r);
				}
			}
		}
		return Reply.list(Users.page(out, req));
	}

	private Object weekReport(Request req) throws ApiError {
		Map<String, Object> s = Users.subject(req);
		long end;
		try {
			end = req.param("statDate") == null ? weekEnd(System.currentTimeMillis())
					: weekEnd(new SimpleDateFormat("yyyy-MM-dd").parse(req.param("statDate")).getTime());
		} catch (Exception e) {
			throw new ApiError(1102, "bad statDate");
		}
		return Reply.data(reportWithOffset(s, end));
	}

	private Object shareWeekReport(Request req, Map<String, Object> t) throws ApiError {
		String wx = req.param("sharedWxId") != null ? req.param("sharedWxId") : req.param("wxId");
		Map<String, Object> s = wx == null ? t : Users.require(wx);
		String id = req.param("reportId");
		String date = id != null && id.matches("\\d{8}")
				? id.substring(0, 4) + "-" + id.substring(4, 6) + "-" + id.substring(6)
				: new SimpleDateFormat("yyyy-MM-dd").format(new Date(weekEnd(System.currentTimeMillis())));
		if (!Users.mayActFor(t, s)) {
			throw new ApiError(140, "report not found");
		}
		Store.get().insert("shares", Content.map("kind", "weekReport", "refId", id, "userId", t.get("id"), "sharedWxId",
				Users.id(s), "statDate", date, "time", System.currentTimeMillis()));
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("title", Users.name(s) + " " + date);
		e.put("descp", "学习周报");
		e.put("url", req.baseUrl() + "report/week.html?wxId=" + Users.id(s) + "&date=" + date);
		e.put("imageUrl", Users.avatar(s, req.baseUrl()));
		e.put("name", Users.name(s));
		e.put("bookName", "");
		e.put("duration", "0");
		e.put("score", 0f);
		e.put("sex", Store.num(s.get("sex")) == 2 ? "2" : "1");
		return Reply.data(e);
	}

	/** The share page of a weekly report. */
	static RawReply weekReportPage(Request req) throws Exception {
		Map<String, Object> s = Users.user(req.param("wxId"));
		if (s == null) {
			return ConfigEndpoints.html(404, "没有找到", "<p>没有这份周报。</p>");
		}
		long end = req.param("date") == null ? weekEnd(System.currentTimeMillis())
				: weekEnd(new SimpleDateFormat("yyyy-MM-dd").parse(req.param("date")).getTime());
		Map<String, Object> r = reportWithOffset(s, end);
		r.put("readingSeconds", Store.num(r.get("readingSeconds")) / 1000);
		StringBuilder b = new StringBuilder("<table>");
		String[] keys = { "statDate", "points", "money", "passNum", "challengeSuccessNum", "pkNum", "readingNum",
				"readingSeconds", "avageScore" };
		String[] labels = { "日期", "乐学分", "乐学豆", "闯关", "挑战成功", "PK", "作品数", "录音时长（秒）", "平均分" };
		for (int i = 0; i < keys.length; i++) {
			b.append("<tr><th>").append(labels[i]).append("</th><td>").append(ConfigEndpoints.esc(Store.str(r.get(keys[i]))))
					.append("</td></tr>");
		}
		b.append("</table>");
		return ConfigEndpoints.html(200, Users.name(s) + " " + Store.str(r.get("statDate")), b.toString());
	}

	// ================================================================ PK opponents

	static boolean passed(Object userId, String unitId, int type, int seq) {
		for (Map<String, Object> w : worksOf(userId)) {
			if (Store.same(w.get("unitId"), unitId) && Store.num(w.get("partType")) == type
					&& Store.num(w.get("partIndex")) == seq && success(w)) {
				return true;
			}
		}
		return false;
	}

	static boolean openPk(Object a, Object b) {
		for (Map<String, Object> p : pksOf(a)) {
			boolean pair = Store.same(p.get("challengerId"), b) || Store.same(p.get("acceptorId"), b);
			String st = Store.str(p.get("status"));
			if (pair && (st.isEmpty() || "waiting".equals(st) || "accepted".equals(st))) {
				return true;
			}
		}
		return false;
	}

	private Object pkUsers(Request req, Map<String, Object> t) throws ApiError {
		String unitId = req.param("uid");
		int type = req.intParam("type", 0);
		int seq = req.intParam("seq", 0);
		Map<String, Object> me = t;
		if (Users.type(t) == Users.PARENT) {
			List<Map<String, Object>> kids = Users.children(t);
			me = req.param("wxId") != null ? Users.require(req.param("wxId")) : kids.isEmpty() ? t : kids.get(0);
		}
		List<Map<String, Object>> candidates = new ArrayList<Map<String, Object>>();
		Map<String, Object> c = Users.studentClass(me);
		if (c != null) {
			candidates.addAll(Users.studentsOf(c.get("id")));
		}
		if (candidates.size() <= 1) {
			Map<String, Object> school = Users.schoolOf(me);
			if (school != null) {
				candidates = studentsOfSchool(school.get("id"));
			}
		}
		boolean canStart = Users.todayPkNum(me) < (me.get("maxPkNum") == null ? 5 : Store.num(me.get("maxPkNum")));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : candidates) {
			if (Store.same(u.get("id"), me.get("id"))) {
				continue;
			}
			Map<String, Object> e = new LinkedHashMap<String, Object>();
			e.put("id", Users.id(u));
			e.put("name", Users.name(u));
			e.put("code", Store.str(u.get("code")));
			e.put("avatar", Users.avatar(u, req.baseUrl()));
			e.put("sex", Store.num(u.get("sex")) == 2 ? 2 : 1);
			e.put("points", Store.num(u.get("points")));
			Map<String, Object> uc = Users.studentClass(u);
			Map<String, Object> g = Users.grade(uc != null ? uc.get("gradeId") : u.get("gradeId"));
			e.put("gradeName", g == null ? "" : Store.str(g.get("name")));
			e.put("className", uc == null ? "" : Store.str(uc.get("name")));
			boolean p = unitId != null && passed(u.get("id"), unitId, type, seq);
			e.put("passFlag", p);
			e.put("pkFlag", p && canStart && !openPk(me.get("id"), u.get("id")));
			out.add(e);
		}
		return Reply.list(Users.page(out, req));
	}

	// ================================================================ teacher statistics

	private static Map<String, Object> taughtClass(Request req, Map<String, Object> t) throws ApiError {
		Map<String, Object> c = Users.clazz(req.param("classId"));
		if (c == null) {
			throw new ApiError(121, "class not found");
		}
		if (!Users.teaches(t, c.get("id"))) {
			throw new ApiError(125, "no teaching right");
		}
		return c;
	}

	private static List<Map<String, Object>> worksIn(Map<String, Object> student, long since) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> w : worksOf(student.get("id"))) {
			if (time(w) >= since) {
				out.add(w);
			}
		}
		return out;
	}

	private Object dailyStats(Request req, Map<String, Object> t) throws ApiError {
		Map<String, Object> c = taughtClass(req, t);
		int day = req.intParam("day", 0);
		long since = since(day);
		long prevSince = day <= 0 ? 0 : since - day * DAY;
		final List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : Users.studentsOf(c.get("id"))) {
			List<Map<String, Object>> ws = worksIn(s, since);
			double total = 0;
			int points = 0;
			long listen = 0;
			for (Map<String, Object> w : ws) {
				total += score(w);
				points += Store.num(w.get("point"));
				listen += Store.num(w.get("listenerCount"));
			}
			int prevPoints = 0;
			for (Map<String, Object> w : worksOf(s.get("id"))) {
				if (time(w) >= prevSince && time(w) < since) {
					prevPoints += Store.num(w.get("point"));
				}
			}
			Map<String, Object> e = new LinkedHashMap<String, Object>();
			e.put("id", Users.id(s));
			e.put("accountId", Users.id(s));
			e.put("name", Users.name(s));
			e.put("avatar", Users.avatar(s, req.baseUrl()));
			e.put("averageScore", ws.isEmpty() ? "0" : String.valueOf(Math.round(total / ws.size() * 10) / 10.0));
			e.put("currentPoint", String.valueOf(points));
			e.put("listenerCount", String.valueOf(listen));
			e.put("readingCount", String.valueOf(ws.size()));
			e.put("offset", String.valueOf(points - prevPoints));
			out.add(e);
		}
		Collections.sort(out, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(Store.num(b.get("currentPoint")), Store.num(a.get("currentPoint")));
			}
		});
		return Reply.list(Users.page(out, req));
	}

	private Object classWork(Request req, Map<String, Object> t, boolean onePart) throws ApiError {
		Map<String, Object> c = taughtClass(req, t);
		long since = since(req.intParam("day", 0));
		List<Map<String, Object>> works = new ArrayList<Map<String, Object>>();
		// one part: a row for each pupil of the class, with the pupil's best passed work where there is one
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : Users.studentsOf(c.get("id"))) {
			Map<String, Object> best = null;
			for (Map<String, Object> w : worksIn(s, since)) {
				if (onePart && !(Store.same(w.get("unitId"), req.param("unitId"))
						&& Store.num(w.get("partIndex")) == req.intParam("seq", -1)
						&& Store.num(w.get("partType")) == req.intParam("typeId", -1))) {
					continue;
				}
				works.add(w);
				if (success(w) && (best == null || score(w) > score(best))) {
					best = w;
				}
			}
			if (onePart) {
				Map<String, Object> row = best != null ? workEntity(best, t, req.baseUrl())
						: Content.map("name", Users.name(s), "avatar", Users.avatar(s, req.baseUrl()), "accountId",
								Users.id(s));
				Map<String, Object> pr = Content.progress(s.get("id"), req.param("unitId"), req.intParam("typeId", -1),
						req.intParam("seq", -1), false);
				row.put("readCount", pr == null ? 0 : Content.i(pr.get("readCount")));
				rows.add(row);
			}
		}
		if (onePart) {
			return Reply.list(Users.page(rows, req));
		}
		Collections.sort(works, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> a, Map<String, Object> b) {
				return Long.compare(time(b), time(a));
			}
		});
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> w : Users.page(works, req)) {
			out.add(workEntity(w, t, req.baseUrl()));
		}
		return Reply.list(out);
	}

	private Object classStats(Request req, Map<String, Object> t) throws ApiError {
		Map<String, Object> c = taughtClass(req, t);
		long since = since(req.intParam("day", 0));
		List<Map<String, Object>> students = Users.studentsOf(c.get("id"));
		int users = 0;
		int works = 0;
		double total = 0;
		long readMs = 0;
		for (Map<String, Object> s : students) {
			List<Map<String, Object>> ws = worksIn(s, since);
			if (!ws.isEmpty()) {
				users++;
			}
			for (Map<String, Object> w : ws) {
				works++;
				total += score(w);
				readMs += Store.num(w.get("durationMs"));
			}
		}
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("count", students.size());
		e.put("avgScore", works == 0 ? 0 : (int) Math.round(total / works));
		e.put("challengeUserNum", users);
		e.put("challengeNum", works);
		e.put("totalReadSeconds", (int) (readMs / 1000));
		e.put("avgReadSeconds", users == 0 ? 0 : (int) (readMs / 1000 / users));
		return Reply.data(e);
	}

	private Object publish(Request req, Map<String, Object> t) throws ApiError {
		Map<String, Object> c = taughtClass(req, t);
		String content = req.paramDecoded("content");
		String image = req.paramDecoded("image");
		String sound = req.paramDecoded("sound");
		if (content == null && image == null && sound == null) {
			throw new ApiError(1102, "empty notice");
		}
		Map<String, Object> n = new LinkedHashMap<String, Object>();
		n.put("classId", c.get("id"));
		n.put("teacherId", t.get("id"));
		n.put("content", content == null ? "" : content);
		n.put("image", image == null ? "" : image.startsWith("http") ? image : UploadEndpoints.url(req.baseUrl(), image));
		n.put("sound", sound == null ? "" : sound.startsWith("http") ? sound : UploadEndpoints.url(req.baseUrl(), sound));
		n.put("length", req.intParam("length", 0));
		n.put("time", System.currentTimeMillis());
		db().insert("notices", n);
		// The notice goes to the class's pupils as a push (message type 2) to their alias, the wxId
		// the app gives the push service. That service can't be had here: the push stays in "pushes"
		// for the push stand-in to deliver (JPushInterface.sendMessage).
		for (Map<String, Object> st : Users.studentsOf(c.get("id"))) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("type", 2);
			m.put("title", Users.name(t));
			m.put("senderName", Users.name(t));
			m.put("content", n.get("content"));
			m.put("busiId", String.valueOf(n.get("id")));
			m.put("time", n.get("time"));
			queuePush(st, m);
		}
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "id", "classId", "content", "image", "sound", "length", "time" }) {
			e.put(k, n.get(k));
		}
		return Reply.data(e);
	}

	/** Queues a push message for the user's alias (the wxId) in "pushes", for the push stand-in to deliver. */
	static void queuePush(Map<String, Object> user, Map<String, Object> message) {
		Map<String, Object> push = new LinkedHashMap<String, Object>();
		push.put("alias", String.valueOf(user.get("id")));
		push.put("message", Json.write(message));
		db().insert("pushes", push);
	}
}
