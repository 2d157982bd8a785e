/*
 * Replaces the app's back-end (server replacement): music/ (CDs, their songs with generated
 * silent MP3s and lyrics, favourites, listen counts) and cd/ (the user's own CDs compiled
 * from his works).
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Tables: "musicCds" {id, name, imageUrl, system, scope all|school|class, scopeId},
 * "songs" {id, cdId, title, singer, imageUrl, lyricType lrc|txt, lines [[ms, text]],
 * listenCount}, "songFavorites" {userId, songId, time}, "cdCards" {id, userId, name, workIds,
 * createdAt}.
 */
public class MusicEndpoints implements Endpoint {

	static final String[] PATHS = { "music/findCDsByUser", "music/findSysMusic", "music/findMusicsByCDAndUser",
			"music/findUserFavorate", "music/addUserFavorate", "music/removeUserFavorate",
			"music/updateMusisListenCount", "cd/findMyCards", "cd/createCard", "cd/findById", "cd/delete" };

	static final int CD_TYPE = 1;
	static final int SONG_TYPE = 2;

	static void register(Map<String, Endpoint> routes) {
		Endpoint e = new MusicEndpoints();
		for (String p : PATHS) {
			routes.put(p, e);
		}
	}

	@Override
	public Object handle(Request req) throws Exception {
		String base = req.baseUrl();
		Store db = Store.get();
		switch (req.path()) {
		case "music/findCDsByUser": {
			Map<String, Object> t = req.user();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> cd : db.rows("musicCds")) {
				if (assigned(cd, t)) {
					out.add(cdEntity(cd, base));
				}
			}
			return Reply.list(out);
		}
		case "music/findSysMusic": {
			req.user();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> cd : db.rows("musicCds")) {
				if (Content.b(cd.get("system"))) {
					out.add(cdEntity(cd, base));
				}
			}
			return Reply.list(Users.page(out, req));
		}
		case "music/findMusicsByCDAndUser": {
			Map<String, Object> t = req.user();
			Map<String, Object> cd = db.byId("musicCds", req.param("channelId"));
			if (cd == null) {
				return Reply.result(1120, "no such CD");
			}
			List<Map<String, Object>> songs = db.where("songs", "cdId", cd.get("id"));
			Content.sortBy(songs, "id");
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> s : Users.page(songs, req)) {
				out.add(songEntity(s, t, base));
			}
			return Reply.list(out);
		}
		case "music/findUserFavorate": {
			Map<String, Object> t = req.user();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : Content.newestFirst(db.where("songFavorites", "userId", t.get("id")), "time")) {
				Map<String, Object> s = db.byId("songs", f.get("songId"));
				if (s != null) {
					out.add(songEntity(s, t, base));
				}
			}
			return Reply.list(out);
		}
		case "music/addUserFavorate":
		case "music/removeUserFavorate": {
			Map<String, Object> t = req.user();
			Map<String, Object> s = db.byId("songs", req.param("musicId"));
			if (s == null) {
				throw new ApiError(1120, "record deleted");
			}
			synchronized (db) {
				Map<String, Object> fav = favorite(t, s);
				if ("music/addUserFavorate".equals(req.path())) {
					if (fav == null) {
						db.insert("songFavorites",
								Content.map("userId", t.get("id"), "songId", s.get("id"), "time", System.currentTimeMillis()));
					}
				} else if (fav != null) {
					db.remove("songFavorites", fav);
				}
			}
			return Reply.ok();
		}
		case "music/updateMusisListenCount": {
			req.user();
			Map<String, Object> s = db.byId("songs", req.param("id"));
			if (s == null) {
				throw new ApiError(1120, "record deleted");
			}
			s.put("listenCount", Content.i(s.get("listenCount")) + 1);
			return Reply.ok();
		}
		case "cd/findMyCards": {
			Map<String, Object> t = req.user();
			List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : Users.page(Content.newestFirst(db.where("cdCards", "userId", t.get("id")),
					"createdAt"), req)) {
				out.add(Content.map("id", Content.id(c), "name", Content.s(c.get("name")), "createTimeDesc",
						Content.time(Content.n(c.get("createdAt"))), "checkFlag", false, "visibleFlag", false));
			}
			return Reply.list(out);
		}
		case "cd/createCard": {
			Map<String, Object> t = req.user();
			List<Object> ids = new ArrayList<Object>();
			for (Long id : Content.ids(req.param("workIds"))) {
				Map<String, Object> w = Content.work(id);
				Map<String, Object> owner = w == null ? null : Users.user(w.get("userId"));
				if (owner != null && Users.mayActFor(t, owner)) {
					ids.add(id);
				}
			}
			if (ids.isEmpty()) {
				throw new ApiError(140, "work not found");
			}
			String name = req.param("name") == null ? "My CD" : req.param("name");
			db.insert("cdCards", Content.map("userId", t.get("id"), "name", name, "workIds", ids, "createdAt",
					System.currentTimeMillis()));
			return Reply.data(Content.map("result", 0, "msg", ""));
		}
		case "cd/findById": {
			Map<String, Object> t = req.user();
			Map<String, Object> c = db.byId("cdCards", req.param("id"));
			if (c == null || !Store.same(c.get("userId"), t.get("id"))) {
				throw new ApiError(1120, "record deleted");
			}
			List<Map<String, Object>> works = new ArrayList<Map<String, Object>>();
			for (Object id : Content.objects(c.get("workIds"))) {
				Map<String, Object> w = Content.work(id);
				if (w != null) {
					Map<String, Object> unit = Content.unit(w.get("unitId"));
					works.add(Content.map("id", Content.id(w), "title", Content.workTitle(w), "bookName",
							Content.bookName(unit), "audioUrls", Content.join(Content.audioUrls(w, base), ";")));
				}
			}
			return Reply.data(Content.map("id", Content.id(c), "name", Content.s(c.get("name")), "imageUrl",
					Users.avatar(t, base), "worksList", works));
		}
		case "cd/delete": {
			Map<String, Object> t = req.user();
			synchronized (db) {
				for (Long id : Content.ids(req.param("ids"))) {
					Map<String, Object> c = db.byId("cdCards", id);
					if (c != null && Store.same(c.get("userId"), t.get("id"))) {
						db.remove("cdCards", c);
					}
				}
			}
			return Reply.data(Content.map("result", 0, "msg", ""));
		}
		default:
			throw new ApiError(10000, "no such endpoint");
		}
	}

	/** Is the CD given to the user (or, for a parent, to a child)? */
	static boolean assigned(Map<String, Object> cd, Map<String, Object> u) {
		String scope = Content.s(cd.get("scope"));
		if (scope.isEmpty() || "all".equals(scope)) {
			return true;
		}
		List<Map<String, Object>> who = new ArrayList<Map<String, Object>>();
		who.add(u);
		if (Users.type(u) == Users.PARENT) {
			who.addAll(Users.children(u));
		}
		for (Map<String, Object> x : who) {
			if ("school".equals(scope)) {
				Map<String, Object> s = Users.schoolOf(x);
				if (s != null && Store.same(s.get("id"), cd.get("scopeId"))) {
					return true;
				}
			} else if ("class".equals(scope)) {
				for (Long cid : Users.classIds(x)) {
					if (Store.same(cid, cd.get("scopeId"))) {
						return true;
					}
				}
			} else if ("user".equals(scope) && Store.same(x.get("id"), cd.get("scopeId"))) {
				return true;
			}
		}
		return false;
	}

	static Map<String, Object> favorite(Map<String, Object> u, Map<String, Object> song) {
		for (Map<String, Object> f : Store.get().where("songFavorites", "userId", u.get("id"))) {
			if (Store.same(f.get("songId"), song.get("id"))) {
				return f;
			}
		}
		return null;
	}

	/** MusicEntity of a CD. */
	static Map<String, Object> cdEntity(Map<String, Object> cd, String base) {
		return Content.map("id", Content.id(cd), "name", Content.s(cd.get("name")), "title", Content.s(cd.get("name")),
				"imageUrl", Content.img(base, cd.get("imageUrl")), "type", CD_TYPE);
	}

	/**
	 * MusicEntity of a song, favourite flag relative to u. The lyric address carries a query, as
	 * the player appends "&_dc=" to it.
	 */
	static Map<String, Object> songEntity(Map<String, Object> s, Map<String, Object> u, String base) {
		long id = Content.id(s);
		Map<String, Object> cd = Store.get().byId("musicCds", s.get("cdId"));
		String image = Content.img(base, s.get("imageUrl") != null ? s.get("imageUrl") : cd == null ? null : cd.get("imageUrl"));
		String ext = "txt".equals(Content.s(s.get("lyricType"))) ? ".txt" : ".lrc";
		return Content.map("id", id, "title", Content.s(s.get("title")), "name", Content.s(s.get("singer")), "url",
				base + "static/content/song_" + id + ".mp3", "contentImage", base + "static/content/song_" + id + ext + "?id=" + id,
				"imageUrl", image, "titleImage", image, "favoriteStatu", u != null && favorite(u, s) != null ? 1 : 0,
				"type", SONG_TYPE);
	}

	/** The song of a lyric file name "song_&lt;id&gt;.lrc" / ".txt", or null. */
	static Map<String, Object> songByLyric(String name) {
		if (!name.startsWith("song_")) {
			return null;
		}
		String id = name.substring(5, name.lastIndexOf('.'));
		return Store.get().byId("songs", id);
	}

	/** The lyric text: timed "[mm:ss.xx]line" rows (lrc) or one line per row. */
	static String lyric(Map<String, Object> song, boolean lrc) {
		StringBuilder sb = new StringBuilder();
		if (lrc) {
			sb.append("[ti:").append(Content.s(song.get("title"))).append("]\n");
			sb.append("[ar:").append(Content.s(song.get("singer"))).append("]\n");
		}
		for (Object o : Content.objects(song.get("lines"))) {
			List<Object> line = Content.objects(o);
			if (line.size() < 2) {
				continue;
			}
			long ms = Content.n(line.get(0));
			if (lrc) {
				sb.append(String.format("[%02d:%02d.%02d]", ms / 60000, ms / 1000 % 60, ms % 1000 / 10));
			}
			sb.append(Content.s(line.get(1))).append("\n");
		}
		return sb.toString();
	}
}
