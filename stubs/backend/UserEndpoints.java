/*
 * Replaces the app's back-end (server replacement): the user/ endpoints for sessions and the
 * login handshake, registration, verification codes, passwords, profile, money, receiver
 * address, school, follows, family and feedback.
 */
package backend;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * user/* (session, registration, profile, family, feedback). Ranks, cards, reports and teacher
 * statistics are in {@link UserStatsEndpoints}.
 */
public class UserEndpoints implements Endpoint {

	private static final String[] PATHS = { "getToken", "login", "loginForThirdPart", "loginDirect", "logout",
			"getQiniuToken", "getQiniuDownToken", "getCurrentStudentInfo", "setChannel", "getMobileVersion",
			"getVerificationCode", "getResetVerifyCode", "changePassword", "registerStudent", "registerTeacher",
			"registerParent", "registerStudentForThirdPart", "registerTeacherForThirdPart",
			"registerParentForThirdPart", "isThirdpartExist", "updateUserInfo", "updateUserPassword", "updateMobile",
			"updateStudentCode", "uploadAvatar", "findUserMoney", "isUserInfoFull", "findRecevierInfo",
			"updateRecevierInfo", "joinSchool", "findMyClassmate", "findMyStudent", "addMyFollow", "cancelFollow",
			"findMyParent", "findChild", "bindChild", "findFeedbackType", "submitUserFeedback", "getMyFeedback",
			"shareSuccess", "findMyPay" };

	static void register(Map<String, Endpoint> routes) {
		UserEndpoints e = new UserEndpoints();
		for (String p : PATHS) {
			routes.put("user/" + p, e);
		}
		UserStatsEndpoints.register(routes);
	}

	private static Store db() {
		return Store.get();
	}

	@Override
	public Object handle(Request req) throws Exception {
		String name = req.path().substring("user/".length());
		switch (name) {
		case "getToken":
			return getToken(req);
		case "login":
			return login(req);
		case "loginForThirdPart":
			return loginForThirdPart(req);
		case "loginDirect":
			return loginDirect(req);
		case "logout":
			Sessions.remove(req.token());
			return Reply.ok();
		case "getQiniuToken":
			return getQiniuToken(req);
		case "getQiniuDownToken":
			return getQiniuDownToken(req);
		case "getCurrentStudentInfo":
			return getCurrentStudentInfo(req);
		case "setChannel":
			return setChannel(req);
		case "getMobileVersion":
			return getMobileVersion(req);
		case "getVerificationCode":
			return getVerificationCode(req);
		case "getResetVerifyCode":
			return getResetVerifyCode(req);
		case "changePassword":
			return changePassword(req);
		case "registerStudent":
			return register(req, Users.STUDENT, false);
		case "registerTeacher":
			return register(req, Users.TEACHER, false);
		case "registerParent":
			return register(req, Users.PARENT, false);
		case "registerStudentForThirdPart":
			return register(req, Users.STUDENT, true);
		case "registerTeacherForThirdPart":
			return register(req, Users.TEACHER, true);
		case "registerParentForThirdPart":
			return register(req, Users.PARENT, true);
		case "isThirdpartExist":
			return binding(req.param("type"), req.param("code")) != null ? Reply.result(15, "already bound")
					: Reply.ok();
		case "updateUserInfo":
			return updateUserInfo(req);
		case "updateUserPassword":
			return updateUserPassword(req);
		case "updateMobile":
			return updateMobile(req);
		case "updateStudentCode":
			return updateStudentCode(req);
		case "uploadAvatar":
			return uploadAvatar(req);
		case "findUserMoney":
			return Reply.data(Users.entity(req.user(), req.baseUrl()));
		case "isUserInfoFull":
			return isUserInfoFull(req);
		case "findRecevierInfo":
			return Reply.data(receiver(req.user()));
		case "updateRecevierInfo":
			return updateReceiver(req);
		case "joinSchool":
			return joinSchool(req);
		case "findMyClassmate":
			return findMyClassmate(req);
		case "findMyStudent":
			return findMyStudent(req);
		case "addMyFollow":
			return follow(req, true);
		case "cancelFollow":
			return follow(req, false);
		case "findMyParent":
			return findMyParent(req);
		case "findChild":
			return findChild(req);
		case "bindChild":
			return bindChild(req);
		case "findFeedbackType":
			return Reply.list(db().rows("feedbackTypes"));
		case "submitUserFeedback":
			return submitFeedback(req);
		case "getMyFeedback":
			return getMyFeedback(req);
		case "shareSuccess":
			return shareSuccess(req);
		case "findMyPay":
			return findMyPay(req);
		default:
			throw new ApiError(1110, "unknown endpoint");
		}
	}

