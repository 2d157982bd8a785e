/*
 * Replaces the app's back-end (server replacement): tm/ (textbook series, books, units, parts,
 * expand courses, unit XML) and the course calls under student/ (unit XML, part counters).
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tables: "suites" {id, kind textbook|assist|expand, name, simpleName, parentSuiteId},
 * "textbooks" {id, suiteId, name, simpleName, image, gradeId, order, matchTextbookId, summary},
 * "units" {id, textbookId, name, title, image, order, version, appVersion, rateFlag,
 * schoolMoneyRateFlag, gradeName, parts}, "expandCourses", "userExpand" {userId, expandCourseId},
 * "userBooks" {userId, textbookId, kind}, "partProgress".
 */
public class TextbookEndpoints implements Endpoint {

	static final String[] PATHS = { "tm/getTMSuits", "tm/findTextbooksBySuit", "tm/findDefaultTextbook",
			"tm/findUnitsByTextbook", "tm/getAssistSuits", "tm/findMatchAssistTextBook", "tm/getSimpleSuites",
			"tm/getSimpleAssistSuites", "tm/findBooksBySuite", "tm/findUnitsByBook", "tm/findSectionsByUnit",
			"tm/getSimpleExpandBook", "tm/findSimpleExpandContent", "tm/findPartsByUnit", "tm/findUnitsById",
			"tm/findUserExpand", "tm/findRecommandedCourse", "tm/getMobileUnitDesc", "tm/updateSectionListenCount",
			"student/getUnitDesc", "student/findUnitExercises", "student/updatePartReadingCount" };

	static void register(Map<String, Endpoint> routes) {
		Endpoint e = new TextbookEndpoints();
		for (String p : PATHS) {
			routes.put(p, e);
		}
	}

