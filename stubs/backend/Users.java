/*
 * Replaces the app's back-end (server replacement): users, schools, classes and their JSON
 * shapes (UserEntity and friends), shared by the user/, class/ and org/ endpoints.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Helpers over the tables "users", "schools", "grades", "classes", "classTeachers",
 * "classStudents" and "parentChild".
 */
public final class Users {

	public static final int TEACHER = 1;
	public static final int STUDENT = 2;
	public static final int PARENT = 3;

	private Users() {
	}

	static Store db() {
		return Store.get();
	}

	public static long id(Map<String, Object> row) {
		return Store.num(row.get("id"));
	}

	public static int type(Map<String, Object> u) {
		return (int) Store.num(u.get("type"));
	}

	public static Map<String, Object> user(Object id) {
		return db().byId("users", id);
	}

	/** The user or ApiError 1 (user not found). */
	public static Map<String, Object> require(Object id) throws ApiError {
		Map<String, Object> u = id == null ? null : user(id);
		if (u == null) {
			throw new ApiError(1, "user not found");
		}
		return u;
	}

	/** The user with this login name, else with this mobile, or null. */
	public static Map<String, Object> byLogin(String code) {
		if (code == null) {
			return null;
		}
		Map<String, Object> u = db().first("users", "loginCode", code);
		if (u == null) {
			u = db().first("users", "mobile", code);
		}
		return u;
	}

	public static Map<String, Object> byMobile(String mobile) {
		return mobile == null ? null : db().first("users", "mobile", mobile);
	}

	/** The subject: the wxId parameter when given, else the caller. */
	public static Map<String, Object> subject(Request req) throws ApiError {
		Map<String, Object> t = req.user();
		String wx = req.param("wxId");
		if (wx == null) {
			return t;
		}
		return require(wx);
	}

	public static String name(Map<String, Object> u) {
		if (u == null) {
			return "";
		}
		String n = Store.str(u.get("name"));
		return n.isEmpty() ? Store.str(u.get("nickName")) : n;
	}

	// ---------------------------------------------------------------- schools, grades, classes

	public static Map<String, Object> school(Object id) {
		return id == null ? null : db().byId("schools", id);
	}

	public static Map<String, Object> grade(Object id) {
		return id == null ? null : db().byId("grades", id);
	}

	public static Map<String, Object> clazz(Object id) {
		return id == null ? null : db().byId("classes", id);
	}

	/** Class ids of a user: taught classes (teacher) or the one joined class (student). */
	public static List<Long> classIds(Map<String, Object> u) {
		List<Long> ids = new ArrayList<Long>();
		if (u == null) {
			return ids;
		}
		if (type(u) == TEACHER) {
			for (Map<String, Object> r : db().where("classTeachers", "teacherId", u.get("id"))) {
				ids.add(Store.num(r.get("classId")));
			}
		} else if (type(u) == STUDENT) {
			for (Map<String, Object> r : db().where("classStudents", "studentId", u.get("id"))) {
				ids.add(Store.num(r.get("classId")));
			}
		}
		return ids;
	}

	/** The student's class, or null. */
	public static Map<String, Object> studentClass(Map<String, Object> u) {
		List<Long> ids = classIds(u);
		return ids.isEmpty() ? null : clazz(ids.get(0));
	}

	/** The school of a user: own schoolId, else that of the first class. */
	public static Map<String, Object> schoolOf(Map<String, Object> u) {
		if (u == null) {
			return null;
		}
		Map<String, Object> s = school(u.get("schoolId"));
		if (s == null) {
			List<Long> ids = classIds(u);
			if (!ids.isEmpty()) {
				Map<String, Object> c = clazz(ids.get(0));
				if (c != null) {
					s = school(c.get("schoolId"));
				}
			}
		}
		return s;
	}

	/** "<grade name><class name>" */
	public static String classTitle(Map<String, Object> c) {
		if (c == null) {
			return "";
		}
		Map<String, Object> g = grade(c.get("gradeId"));
		return (g == null ? "" : Store.str(g.get("name"))) + Store.str(c.get("name"));
	}