	// ================================================================ handshake

	private static String aesKeyFrom(Request req) throws ApiError {
		String sign = req.param("accessSign");
		if (sign == null) {
			throw new ApiError(1102, "accessSign missing");
		}
		try {
			String key = Crypto.rsaDecryptAccessSign(sign);
			if (key.length() != 16) {
				throw new ApiError(10000, "bad accessSign");
			}
			return key;
		} catch (ApiError e) {
			throw e;
		} catch (Exception e) {
			throw new ApiError(10000, "cannot decrypt accessSign");
		}
	}

	private Object getToken(Request req) throws ApiError {
		Sessions.Session s = Sessions.create(aesKeyFrom(req));
		return Reply.ok().put("token", s.token);
	}

	/** The decrypted loginInfo JSON of a pre-session. */
	private static Map<String, Object> loginInfo(Request req, Sessions.Session s) throws ApiError {
		String hex = req.param("loginInfo");
		String text = hex == null ? null : Crypto.aesDecryptHex(s.aesKey, hex);
		if (text == null) {
			throw new ApiError(1102, "loginInfo missing or not readable");
		}
		try {
			@SuppressWarnings("unchecked")
			Map<String, Object> m = Json.MAPPER.readValue(text, Map.class);
			Object t = m.get("token");
			if (t != null && !s.token.equals(t.toString())) {
				throw new ApiError(1001, "token mismatch");
			}
			return m;
		} catch (ApiError e) {
			throw e;
		} catch (Exception e) {
			throw new ApiError(1102, "loginInfo is no JSON");
		}
	}

	private static Sessions.Session preSession(Request req) throws ApiError {
		Sessions.Session s = Sessions.get(req.token());
		if (s == null) {
			throw new ApiError(req.token() == null ? 1101 : 1001, "unknown token");
		}
		return s;
	}

	private Object login(Request req) throws ApiError {
		Sessions.Session s = preSession(req);
		Map<String, Object> info = loginInfo(req, s);
		Map<String, Object> u = Users.byLogin(info.get("code") == null ? null : info.get("code").toString().trim());
		if (u == null || Store.bool(u.get("deleted"))) {
			throw new ApiError(1, "user not found");
		}
		if (!Store.str(u.get("password")).equals(Store.str(info.get("password")))) {
			throw new ApiError(2, "wrong password");
		}
		if (Store.bool(u.get("expired"))) {
			throw new ApiError(3, "account expired");
		}
		return loginReply(req, s, u);
	}

	private Object loginForThirdPart(Request req) throws ApiError {
		Sessions.Session s = preSession(req);
		Map<String, Object> info = loginInfo(req, s);
		Map<String, Object> b = binding(Store.str(info.get("type")), Store.str(info.get("code")));
		Map<String, Object> u = b == null ? null : Users.user(b.get("userId"));
		if (u == null) {
			return Reply.ok().put("isSuccess", false).put("success", false).put("token", s.token);
		}
		return loginReply(req, s, u);
	}

