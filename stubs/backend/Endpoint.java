/*
 * Replaces the app's back-end (server replacement): one endpoint of the HTTP server.
 */
package backend;

/**
 * One request handler. The return value is a {@link Reply} (the JSON envelope) or a
 * {@link RawReply} (bytes sent as they are).
 */
public interface Endpoint {
	Object handle(Request req) throws Exception;
}
