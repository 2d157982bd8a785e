/*
 * Replaces the app's back-end (server replacement): works/ (lists, part ranks, detail,
 * comments, praises, recordings, recommending, sharing, score bands) and the work and point
 * calls under student/ (share wall, my works, followed works, point ranks, reward rules,
 * result file upload).
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables: "works", "workPraises" {workId, userId, time}, "workComments" {id, workId, userId,
 * type, content, length, time}, "shares" {id, kind work|cert|pk, refId, userId, image, time},
 * "scoreRanges", "eventTypes", "rankMarks" {userId, scope, rank}; reads "follows".
 */
public class WorkEndpoints implements Endpoint {

	/**
	 * Maps every path in PATHS to one shared handler instance, which switches on the request path.
	 * It reads works through Content and users through Users, and keeps praises, comments, shares
	 * and rank marks in the shared Store. Work lists go through list, which sorts newest first on
	 * a chosen field, pages the rows and maps them to entities; the feed lists also drop works
	 * whose visibleFlag is false. Point boards rank either all students or one class by points.
	 * myRank stores the caller's rank per scope in "rankMarks", so the next call's rankOffset is
	 * the previous rank minus the current one, and the first call gives 0. share/work renders a
	 * stored share as an HTML page.
	 */
	static final String[] PATHS = { "works/findTodayWork", "works/findRecommend", "works/findMyWorks",
			"works/findWorkByStudent", "works/findPartRank", "works/findWorkComment", "works/commentWork",
			"works/deleteComment", "works/praiseWork", "works/cancelPraise", "works/findWorkAudioUrls",
			"works/recommended", "works/cancelRecommended", "works/findWorkById", "works/shareWork",
			"works/findScoreRangeList", "student/shareWork", "student/cancelShareWork", "student/findMoreShare",
			"student/findMyWorks", "student/findMyFollowWork", "student/findMyPoint", "student/findScoreRank",
			"student/findClassPointRank", "student/findEventType",
			"share/work" };

	static void register(Map<String, Endpoint> routes) {
		Endpoint e = new WorkEndpoints();
		for (String p : PATHS) {
			routes.put(p, e);
		}
	}