	private Object loginDirect(Request req) throws ApiError {
		String key = aesKeyFrom(req);
		String type = req.param("type") == null ? "100" : req.param("type");
		// "code" is the partner app's token: its account's login name is the binding code
		Map<String, Object> partner = PartnerEndpoints.account(req.param("code"));
		Map<String, Object> b = partner == null ? null : binding(type, Store.str(partner.get("loginname")));
		Map<String, Object> u = b == null ? null : Users.user(b.get("userId"));
		if (u == null) {
			throw new ApiError(1, "user not found");
		}
		Sessions.Session s = Sessions.create(key);
		return loginReply(req, s, u);
	}

	/** Binds the session to the user and builds the LoginEntity reply. */
	static Reply loginReply(Request req, Sessions.Session s, Map<String, Object> u) {
		Sessions.bind(s, Users.id(u));
		recordLogin(u);
		// the login's user info carries a current upload token (voice comments upload with it)
		u.put("contentToken", UploadEndpoints.newUploadToken());
		String base = req.baseUrl();
		String userinfo = Crypto.aesEncryptHex(s.aesKey,
				Json.write(Users.entity(u, base)).getBytes(StandardCharsets.UTF_8));
		Map<String, Object> url = new LinkedHashMap<String, Object>();
		url.put("appUrl", base);
		url.put("webUrl", base);
		return Reply.ok().put("isSuccess", true).put("success", true).put("token", s.token).put("scores", "")
				.put("userinfo", userinfo).put("url", url).put("config", ConfigEndpoints.loginConfig(base));
	}

	/** One login log row per user and day (feeds login statistics and continueLoginDay). */
	static void recordLogin(Map<String, Object> u) {
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		synchronized (db()) {
			for (Map<String, Object> r : db().where("loginLogs", "userId", u.get("id"))) {
				if (day.equals(r.get("date"))) {
					r.put("count", Store.num(r.get("count")) + 1);
					return;
				}
			}
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("userId", u.get("id"));
			r.put("date", day);
			r.put("count", 1);
			r.put("time", System.currentTimeMillis());
			db().insert("loginLogs", r);
		}
	}

	private Object getQiniuToken(Request req) throws ApiError {
		String key = aesKeyFrom(req);
		String token = UploadEndpoints.newUploadToken();
		return Reply.ok().put("token", Crypto.aesEncryptHex(key, token.getBytes(StandardCharsets.UTF_8)));
	}

	private Object getQiniuDownToken(Request req) throws ApiError {
		Map<String, Object> u = req.user();
		u.put("contentToken", UploadEndpoints.newUploadToken());
		return Reply.data(Users.entity(u, req.baseUrl()));
	}

	private Object getCurrentStudentInfo(Request req) throws ApiError {
		Map<String, Object> u = req.user();
		String key = Sessions.aesKeyFor(req.token());
		byte[] json = Json.write(Users.entity(u, req.baseUrl())).getBytes(Charset.forName("GBK"));
		return Reply.ok().put("isSuccess", true).put("success", true).put("token", req.token()).put("scores", "")
				.put("userinfo", Crypto.aesEncryptHex(key, json));
	}

	private Object setChannel(Request req) throws ApiError {
		Map<String, Object> u = req.user();
		Sessions.Session s = Sessions.get(req.token());
		s.channelId = req.param("channelId");
		s.deviceType = req.param("deviceType");
		u.put("channelId", req.param("channelId"));
		return Reply.ok();
	}