	@Override
	public Object handle(Request req) throws Exception {
		String base = req.baseUrl();
		switch (req.path()) {
		case "tm/getTMSuits":
		case "tm/getSimpleSuites":
			req.user();
			return Reply.list(suites("textbook", null));
		case "tm/getSimpleAssistSuites":
			req.user();
			return Reply.list(suites("assist", null));
		case "tm/getAssistSuits":
			req.user();
			return Reply.list(suites("assist", req.param("tmSuitId")));
		case "tm/findTextbooksBySuit":
		case "tm/findBooksBySuite": {
			req.user();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> b : books(req.param("suiteId"))) {
				out.add(bookEntity(b, base));
			}
			return Reply.list(out);
		}
		case "tm/findDefaultTextbook": {
			Map<String, Object> s = Users.subject(req);
			Map<String, Object> book = currentBook(s, "textbook");
			if (book == null) {
				throw new ApiError(130, "textbook not found");
			}
			return Reply.data(bookWithUnits(book, s, base));
		}
		case "tm/findUnitsByTextbook": {
			Map<String, Object> s = Users.subject(req);
			Map<String, Object> book = Content.textbook(req.param("textbookId"));
			if (book == null) {
				throw new ApiError(130, "textbook not found");
			}
			Map<String, Object> suite = Content.suite(book.get("suiteId"));
			String kind = suite == null ? "textbook" : Content.s(suite.get("kind"));
			if (!"expand".equals(kind)) {
				setCurrentBook(s, book, kind);
			}
			return Reply.list(unitEntities(book, s, base));
		}
		case "tm/findMatchAssistTextBook": {
			Map<String, Object> s = Users.subject(req);
			Map<String, Object> book = matchAssist(s, req.param("tmTextbookId"));
			if (book == null) {
				throw new ApiError(131, "assist book not found");
			}
			return Reply.data(bookWithUnits(book, s, base));
		}
		case "tm/findUnitsByBook": {
			Map<String, Object> t = req.user();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : Content.unitsOf(req.param("bookId"))) {
				out.add(unitCounts(t, u));
			}
			return Reply.list(out);
		}
		case "tm/findSimpleExpandContent": {
			Map<String, Object> t = req.user();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : Content.unitsOf(req.param("id"))) {
				out.add(unitCounts(t, u));
			}
			return Reply.list(out);
		}
		case "tm/findSectionsByUnit": {
			Map<String, Object> t = req.user();
			Map<String, Object> unit = Content.requireUnit(req.param("unitId"));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : Content.shownParts(unit)) {
				out.add(partCounts(t, unit, Content.i(p.get("type")), Content.i(p.get("index"))));
			}
			return Reply.list(out);
		}
		case "tm/getSimpleExpandBook": {
			req.user();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> st : Store.get().where("suites", "kind", "expand")) {
				for (Map<String, Object> b : books(st.get("id"))) {
					out.add(Content.map("id", Content.s(b.get("id")), "name", Content.s(b.get("name")), "summary",
							Content.s(b.get("summary")), "titleImage", Content.img(base, b.get("imageUrl"))));
				}
			}
			return Reply.list(out);
		}
		case "tm/findPartsByUnit": {
			Map<String, Object> s = Users.subject(req);
			Map<String, Object> unit = Content.requireUnit(req.param("unitId"));
			return Reply.list(partEntities(s, unit));
		}
		case "tm/findUnitsById": {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (String id : Content.s(req.param("ids")).split(",")) {
				Map<String, Object> u = Content.unit(id.trim());
				if (u != null) {
					out.add(Content.map("id", Content.s(u.get("id")), "version", Content.i(u.get("version")), "name",
							Content.unitName(u), "imageUrl", Content.img(base, u.get("imageUrl")), "gradeName",
							gradeName(u)));
				}
			}
			return Reply.list(out);
		}
		case "tm/findUserExpand": {
			Map<String, Object> s = Users.subject(req);
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> ue : Store.get().where("userExpand", "userId", s.get("id"))) {
				Map<String, Object> c = Store.get().byId("expandCourses", ue.get("expandCourseId"));
				if (c != null && open(c)) {
					out.add(courseEntity(c, base));
				}
			}
			return Reply.list(Users.page(out, req));
		}
		case "tm/findRecommandedCourse": {
			Users.subject(req);
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : Store.get().rows("expandCourses")) {
				if (Content.b(c.get("recommended")) && open(c)) {
					out.add(courseEntity(c, base));
				}
			}
			return Reply.list(Users.page(out, req));
		}
		case "tm/getMobileUnitDesc": {
			if (req.userOrNull() == null) {
				return UnitFiles.xmlReply(UnitFiles.errorXml(req.token() == null ? 1101 : 1001, "login required"));
			}
			Map<String, Object> unit = Content.unit(req.param("unitId"));
			if (unit == null) {
				return UnitFiles.xmlReply(UnitFiles.errorXml(133, "course not found"));
			}
			return UnitFiles.xmlReply(UnitFiles.xml(unit));
		}
		case "student/getUnitDesc": {
			req.user();
			Map<String, String> datas = req.decryptedMap("datas");
			String unitId = datas.get("unitId") != null ? datas.get("unitId") : req.param("unitId");
			Map<String, Object> unit = Content.requireUnit(unitId);
			return Reply.ok().put("unit", UnitFiles.xml(unit));
		}
		case "tm/updateSectionListenCount": {
			Map<String, Object> s = Content.learner(req);
			Map<String, Object> unit = Content.requireUnit(req.param("courseId"));
			Map<String, Object> p = Content.progress(s.get("id"), unit.get("id"), req.intParam("sectionType", 0),
					req.intParam("sectionSeq", 0), true);
			p.put("listenCount", Content.i(p.get("listenCount")) + 1);
			return Reply.ok();
		}
		case "student/updatePartReadingCount": {
			Map<String, Object> s = Content.learner(req);
			Map<String, Object> unit = Content.requireUnit(req.param("unitId"));
			Map<String, Object> p = Content.progress(s.get("id"), unit.get("id"), req.intParam("partType", 0),
					req.intParam("partIndex", 0), true);
			p.put("readCount", Content.i(p.get("readCount")) + 1);
			return Reply.ok();
		}
		case "student/findUnitExercises": {
			Map<String, Object> s = Content.learner(req);
			Map<String, Object> unit = Content.requireUnit(req.param("id"));
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : Content.parts(unit)) {
				int type = Content.i(p.get("type"));
				int index = Content.i(p.get("index"));
				Map<String, Object> best = null;
				for (Map<String, Object> w : Content.worksOf(s.get("id"))) {
					if (Store.same(w.get("unitId"), unit.get("id")) && Content.i(w.get("partType")) == type
							&& Content.i(w.get("partIndex")) == index
							&& (best == null || Content.d(w.get("score")) > Content.d(best.get("score")))) {
						best = w;
					}
				}
				if (best != null) {
					out.add(Content.map("id", Content.id(best), "partType", type, "partIndex", index, "score",
							Content.score(best.get("score")), "answer", "", "rightAnswer", ""));
				}
			}
			return Reply.list(out);
		}
		default:
			throw new ApiError(10000, "no such endpoint");
		}
	}

	// ---------------------------------------------------------------- series and books

	static List<Map<String, Object>> suites(String kind, String parentSuiteId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : Store.get().where("suites", "kind", kind)) {
			if (parentSuiteId != null && !Store.same(s.get("parentSuiteId"), parentSuiteId)) {
				continue;
			}
			out.add(Content.map("id", Content.s(s.get("id")), "name", Content.s(s.get("name")), "simpleName",
					Content.s(s.get("simpleName"))));
		}
		return out;
	}

	static List<Map<String, Object>> books(Object suiteId) {
		List<Map<String, Object>> out = Store.get().where("textbooks", "suiteId", suiteId);
		Content.sortBy(out, "order");
		return out;
	}

	static List<Map<String, Object>> booksOfKind(String kind) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : Store.get().where("suites", "kind", kind)) {
			out.addAll(books(s.get("id")));
		}
		return out;
	}

	static Map<String, Object> bookEntity(Map<String, Object> b, String base) {
		return Content.map("id", Content.s(b.get("id")), "name", Content.s(b.get("name")), "simpleName",
				Content.s(b.get("simpleName")), "imageUrl", Content.img(base, b.get("imageUrl")), "suiteId",
				Content.s(b.get("suiteId")));
	}

	static Map<String, Object> bookWithUnits(Map<String, Object> b, Map<String, Object> s, String base) {
		Map<String, Object> e = bookEntity(b, base);
		e.put("dataList", unitEntities(b, s, base));
		return e;
	}

	/** The user's current book of a kind; else the one of the user's grade; else the first. */
	static Map<String, Object> currentBook(Map<String, Object> s, String kind) {
		for (Map<String, Object> ub : Store.get().where("userBooks", "userId", s.get("id"))) {
			if (kind.equals(Content.s(ub.get("kind")))) {
				Map<String, Object> b = Content.textbook(ub.get("textbookId"));
				if (b != null) {
					return b;
				}
			}
		}
		List<Map<String, Object>> all = booksOfKind(kind);
		Object gradeId = gradeOf(s);
		for (Map<String, Object> b : all) {
			if (gradeId != null && Store.same(b.get("gradeId"), gradeId)) {
				return b;
			}
		}
		return all.isEmpty() ? null : all.get(0);
	}

	static Object gradeOf(Map<String, Object> s) {
		Map<String, Object> c = Users.studentClass(s);
		return c != null ? c.get("gradeId") : s.get("gradeId");
	}

	static void setCurrentBook(Map<String, Object> s, Map<String, Object> book, String kind) {
		synchronized (Store.get()) {
			for (Map<String, Object> ub : Store.get().where("userBooks", "userId", s.get("id"))) {
				if (kind.equals(Content.s(ub.get("kind")))) {
					ub.put("textbookId", book.get("id"));
					return;
				}
			}
			Store.get().insert("userBooks",
					Content.map("userId", s.get("id"), "textbookId", book.get("id"), "kind", kind));
		}
	}

	/** The assist book matching a textbook; else the user's current one; else the first. */
	static Map<String, Object> matchAssist(Map<String, Object> s, String textbookId) {
		if (textbookId != null) {
			for (Map<String, Object> b : booksOfKind("assist")) {
				if (Store.same(b.get("matchTextbookId"), textbookId)) {
					return b;
				}
			}
		}
		return currentBook(s, "assist");
	}

	static String gradeName(Map<String, Object> unit) {
		Map<String, Object> b = Content.textbook(unit.get("textbookId"));
		Map<String, Object> g = b == null ? null : Users.grade(b.get("gradeId"));
		return g == null ? Content.s(unit.get("gradeName")) : Content.s(g.get("name"));
	}

	// ---------------------------------------------------------------- units and parts

	static List<Map<String, Object>> unitEntities(Map<String, Object> book, Map<String, Object> s, String base) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		boolean open = true;
		for (Map<String, Object> u : Content.unitsOf(book.get("id"))) {
			Map<String, Object> e = unitEntity(u, s, base);
			e.put("passFlag", open);
			open = Content.i(e.get("progress")) >= 100;
			out.add(e);
		}
		return out;
	}

	/** TextbookUnitEntity with the subject's progress; passFlag (read as "open") is the first unit or the one after a passed one. */
	static Map<String, Object> unitEntity(Map<String, Object> u, Map<String, Object> s, String base) {
		int progress = s == null ? 0 : Content.unitProgress(s.get("id"), u);
		return Content.map("id", Content.s(u.get("id")), "name", Content.unitName(u), "imageUrl",
				Content.img(base, u.get("imageUrl")), "fileUrl", Content.zipUrl(base, u), "version",
				Content.i(u.get("version")), "appVersion",
				Content.s(u.get("appVersion")).isEmpty() ? "1.0" : Content.s(u.get("appVersion")), "progress",
				progress, "prefectFlag", s != null && Content.unitPerfect(s.get("id"), u),
				"rateFlag", Content.b(u.get("rateFlag")), "schoolMoneyRateFlag",
				Content.b(u.get("schoolMoneyRateFlag")));
	}

	/** PartApiEntity list of the subject (every part); passFlag (read as "open") is the first part or the one after a passed one. */
	static List<Map<String, Object>> partEntities(Map<String, Object> s, Map<String, Object> unit) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		int n = 0;
		boolean open = true;
		for (Map<String, Object> p : Content.parts(unit)) {
			n++;
			int type = Content.i(p.get("type"));
			int index = Content.i(p.get("index"));
			Map<String, Object> pr = Content.progress(s.get("id"), unit.get("id"), type, index, false);
			out.add(Content.map("id", pr == null ? n : (int) Content.id(pr), "seq", index, "typeId", type, "maxScore",
					pr == null ? 0f : Content.score(pr.get("maxScore")), "listenCount",
					pr == null ? 0 : Content.i(pr.get("listenCount")), "readCount",
					pr == null ? 0 : Content.i(pr.get("readCount")), "progress",
					pr == null ? 0 : Content.i(pr.get("progress")), "passFlag", open,
					"rateFlag", Content.b(unit.get("rateFlag")), "schoolMoneyRateFlag",
					Content.b(unit.get("schoolMoneyRateFlag"))));
			open = pr != null && Content.b(pr.get("passFlag"));
		}
		return out;
	}

	/** Students a teacher (or a student: the own class) looks at. */
	static List<Map<String, Object>> studentsSeenBy(Map<String, Object> t) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Long cid : Users.classIds(t)) {
			for (Map<String, Object> st : Users.studentsOf(cid)) {
				if (!out.contains(st)) {
					out.add(st);
				}
			}
		}
		return out;
	}

	/** UnitPartSimpleEntity of a unit: counts over the caller's students. */
	static Map<String, Object> unitCounts(Map<String, Object> t, Map<String, Object> unit) {
		List<Map<String, Object>> students = studentsSeenBy(t);
		int read = 0;
		int passed = 0;
		for (Map<String, Object> st : students) {
			boolean did = false;
			for (Map<String, Object> w : Content.worksOf(st.get("id"))) {
				if (Store.same(w.get("unitId"), unit.get("id"))) {
					did = true;
					break;
				}
			}
			if (did) {
				read++;
			}
			if (Content.unitProgress(st.get("id"), unit) >= 100) {
				passed++;
			}
		}
		return Content.map("id", Content.s(unit.get("id")), "name", Content.unitName(unit), "studentCount",
				students.size(), "readCount", read, "passCount", passed);
	}

	/** UnitPartSimpleEntity of a part (id = section id "unitId:type:seq"). */
	static Map<String, Object> partCounts(Map<String, Object> t, Map<String, Object> unit, int type, int index) {
		List<Map<String, Object>> students = studentsSeenBy(t);
		int read = 0;
		int passed = 0;
		for (Map<String, Object> st : students) {
			Map<String, Object> pr = Content.progress(st.get("id"), unit.get("id"), type, index, false);
			if (pr != null && (Content.i(pr.get("readCount")) > 0 || Content.b(pr.get("passFlag")))) {
				read++;
			}
			if (pr != null && Content.b(pr.get("passFlag"))) {
				passed++;
			}
		}
		return Content.map("id", Content.sectionId(unit.get("id"), type, index), "name",
				Content.partName(unit, type, index), "studentCount", students.size(), "readCount", read, "passCount",
				passed);
	}

	// ---------------------------------------------------------------- expand courses

	static boolean open(Map<String, Object> c) {
		long now = System.currentTimeMillis();
		long start = Content.n(c.get("startAt"));
		long stop = Content.n(c.get("stopAt"));
		return (start == 0 || start <= now) && (stop == 0 || now <= stop);
	}

	/** CourseExtendEntity. */
	static Map<String, Object> courseEntity(Map<String, Object> c, String base) {
		int typeId = Content.i(c.get("typeId"));
		Map<String, Object> unit = typeId == 2 ? Content.unit(c.get("extendId")) : null;
		long start = Content.n(c.get("startAt"));
		long stop = Content.n(c.get("stopAt"));
		long created = Content.n(c.get("createdAt"));
		return Content.map("id", Content.id(c), "extendId", Content.s(c.get("extendId")), "typeId", typeId,
				"viewType", Content.i(c.get("viewType")), "title", Content.s(c.get("title")), "summary",
				Content.s(c.get("summary")), "titleImage", Content.img(base, c.get("imageUrl")), "url",
				unit == null ? "" : Content.zipUrl(base, unit), "version", unit == null ? 1 : Content.i(unit.get("version")),
				"appVersion", unit == null || Content.s(unit.get("appVersion")).isEmpty() ? "1.0"
						: Content.s(unit.get("appVersion")),
				"rateFlag", unit != null ? Content.b(unit.get("rateFlag")) : Content.b(c.get("rateFlag")),
				"schoolMoneyRateFlag",
				unit != null ? Content.b(unit.get("schoolMoneyRateFlag")) : Content.b(c.get("schoolMoneyRateFlag")),
				"startTime", start == 0 ? "" : Content.time(start), "stopTime", stop == 0 ? null : Content.time(stop),
				"createTime", created == 0 ? "" : Content.time(created));
	}
}
