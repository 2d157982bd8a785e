/*
 * Replaces the app's back-end (server replacement): the org/ endpoints (areas, schools,
 * grades).
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Areas (province, city, county), schools and grades from the seeded tables. */
public class OrgEndpoints implements Endpoint {

	static void register(Map<String, Endpoint> routes) {
		OrgEndpoints e = new OrgEndpoints();
		for (String p : new String[] { "getAllProvince", "findAllCity", "findCountyByCity", "findSchoolsByZoneSimple",
				"findSchoolByLocation", "getLocation", "createNewSchool", "getAllGrade", "findGradeForSchoolType" }) {
			routes.put("org/" + p, e);
		}
	}

	private static Store db() {
		return Store.get();
	}

	static Map<String, Object> org(Map<String, Object> a) {
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("id", Store.num(a.get("id")));
		e.put("name", Store.str(a.get("name")));
		e.put("namePy", Store.str(a.get("namePy")));
		e.put("nameAB", Store.str(a.get("nameAB")));
		return e;
	}

	static Map<String, Object> school(Map<String, Object> s) {
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("id", Store.num(s.get("id")));
		e.put("schoolId", Store.num(s.get("id")));
		e.put("name", Store.str(s.get("name")));
		e.put("namePy", Store.str(s.get("namePy")));
		e.put("typeId", Store.str(s.get("typeId")));
		e.put("preMiddleFlag", Store.bool(s.get("preMiddleFlag")));
		return e;
	}

	static Map<String, Object> grade(Map<String, Object> g) {
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("id", Store.num(g.get("id")));
		e.put("name", Store.str(g.get("name")));
		e.put("progress", Store.num(g.get("progress")));
		e.put("checkFlag", false);
		return e;
	}

	private static List<Map<String, Object>> areas(int level) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> a : db().where("areas", "level", level)) {
			out.add(org(a));
		}
		return out;
	}

	/** The area of the given level nearest to the coordinates (a default when none is given). */
	private static Map<String, Object> nearest(Request req, int level) {
		String lat = req.param("latitude");
		String lng = req.param("longitude");
		Map<String, Object> best = null;
		double bestD = Double.MAX_VALUE;
		for (Map<String, Object> a : db().where("areas", "level", level)) {
			if (best == null) {
				best = a;
			}
			if (lat == null || lng == null || a.get("lat") == null) {
				continue;
			}
			try {
				double dy = Double.parseDouble(lat) - Double.parseDouble(a.get("lat").toString());
				double dx = Double.parseDouble(lng) - Double.parseDouble(a.get("lng").toString());
				double d = dx * dx + dy * dy;
				if (d < bestD) {
					bestD = d;
					best = a;
				}
			} catch (NumberFormatException e) {
				// ignore unreadable coordinates
			}
		}
		return best;
	}

	@Override
	public Object handle(Request req) throws Exception {
		switch (req.path().substring("org/".length())) {
		case "getAllProvince":
			return Reply.list(areas(1));
		case "findAllCity": {
			Map<String, Object> e = new LinkedHashMap<String, Object>();
			int version = (int) Store.num(ConfigEndpoints.appConfig().get("cityListVersion"));
			e.put("cityList", req.intParam("version", -1) == version ? new ArrayList<Object>() : areas(2));
			e.put("version", version);
			return Reply.data(e);
		}
		case "findCountyByCity": {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : db().where("areas", "parentId", req.param("id"))) {
				out.add(org(a));
			}
			return Reply.list(out);
		}
		case "findSchoolsByZoneSimple":
			return Reply.list(schoolsOf(req.param("zoneId")));
		case "findSchoolByLocation": {
			Map<String, Object> zone = req.param("id") != null ? db().byId("areas", req.param("id")) : nearest(req, 3);
			if (zone == null) {
				throw new ApiError(200, "zone not found");
			}
			Map<String, Object> e = new LinkedHashMap<String, Object>();
			e.put("zone", org(zone));
			e.put("schoolList", schoolsOf(zone.get("id")));
			return Reply.data(e);
		}
		case "getLocation": {
			Map<String, Object> city = nearest(req, 2);
			if (city == null) {
				throw new ApiError(200, "no city");
			}
			return Reply.data(org(city));
		}
		case "createNewSchool":
			return createSchool(req);
		case "getAllGrade": {
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : db().rows("grades")) {
				out.add(grade(g));
			}
			return Reply.list(out);
		}
		case "findGradeForSchoolType": {
			Map<String, Object> s = Users.schoolOf(req.user());
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : db().rows("grades")) {
				if (s == null || Store.same(g.get("schoolType"), s.get("typeId"))) {
					out.add(grade(g));
				}
			}
			return Reply.list(out);
		}
		default:
			throw new ApiError(1110, "unknown endpoint");
		}
	}

	private static List<Map<String, Object>> schoolsOf(Object zoneId) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : db().where("schools", "zoneId", zoneId)) {
			out.add(school(s));
		}
		return out;
	}

	private Object createSchool(Request req) throws ApiError {
		String name = req.param("name");
		Map<String, Object> zone = db().byId("areas", req.param("zoneId"));
		if (name == null || name.trim().isEmpty() || zone == null) {
			throw new ApiError(111, "create school failed");
		}
		synchronized (db()) {
			for (Map<String, Object> s : db().where("schools", "zoneId", zone.get("id"))) {
				if (name.trim().equals(Store.str(s.get("name")))) {
					throw new ApiError(111, "school exists");
				}
			}
			Map<String, Object> s = new LinkedHashMap<String, Object>();
			s.put("zoneId", zone.get("id"));
			s.put("name", name.trim());
			s.put("namePy", "");
			s.put("typeId", req.param("schoolType") == null ? "1" : req.param("schoolType"));
			s.put("preMiddleFlag", false);
			s.put("schoolMoneyName", null);
			db().insert("schools", s);
			return Reply.data(school(s));
		}
	}
}
