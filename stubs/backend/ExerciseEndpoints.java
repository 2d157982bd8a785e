/*
 * Replaces the app's back-end (server replacement): exercise/ (challenge results, their
 * recordings, and PK duels: start, accept, give up, quit, detail, lists, statistics).
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

/**
 * Tables: "works" (created here), "partProgress", "pks" {id, challengerId, acceptorId, unitId,
 * sectionType, sectionSeq, status waiting|accepted|finished|given_up|quit, challengerWorkId,
 * acceptorWorkId, winnerId, pkResult, challengePoint, challengeMoney, acceptorPoint,
 * acceptorMoney, createdAt, acceptTime, finishedAt, shareFlag}.
 */
public class ExerciseEndpoints implements Endpoint {

	static final String[] PATHS = { "exercise/submitChallengeResult", "exercise/submitChallengeRecordFiles",
			"exercise/startPk", "exercise/acceptPk", "exercise/giveUpPk", "exercise/quitePk", "exercise/findPkDetail",
			"exercise/findPkInfo", "exercise/findMyUncompletePk", "exercise/findPkHistory", "exercise/findPkStatistic",
			"exercise/sharePk" };

	/** Points and money for a PK win, and points for a draw. */
	static final int PK_WIN_POINT = 3;
	static final int PK_WIN_MONEY = 1;
	static final int PK_DRAW_POINT = 1;

