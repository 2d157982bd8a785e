/*
 * Replaces the app's back-end (server replacement): reads multipart/form-data bodies.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

/** A small multipart/form-data reader: text fields go to params, file parts to files. */
final class Multipart {

	private Multipart() {
	}

	static void parse(String contentType, byte[] body, Map<String, String> params, Map<String, byte[]> files,
			Map<String, String> fileNames) {
		String boundary = null;
		for (String p : contentType.split(";")) {
			p = p.trim();
			if (p.toLowerCase().startsWith("boundary=")) {
				boundary = p.substring(9);
				if (boundary.startsWith("\"") && boundary.endsWith("\"") && boundary.length() > 1) {
					boundary = boundary.substring(1, boundary.length() - 1);
				}
			}
		}
		if (boundary == null) {
			return;
		}
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			// skip CRLF after the boundary
			if (start + 1 < body.length && body[start] == '\r' && body[start + 1] == '\n') {
				start += 2;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0) {
				break;
			}
			int next = indexOf(body, delim, headEnd + 4);
			if (next < 0) {
				next = body.length;
			}
			int dataEnd = next;
			if (dataEnd >= 2 && body[dataEnd - 2] == '\r' && body[dataEnd - 1] == '\n') {
				dataEnd -= 2;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
			String name = attr(head, "name");
			String filename = attr(head, "filename");
			if (name == null) {
				name = "file";
			}
			if (filename != null) {
				files.put(name, data);
				fileNames.put(name, filename);
			} else {
				params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next < body.length ? next : -1;
		}
	}

	private static String attr(String head, String name) {
		String low = head.toLowerCase();
		String key = name + "=\"";
		int i = 0;
		while ((i = low.indexOf(key, i)) >= 0) {
			// make sure "name=" is not the tail of "filename="
			if (i == 0 || !Character.isLetter(low.charAt(i - 1))) {
				int s = i + key.length();
				int e = head.indexOf('"', s);
				return e < 0 ? null : head.substring(s, e);
			}
			i += key.length();
		}
		return null;
	}

	static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
