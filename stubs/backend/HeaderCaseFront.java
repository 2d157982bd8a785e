/*
 * Part of the server replacement of the app's back-end: the listening socket in front of the JDK
 * HTTP server. The JDK server sends every header name in the case "X-reqid"; the app's upload SDK
 * looks for the storage host's request-id header by its exact name "X-Reqid" and takes a reply
 * without it for a foreign host. This front passes each connection through to the JDK server and
 * writes that one header name back in its own case.
 */
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** Accepts on the public port and pipes each connection to the JDK server's port. */
final class HeaderCaseFront implements Runnable {

	private static final byte[] FROM = "\r\nX-reqid:".getBytes(StandardCharsets.US_ASCII);
	private static final byte[] TO = "\r\nX-Reqid:".getBytes(StandardCharsets.US_ASCII);

	private final ServerSocket listener;
	private final int backendPort;

	HeaderCaseFront(int port, int backendPort) throws IOException {
		this.listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.listener.setReuseAddress(true);
		this.backendPort = backendPort;
	}

	int getPort() {
		return listener.getLocalPort();
	}

	void start() {
		Thread t = new Thread(this, "backend-front");
		t.setDaemon(true);
		t.start();
	}

	void stop() {
		try {
			listener.close();
		} catch (IOException e) {
			// closed already
		}
	}

	@Override
	public void run() {
		while (!listener.isClosed()) {
			try {
				final Socket client = listener.accept();
				final Socket server = new Socket(InetAddress.getByName("127.0.0.1"), backendPort);
				client.setTcpNoDelay(true);
				server.setTcpNoDelay(true);
				pipe(client, server, false);
				pipe(server, client, true);
			} catch (IOException e) {
				// listener closed, or the JDK server refused: go on with the next connection
			}
		}
	}

	private static void pipe(final Socket from, final Socket to, final boolean replies) {
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buf = new byte[16384];
				try {
					InputStream in = from.getInputStream();
					OutputStream out = to.getOutputStream();
					int n;
					while ((n = in.read(buf)) > 0) {
						if (replies) {
							fixHeaderName(buf, n);
						}
						out.write(buf, 0, n);
						out.flush();
					}
				} catch (IOException e) {
					// connection closed
				} finally {
					close(from);
					close(to);
				}
			}
		}, "backend-pipe");
		t.setDaemon(true);
		t.start();
	}

	/** The JDK server writes a reply's header block in one piece, so it arrives in one read. */
	static void fixHeaderName(byte[] buf, int n) {
		for (int i = 0; i + FROM.length <= n; i++) {
			int k = 0;
			while (k < FROM.length && buf[i + k] == FROM[k]) {
				k++;
			}
			if (k == FROM.length) {
				System.arraycopy(TO, 0, buf, i, TO.length);
				return;
			}
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// closed already
		}
	}
}