	private Object getMobileVersion(Request req) {
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		Map<String, Object> latest = null;
		for (Map<String, Object> r : db().rows("appReleases")) {
			if (latest == null || Store.num(r.get("updateTime")) > Store.num(latest.get("updateTime"))) {
				latest = r;
			}
		}
		Map<String, Object> cfg = ConfigEndpoints.appConfig();
		if (latest != null && db().object(Store.str(latest.get("fileKey"))) != null) {
			String key = Store.str(latest.get("fileKey"));
			info.put("version", Store.str(latest.get("version")));
			info.put("fileUrl", UploadEndpoints.url(req.baseUrl(), key));
			info.put("updateTime", Store.num(latest.get("updateTime")));
			// in MB, as the update dialog shows it
			info.put("fileSize", Math.round(db().object(key).length * 100.0 / (1024 * 1024)) / 100.0);
			info.put("descp", Store.str(latest.get("descp")));
		} else {
			info.put("version", Store.str(cfg.get("installedVersion")).isEmpty() ? "1.0"
					: Store.str(cfg.get("installedVersion")));
			info.put("fileUrl", "");
			info.put("updateTime", System.currentTimeMillis());
			info.put("fileSize", 0);
			info.put("descp", "");
		}
		return Reply.data(info);
	}

	// ================================================================ verification, registration

	/** The plain mobile of an encrypted (or plain) "mobile" parameter. */
	private static String mobileParam(Request req) throws ApiError {
		String m = req.decrypted("mobile");
		if (m == null || m.trim().isEmpty()) {
			throw new ApiError(1102, "mobile missing");
		}
		return m.trim();
	}

	private Object getVerificationCode(Request req) throws ApiError {
		String mobile = mobileParam(req);
		Map<String, Object> t = req.userOrNull();
		Map<String, Object> owner = Users.byMobile(mobile);
		if (owner != null && (t == null || !Store.same(owner.get("id"), t.get("id")))) {
			return Reply.result(12, "mobile already used");
		}
		return Reply.data(verifyCode(VerifyCodes.issue(mobile)));
	}

	private Object getResetVerifyCode(Request req) throws ApiError {
		String mobile = mobileParam(req);
		if (Users.byMobile(mobile) == null) {
			return Reply.result(14, "mobile not bound");
		}
		return Reply.data(verifyCode(VerifyCodes.issue(mobile)));
	}

	private static Map<String, Object> verifyCode(String code) {
		Map<String, Object> v = new LinkedHashMap<String, Object>();
		v.put("result", 0);
		v.put("msg", "");
		v.put("verifyCode", code);
		return v;
	}

	private Object changePassword(Request req) throws ApiError {
		String mobile = req.param("mobile");
		Map<String, Object> u = Users.byMobile(mobile);
		if (u == null) {
			return Reply.result(14, "mobile not bound");
		}
		VerifyCodes.consume(mobile, req.param("code"));
		String pwd = req.param("password");
		if (pwd == null) {
			throw new ApiError(1102, "password missing");
		}
		u.put("password", pwd);
		return Reply.ok();
	}

	static Map<String, Object> binding(String type, String code) {
		if (type == null || code == null) {
			return null;
		}
		for (Map<String, Object> b : db().rows("thirdParty")) {
			if (type.equals(Store.str(b.get("type"))) && code.equals(Store.str(b.get("code")))) {
				return b;
			}
		}
		return null;
	}

