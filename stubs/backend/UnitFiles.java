/*
 * Replaces the app's back-end (server replacement): the files the app downloads for a unit,
 * made from the seed data: the unit description XML, the unit zip (silent MP3 per record, a
 * still MP4 per record of a video part, solid PNG per image name), and the generated media under
 * static/content/.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Unit XML (server.md 7.2) and unit zips (7.3), cached by unit id and version.
 */
public final class UnitFiles {

	/** Length of each generated record sound. */
	static final int SOUND_MS = 3000;

	private static final Map<String, byte[]> ZIPS = new HashMap<String, byte[]>();

	private UnitFiles() {
	}

	static String esc(Object o) {
		String v = Content.s(o);
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < v.length(); k++) {
			char c = v.charAt(k);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Sound file name of a record: w1_2.mp3 = words part 1, record 2. The records of a part seeded
	 * with "video": true are lesson videos: s1_2.mp4 (the app plays a sound named *mp4 as video).
	 */
	static String soundName(int type, Map<String, Object> part, int recId) {
		return "wstd".charAt(type - 1) + "" + Content.i(part.get("index")) + "_" + recId
				+ (Content.b(part.get("video")) ? ".mp4" : ".mp3");
	}

	static int words(String s) {
		String t = s.trim();
		return t.isEmpty() ? 1 : t.split("\\s+").length;
	}

	/** The unit description XML. */
	public static String xml(Map<String, Object> unit) {
		StringBuilder sb = new StringBuilder();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<course>\n");
		sb.append("<result>0</result>\n<msg></msg>\n");
		sb.append("<book_id>").append(esc(unit.get("textbookId"))).append("</book_id>\n");
		sb.append("<unit_id>").append(esc(unit.get("id"))).append("</unit_id>\n");
		sb.append("<version>").append(Content.i(unit.get("version"))).append("</version>\n");
		sb.append("<unit>").append(esc(unit.get("label"))).append("</unit>\n");
		sb.append("<title>").append(esc(unit.get("title"))).append("</title>\n");
		for (int type = 1; type <= 4; type++) {
			List<Map<String, Object>> ps = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> p : Content.parts(unit)) {
				if (Content.i(p.get("type")) == type) {
					ps.add(p);
				}
			}
			if (ps.isEmpty()) {
				continue;
			}
			String tag = Content.PART_TAGS[type];
			sb.append("<").append(tag).append(">\n");
			for (Map<String, Object> p : ps) {
				appendPart(sb, type, p);
			}
			sb.append("</").append(tag).append(">\n");
		}
		sb.append("</course>\n");
		return sb.toString();
	}

	private static void appendPart(StringBuilder sb, int type, Map<String, Object> p) {
		int index = Content.i(p.get("index"));
		sb.append("<part part_index=\"").append(index).append("\" page=\"").append(Content.i(p.get("page")))
				.append("\" name=\"").append(esc(p.get("name"))).append("\" img=\"").append(esc(p.get("img")))
				.append("\">\n");
		int recId = 0;
		for (Map<String, Object> r : Content.list(p.get("records"))) {
			recId++;
			String name = Content.s(r.get("name"));
			// rec_time: the seconds the app records for the line (it multiplies by 1000)
			sb.append("<record rec_id=\"").append(recId).append("\" rec_time=\"")
					.append(Math.max(3, words(name) + 2)).append("\" name=\"").append(esc(name))
					.append("\"");
			if (r.get("symbol") != null) {
				sb.append(" symbol=\"").append(esc(r.get("symbol"))).append("\"");
			}
			if (r.get("explain") != null) {
				sb.append(" explain=\"").append(esc(r.get("explain"))).append("\"");
			}
			if (r.get("role") != null) {
				sb.append(" role=\"").append(esc(r.get("role"))).append("\"");
			}
			if (r.get("img") != null) {
				sb.append(" img=\"").append(esc(r.get("img"))).append("\"");
			}
			sb.append(" sound=\"").append(soundName(type, p, recId)).append("\" from=\"00:00.000\" to=\"00:0")
					.append(Math.min(2, words(name))).append(".500\" allWordsNum=\"").append(words(name))
					.append("\"/>\n");
		}
		int exIndex = 0;
		for (Map<String, Object> ex : Content.list(p.get("exercises"))) {
			exIndex++;
			sb.append("<exercise type=\"").append(Content.i(ex.get("type"))).append("\" index=\"").append(exIndex)
					.append("\"");
			List<Map<String, Object>> qs = Content.list(ex.get("questions"));
			if (qs.isEmpty()) {
				sb.append("/>\n");
				continue;
			}
			sb.append(">\n");
			int qId = 0;
			for (Map<String, Object> q : qs) {
				qId++;
				sb.append("<question rec_id=\"").append(qId).append("\" type=\"1\" answer=\"")
						.append(esc(q.get("answer"))).append("\">");
				for (Map<String, Object> c : Content.list(q.get("choices"))) {
					sb.append("<choice item=\"").append(esc(c.get("item"))).append("\" name=\"")
							.append(esc(c.get("name"))).append("\" img=\"").append(esc(c.get("img")))
							.append("\" img_align=\"1\"/>");
				}
				// the question text comes last: the app keeps the last text node
				sb.append(esc(q.get("text"))).append("</question>\n");
			}
			sb.append("</exercise>\n");
		}
		sb.append("</part>\n");
	}

