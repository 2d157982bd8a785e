/*
 * Replaces the app's back-end (server replacement): the class/ endpoints (classes, teachers,
 * students, join requests and teacher applies).
 */
package backend;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Classes of a school: teachers (n:m), students (one class each), applies. */
public class ClassEndpoints implements Endpoint {

	private static final SecureRandom RANDOM = new SecureRandom();

	static void register(Map<String, Endpoint> routes) {
		ClassEndpoints e = new ClassEndpoints();
		for (String p : new String[] { "add", "update", "findTeacherClass", "apply", "findMyClassApply",
				"findStudentApply", "processApply", "processStudentApply", "addStudentApply", "findClassByCode",
				"findClassByName", "studentCreateClass", "studentQuitClass", "teacherQuitClass", "removeStudent",
				"sendNoticeToUnreadStudent", "findStudentByClass" }) {
			routes.put("class/" + p, e);
		}
	}

	private static Store db() {
		return Store.get();
	}

	@Override
	public Object handle(Request req) throws Exception {
		Map<String, Object> t = req.user();
		synchronized (db()) {
			switch (req.path().substring("class/".length())) {
			case "add":
				return req.param("classCode") != null ? addByCode(req, t) : add(req, t);
			case "update":
				return update(req, t);
			case "findTeacherClass": {
				List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
				for (Long id : Users.classIds(t)) {
					Map<String, Object> c = Users.clazz(id);
					if (c != null) {
						out.add(Users.classEntity(c));
					}
				}
				return Reply.list(out);
			}
			case "apply":
				return apply(req, t);
			case "findMyClassApply":
				return applies(req, t, "teacher");
			case "findStudentApply":
				return applies(req, t, "student");
			case "processApply":
				return processApply(req, t, "teacher");
			case "processStudentApply":
				return processApply(req, t, "student");
			case "addStudentApply":
				return addStudentApply(req, t);
			case "findClassByCode":
				return findByCode(req);
			case "findClassByName":
				return findByName(req);
			case "studentCreateClass":
				return studentCreateClass(req, t);
			case "studentQuitClass":
				return studentQuit(req, t);
			case "teacherQuitClass":
				return teacherQuit(req, t);
			case "removeStudent":
				return removeStudent(req, t);
			case "sendNoticeToUnreadStudent":
				return remind(req, t);
			case "findStudentByClass":
				return roster(req);
			default:
				throw new ApiError(1110, "unknown endpoint");
			}
		}
	}

	private static String newCode() {
		while (true) {
			String code = String.valueOf(100000 + RANDOM.nextInt(900000));
			if (db().first("classes", "code", code) == null) {
				return code;
			}
		}
	}

	private static Map<String, Object> requireClass(Object id) throws ApiError {
		Map<String, Object> c = Users.clazz(id);
		if (c == null) {
			throw new ApiError(121, "class not found");
		}
		return c;
	}

	private static Map<String, Object> requireTeacher(Map<String, Object> t) throws ApiError {
		if (Users.type(t) != Users.TEACHER) {
			throw new ApiError(201, "role mismatch");
		}
		return t;
	}

	private static Map<String, Object> find(Object schoolId, Object gradeId, String name) {
		for (Map<String, Object> c : db().rows("classes")) {
			if (Store.same(c.get("schoolId"), schoolId) && Store.same(c.get("gradeId"), gradeId)
					&& name.equals(Store.str(c.get("name")))) {
				return c;
			}
		}
		return null;
	}

	private static Map<String, Object> create(Object schoolId, Object gradeId, String name, Map<String, Object> by) {
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("code", newCode());
		c.put("schoolId", schoolId);
		c.put("gradeId", gradeId);
		c.put("name", name);
		c.put("allowJoin", true);
		c.put("createdBy", by.get("id"));
		c.put("createdAt", System.currentTimeMillis());
		return db().insert("classes", c);
	}

	private static Map<String, Object> result(Map<String, Object> c, int dealResult, Map<String, Object> u) {
		Map<String, Object> e = c == null ? new LinkedHashMap<String, Object>() : Users.classEntity(c);
		e.put("dealResult", dealResult);
		if (u != null) {
			e.put("tags", Users.tags(u));
		}
		return e;
	}