	private Object register(Request req, int type, boolean thirdPart) throws ApiError {
		String nick = req.param("nickName");
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		synchronized (db()) {
			if (thirdPart) {
				String tpType = req.param("type");
				String code = req.param("code");
				if (tpType == null || code == null) {
					throw new ApiError(1102, "type or code missing");
				}
				if (binding(tpType, code) != null) {
					throw new ApiError(15, "third-party account already bound");
				}
				u.put("accountType", 2);
				u.put("loginCode", "tp" + tpType + "_" + code);
				u.put("mobile", "");
				u.put("password", "");
			} else {
				String mobile = req.param("mobile");
				String pwd = req.param("password");
				if (mobile == null || pwd == null) {
					throw new ApiError(1102, "mobile or password missing");
				}
				if (Users.byLogin(mobile) != null) {
					return Reply.result(12, "mobile already used");
				}
				VerifyCodes.consume(mobile, req.param("verifyCode"));
				u.put("accountType", 1);
				u.put("loginCode", mobile);
				u.put("mobile", mobile);
				u.put("password", pwd);
			}
			u.put("type", type);
			u.put("name", nick == null ? "" : nick);
			u.put("nickName", nick == null ? "" : nick);
			u.put("chinaName", nick == null ? "" : nick);
			u.put("sex", "2".equals(req.param("sex")) ? 2 : 1);
			u.put("avatar", avatarValue(req));
			u.put("code", "");
			if (type == Users.TEACHER) {
				Map<String, Object> s = Users.school(req.param("schoolId"));
				if (req.param("schoolId") != null && s == null) {
					throw new ApiError(200, "school not found");
				}
				u.put("schoolId", s == null ? null : s.get("id"));
			}
			if (type == Users.STUDENT) {
				Map<String, Object> g = Users.grade(req.param("gradeId"));
				u.put("gradeId", g == null ? null : g.get("id"));
			}
			u.put("money", 0);
			u.put("schoolMoney", 0);
			u.put("points", 0);
			u.put("maxPkNum", 5);
			u.put("vipUntil", 0);
			u.put("createdAt", System.currentTimeMillis());
			db().insert("users", u);
			if (thirdPart) {
				Map<String, Object> b = new LinkedHashMap<String, Object>();
				b.put("type", req.param("type"));
				b.put("code", req.param("code"));
				b.put("userId", u.get("id"));
				db().insert("thirdParty", b);
			}
			if (type == Users.PARENT) {
				// a student who registers a parent account becomes its child
				Map<String, Object> t = req.userOrNull();
				if (t != null && Users.type(t) == Users.STUDENT) {
					link(u, t);
				}
			}
		}
		return Reply.ok();
	}

	/** The avatar to store: the upload key (source 2) or the given default URL (source 5). */
	private static String avatarValue(Request req) {
		String a = req.param("avatar");
		return a == null ? "" : a;
	}

	// ================================================================ profile

	private Object updateUserInfo(Request req) throws ApiError {
		Map<String, Object> u = req.user();
		Map<String, String> d = req.decryptedMap("datas");
		String china = d.get("chinaName");
		if (china != null && !china.isEmpty()) {
			u.put("chinaName", china);
			u.put("name", china);
		}
		String nick = d.get("nickName");
		if (nick != null && !nick.isEmpty()) {
			u.put("nickName", nick);
		}
		String sex = d.get("sex");
		if (sex != null && !sex.isEmpty()) {
			u.put("sex", "2".equals(sex.trim()) ? 2 : 1);
		}
		return Reply.ok();
	}

	private Object updateUserPassword(Request req) throws ApiError {
		Map<String, Object> u = req.user();
		Map<String, String> d = req.decryptedMap("datas");
		if (!Store.str(u.get("password")).equals(d.get("oldpwd"))) {
			throw new ApiError(2, "wrong password");
		}
		String n = d.get("newpwd");
		if (n == null || n.isEmpty()) {
			throw new ApiError(1102, "new password missing");
		}
		u.put("password", n);
		return Reply.ok();
	}

	private Object updateMobile(Request req) throws ApiError {
		Map<String, Object> u = req.user();
		Map<String, String> d = req.decryptedMap("datas");
		String mobile = d.get("mobile");
		if (mobile == null || mobile.isEmpty()) {
			throw new ApiError(1102, "mobile missing");
		}
		Map<String, Object> owner = Users.byLogin(mobile);
		if (owner != null && !Store.same(owner.get("id"), u.get("id"))) {
			return Reply.result(12, "mobile already used");
		}
		VerifyCodes.consume(mobile, d.get("verifyCode"));
		u.put("mobile", mobile);
		return Reply.ok();
	}