	public static List<Map<String, Object>> teachersOf(Object classId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : db().where("classTeachers", "classId", classId)) {
			Map<String, Object> t = user(r.get("teacherId"));
			if (t != null) {
				out.add(t);
			}
		}
		return out;
	}

	public static List<Map<String, Object>> studentsOf(Object classId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : db().where("classStudents", "classId", classId)) {
			Map<String, Object> s = user(r.get("studentId"));
			if (s != null) {
				out.add(s);
			}
		}
		return out;
	}

	public static boolean teaches(Map<String, Object> t, Object classId) {
		for (Map<String, Object> r : db().where("classTeachers", "classId", classId)) {
			if (Store.same(r.get("teacherId"), t.get("id"))) {
				return true;
			}
		}
		return false;
	}

	/** Puts the student into the class (one class per student: leaves any other). */
	public static void joinClass(Map<String, Object> student, Map<String, Object> c) {
		synchronized (db()) {
			for (Map<String, Object> r : db().where("classStudents", "studentId", student.get("id"))) {
				db().remove("classStudents", r);
			}
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("classId", c.get("id"));
			r.put("studentId", student.get("id"));
			r.put("joinedAt", System.currentTimeMillis());
			db().insert("classStudents", r);
			student.put("schoolId", c.get("schoolId"));
			student.put("gradeId", c.get("gradeId"));
		}
	}

	public static void addTeacher(Map<String, Object> teacher, Map<String, Object> c) {
		if (teaches(teacher, c.get("id"))) {
			return;
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("classId", c.get("id"));
		r.put("teacherId", teacher.get("id"));
		db().insert("classTeachers", r);
	}

	/** Push tags: s&lt;school&gt;, g&lt;grade&gt;, c&lt;class&gt; for each class. */
	public static List<String> tags(Map<String, Object> u) {
		List<String> tags = new ArrayList<String>();
		Map<String, Object> s = schoolOf(u);
		if (s != null) {
			tags.add("s" + Store.num(s.get("id")));
		}
		for (Long cid : classIds(u)) {
			Map<String, Object> c = clazz(cid);
			if (c != null) {
				String g = "g" + Store.num(c.get("gradeId"));
				if (!tags.contains(g)) {
					tags.add(g);
				}
				tags.add("c" + cid);
			}
		}
		if (tags.isEmpty() || type(u) == STUDENT && u.get("gradeId") != null && classIds(u).isEmpty()) {
			if (u.get("gradeId") != null && !tags.contains("g" + Store.num(u.get("gradeId")))) {
				tags.add("g" + Store.num(u.get("gradeId")));
			}
		}
		return tags;
	}

	public static String schoolMoneyName(Map<String, Object> u) {
		Map<String, Object> s = schoolOf(u);
		if (s == null) {
			return null;
		}
		Object n = s.get("schoolMoneyName");
		return n == null || n.toString().isEmpty() ? null : n.toString();
	}

	public static List<Map<String, Object>> children(Map<String, Object> parent) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : db().where("parentChild", "parentId", parent.get("id"))) {
			Map<String, Object> c = user(r.get("childId"));
			if (c != null) {
				out.add(c);
			}
		}
		return out;
	}

	public static List<Map<String, Object>> parents(Map<String, Object> child) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : db().where("parentChild", "childId", child.get("id"))) {
			Map<String, Object> p = user(r.get("parentId"));
			if (p != null) {
				out.add(p);
			}
		}
		return out;
	}

	/** True when the caller may act for the subject (same user, or parent of the child). */
	public static boolean mayActFor(Map<String, Object> t, Map<String, Object> s) {
		if (Store.same(t.get("id"), s.get("id"))) {
			return true;
		}
		for (Map<String, Object> c : children(t)) {
			if (Store.same(c.get("id"), s.get("id"))) {
				return true;
			}
		}
		return false;
	}

	// ---------------------------------------------------------------- VIP, currencies

	public static boolean isVip(Map<String, Object> u) {
		return Store.num(u.get("vipUntil")) > System.currentTimeMillis();
	}

	public static int vipDays(Map<String, Object> u) {
		long left = Store.num(u.get("vipUntil")) - System.currentTimeMillis();
		return left <= 0 ? 0 : (int) ((left + 86399999L) / 86400000L);
	}

	public static String vipExpireDesc(Map<String, Object> u) {
		long until = Store.num(u.get("vipUntil"));
		return until <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(until));
	}

	/** PKs the user started today (table "pks", challengerId, createdAt ms). */
	public static int todayPkNum(Map<String, Object> u) {
		long dayStart = dayStart(System.currentTimeMillis());
		int n = 0;
		for (Map<String, Object> pk : db().rows("pks")) {
			if (Store.same(pk.get("challengerId"), u.get("id")) && Store.num(pk.get("createdAt")) >= dayStart) {
				n++;
			}
		}
		return n;
	}

	public static long dayStart(long t) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.setTimeInMillis(t);
		c.set(java.util.Calendar.HOUR_OF_DAY, 0);
		c.set(java.util.Calendar.MINUTE, 0);
		c.set(java.util.Calendar.SECOND, 0);
		c.set(java.util.Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	public static String avatar(Map<String, Object> u, String base) {
		String a = u == null ? "" : Store.str(u.get("avatar"));
		if (a.isEmpty()) {
			return base + "static/avatar_" + (u != null && Store.num(u.get("sex")) == 2 ? "girl" : "boy") + ".png";
		}
		return a.startsWith("http://") || a.startsWith("https://") ? a : base + "files/" + a;
	}

	public static String sexDesc(Map<String, Object> u) {
		boolean girl = Store.num(u.get("sex")) == 2;
		if (type(u) == PARENT) {
			return girl ? "妈妈" : "爸爸";
		}
		return girl ? "女" : "男";
	}

	// ---------------------------------------------------------------- JSON shapes

	/** UserEntity (server.md 4.1). */
	public static Map<String, Object> entity(Map<String, Object> u, String base) {
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		int type = type(u);
		long id = id(u);
		e.put("wxId", id);
		e.put("type", type);
		e.put("teacher", type == TEACHER);
		e.put("student", type == STUDENT);
		e.put("parents", type == PARENT);
		e.put("accountType", (int) Store.num(u.get("accountType")) == 0 ? 1 : Store.num(u.get("accountType")));
		e.put("loginCode", Store.str(u.get("loginCode")));
		e.put("code", Store.str(u.get("code")));
		e.put("mobile", Store.str(u.get("mobile")));
		String name = name(u);
		e.put("name", name);
		e.put("chinaName", Store.str(u.get("chinaName")).isEmpty() ? name : Store.str(u.get("chinaName")));
		e.put("nickName", Store.str(u.get("nickName")).isEmpty() ? name : Store.str(u.get("nickName")));
		e.put("sex", Store.num(u.get("sex")) == 2 ? 2 : 1);
		e.put("sexDesc", sexDesc(u));
		String avatar = avatar(u, base);
		e.put("avatar", avatar);
		e.put("curAvatar", avatar);
		Map<String, Object> s = schoolOf(u);
		e.put("schoolName", s == null ? "" : Store.str(s.get("name")));
		e.put("schoolType", s == null ? 0 : Store.num(s.get("typeId")));
		e.put("preMiddleFlag", s == null ? null : Store.bool(s.get("preMiddleFlag")));
		List<Long> cids = classIds(u);
		Map<String, Object> firstClass = cids.isEmpty() ? null : clazz(cids.get(0));
		Map<String, Object> g = grade(firstClass != null ? firstClass.get("gradeId") : u.get("gradeId"));
		e.put("gradeName", g == null ? "" : Store.str(g.get("name")));
		e.put("gradeId", g == null ? null : Store.num(g.get("id")));
		e.put("classId", cids.isEmpty() ? null : cids);
		e.put("className", classTitle(firstClass));
		e.put("classCode", firstClass == null ? "" : Store.str(firstClass.get("code")));
		e.put("tags", tags(u));
		e.put("vipFlag", isVip(u));
		e.put("vipExpireDateDesc", vipExpireDesc(u));
		e.put("vipValidDays", vipDays(u));
		e.put("money", Store.num(u.get("money")));
		e.put("schoolMoney", Store.num(u.get("schoolMoney")));
		e.put("points", Store.num(u.get("points")));
		e.put("schoolMoneyName", schoolMoneyName(u));
		e.put("maxPkNum", u.get("maxPkNum") == null ? 5 : Store.num(u.get("maxPkNum")));
		e.put("todayPkNum", todayPkNum(u));
		e.put("contentToken", Store.str(u.get("contentToken")));
		e.put("address", Store.str(u.get("address")));
		e.put("studentId", String.valueOf(id));
		List<Map<String, Object>> kids = new ArrayList<Map<String, Object>>();
		if (type == PARENT) {
			for (Map<String, Object> c : children(u)) {
				kids.add(baby(c, base));
			}
		}
		e.put("children", kids);
		List<Map<String, Object>> ps = new ArrayList<Map<String, Object>>();
		if (type == STUDENT) {
			for (Map<String, Object> p : parents(u)) {
				Map<String, Object> pe = new LinkedHashMap<String, Object>();
				pe.put("wxId", id(p));
				pe.put("name", name(p));
				pe.put("avatar", avatar(p, base));
				pe.put("sex", Store.num(p.get("sex")) == 2 ? 2 : 1);
				pe.put("mobile", Store.str(p.get("mobile")));
				ps.add(pe);
			}
		}
		e.put("parent", ps);
		e.put("fristFlag", false);
		return e;
	}

	/** BabyEntity: a child as its parent sees it. */
	public static Map<String, Object> baby(Map<String, Object> c, String base) {
		Map<String, Object> b = new LinkedHashMap<String, Object>();
		b.put("wxId", id(c));
		b.put("name", name(c));
		b.put("avatar", avatar(c, base));
		b.put("sex", Store.num(c.get("sex")) == 2 ? 2 : 1);
		b.put("tags", tags(c));
		Map<String, Object> cl = studentClass(c);
		// the app puts the child's grade before the class name itself
		b.put("className", cl == null ? "" : Store.str(cl.get("name")));
		Map<String, Object> g = grade(cl != null ? cl.get("gradeId") : c.get("gradeId"));
		b.put("gradeName", g == null ? "" : Store.str(g.get("name")));
		Map<String, Object> s = schoolOf(c);
		b.put("schoolName", s == null ? "" : Store.str(s.get("name")));
		b.put("code", Store.str(c.get("code")));
		b.put("schoolMoneyName", schoolMoneyName(c));
		return b;
	}

	/** ClassEntity of a class row. */
	public static Map<String, Object> classEntity(Map<String, Object> c) {
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		long id = id(c);
		e.put("id", id);
		e.put("classId", id);
		e.put("code", Store.str(c.get("code")));
		e.put("classCode", Store.str(c.get("code")));
		e.put("name", Store.str(c.get("name")));
		e.put("className", classTitle(c));
		Map<String, Object> g = grade(c.get("gradeId"));
		e.put("gradeId", Store.num(c.get("gradeId")));
		e.put("gradeName", g == null ? "" : Store.str(g.get("name")));
		Map<String, Object> s = school(c.get("schoolId"));
		e.put("schoolName", s == null ? "" : Store.str(s.get("name")));
		Object smn = s == null ? null : s.get("schoolMoneyName");
		e.put("schoolMoneyName", smn == null || smn.toString().isEmpty() ? null : smn);
		List<Map<String, Object>> ts = teachersOf(c.get("id"));
		e.put("teacherName", ts.isEmpty() ? "" : name(ts.get(0)));
		e.put("allowJoin", c.get("allowJoin") == null || Store.bool(c.get("allowJoin")));
		e.put("studentCount", studentsOf(c.get("id")).size());
		e.put("tags", new ArrayList<String>());
		e.put("dealResult", 0);
		e.put("isSameSchool", true);
		e.put("classExist", false);
		e.put("existFlag", false);
		return e;
	}

	/** Paging by from + length (or from + to): the sub list. */
	public static <T> List<T> page(List<T> rows, Request req) {
		int from = Math.max(0, req.intParam("from", 0));
		int end;
		if (req.param("to") != null) {
			end = req.intParam("to", rows.size());
		} else {
			int len = req.intParam("length", -1);
			end = len < 0 ? rows.size() : from + len;
		}
		end = Math.min(end, rows.size());
		if (from >= end) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(rows.subList(from, end));
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	public static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(ms));
	}
}
