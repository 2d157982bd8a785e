/*
 * Replaces the app's back-end (server replacement): a reply sent as raw bytes
 * (XML, zip, mp3, HTML, images).
 */
package backend;

/**
 * Bytes sent as they are, with their content type.
 */
public class RawReply {

	final String contentType;
	final byte[] body;
	int status = 200;

	public RawReply(String contentType, byte[] body) {
		this.contentType = contentType;
		this.body = body;
	}

	/** Same, with another HTTP status (e.g. 404). */
	public RawReply(int status, String contentType, byte[] body) {
		this(contentType, body);
		this.status = status;
	}

	public String getContentType() {
		return contentType;
	}

	public byte[] getBody() {
		return body;
	}

	public int getStatus() {
		return status;
	}
}