	private Object updateStudentCode(Request req) throws ApiError {
		Map<String, Object> u = req.user();
		String code = req.param("code");
		if (code == null) {
			throw new ApiError(1102, "code missing");
		}
		Map<String, Object> school = Users.schoolOf(u);
		for (Map<String, Object> o : db().where("users", "code", code)) {
			if (!Store.same(o.get("id"), u.get("id")) && Users.type(o) == Users.STUDENT) {
				Map<String, Object> os = Users.schoolOf(o);
				if (school == null || os == null || Store.same(os.get("id"), school.get("id"))) {
					throw new ApiError(104, "student number taken");
				}
			}
		}
		u.put("code", code);
		return Reply.ok();
	}

	private Object uploadAvatar(Request req) throws ApiError {
		Map<String, Object> u = req.user();
		String a = req.param("avatar");
		if (a == null) {
			throw new ApiError(1102, "avatar missing");
		}
		u.put("avatar", a);
		return Reply.ok();
	}

	private static Map<String, Object> receiver(Map<String, Object> u) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("name", Store.str(u.get("receiverName")));
		r.put("mobile", Store.str(u.get("receiverMobile")));
		r.put("address", Store.str(u.get("address")));
		return r;
	}

	private Object isUserInfoFull(Request req) throws ApiError {
		Map<String, Object> r = receiver(req.user());
		boolean full = !Store.str(r.get("name")).isEmpty() && !Store.str(r.get("mobile")).isEmpty()
				&& !Store.str(r.get("address")).isEmpty();
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		out.put("full", full);
		out.putAll(r);
		return Reply.data(out);
	}

	private Object updateReceiver(Request req) throws ApiError {
		Map<String, Object> u = req.user();
		if (req.param("name") != null) {
			u.put("receiverName", req.param("name"));
		}
		if (req.param("mobile") != null) {
			u.put("receiverMobile", req.param("mobile"));
		}
		if (req.param("address") != null) {
			u.put("address", req.param("address"));
		}
		return Reply.data(receiver(u));
	}

	private Object joinSchool(Request req) throws ApiError {
		Map<String, Object> u = req.user();
		if (Users.type(u) != Users.TEACHER) {
			throw new ApiError(201, "only teachers join a school");
		}
		Map<String, Object> s = Users.school(req.param("schoolId"));
		if (s == null) {
			throw new ApiError(200, "school not found");
		}
		u.put("schoolId", s.get("id"));
		Map<String, Object> e = new LinkedHashMap<String, Object>();
		e.put("schoolName", Store.str(s.get("name")));
		e.put("tags", String.join(",", Users.tags(u)));
		e.put("preMiddleFlag", Store.bool(s.get("preMiddleFlag")));
		e.put("schoolType", Store.num(s.get("typeId")));
		e.put("schoolMoneyName", Users.schoolMoneyName(u));
		return Reply.data(e);
	}

	// ================================================================ classmates, follows, family

	static boolean follows(Object follower, Object followee) {
		for (Map<String, Object> f : db().where("follows", "followerId", follower)) {
			if (Store.same(f.get("followeeId"), followee)) {
				return true;
			}
		}
		return false;
	}

	static Map<String, Object> classmate(Map<String, Object> t, Map<String, Object> s, String base) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", Users.id(s));
		m.put("name", Users.name(s));
		m.put("code", Store.str(s.get("code")));
		m.put("avatar", Users.avatar(s, base));
		m.put("sex", Store.num(s.get("sex")) == 2 ? 2 : 1);
		m.put("points", Store.num(s.get("points")));
		m.put("concernFlag", follows(t.get("id"), s.get("id")));
		m.put("fansFlag", follows(s.get("id"), t.get("id")));
		return m;
	}

	private Object findMyClassmate(Request req) throws ApiError {
		Map<String, Object> t = req.user();
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		List<Long> seen = new ArrayList<Long>();
		for (Long cid : Users.classIds(t)) {
			for (Map<String, Object> s : Users.studentsOf(cid)) {
				if (!Store.same(s.get("id"), t.get("id")) && !seen.contains(Users.id(s))) {
					seen.add(Users.id(s));
					out.add(classmate(t, s, req.baseUrl()));
				}
			}
		}
		return Reply.list(out);
	}

	private Object findMyStudent(Request req) throws ApiError {
		Map<String, Object> t = req.user();
		String cid = req.param("classId");
		if (cid == null || Users.clazz(cid) == null) {
			throw new ApiError(121, "class not found");
		}
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> s : Users.studentsOf(cid)) {
			out.add(classmate(t, s, req.baseUrl()));
		}
		return Reply.list(out);
	}

	private Object follow(Request req, boolean add) throws ApiError {
		Map<String, Object> t = req.user();
		Map<String, Object> s = Users.require(req.param("wxId"));
		synchronized (db()) {
			boolean has = follows(t.get("id"), s.get("id"));
			if (add) {
				if (has) {
					throw new ApiError(150, "already followed");
				}
				if (Store.same(t.get("id"), s.get("id"))) {
					throw new ApiError(1102, "cannot follow oneself");
				}
				Map<String, Object> f = new LinkedHashMap<String, Object>();
				f.put("followerId", t.get("id"));
				f.put("followeeId", s.get("id"));
				f.put("time", System.currentTimeMillis());
				db().insert("follows", f);
			} else {
				for (Map<String, Object> f : db().where("follows", "followerId", t.get("id"))) {
					if (Store.same(f.get("followeeId"), s.get("id"))) {
						db().remove("follows", f);
					}
				}
			}
		}
		return Reply.data(classmate(t, s, req.baseUrl()));
	}

	private Object findMyParent(Request req) throws ApiError {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : Users.parents(req.user())) {
			out.add(Users.entity(p, req.baseUrl()));
		}
		return Reply.list(out);
	}

	private Object findChild(Request req) throws ApiError {
		String type = req.param("type");
		Map<String, Object> c;
		if (type == null || "10".equals(type)) {
			c = Users.byLogin(req.param("loginCode"));
			if (c == null) {
				throw new ApiError(1, "user not found");
			}
			if (!Store.str(c.get("password")).equals(Store.str(req.param("password")))) {
				throw new ApiError(2, "wrong password");
			}
		} else {
			Map<String, Object> b = binding(type, req.param("code"));
			c = b == null ? null : Users.user(b.get("userId"));
			if (c == null) {
				throw new ApiError(1, "user not found");
			}
		}
		if (Users.type(c) != Users.STUDENT) {
			throw new ApiError(201, "not a student account");
		}
		Map<String, Object> e = Users.entity(c, req.baseUrl());
		// the class name as the parent's children carry it (the app puts the grade before it)
		e.put("className", Users.baby(c, req.baseUrl()).get("className"));
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "wxId", "loginCode", "name", "schoolName", "className", "avatar",
				"schoolMoneyName", "vipFlag", "sex", "code", "gradeName", "tags" }) {
			out.put(k, e.get(k));
		}
		return Reply.data(out);
	}

	private static void link(Map<String, Object> parent, Map<String, Object> child) {
		for (Map<String, Object> r : db().where("parentChild", "parentId", parent.get("id"))) {
			if (Store.same(r.get("childId"), child.get("id"))) {
				return;
			}
		}
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("parentId", parent.get("id"));
		r.put("childId", child.get("id"));
		db().insert("parentChild", r);
	}

	private Object bindChild(Request req) throws ApiError {
		Map<String, Object> t = req.user();
		if (Users.type(t) != Users.PARENT) {
			throw new ApiError(201, "only parents bind a child");
		}
		Map<String, Object> c = Users.require(req.param("wxId"));
		if (Users.type(c) != Users.STUDENT) {
			throw new ApiError(201, "not a student account");
		}
		synchronized (db()) {
			link(t, c);
		}
		return Reply.ok();
	}

	// ================================================================ feedback, shares, purchases

	private Object submitFeedback(Request req) throws ApiError {
		Map<String, Object> u = req.user();
		String content = req.param("content");
		if (content == null) {
			throw new ApiError(1102, "content missing");
		}
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		f.put("userId", u.get("id"));
		f.put("typeId", req.intParam("typeId", 0));
		f.put("content", content);
		f.put("contact", Store.str(req.param("contact")));
		f.put("systemType", Store.str(req.param("systemType")));
		f.put("systemVersion", Store.str(req.param("systemVersion")));
		f.put("clientType", Store.str(req.param("clientType")));
		f.put("time", System.currentTimeMillis());
		db().insert("feedback", f);
		return Reply.ok();
	}

	private Object getMyFeedback(Request req) throws ApiError {
		Map<String, Object> u = req.user();
		List<Map<String, Object>> mine = db().where("feedback", "userId", u.get("id"));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (int i = mine.size() - 1; i >= 0; i--) {
			Map<String, Object> f = mine.get(i);
			Map<String, Object> e = new LinkedHashMap<String, Object>();
			Map<String, Object> type = db().byId("feedbackTypes", f.get("typeId"));
			e.put("type", type == null ? "" : Store.str(type.get("name")));
			e.put("content", Store.str(f.get("content")));
			e.put("feedbackTime", Users.time(Store.num(f.get("time"))));
			List<Map<String, Object>> replay = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> r : db().where("feedbackReplies", "feedbackId", f.get("id"))) {
				Map<String, Object> re = new LinkedHashMap<String, Object>();
				re.put("replayContent", Store.str(r.get("content")));
				replay.add(re);
			}
			e.put("replay", replay);
			out.add(e);
		}
		return Reply.list(Users.page(out, req));
	}

	private Object shareSuccess(Request req) throws ApiError {
		Map<String, Object> u = req.user();
		Map<String, Object> s = new LinkedHashMap<String, Object>();
		s.put("userId", u.get("id"));
		s.put("shareId", req.intParam("shareId", 0));
		s.put("shareType", req.intParam("shareType", 0));
		s.put("beSharedUser", req.param("beSharedUser") == null ? null : req.intParam("beSharedUser", 0));
		s.put("time", System.currentTimeMillis());
		db().insert("shareLogs", s);
		return Reply.ok();
	}

	/** Paid orders of the caller (table "payOrders" of the pay endpoints). */
	private Object findMyPay(Request req) throws ApiError {
		Map<String, Object> u = req.user();
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> orders = db().where("payOrders", "userId", u.get("id"));
		for (int i = orders.size() - 1; i >= 0; i--) {
			Map<String, Object> o = orders.get(i);
			String state = Store.str(o.get("state"));
			if (!"paid".equals(state) && !"2".equals(state)) {
				continue;
			}
			Map<String, Object> fee = null;
			for (Object f : ConfigEndpoints.vipFees()) {
				@SuppressWarnings("unchecked")
				Map<String, Object> fm = (Map<String, Object>) f;
				if (Store.same(fm.get("id"), o.get("payTypeId"))) {
					fee = fm;
				}
			}
			Map<String, Object> e = new LinkedHashMap<String, Object>();
			e.put("id", o.get("id"));
			e.put("outTradeNo", Store.str(o.get("outTradeNo")));
			e.put("payTypeName", fee == null ? "" : Store.str(fee.get("name")));
			e.put("amount", o.get("amount") != null ? Store.str(o.get("amount")) : fee == null ? "" : Store.str(fee.get("price")));
			e.put("validDays", fee == null ? Store.num(o.get("validDays")) : Store.num(fee.get("days")));
			long paidAt = Store.num(o.get("paidAt"));
			e.put("payTime", paidAt > 0 ? Users.time(paidAt) : "");
			e.put("state", state);
			out.add(e);
		}
		return Reply.list(out);
	}
}