	private Object add(Request req, Map<String, Object> t) throws ApiError {
		requireTeacher(t);
		Map<String, Object> school = Users.schoolOf(t);
		if (school == null) {
			throw new ApiError(200, "teacher has no school");
		}
		Map<String, Object> g = Users.grade(req.param("gradeId"));
		if (g == null) {
			throw new ApiError(122, "grade not found");
		}
		String name = req.paramDecoded("name");
		if (name == null || name.trim().isEmpty()) {
			throw new ApiError(1102, "name missing");
		}
		name = name.trim();
		Map<String, Object> c = find(school.get("id"), g.get("id"), name);
		if (c == null) {
			// the confirm dialog of a class of another school sends that class's id as the name
			Map<String, Object> byId = name.matches("\\d+") ? Users.clazz(name) : null;
			if (byId != null && req.intParam("process", 1) == 2) {
				Users.addTeacher(t, byId);
				return Reply.data(result(byId, 0, t));
			}
			if (req.intParam("process", 1) != 2) {
				return Reply.data(result(null, 3, null));
			}
			c = create(school.get("id"), g.get("id"), name, t);
			Users.addTeacher(t, c);
			return Reply.data(result(c, 0, t));
		}
		if (Users.teaches(t, c.get("id"))) {
			return Reply.data(result(c, 1, null));
		}
		if (!Users.teachersOf(c.get("id")).isEmpty()) {
			return Reply.data(result(c, 2, null));
		}
		Users.addTeacher(t, c);
		return Reply.data(result(c, 0, t));
	}

	private Object addByCode(Request req, Map<String, Object> t) throws ApiError {
		requireTeacher(t);
		Map<String, Object> c = db().first("classes", "code", req.param("classCode"));
		if (c == null) {
			throw new ApiError(121, "bad class code");
		}
		Map<String, Object> school = Users.schoolOf(t);
		boolean same = school == null || Store.same(school.get("id"), c.get("schoolId"));
		if (Users.teaches(t, c.get("id"))) {
			return Reply.data(result(c, 1, null));
		}
		boolean hasTeacher = !Users.teachersOf(c.get("id")).isEmpty();
		if (hasTeacher) {
			Map<String, Object> e = result(c, 2, null);
			e.put("isSameSchool", same);
			return Reply.data(e);
		}
		if (!same && req.intParam("process", 1) != 2) {
			Map<String, Object> e = result(c, 4, null);
			e.put("isSameSchool", false);
			return Reply.data(e);
		}
		Users.addTeacher(t, c);
		return Reply.data(result(c, 0, t));
	}

	private Object update(Request req, Map<String, Object> t) throws ApiError {
		Map<String, Object> c = requireClass(req.param("classId"));
		if (!Users.teaches(t, c.get("id"))) {
			throw new ApiError(125, "no teaching right");
		}
		Map<String, Object> g = Users.grade(req.param("gradeId"));
		if (req.param("gradeId") != null && g == null) {
			throw new ApiError(122, "grade not found");
		}
		String name = req.paramDecoded("name");
		if (name != null && !name.trim().isEmpty()) {
			Map<String, Object> other = find(c.get("schoolId"), g == null ? c.get("gradeId") : g.get("id"), name.trim());
			if (other != null && other != c) {
				throw new ApiError(124, "class exists");
			}
			c.put("name", name.trim());
		}
		if (g != null) {
			c.put("gradeId", g.get("id"));
		}
		if (req.param("allowJoin") != null) {
			c.put("allowJoin", req.boolParam("allowJoin", true));
		}
		return Reply.ok();
	}

	private Object apply(Request req, Map<String, Object> t) throws ApiError {
		requireTeacher(t);
		Map<String, Object> c = requireClass(req.param("classId"));
		if (Users.teaches(t, c.get("id"))) {
			throw new ApiError(202, "already in class");
		}
		for (Map<String, Object> a : db().where("classApplies", "classId", c.get("id"))) {
			if ("teacher".equals(a.get("kind")) && Store.same(a.get("applicantId"), t.get("id"))
					&& Store.num(a.get("state")) == 0) {
				return Reply.ok();
			}
		}
		newApply("teacher", c, t);
		return Reply.ok();
	}

