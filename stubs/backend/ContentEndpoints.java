/*
 * Replaces the app's back-end (server replacement): registers the content domains (tm/,
 * student/, works/, exercise/, award/, music/, cd/, cert/, pay/, report/) and the generated
 * unit files and media, and readies their seed data (backend/seed-content.json).
 */
package backend;

import java.util.ArrayList;
import java.util.Map;

/** Registers the content domains' endpoints. */
public class ContentEndpoints {

	/** Tables of seed-content.json whose rows may carry times relative to now. */
	static final String[] TIMED_TABLES = { "works", "workPraises", "workComments", "pks", "awardApplies",
			"certificates", "cdCards", "songFavorites", "expandCourses", "shares", "partProgress" };

	/** The store instance last readied (a reset makes a new one). */
	private static Store prepared;

	public static void register(Map<String, Endpoint> routes) {
		prepare();
		Map<String, Endpoint> mine = new java.util.LinkedHashMap<String, Endpoint>();
		TextbookEndpoints.register(mine);
		WorkEndpoints.register(mine);
		ExerciseEndpoints.register(mine);
		AwardEndpoints.register(mine);
		MusicEndpoints.register(mine);
		VipEndpoints.register(mine);
		ReportEndpoints.register(mine);
		UnitFiles.register(mine);
		for (Map.Entry<String, Endpoint> e : mine.entrySet()) {
			routes.put(e.getKey(), ready(e.getValue()));
		}
	}

	/** Wraps an endpoint so the seed data is readied first (again after a store reset). */
	static Endpoint ready(final Endpoint e) {
		return new Endpoint() {
			@Override
			public Object handle(Request req) throws Exception {
				prepare();
				return e.handle(req);
			}
		};
	}

	/**
	 * Readies the seed data of the current store once: a field "&lt;name&gt;Ago" (minutes before
	 * now) becomes "&lt;name&gt;" in epoch ms, so seeded works, praises and PKs stay recent.
	 */
	public static void prepare() {
		Store db = Store.get();
		synchronized (ContentEndpoints.class) {
			if (prepared == db) {
				return;
			}
			synchronized (db) {
				long now = System.currentTimeMillis();
				long today = Users.dayStart(now);
				for (String t : TIMED_TABLES) {
					for (Map<String, Object> row : db.table(t)) {
						for (String k : new ArrayList<String>(row.keySet())) {
							if (k.endsWith("Ago") && k.length() > 3) {
								long minutes = Store.num(row.remove(k));
								long time = now - minutes * 60000L;
								// rows seeded as under three hours old stay on today's date, in their
								// order, also shortly after midnight
								if (minutes < 180 && time < today) {
									time = today + (180 - minutes) * 1000L;
								}
								row.put(k.substring(0, k.length() - 3), time);
							}
						}
					}
				}
			}
			prepared = db;
		}
	}
}
