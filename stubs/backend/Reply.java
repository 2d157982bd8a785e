/*
 * Replaces the app's back-end (server replacement): the JSON reply envelope
 * {"result":0,"msg":"", ...}.
 */
package backend;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The JSON envelope. Shapes: plain ({@link #ok()}), flat fields ({@link #put}), one entity under
 * "data" ({@link #data}) and a list under "dataList" ({@link #list}).
 */
public class Reply {

	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

	private Reply(int result, String msg) {
		fields.put("result", result);
		fields.put("msg", msg == null ? "" : msg);
	}

	/** {"result":0,"msg":""} */
	public static Reply ok() {
		return new Reply(0, "");
	}

	/** {"result":code,"msg":msg}, an answer that is not an error for the client (e.g. 12, 14). */
	public static Reply result(int code, String msg) {
		return new Reply(code, msg);
	}

	/** {"result":0,"msg":"","data":entity} */
	public static Reply data(Object entity) {
		return ok().put("data", entity);
	}

	/** {"result":0,"msg":"","dataList":[rows]} */
	public static Reply list(List<?> rows) {
		return ok().put("dataList", rows);
	}

	/** {"result":0,"msg":"","dataList":[rows],"total":total} */
	public static Reply list(List<?> rows, int total) {
		return ok().put("dataList", rows).put("total", total);
	}

	/** Adds (or replaces) a flat field of the envelope. */
	public Reply put(String key, Object value) {
		fields.put(key, value);
		return this;
	}

	public Object get(String key) {
		return fields.get(key);
	}

	/** The envelope as a map (serialised by Jackson). */
	public Map<String, Object> toMap() {
		return fields;
	}
}
