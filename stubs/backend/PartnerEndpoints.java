/*
 * Replaces the partner school app's info host (the server replacement answers for it): the
 * account behind a token the partner app handed over (table "partnerAccounts").
 */
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

/** authorize/getinfoV2 under both partner hosts (yxt/ and yxt2/ of the app's settings). */
public class PartnerEndpoints implements Endpoint {

	static void register(Map<String, Endpoint> routes) {
		PartnerEndpoints e = new PartnerEndpoints();
		routes.put("yxt/authorize/getinfoV2", e);
		routes.put("yxt2/authorize/getinfoV2", e);
	}

	/** The partner account of a token, or null. */
	static Map<String, Object> account(String token) {
		return token == null ? null : Store.get().first("partnerAccounts", "token", token);
	}

	@Override
	public Object handle(Request req) throws Exception {
		Map<String, Object> a = account(req.param("token"));
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		if (a == null) {
			out.put("code", "401");
			out.put("msg", "token invalid");
			return out;
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("loginname", a.get("loginname"));
		result.put("username", a.get("username"));
		out.put("code", "200");
		out.put("msg", "");
		out.put("result", result);
		return out;
	}
}