	/** The app builds the result JSON by hand; read it leniently. */
	static final ObjectMapper LENIENT = JsonMapper.builder()
			.enable(JsonReadFeature.ALLOW_UNESCAPED_CONTROL_CHARS, JsonReadFeature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER,
					JsonReadFeature.ALLOW_TRAILING_COMMA, JsonReadFeature.ALLOW_NON_NUMERIC_NUMBERS,
					JsonReadFeature.ALLOW_SINGLE_QUOTES)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false).build();

	static void register(Map<String, Endpoint> routes) {
		Endpoint e = new ExerciseEndpoints();
		for (String p : PATHS) {
			routes.put(p, e);
		}
	}

	@Override
	public Object handle(Request req) throws Exception {
		String base = req.baseUrl();
		switch (req.path()) {
		case "exercise/submitChallengeResult":
			return Reply.data(submit(req));
		case "exercise/submitChallengeRecordFiles":
			return Reply.data(recordFiles(req));
		case "exercise/startPk":
			return Reply.data(startPk(req));
		case "exercise/acceptPk": {
			Map<String, Object> t = Content.learner(req);
			Map<String, Object> pk = Content.requirePk(req.param("pkId"));
			if (!Store.same(pk.get("acceptorId"), t.get("id"))) {
				throw new ApiError(162, "not a participant");
			}
			synchronized (Store.get()) {
				if (Content.isOpen(pk) && !"accepted".equals(Content.s(pk.get("status")))) {
					pk.put("status", "accepted");
					pk.put("acceptTime", System.currentTimeMillis());
				}
			}
			return Reply.data(Content.pkEntity(pk, t.get("id"), base));
		}
		case "exercise/giveUpPk": {
			Map<String, Object> t = Content.learner(req);
			Map<String, Object> pk = Content.requirePk(req.param("id"));
			if (!Store.same(pk.get("acceptorId"), t.get("id"))) {
				throw new ApiError(162, "not a participant");
			}
			end(pk, "given_up");
			return Reply.ok();
		}
		case "exercise/quitePk": {
			Map<String, Object> t = Content.learner(req);
			Map<String, Object> pk = Content.requirePk(req.param("id"));
			if (!Store.same(pk.get("acceptorId"), t.get("id")) && !Store.same(pk.get("challengerId"), t.get("id"))) {
				throw new ApiError(162, "not a participant");
			}
			end(pk, "quit");
			return Reply.ok();
		}
		case "exercise/findPkDetail":
		case "exercise/findPkInfo": {
			Map<String, Object> s = Users.subject(req);
			String id = req.param("id") != null ? req.param("id") : req.param("pkId");
			Map<String, Object> pk = Content.requirePk(id);
			return Reply.data(Content.pkEntity(pk, s.get("id"), base));
		}
		case "exercise/findMyUncompletePk":
		case "exercise/findPkHistory": {
			Map<String, Object> s = Users.subject(req);
			boolean open = "exercise/findMyUncompletePk".equals(req.path());
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> pk : Store.get().rows("pks")) {
				boolean mine = Store.same(pk.get("challengerId"), s.get("id")) || Store.same(pk.get("acceptorId"), s.get("id"));
				if (mine && Content.isOpen(pk) == open) {
					rows.add(pk);
				}
			}
			Content.newestFirst(rows, "createdAt");
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> pk : Users.page(rows, req)) {
				out.add(Content.pkEntity(pk, s.get("id"), base));
			}
			return Reply.list(out);
		}
		case "exercise/findPkStatistic": {
			Map<String, Object> s = Users.subject(req);
			int challenge = 0;
			int challenged = 0;
			int win = 0;
			int lose = 0;
			int draw = 0;
			for (Map<String, Object> pk : Store.get().rows("pks")) {
				boolean c = Store.same(pk.get("challengerId"), s.get("id"));
				boolean a = Store.same(pk.get("acceptorId"), s.get("id"));
				if (!c && !a) {
					continue;
				}
				if (c) {
					challenge++;
				} else {
					challenged++;
				}
				if ("finished".equals(Content.s(pk.get("status")))) {
					int st = Content.pkState(pk, s.get("id"));
					if (st == 5) {
						win++;
					} else if (st == 7) {
						lose++;
					} else {
						draw++;
					}
				}
			}
			int done = win + lose + draw;
			return Reply.data(Content.map("challengeNum", challenge, "beChallengedNum", challenged, "winNum", win,
					"failedNum", lose, "drawNum", draw, "winRate", done == 0 ? 0 : win * 100 / done));
		}
		case "exercise/sharePk": {
			req.user();
			Map<String, Object> pk = Content.requirePk(req.param("id"));
			pk.put("shareFlag", true);
			return Reply.ok();
		}
		default:
			throw new ApiError(10000, "no such endpoint");
		}
	}

	// ---------------------------------------------------------------- results

	/** The result "data" parsed leniently; fields read by regular expressions when JSON fails. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> parseResult(String data) {
		try {
			return LENIENT.readValue(data, Map.class);
		} catch (Exception e) {
			Map<String, Object> m = Content.map("isCompleted", find(data, "isCompleted", "false"), "isSuccess",
					find(data, "isSuccess", "false"), "partIndex", find(data, "partIndex", "0"), "partType",
					find(data, "partType", "0"), "courseId", find(data, "courseId", ""), "fileCount",
					find(data, "fileCount", "0"), "beginTime", find(data, "beginTime", ""), "endTime",
					find(data, "endTime", ""));
			List<Object> recs = new ArrayList<Object>();
			Matcher sm = Pattern.compile("\"duration\"\\s*:\\s*(-?[0-9.]+)[^{}]*?\"score\"\\s*:\\s*(-?[0-9.]+)")
					.matcher(data);
			while (sm.find()) {
				recs.add(Content.map("duration", sm.group(1), "score", sm.group(2)));
			}
			m.put("records", recs);
			return m;
		}
	}

	static String find(String data, String key, String dflt) {
		Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"?([^\",}]*)\"?").matcher(data);
		return m.find() ? m.group(1).trim() : dflt;
	}

	/** Every record result {duration, score} of the parsed data. */
	static List<Map<String, Object>> records(Map<String, Object> r) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		if (r.get("records") instanceof List) {
			return Content.list(r.get("records"));
		}
		for (Map<String, Object> ex : Content.list(r.get("exercises"))) {
			Object recs = ex.get("records");
			if (recs instanceof Map) {
				for (Object v : ((Map<?, ?>) recs).values()) {
					if (v instanceof Map) {
						@SuppressWarnings("unchecked")
						Map<String, Object> rec = (Map<String, Object>) v;
						out.add(rec);
					}
				}
			} else {
				out.addAll(Content.list(recs));
			}
		}
		return out;
	}

	/** exercise/submitChallengeResult (server.md 6.2, 6.3, 6.5). */
	static Map<String, Object> submit(Request req) throws ApiError {
		Map<String, Object> s = Content.learner(req);
		String data = req.param("data");
		if (data == null) {
			throw new ApiError(1102, "data missing");
		}
		Map<String, Object> r = parseResult(data);
		Map<String, Object> unit = Content.requireUnit(Content.s(r.get("courseId")));
		int partType = Content.i(r.get("partType"));
		int partIndex = Content.i(r.get("partIndex"));
		boolean success = Content.b(r.get("isSuccess"));
		Map<String, Object> pk = null;
		String pkId = req.param("pkId");
		if (pkId != null && Content.n(pkId) > 0) {
			pk = Content.requirePk(pkId);
			String side = Store.same(pk.get("challengerId"), s.get("id")) ? "challengerWorkId"
					: Store.same(pk.get("acceptorId"), s.get("id")) ? "acceptorWorkId" : null;
			if (side == null) {
				throw new ApiError(162, "not a participant");
			}
			if (pk.get(side) != null || !Content.isOpen(pk)) {
				throw new ApiError(161, "already challenged");
			}
		}
		double sum = 0;
		int count = 0;
		long duration = 0;
		long wordNum = 0;
		for (Map<String, Object> rec : records(r)) {
			wordNum += Math.max(0, Content.n(rec.get("allWordsNum")));
			double sc = Content.d(rec.get("score"));
			if (sc > 10) {
				sc = sc / 10; // item scores of 0..100 (written and chosen answers)
			}
			sum += Math.max(0, sc);
			count++;
			duration += Math.max(0, Content.n(rec.get("duration")));
		}
		double score = count == 0 ? 0 : Math.round(sum / count * 10) / 10.0;
		long now = System.currentTimeMillis();
		Store db = Store.get();
		synchronized (db) {
			// percent: share of the others' works on this part that scored lower
			int others = 0;
			int lower = 0;
			for (Map<String, Object> w : db.where("works", "unitId", unit.get("id"))) {
				if (Content.i(w.get("partType")) == partType && Content.i(w.get("partIndex")) == partIndex
						&& !Store.same(w.get("userId"), s.get("id"))) {
					others++;
					if (Content.d(w.get("score")) < score) {
						lower++;
					}
				}
			}
			int percent = others == 0 ? 100 : lower * 100 / others;

			Map<String, Object> pr = Content.progress(s.get("id"), unit.get("id"), partType, partIndex, true);
			boolean firstPass = success && !Content.b(pr.get("passFlag"));
			pr.put("readCount", Content.i(pr.get("readCount")) + 1);
			pr.put("maxScore", Math.max(Content.d(pr.get("maxScore")), score));
			if (success) {
				pr.put("progress", 100);
				pr.put("passFlag", true);
				if (score >= 9) {
					pr.put("perfectFlag", true);
				}
			} else {
				pr.put("progress", Math.max(Content.i(pr.get("progress")), (int) Math.round(score * 10)));
			}

			int point = success ? (int) Math.round(score) : 0;
			int money = firstPass ? 1 : 0;
			int schoolMoney = firstPass && Users.schoolMoneyName(s) != null
					&& (Content.b(unit.get("rateFlag")) || Content.b(unit.get("schoolMoneyRateFlag"))) ? 1 : 0;
			int earnedToday = 0;
			long dayStart = Users.dayStart(now);
			for (Map<String, Object> w : Content.worksOf(s.get("id"))) {
				if (Content.n(w.get("createdAt")) >= dayStart) {
					earnedToday += Content.i(w.get("money"));
				}
			}
			// excessFlag in the reply: the awards were given (the app shows the points and coins only
			// then, and its no-award note otherwise, here when the daily cap is reached)
			boolean excess = false;
			if (money > 0 && earnedToday + money > Content.DAILY_MONEY_CAP) {
				excess = true;
				money = 0;
				schoolMoney = 0;
			}
			s.put("points", Content.n(s.get("points")) + point);
			s.put("money", Content.n(s.get("money")) + money);
			s.put("schoolMoney", Content.n(s.get("schoolMoney")) + schoolMoney);

			Map<String, Object> w = Content.map("userId", s.get("id"), "unitId", unit.get("id"), "partType", partType,
					"partIndex", partIndex, "pkId", pk == null ? null : pk.get("id"), "success", success, "completed",
					Content.b(r.get("isCompleted")), "score", score, "beginTime", Content.s(r.get("beginTime")),
					"endTime", Content.s(r.get("endTime")), "durationMs", duration, "resultJson", data, "point", point,
					"money", money, "schoolMoney", schoolMoney, "percent", percent, "createdAt", now, "shareFlag",
					false, "shareTime", 0L, "recommendFlag", false, "visibleFlag", true, "checkFlag", false,
					"readCount", 0, "listenerCount", 0, "fileCount", Content.i(r.get("fileCount")), "wordNum", wordNum, "audioKeys",
					new ArrayList<Object>());
			w = db.insert("works", w);

			boolean pkCompleted = false;
			if (pk != null) {
				if (Store.same(pk.get("challengerId"), s.get("id"))) {
					pk.put("challengerWorkId", w.get("id"));
				} else {
					pk.put("acceptorWorkId", w.get("id"));
					if (pk.get("acceptTime") == null) {
						pk.put("acceptTime", now);
					}
					pk.put("status", "accepted");
				}
				if (pk.get("challengerWorkId") != null && pk.get("acceptorWorkId") != null) {
					settle(pk);
					pkCompleted = true;
				}
			}
			return Content.map("worksId", String.valueOf(Content.id(w)), "point", point, "percent", percent, "money",
					money, "schoolMoney", schoolMoney, "pkId", pk == null ? 0 : Content.id(pk), "pkCompleted",
					pkCompleted, "score", (float) score, "excessFlag", !excess);
		}
	}

	/** Compares both works, sets the winner and hands out the rewards. */
	static void settle(Map<String, Object> pk) {
		Map<String, Object> cw = Content.work(pk.get("challengerWorkId"));
		Map<String, Object> aw = Content.work(pk.get("acceptorWorkId"));
		double cs = cw == null ? 0 : Content.d(cw.get("score"));
		double as = aw == null ? 0 : Content.d(aw.get("score"));
		Map<String, Object> c = Users.user(pk.get("challengerId"));
		Map<String, Object> a = Users.user(pk.get("acceptorId"));
		int cp = PK_DRAW_POINT;
		int ap = PK_DRAW_POINT;
		int cm = 0;
		int am = 0;
		if (cs > as) {
			pk.put("winnerId", pk.get("challengerId"));
			pk.put("pkResult", 1);
			cp = PK_WIN_POINT;
			cm = PK_WIN_MONEY;
			ap = 0;
		} else if (as > cs) {
			pk.put("winnerId", pk.get("acceptorId"));
			pk.put("pkResult", 2);
			ap = PK_WIN_POINT;
			am = PK_WIN_MONEY;
			cp = 0;
		} else {
			pk.put("winnerId", null);
			pk.put("pkResult", 0);
		}
		pk.put("challengePoint", cp);
		pk.put("challengeMoney", cm);
		pk.put("acceptorPoint", ap);
		pk.put("acceptorMoney", am);
		if (c != null) {
			c.put("points", Content.n(c.get("points")) + cp);
			c.put("money", Content.n(c.get("money")) + cm);
		}
		if (a != null) {
			a.put("points", Content.n(a.get("points")) + ap);
			a.put("money", Content.n(a.get("money")) + am);
		}
		pk.put("status", "finished");
		pk.put("finishedAt", System.currentTimeMillis());
	}

	static void end(Map<String, Object> pk, String status) {
		synchronized (Store.get()) {
			if (Content.isOpen(pk)) {
				pk.put("status", status);
				pk.put("finishedAt", System.currentTimeMillis());
			}
		}
	}

	/** exercise/submitChallengeRecordFiles: keys in seq order onto the work. */
	static Map<String, Object> recordFiles(Request req) throws ApiError {
		Map<String, Object> t = req.user();
		Map<String, Object> w = Content.requireWork(req.param("workId"));
		Map<String, Object> owner = Users.user(w.get("userId"));
		if (owner == null || !Users.mayActFor(t, owner)) {
			throw new ApiError(140, "work not found");
		}
		List<Object> keys = new ArrayList<Object>();
		for (String k : Content.s(req.param("fileNames")).split(",")) {
			if (!k.trim().isEmpty()) {
				keys.add(k.trim());
			}
		}
		if (keys.isEmpty()) {
			throw new ApiError(142, "work audio missing");
		}
		w.put("audioKeys", keys);
		String pkId = req.param("pkId");
		long pid = 0;
		if (pkId != null && Content.n(pkId) > 0) {
			Map<String, Object> pk = Content.requirePk(pkId);
			pid = Content.id(pk);
			if (Store.same(pk.get("challengerId"), w.get("userId")) && pk.get("challengerWorkId") == null) {
				pk.put("challengerWorkId", w.get("id"));
			} else if (Store.same(pk.get("acceptorId"), w.get("userId")) && pk.get("acceptorWorkId") == null) {
				pk.put("acceptorWorkId", w.get("id"));
			}
		}
		return Content.map("pkId", pid, "userId", Content.n(w.get("userId")), "urls",
				Content.join(Content.audioUrls(w, req.baseUrl()), ";"));
	}

	// ---------------------------------------------------------------- PK

	static Map<String, Object> startPk(Request req) throws ApiError {
		Map<String, Object> t = Content.learner(req);
		Map<String, Object> a = Users.require(req.param("acceptorId"));
		if (Store.same(a.get("id"), t.get("id"))) {
			throw new ApiError(163, "cannot challenge yourself");
		}
		Map<String, Object> unit = Content.requireUnit(req.param("courseId"));
		int type = req.intParam("type", 0);
		int seq = req.intParam("seq", 0);
		if (Content.part(unit, type, seq) == null) {
			throw new ApiError(134, "part not found");
		}
		synchronized (Store.get()) {
			if (Content.openPk(t.get("id"), a.get("id")) != null) {
				throw new ApiError(164, "unfinished PK exists");
			}
			long max = t.get("maxPkNum") == null ? 5 : Content.n(t.get("maxPkNum"));
			if (Users.todayPkNum(t) >= max) {
				throw new ApiError(164, "no PK left today");
			}
			Map<String, Object> pk = Content.map("challengerId", t.get("id"), "acceptorId", a.get("id"), "unitId",
					unit.get("id"), "sectionType", type, "sectionSeq", seq, "status", "waiting", "challengerWorkId",
					null, "acceptorWorkId", null, "winnerId", null, "pkResult", null, "createdAt",
					System.currentTimeMillis(), "acceptTime", null, "shareFlag", false);
			pk = Store.get().insert("pks", pk);
			return Content.pkEntity(pk, t.get("id"), req.baseUrl());
		}
	}
}
