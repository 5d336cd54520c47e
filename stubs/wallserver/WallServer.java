// Stand-in for the offer wall's server: serves the files of one folder on 127.0.0.1 for any
// method (the wall page, .apk files with byte ranges, the score answer), 404 for a missing file.
// pauseMillis slows each 4 KB sent, so that a download can be watched and paused.
package wallserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WallServer implements HttpHandler {
	private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

	private final File root;
	private final long pauseMillis;
	private final HttpServer server;

	public WallServer(File root, long pauseMillis) throws IOException {
		this.root = root;
		this.pauseMillis = pauseMillis;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public String url(String name) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			exchange.getRequestBody().readAllBytes();
			File file = new File(root, exchange.getRequestURI().getPath());
			if (!file.isFile()) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			long length = file.length();
			long start = 0;
			long end = length - 1;
			String range = exchange.getRequestHeaders().getFirst("Range");
			Matcher m = range == null ? null : RANGE.matcher(range);
			if (m != null && m.matches()) {
				start = Long.parseLong(m.group(1));
				if (m.group(2).length() > 0) {
					end = Math.min(end, Long.parseLong(m.group(2)));
				}
				exchange.getResponseHeaders().set("Content-Range",
						"bytes " + start + "-" + end + "/" + length);
				exchange.sendResponseHeaders(206, end - start + 1);
			} else {
				exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
			}
			send(file, start, end, exchange.getResponseBody());
		} catch (IOException | InterruptedException e) {
			// the client closed the connection before the end
		} finally {
			exchange.close();
		}
	}

	private void send(File file, long start, long end, OutputStream out)
			throws IOException, InterruptedException {
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			in.seek(start);
			byte[] buffer = new byte[4096];
			long left = end - start + 1;
			while (left > 0) {
				int n = in.read(buffer, 0, (int) Math.min(buffer.length, left));
				out.write(buffer, 0, n);
				out.flush();
				left -= n;
				if (pauseMillis > 0) {
					Thread.sleep(pauseMillis);
				}
			}
		} finally {
			in.close();
		}
	}
}