	@Override
	public Object handle(Request req) throws Exception {
		String base = req.baseUrl();
		Store db = Store.get();
		switch (req.path()) {
		case "works/findTodayWork": {
			Map<String, Object> t = req.user();
			long today = Users.dayStart(System.currentTimeMillis());
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> w : db.rows("works")) {
				if (Content.n(w.get("createdAt")) >= today && visible(w)) {
					rows.add(w);
				}
			}
			return list(rows, "createdAt", t, req);
		}
		case "works/findRecommend": {
			Map<String, Object> t = req.user();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> w : db.rows("works")) {
				if (Content.b(w.get("recommendFlag")) && visible(w)) {
					rows.add(w);
				}
			}
			return list(rows, "createdAt", t, req);
		}
		case "works/findMyWorks": {
			Map<String, Object> t = req.user();
			Object uid = req.param("id") != null ? req.param("id") : t.get("id");
			List<Map<String, Object>> rows = Content.worksOf(uid);
			if (req.intParam("sortType", 1) == 2) {
				Collections.sort(rows, new Comparator<Map<String, Object>>() {
					@Override
					public int compare(Map<String, Object> a, Map<String, Object> b) {
						int c = Double.compare(Content.d(b.get("score")), Content.d(a.get("score")));
						return c != 0 ? c : Long.compare(Content.n(b.get("createdAt")), Content.n(a.get("createdAt")));
					}
				});
				return Reply.list(Content.workEntities(Users.page(rows, req), t, base));
			}
			return list(rows, "createdAt", t, req);
		}
		case "works/findWorkByStudent":
		case "student/findMyWorks": {
			Map<String, Object> t = req.user();
			Map<String, Object> s = Users.subject(req);
			return list(Content.worksOf(s.get("id")), "createdAt", t, req);
		}
		case "student/findMoreShare": {
			Map<String, Object> t = req.user();
			Map<String, Object> s = Users.subject(req);
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> w : Content.worksOf(s.get("id"))) {
				if (Content.b(w.get("shareFlag"))) {
					rows.add(w);
				}
			}
			return list(rows, "shareTime", t, req);
		}
		case "student/findMyFollowWork": {
			Map<String, Object> t = req.user();
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : db.where("follows", "followerId", t.get("id"))) {
				for (Map<String, Object> w : Content.worksOf(f.get("followeeId"))) {
					if (visible(w)) {
						rows.add(w);
					}
				}
			}
			return list(rows, "createdAt", t, req);
		}
		case "works/findPartRank":
			return Reply.list(partRank(req));
		case "works/findWorkComment": {
			Map<String, Object> t = req.user();
			Map<String, Object> w = Content.requireWork(req.param("workId"));
			w.put("readCount", Content.i(w.get("readCount")) + 1);
			Map<String, Object> e = Content.workEntity(w, t, base);
			List<Map<String, Object>> cs = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : Users.page(Content.commentsOf(w.get("id")), req)) {
				cs.add(Content.commentEntity(c, base));
			}
			e.put("comments", cs);
			return Reply.data(e);
		}
		case "works/commentWork": {
			Map<String, Object> t = req.user();
			Map<String, Object> w = Content.requireWork(req.param("workId"));
			// 0 text (the app sends and draws text comments as 0), 2 image key, 3 voice key
			int type = req.intParam("type", 0);
			String content = req.param("content");
			if (content == null) {
				throw new ApiError(1102, "content missing");
			}
			Map<String, Object> c = db.insert("workComments", Content.map("workId", w.get("id"), "userId", t.get("id"),
					"type", type, "content", content, "length", req.intParam("length", 0), "time",
					System.currentTimeMillis()));
			return Reply.data(Content.commentEntity(c, base));
		}
		case "works/deleteComment": {
			Map<String, Object> t = req.user();
			Map<String, Object> w = Content.requireWork(req.param("workId"));
			Map<String, Object> c = db.byId("workComments", req.param("commentId"));
			if (c == null || !Store.same(c.get("workId"), w.get("id"))) {
				throw new ApiError(1120, "record deleted");
			}
			Map<String, Object> author = Users.user(c.get("userId"));
			boolean mine = Store.same(c.get("userId"), t.get("id"));
			boolean ownerOfWork = Store.same(w.get("userId"), t.get("id")) && author != null
					&& Users.type(author) == Users.STUDENT;
			if (!mine && !ownerOfWork) {
				throw new ApiError(201, "not allowed");
			}
			db.remove("workComments", c);
			return Reply.data(Content.map("id", Content.id(w), "commentCount",
					db.where("workComments", "workId", w.get("id")).size()));
		}
		case "works/praiseWork":
		case "works/cancelPraise": {
			Map<String, Object> t = req.user();
			Map<String, Object> w = Content.requireWork(req.param("workId"));
			synchronized (db) {
				boolean has = Content.praised(w.get("id"), t.get("id"));
				if ("works/praiseWork".equals(req.path())) {
					if (!has) {
						db.insert("workPraises",
								Content.map("workId", w.get("id"), "userId", t.get("id"), "time", System.currentTimeMillis()));
					}
				} else {
					for (Map<String, Object> p : db.where("workPraises", "workId", w.get("id"))) {
						if (Store.same(p.get("userId"), t.get("id"))) {
							db.remove("workPraises", p);
						}
					}
				}
			}
			Map<String, Object> e = Content.workEntity(w, t, base);
			if (!req.boolParam("praiseUserFlag", false)) {
				e.remove("praiseUser");
			}
			return Reply.data(e);
		}
		case "works/findWorkAudioUrls": {
			req.user();
			Map<String, Object> w = Content.requireWork(req.param("id"));
			List<String> urls = Content.audioUrls(w, base);
			if (urls.isEmpty()) {
				throw new ApiError(142, "work audio missing");
			}
			w.put("listenerCount", Content.i(w.get("listenerCount")) + 1);
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (int k = 0; k < urls.size(); k++) {
				out.add(Content.map("recId", k + ".mp3", "url", urls.get(k)));
			}
			return Reply.list(out);
		}
		case "works/recommended":
		case "works/cancelRecommended": {
			Map<String, Object> t = req.user();
			Map<String, Object> w = Content.requireWork(req.param("id"));
			Map<String, Object> author = Users.user(w.get("userId"));
			Map<String, Object> c = author == null ? null : Users.studentClass(author);
			if (Users.type(t) != Users.TEACHER || c == null || !Users.teaches(t, c.get("id"))) {
				throw new ApiError(125, "no teaching right");
			}
			w.put("recommendFlag", "works/recommended".equals(req.path()));
			w.put("recommendedBy", t.get("id"));
			return Reply.ok();
		}
		case "works/findWorkById": {
			req.user();
			Map<String, Object> w = Content.requireWork(req.param("id"));
			return Reply.data(shareEntity(w, null, base));
		}
		case "works/shareWork": {
			Map<String, Object> t = req.user();
			Map<String, Object> w = Content.requireWork(req.param("workId"));
			String image = req.param("image");
			if (image != null && !image.startsWith("http://") && !image.startsWith("https://")) {
				image = Content.fileUrl(base, image);
			}
			Map<String, Object> share = db.insert("shares", Content.map("kind", "work", "refId", w.get("id"), "userId",
					t.get("id"), "sharedWxId", req.param("sharedWxId"), "image", image, "time", System.currentTimeMillis()));
			return Reply.data(shareEntity(w, share, base));
		}
		case "works/findScoreRangeList": {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			List<Map<String, Object>> rows = db.rows("scoreRanges");
			Content.sortBy(rows, "valFrom");
			for (Map<String, Object> r : rows) {
				out.add(Content.map("id", Content.id(r), "name", Content.s(r.get("name")), "valFrom",
						Content.i(r.get("valFrom")), "valTo", Content.i(r.get("valTo")), "rank", Content.i(r.get("rank")),
						"valColor", Content.s(r.get("valColor"))));
			}
			return Reply.list(out);
		}
		case "student/findEventType": {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : db.rows("eventTypes")) {
				out.add(Content.map("id", Content.id(r), "pointExpression", Content.s(r.get("pointExpression")), "point",
						Content.i(r.get("point")), "medal", Content.s(r.get("medal"))));
			}
			return Reply.list(out);
		}
		case "student/shareWork":
		case "student/cancelShareWork": {
			Map<String, Object> t = req.user();
			Map<String, Object> w = Content.requireWork(req.param("worksId"));
			Map<String, Object> owner = Users.user(w.get("userId"));
			if (owner == null || !Users.mayActFor(t, owner)) {
				throw new ApiError(140, "work not found");
			}
			boolean share = "student/shareWork".equals(req.path());
			w.put("shareFlag", share);
			w.put("shareTime", share ? System.currentTimeMillis() : 0L);
			return Reply.ok();
		}
		case "student/findMyPoint": {
			Map<String, Object> t = req.user();
			List<Map<String, Object>> rows = pointRows(allStudents(), base);
			return Reply.data(myRank(t, rows, "all", new ArrayList<Map<String, Object>>()));
		}
		case "student/findScoreRank": {
			Map<String, Object> t = req.user();
			List<Map<String, Object>> rows = pointRows(allStudents(), base);
			return Reply.data(myRank(t, rows, "all", Users.page(rows, req)));
		}
		case "student/findClassPointRank": {
			Map<String, Object> t = req.user();
			Object classId = req.param("classId");
			if (classId == null) {
				Map<String, Object> c = Users.studentClass(t);
				classId = c == null ? null : c.get("id");
			}
			List<Map<String, Object>> rows = pointRows(
					classId == null ? new ArrayList<Map<String, Object>>() : Users.studentsOf(classId), base);
			return Reply.data(myRank(t, rows, "class" + Content.s(classId), Users.page(rows, req)));
		}
		case "share/work": {
			Map<String, Object> share = db.byId("shares", req.param("id"));
			Map<String, Object> w = share == null ? null : Content.work(share.get("refId"));
			if (w == null) {
				return UnitFiles.notFound(req);
			}
			return workPage(w, share, base);
		}
		default:
			throw new ApiError(10000, "no such endpoint");
		}
	}

	static boolean visible(Map<String, Object> w) {
		return w.get("visibleFlag") == null || Content.b(w.get("visibleFlag"));
	}

	/** Newest first by the field, paged, as PartWorkEntity rows. */
	static Reply list(List<Map<String, Object>> rows, String field, Map<String, Object> viewer, Request req) {
		Content.newestFirst(rows, field);
		return Reply.list(Content.workEntities(Users.page(rows, req), viewer, req.baseUrl()));
	}

	/** works/findPartRank: each user's best work on the part, score desc, rank from 1. */
	static List<Map<String, Object>> partRank(Request req) throws ApiError {
		Map<String, Object> t = req.user();
		String unitId = req.param("uid");
		int seq = req.intParam("seq", 0);
		int type = req.intParam("type", 0);
		String classId = req.param("classId");
		List<Map<String, Object>> members = classId == null ? null : Users.studentsOf(classId);
		Map<Object, Map<String, Object>> best = new LinkedHashMap<Object, Map<String, Object>>();
		for (Map<String, Object> w : Store.get().where("works", "unitId", unitId)) {
			if (Content.i(w.get("partType")) != type || Content.i(w.get("partIndex")) != seq || !visible(w)) {
				continue;
			}
			Map<String, Object> author = Users.user(w.get("userId"));
			if (members != null && (author == null || !members.contains(author))) {
				continue;
			}
			Object key = Content.n(w.get("userId"));
			Map<String, Object> cur = best.get(key);
			if (cur == null || Content.d(w.get("score")) > Content.d(cur.get("score"))) {
				best.put(key, w);
			}
		}
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> w : best.values()) {
			Map<String, Object> e = Content.workEntity(w, t, req.baseUrl());
			e.put("score", Content.score(w.get("score")));
			rows.add(e);
		}
		Content.rank(rows, "score");
		return Users.page(rows, req);
	}

	/** ShareEntity of a work (share = the share record, or null for the share sheet data). */
	static Map<String, Object> shareEntity(Map<String, Object> w, Map<String, Object> share, String base) {
		Map<String, Object> author = Users.user(w.get("userId"));
		Map<String, Object> unit = Content.unit(w.get("unitId"));
		String image = share != null && !Content.s(share.get("imageUrl")).isEmpty() ? Content.s(share.get("imageUrl"))
				: Users.avatar(author, base);
		String url = share != null ? base + "share/work?id=" + Content.id(share) : "";
		String title = Users.name(author) + " - " + Content.workTitle(w);
		return Content.map("title", title, "descp", "得分 " + Content.score(w.get("score")), "url", url, "imageUrl",
				image, "name", Users.name(author), "bookName", Content.bookName(unit), "duration",
				String.valueOf(Content.i(w.get("durationMs"))), "score", Content.score(w.get("score")), "sex",
				String.valueOf(author != null && Content.n(author.get("sex")) == 2 ? 2 : 1));
	}

	static RawReply workPage(Map<String, Object> w, Map<String, Object> share, String base) {
		Map<String, Object> author = Users.user(w.get("userId"));
		StringBuilder sb = new StringBuilder();
		sb.append("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>").append(UnitFiles.esc(Users.name(author)))
				.append("</title></head><body>");
		sb.append("<h1>").append(UnitFiles.esc(Content.workTitle(w))).append("</h1>");
		sb.append("<p>").append(UnitFiles.esc(Users.name(author))).append(" &middot; ")
				.append(Content.score(w.get("score"))).append("</p>");
		sb.append("<img src=\"").append(UnitFiles.esc(share.get("image") == null ? Users.avatar(author, base) : share.get("imageUrl")))
				.append("\" width=\"64\" height=\"64\"/>");
		for (String u : Content.audioUrls(w, base)) {
			sb.append("<p><audio controls src=\"").append(UnitFiles.esc(u)).append("\"></audio></p>");
		}
		sb.append("<p><a href=\"").append(base).append("xiaz.html\">下载乐英语</a></p></body></html>");
		return new RawReply("text/html; charset=UTF-8", sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---------------------------------------------------------------- point ranks

	static List<Map<String, Object>> allStudents() {
		return Store.get().where("users", "type", Users.STUDENT);
	}

	/** PointRankEntity rows, ranked by points. */
	static List<Map<String, Object>> pointRows(List<Map<String, Object>> users, String base) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : users) {
			Map<String, Object> c = Users.studentClass(u);
			Map<String, Object> g = Users.grade(c != null ? c.get("gradeId") : u.get("gradeId"));
			Map<String, Object> sc = Users.schoolOf(u);
			rows.add(Content.map("id", Content.id(u), "name", Users.name(u), "avatar", Users.avatar(u, base), "className",
					Users.classTitle(c), "gradeName", g == null ? "" : Content.s(g.get("name")), "schoolName",
					sc == null ? "" : Content.s(sc.get("name")), "points", Content.i(u.get("points")), "money",
					Content.i(u.get("money")), "schoolMoney", Content.i(u.get("schoolMoney")), "rank", 0));
		}
		Content.rank(rows, "points");
		return rows;
	}

	/** MyPointRankEntity: the caller's place plus a page of the board; rankOffset vs. last look. */
	static Map<String, Object> myRank(Map<String, Object> t, List<Map<String, Object>> rows, String scope,
			List<Map<String, Object>> page) {
		int rank = 0;
		for (Map<String, Object> r : rows) {
			if (Store.same(r.get("id"), t.get("id"))) {
				rank = Content.i(r.get("rank"));
			}
		}
		if (rank == 0) {
			rank = rows.size() + 1;
		}
		int offset = 0;
		synchronized (Store.get()) {
			Map<String, Object> mark = null;
			for (Map<String, Object> m : Store.get().where("rankMarks", "userId", t.get("id"))) {
				if (scope.equals(Content.s(m.get("scope")))) {
					mark = m;
				}
			}
			if (mark == null) {
				Store.get().insert("rankMarks", Content.map("userId", t.get("id"), "scope", scope, "rank", rank));
			} else {
				offset = Content.i(mark.get("rank")) - rank;
				mark.put("rank", rank);
			}
		}
		int points = Content.i(t.get("points"));
		return Content.map("rank", rank, "rankOffset", offset, "points", points, "currentPoints", points, "money",
				Content.i(t.get("money")), "schoolMoney", Content.i(t.get("schoolMoney")), "rankList", page);
	}
}
