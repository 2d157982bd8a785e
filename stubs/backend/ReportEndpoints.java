/*
 * Replaces the app's back-end (server replacement): report/ (teacher statistics per class, per
 * student and per exercise part, computed from the stored works, PKs and login logs).
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Reads "works", "pks", "loginLogs" {userId, date, count}, "partProgress", "workPraises",
 * "workComments". The period "type" is the item order of the apps' day menus: 0 today, 1 the last 7
 * days, 2 the last 30 days (none = all time).
 */
public class ReportEndpoints implements Endpoint {

	static final String[] PATHS = { "report/findClassSummaryStat", "report/findClassDetailSt",
			"report/findClassHomewoekSt" };

	static void register(Map<String, Endpoint> routes) {
		Endpoint e = new ReportEndpoints();
		for (String p : PATHS) {
			routes.put(p, e);
		}
	}

	@Override
	public Object handle(Request req) throws Exception {
		String base = req.baseUrl();
		switch (req.path()) {
		case "report/findClassSummaryStat": {
			Map<String, Object> t = req.user();
			long since = since(req);
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Long cid : Users.classIds(t)) {
				Map<String, Object> c = Users.clazz(cid);
				if (c == null) {
					continue;
				}
				int loginPeople = 0;
				long[] sum = new long[5];
				double scoreSum = 0;
				int scored = 0;
				for (Map<String, Object> st : Users.studentsOf(cid)) {
					long[] f = figures(st, since);
					if (f[0] > 0) {
						loginPeople++;
					}
					for (int k = 0; k < 5; k++) {
						sum[k] += f[k];
					}
					for (Map<String, Object> w : worksSince(st, since)) {
						scoreSum += Content.d(w.get("score"));
						scored++;
					}
				}
				out.add(Content.map("classId", String.valueOf(cid), "className", Users.classTitle(c), "loginPeople",
						String.valueOf(loginPeople), "loginNum", String.valueOf(sum[0]), "challengeNum",
						String.valueOf(sum[1]), "pkNum", String.valueOf(sum[2]), "readingNum", String.valueOf(sum[3]),
						"readingSeconds", (int) sum[4], "avageScore", avg(scoreSum, scored)));
			}
			return Reply.list(out);
		}
		case "report/findClassDetailSt": {
			Map<String, Object> t = req.user();
			Map<String, Object> c = taught(t, req.param("classId"));
			long since = since(req);
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> st : Users.studentsOf(c.get("id"))) {
				long[] f = figures(st, since);
				double scoreSum = 0;
				List<Map<String, Object>> ws = worksSince(st, since);
				for (Map<String, Object> w : ws) {
					scoreSum += Content.d(w.get("score"));
				}
				out.add(Content.map("accountId", String.valueOf(Users.id(st)), "code", Content.s(st.get("code")), "name",
						Users.name(st), "avatar", Users.avatar(st, base), "sex",
						String.valueOf(Content.n(st.get("sex")) == 2 ? 2 : 1), "loginNum", String.valueOf(f[0]),
						"challengeNum", String.valueOf(f[1]), "pkNum", String.valueOf(f[2]), "readingNum",
						String.valueOf(f[3]), "readingSeconds", (int) f[4], "avageScore", avg(scoreSum, ws.size())));
			}
			return Reply.list(Users.page(out, req));
		}
		case "report/findClassHomewoekSt":
			return Reply.data(homework(req));
		default:
			throw new ApiError(10000, "no such endpoint");
		}
	}

	/** Start of the period of the day menus' code "type" (0 today, 1 seven days, 2 thirty days). */
	static long since(Request req) {
		int type = req.intParam("type", -1);
		return Content.periodStart(type == 0 ? 1 : type == 1 ? 7 : type == 2 ? 30 : 0);
	}

	static String avg(double sum, int n) {
		return n == 0 ? "0" : String.valueOf(Math.round(sum / n * 10) / 10.0);
	}

	static Map<String, Object> taught(Map<String, Object> t, Object classId) throws ApiError {
		Map<String, Object> c = Users.clazz(classId);
		if (c == null || !Users.teaches(t, c.get("id"))) {
			throw new ApiError(125, "no teaching right");
		}
		return c;
	}

	static List<Map<String, Object>> worksSince(Map<String, Object> st, long since) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> w : Content.worksOf(st.get("id"))) {
			if (Content.n(w.get("createdAt")) >= since) {
				out.add(w);
			}
		}
		return out;
	}

	/** {logins, passed challenges, PKs, works, recorded ms} of a student since a time. */
	static long[] figures(Map<String, Object> st, long since) {
		long[] f = new long[5];
		String sinceDay = since == 0 ? "" : Content.date(since);
		for (Map<String, Object> l : Store.get().where("loginLogs", "userId", st.get("id"))) {
			if (Content.s(l.get("date")).compareTo(sinceDay) >= 0) {
				f[0] += Math.max(1, Content.n(l.get("count")));
			}
		}
		for (Map<String, Object> w : worksSince(st, since)) {
			if (w.get("success") == null || Content.b(w.get("success"))) {
				f[1]++;
			}
			f[3]++;
			f[4] += Content.n(w.get("durationMs"));
		}
		for (Map<String, Object> pk : Store.get().rows("pks")) {
			if ((Store.same(pk.get("challengerId"), st.get("id")) || Store.same(pk.get("acceptorId"), st.get("id")))
					&& Content.n(pk.get("createdAt")) >= since) {
				f[2]++;
			}
		}
		return f;
	}

	/** report/findClassHomewoekSt: who did one part (best work each) or who did not. */
	static Map<String, Object> homework(Request req) throws ApiError {
		Map<String, Object> t = req.user();
		Map<String, Object> c = taught(t, req.param("classId"));
		String[] sec = Content.s(req.param("sectionId")).split(":");
		if (sec.length < 3) {
			throw new ApiError(134, "chapter not found");
		}
		Map<String, Object> unit = Content.requireUnit(sec[0]);
		int type = (int) Store.num(sec[1]);
		int seq = (int) Store.num(sec[2]);
		long since = since(req);
		boolean readFlag = req.boolParam("readFlag", true);
		String base = req.baseUrl();
		List<Map<String, Object>> students = Users.studentsOf(c.get("id"));
		List<Map<String, Object>> did = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> didNot = new ArrayList<Map<String, Object>>();
		int passCount = 0;
		for (Map<String, Object> st : students) {
			Map<String, Object> best = null;
			for (Map<String, Object> w : worksSince(st, since)) {
				if (Store.same(w.get("unitId"), unit.get("id")) && Content.i(w.get("partType")) == type
						&& Content.i(w.get("partIndex")) == seq
						&& (best == null || Content.d(w.get("score")) > Content.d(best.get("score")))) {
					best = w;
				}
			}
			Map<String, Object> pr = Content.progress(st.get("id"), unit.get("id"), type, seq, false);
			if (pr != null && Content.b(pr.get("passFlag"))) {
				passCount++;
			}
			Map<String, Object> row = Content.map("id", best == null ? null : Content.id(best), "wxId", Users.id(st),
					"name", Users.name(st), "code", Content.s(st.get("code")), "avatar", Users.avatar(st, base), "duration",
					best == null ? 0 : Content.i(best.get("durationMs")), "score",
					best == null ? null : Content.score(best.get("score")), "listenCount",
					pr == null ? 0 : Content.i(pr.get("listenCount")), "readCount",
					pr == null ? 0 : Content.i(pr.get("readCount")), "praiseCount",
					best == null ? 0 : Store.get().where("workPraises", "workId", best.get("id")).size(), "commentCount",
					best == null ? 0 : Store.get().where("workComments", "workId", best.get("id")).size(), "praiseFlag",
					best != null && Content.praised(best.get("id"), t.get("id")), "recommendFlag",
					best != null && Content.b(best.get("recommendFlag")));
			if (best != null) {
				did.add(row);
			} else {
				didNot.add(row);
			}
		}
		if (readFlag) {
			Content.rank(did, "score");
			for (Map<String, Object> r : did) {
				r.remove("rank");
			}
		}
		return Content.map("passCount", passCount, "studentCount", students.size(), "readCount", did.size(), "dataList",
				Users.page(readFlag ? did : didNot, req));
	}
}
