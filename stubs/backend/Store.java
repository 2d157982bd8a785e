/*
 * Replaces the app's back-end (server replacement): the in-memory state, seeded from the data
 * files backend/seed.json and backend/seed-content.json on the class path.
 */
package backend;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Tables of rows (Map&lt;String,Object&gt;) keyed by table name, plus stored files (uploads and
 * generated media). One instance, {@link #get()}; methods are synchronized.
 */
public class Store {

	/** A stored file. */
	public static class StoredObject {
		public final byte[] bytes;
		public final String mime;
		public final long created = System.currentTimeMillis();

		StoredObject(byte[] bytes, String mime) {
			this.bytes = bytes;
			this.mime = mime;
		}
	}

	private static Store instance;

	private final Map<String, List<Map<String, Object>>> tables = new HashMap<String, List<Map<String, Object>>>();
	private final Map<String, Long> lastIds = new HashMap<String, Long>();
	private final Map<String, StoredObject> objects = new HashMap<String, StoredObject>();

	public static synchronized Store get() {
		if (instance == null) {
			instance = new Store();
			instance.load();
		}
		return instance;
	}

	/** Drops all state and reloads the seed files. */
	public static synchronized void reset() {
		Store s = new Store();
		s.load();
		instance = s;
	}

	private void load() {
		loadSeed("/backend/seed.json");
		loadSeed("/backend/seed-content.json");
	}

	@SuppressWarnings("unchecked")
	private void loadSeed(String resource) {
		InputStream in = Store.class.getResourceAsStream(resource);
		if (in == null) {
			return;
		}
		try {
			Map<String, Object> seed = Json.MAPPER.readValue(in, LinkedHashMap.class);
			in.close();
			for (Map.Entry<String, Object> e : seed.entrySet()) {
				if (!(e.getValue() instanceof List)) {
					continue;
				}
				for (Object row : (List<Object>) e.getValue()) {
					if (row instanceof Map) {
						insert(e.getKey(), (Map<String, Object>) row);
					}
				}
			}
		} catch (Exception ex) {
			throw new IllegalStateException("cannot read seed " + resource, ex);
		}
	}

	/** The live rows of a table (created empty when unknown). Synchronize on the store to iterate. */
	public synchronized List<Map<String, Object>> table(String name) {
		List<Map<String, Object>> t = tables.get(name);
		if (t == null) {
			t = new ArrayList<Map<String, Object>>();
			tables.put(name, t);
		}
		return t;
	}

	/** A copy of a table's row list, safe to iterate while others write. */
	public synchronized List<Map<String, Object>> rows(String name) {
		return new ArrayList<Map<String, Object>>(table(name));
	}

	/** The row whose "id" has the same numeric (or string) value, or null. */
	public synchronized Map<String, Object> byId(String table, Object id) {
		if (id == null) {
			return null;
		}
		for (Map<String, Object> row : table(table)) {
			if (same(row.get("id"), id)) {
				return row;
			}
		}
		return null;
	}

	/** Rows whose field equals value (numbers by numeric value, else by string). */
	public synchronized List<Map<String, Object>> where(String table, String field, Object value) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : table(table)) {
			if (same(row.get(field), value)) {
				out.add(row);
			}
		}
		return out;
	}

	/** The first row whose field equals value, or null. */
	public synchronized Map<String, Object> first(String table, String field, Object value) {
		for (Map<String, Object> row : table(table)) {
			if (same(row.get(field), value)) {
				return row;
			}
		}
		return null;
	}

	/** Adds a row; assigns the next numeric "id" when absent. Returns the stored row. */
	public synchronized Map<String, Object> insert(String table, Map<String, Object> row) {
		Map<String, Object> r = row instanceof LinkedHashMap ? row : new LinkedHashMap<String, Object>(row);
		Object id = r.get("id");
		if (id == null) {
			r.put("id", nextId(table));
		} else if (id instanceof Number || isLong(id)) {
			long v = num(id);
			Long last = lastIds.get(table);
			if (last == null || v > last) {
				lastIds.put(table, v);
			}
			if (id instanceof Integer) {
				r.put("id", v);
			}
		}
		table(table).add(r);
		return r;
	}

	public synchronized boolean delete(String table, Object id) {
		Map<String, Object> row = byId(table, id);
		return row != null && table(table).remove(row);
	}

	/** Removes the given row object from a table. */
	public synchronized boolean remove(String table, Map<String, Object> row) {
		return table(table).remove(row);
	}

	/** Reserves and returns the next numeric id of a table. */
	public synchronized long nextId(String table) {
		long max = 0;
		Long last = lastIds.get(table);
		if (last != null) {
			max = last;
		}
		for (Map<String, Object> row : table(table)) {
			Object id = row.get("id");
			if (id instanceof Number || isLong(id)) {
				max = Math.max(max, num(id));
			}
		}
		lastIds.put(table, max + 1);
		return max + 1;
	}

	public synchronized void putObject(String key, byte[] bytes, String mime) {
		objects.put(key, new StoredObject(bytes, mime == null ? "application/octet-stream" : mime));
	}

	public synchronized byte[] object(String key) {
		StoredObject o = objects.get(key);
		return o == null ? null : o.bytes;
	}

	public synchronized String objectMime(String key) {
		StoredObject o = objects.get(key);
		return o == null ? null : o.mime;
	}

	/** Numeric or string equality of two field values. */
	public static boolean same(Object a, Object b) {
		if (a == null || b == null) {
			return a == b;
		}
		if ((a instanceof Number || isLong(a)) && (b instanceof Number || isLong(b))) {
			if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
				return Double.parseDouble(a.toString()) == Double.parseDouble(b.toString());
			}
			return num(a) == num(b);
		}
		if (a instanceof Boolean || b instanceof Boolean) {
			return a.toString().equalsIgnoreCase(b.toString());
		}
		return a.toString().equals(b.toString());
	}

	private static boolean isLong(Object o) {
		if (!(o instanceof String)) {
			return false;
		}
		String s = ((String) o).trim();
		if (s.isEmpty() || s.length() > 18) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!(Character.isDigit(c) || (i == 0 && c == '-' && s.length() > 1))) {
				return false;
			}
		}
		return true;
	}

	/** A field value as a long (0 for null or non-numeric). */
	public static long num(Object o) {
		if (o instanceof Number) {
			return ((Number) o).longValue();
		}
		if (o == null) {
			return 0;
		}
		try {
			return Long.parseLong(o.toString().trim());
		} catch (NumberFormatException e) {
			try {
				return (long) Double.parseDouble(o.toString().trim());
			} catch (NumberFormatException e2) {
				return 0;
			}
		}
	}

	/** A field value as a String ("" for null). */
	public static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	/** A field value as a boolean (true, "true", non-zero numbers). */
	public static boolean bool(Object o) {
		if (o instanceof Boolean) {
			return (Boolean) o;
		}
		if (o instanceof Number) {
			return ((Number) o).longValue() != 0;
		}
		return o != null && ("true".equalsIgnoreCase(o.toString()) || "1".equals(o.toString()));
	}
}