	/** Sound file names of a unit, in order. */
	static List<String> soundNames(Map<String, Object> unit) {
		List<String> out = new ArrayList<String>();
		for (Map<String, Object> p : Content.parts(unit)) {
			int type = Content.i(p.get("type"));
			int n = Content.list(p.get("records")).size();
			for (int r = 1; r <= n; r++) {
				out.add(soundName(type, p, r));
			}
		}
		return out;
	}

	/** Image names a unit refers to (parts, records, choices). */
	static Set<String> imageNames(Map<String, Object> unit) {
		Set<String> out = new LinkedHashSet<String>();
		for (Map<String, Object> p : Content.parts(unit)) {
			add(out, p.get("img"));
			for (Map<String, Object> r : Content.list(p.get("records"))) {
				add(out, r.get("img"));
			}
			for (Map<String, Object> ex : Content.list(p.get("exercises"))) {
				for (Map<String, Object> q : Content.list(ex.get("questions"))) {
					for (Map<String, Object> c : Content.list(q.get("choices"))) {
						add(out, c.get("img"));
					}
				}
			}
		}
		return out;
	}

	private static void add(Set<String> s, Object name) {
		String n = Content.s(name);
		if (!n.isEmpty()) {
			s.add(n);
		}
	}

	/** The unit zip: &lt;unitId&gt;/sound/*.mp3 (*.mp4 of video parts), &lt;unitId&gt;/img/*.png and the XML. */
	public static synchronized byte[] zip(Map<String, Object> unit) {
		String id = Content.s(unit.get("id"));
		int version = Content.i(unit.get("version"));
		String key = id + "#" + version;
		byte[] cached = ZIPS.get(key);
		if (cached != null) {
			return cached;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ZipOutputStream zos = new ZipOutputStream(bos);
			zos.putNextEntry(new ZipEntry(id + "/"));
			zos.closeEntry();
			zos.putNextEntry(new ZipEntry(id + "/sound/"));
			zos.closeEntry();
			zos.putNextEntry(new ZipEntry(id + "/img/"));
			zos.closeEntry();
			byte[] mp3 = Media.silentMp3(SOUND_MS);
			for (String s : soundNames(unit)) {
				zos.putNextEntry(new ZipEntry(id + "/sound/" + s));
				zos.write(s.endsWith(".mp4") ? Video.stillMp4(SOUND_MS) : mp3);
				zos.closeEntry();
			}
			for (String img : imageNames(unit)) {
				zos.putNextEntry(new ZipEntry(id + "/img/" + img));
				zos.write(Media.png(img));
				zos.closeEntry();
			}
			zos.putNextEntry(new ZipEntry(id + "/" + version + "desc.xml"));
			zos.write(xml(unit).getBytes(StandardCharsets.UTF_8));
			zos.closeEntry();
			zos.close();
			byte[] out = bos.toByteArray();
			ZIPS.put(key, out);
			return out;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The XML as the error form the app reads: &lt;result&gt;code&lt;/result&gt;. */
	static String errorXml(int code, String msg) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<course>\n<result>" + code + "</result>\n<msg>" + esc(msg)
				+ "</msg>\n</course>\n";
	}

	static RawReply xmlReply(String xml) {
		return new RawReply("text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	/** Routes: units/&lt;id&gt;.zip, courses/&lt;book&gt;/&lt;unit&gt;.xml, static/content/*. */
	static void register(Map<String, Endpoint> routes) {
		routes.put("units/*", new Endpoint() {
			@Override
			public Object handle(Request req) throws Exception {
				String name = req.path().substring("units/".length());
				if (name.endsWith(".zip")) {
					Map<String, Object> unit = Content.unit(name.substring(0, name.length() - 4));
					if (unit != null) {
						return new RawReply("application/zip", zip(unit));
					}
				}
				return notFound(req);
			}
		});
		routes.put("courses/*", new Endpoint() {
			@Override
			public Object handle(Request req) throws Exception {
				String p = req.path();
				String name = p.substring(p.lastIndexOf('/') + 1);
				if (name.endsWith(".xml")) {
					Map<String, Object> unit = Content.unit(name.substring(0, name.length() - 4));
					if (unit != null) {
						return xmlReply(xml(unit));
					}
				}
				return notFound(req);
			}
		});
		routes.put("static/content/*", new Endpoint() {
			@Override
			public Object handle(Request req) throws Exception {
				String name = req.path().substring("static/content/".length());
				if (name.endsWith(".mp3")) {
					return new RawReply("audio/mpeg", Media.silentMp3(SOUND_MS * 2));
				}
				if (name.endsWith(".lrc") || name.endsWith(".txt")) {
					Map<String, Object> song = MusicEndpoints.songByLyric(name);
					if (song != null) {
						return new RawReply("text/plain; charset=UTF-8",
								MusicEndpoints.lyric(song, name.endsWith(".lrc")).getBytes(StandardCharsets.UTF_8));
					}
					return notFound(req);
				}
				if (name.endsWith(".png") || name.endsWith(".jpg")) {
					return new RawReply("image/png", Media.png(name));
				}
				return notFound(req);
			}
		});
	}

	static RawReply notFound(Request req) {
		return new RawReply(404, "text/plain; charset=UTF-8",
				("not found: " + req.path()).getBytes(StandardCharsets.UTF_8));
	}
}