	private static void newApply(String kind, Map<String, Object> c, Map<String, Object> applicant) {
		Map<String, Object> a = new LinkedHashMap<String, Object>();
		a.put("kind", kind);
		a.put("classId", c.get("id"));
		a.put("applicantId", applicant.get("id"));
		a.put("state", 0);
		a.put("createdAt", System.currentTimeMillis());
		db().insert("classApplies", a);
		// The class's teachers get a push (type 11 a pupil's apply, 12 a teacher's), which waits in
		// "pushes" for the push stand-in to deliver, as the class notice does.
		for (Map<String, Object> teacher : Users.teachersOf(c.get("id"))) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("type", "student".equals(kind) ? 11 : 12);
			m.put("title", "班级申请");
			m.put("content", Users.name(applicant) + "申请加入" + Users.classTitle(c));
			m.put("applyId", a.get("id"));
			m.put("time", a.get("createdAt"));
			UserStatsEndpoints.queuePush(teacher, m);
		}
	}

	private Object applies(Request req, Map<String, Object> t, String kind) {
		List<Long> mine = Users.classIds(t);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> rows = db().rows("classApplies");
		for (int i = rows.size() - 1; i >= 0; i--) {
			Map<String, Object> a = rows.get(i);
			// a teacher also sees the applies he sent himself, waiting for the class's teacher
			boolean own = Store.same(a.get("applicantId"), t.get("id"));
			if (!kind.equals(a.get("kind")) || !own && !mine.contains(Store.num(a.get("classId")))) {
				continue;
			}
			Map<String, Object> u = Users.user(a.get("applicantId"));
			Map<String, Object> c = Users.clazz(a.get("classId"));
			if (u == null || c == null) {
				continue;
			}
			Map<String, Object> s = Users.school(c.get("schoolId"));
			Map<String, Object> e = new LinkedHashMap<String, Object>();
			e.put("id", Store.num(a.get("id")));
			e.put("name", Users.name(u));
			e.put("nickName", Store.str(u.get("nickName")));
			e.put("avatar", Users.avatar(u, req.baseUrl()));
			e.put("sex", Store.num(u.get("sex")) == 2 ? "2" : "1");
			e.put("descp", (s == null ? "" : Store.str(s.get("name")) + " ") + Users.classTitle(c));
			long state = Store.num(a.get("state"));
			// acceptFlag: this side may still answer (a pending apply to one of the reader's classes)
			e.put("acceptFlag", state == 0 && !own);
			e.put("allowFlag", state == 1);
			e.put("isHistory", state != 0);
			out.add(e);
		}
		return Reply.list(out);
	}

	private Object processApply(Request req, Map<String, Object> t, String kind) throws ApiError {
		Map<String, Object> a = db().byId("classApplies", req.param("applyId"));
		if (a == null || !kind.equals(a.get("kind"))) {
			throw new ApiError(123, "apply not found");
		}
		Map<String, Object> c = requireClass(a.get("classId"));
		if (!Users.teaches(t, c.get("id"))) {
			throw new ApiError(125, "no teaching right");
		}
		boolean agree = req.boolParam("agree", false);
		a.put("state", agree ? 1 : 2);
		a.put("processedBy", t.get("id"));
		Map<String, Object> applicant = Users.user(a.get("applicantId"));
		if (agree && applicant != null) {
			if ("teacher".equals(kind)) {
				Users.addTeacher(applicant, c);
			} else {
				Users.joinClass(applicant, c);
			}
		}
		if ("teacher".equals(kind)) {
			Map<String, Object> e = new LinkedHashMap<String, Object>();
			e.put("tags", Users.tags(t));
			return Reply.data(e);
		}
		return Reply.ok();
	}

	private static Map<String, Object> memberReply(Map<String, Object> s) {
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("tags", Users.tags(s));
		e.put("schoolMoneyName", Users.schoolMoneyName(s));
		return e;
	}

	private Object addStudentApply(Request req, Map<String, Object> t) throws ApiError {
		if (Users.type(t) != Users.STUDENT) {
			throw new ApiError(201, "role mismatch");
		}
		Map<String, Object> c = requireClass(req.param("classId"));
		if (Users.classIds(t).contains(Users.id(c))) {
			throw new ApiError(202, "already in class");
		}
		boolean allow = c.get("allowJoin") == null || Store.bool(c.get("allowJoin"));
		if (allow) {
			Users.joinClass(t, c);
		} else {
			newApply("student", c, t);
		}
		return Reply.data(memberReply(t));
	}

	private Object findByCode(Request req) throws ApiError {
		Map<String, Object> c = db().first("classes", "code", req.param("code"));
		if (c == null) {
			throw new ApiError(121, "bad class code");
		}
		return Reply.data(Users.classEntity(c));
	}

	private Object findByName(Request req) throws ApiError {
		String name = req.paramDecoded("className");
		Map<String, Object> c = name == null ? null : find(req.param("schoolId"), req.param("gradeId"), name.trim());
		Map<String, Object> e = c == null ? new LinkedHashMap<String, Object>() : Users.classEntity(c);
		e.put("existFlag", c != null);
		e.put("classExist", c != null);
		e.put("dealResult", 0);
		if (c == null) {
			e.put("classId", null);
			e.put("classCode", "");
		}
		return Reply.data(e);
	}

	private Object studentCreateClass(Request req, Map<String, Object> t) throws ApiError {
		if (Users.type(t) != Users.STUDENT) {
			throw new ApiError(201, "role mismatch");
		}
		Map<String, Object> c;
		boolean existed;
		if (req.param("classId") != null) {
			c = requireClass(req.param("classId"));
			existed = true;
		} else {
			Map<String, Object> school = Users.school(req.param("schoolId"));
			if (school == null) {
				throw new ApiError(200, "school not found");
			}
			Map<String, Object> g = Users.grade(req.param("gradeId"));
			if (g == null) {
				throw new ApiError(122, "grade not found");
			}
			String name = req.paramDecoded("className");
			if (name == null || name.trim().isEmpty()) {
				throw new ApiError(1102, "className missing");
			}
			c = find(school.get("id"), g.get("id"), name.trim());
			existed = c != null;
			if (c == null) {
				c = create(school.get("id"), g.get("id"), name.trim(), t);
			}
		}
		if (existed && c.get("allowJoin") != null && !Store.bool(c.get("allowJoin"))
				&& !Users.classIds(t).contains(Users.id(c))) {
			throw new ApiError(126, "class closed to joining");
		}
		Users.joinClass(t, c);
		Map<String, Object> e = Users.classEntity(c);
		e.put("classExist", existed);
		e.put("existFlag", existed);
		e.put("tags", Users.tags(t));
		e.put("schoolMoneyName", Users.schoolMoneyName(t));
		return Reply.data(e);
	}

	private Object studentQuit(Request req, Map<String, Object> t) throws ApiError {
		boolean any = false;
		for (Map<String, Object> r : db().where("classStudents", "studentId", t.get("id"))) {
			if (req.param("classId") == null || Store.same(r.get("classId"), req.param("classId"))) {
				db().remove("classStudents", r);
				any = true;
			}
		}
		if (!any) {
			throw new ApiError(121, "not in that class");
		}
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("tags", Users.tags(t));
		return Reply.data(e);
	}

	private Object teacherQuit(Request req, Map<String, Object> t) throws ApiError {
		Map<String, Object> c = requireClass(req.param("classId"));
		boolean any = false;
		for (Map<String, Object> r : db().where("classTeachers", "classId", c.get("id"))) {
			if (Store.same(r.get("teacherId"), t.get("id"))) {
				db().remove("classTeachers", r);
				any = true;
			}
		}
		if (!any) {
			throw new ApiError(125, "no teaching right");
		}
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("tags", Users.tags(t));
		return Reply.data(e);
	}

	private Object removeStudent(Request req, Map<String, Object> t) throws ApiError {
		Map<String, Object> s = Users.require(req.param("studentId"));
		boolean any = false;
		for (Map<String, Object> r : db().where("classStudents", "studentId", s.get("id"))) {
			if (Users.teaches(t, r.get("classId"))) {
				db().remove("classStudents", r);
				any = true;
			}
		}
		if (!any) {
			throw new ApiError(125, "no teaching right");
		}
		return Reply.ok();
	}

	private Object remind(Request req, Map<String, Object> t) throws ApiError {
		requireTeacher(t);
		String ids = req.param("wxIds");
		if (ids == null) {
			throw new ApiError(1102, "wxIds missing");
		}
		for (String id : ids.split(",")) {
			if (id.trim().isEmpty() || Users.user(id.trim()) == null) {
				continue;
			}
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("teacherId", t.get("id"));
			r.put("studentId", Store.num(id.trim()));
			r.put("sectionId", Store.str(req.param("sectionId")));
			r.put("type", Store.str(req.param("type")));
			r.put("time", System.currentTimeMillis());
			db().insert("reminders", r);
		}
		return Reply.ok();
	}

	private Object roster(Request req) throws ApiError {
		Map<String, Object> c = requireClass(req.param("classId"));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : Users.studentsOf(c.get("id"))) {
			Map<String, Object> e = new LinkedHashMap<String, Object>();
			e.put("wxId", Users.id(s));
			e.put("name", Users.name(s));
			e.put("code", Store.str(s.get("code")));
			e.put("avatar", Users.avatar(s, req.baseUrl()));
			e.put("curAvatar", Users.avatar(s, req.baseUrl()));
			e.put("sex", Store.num(s.get("sex")) == 2 ? 2 : 1);
			e.put("studentId", String.valueOf(Users.id(s)));
			out.add(e);
		}
		return Reply.list(out);
	}
}
