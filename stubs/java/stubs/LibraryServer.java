/* Stand-in for the app's library server (book list and each book's words), used by the tests and the start command.
 * Serves the files in stubs/library; the app's host names reach it through -Dhttp.proxyHost/-Dhttp.proxyPort. */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import org.json.JSONArray;
import org.json.JSONObject;

public class LibraryServer {
	private static final File DATA = new File("stubs/library");
	private static HttpServer server;

	public static synchronized void start() {
		if (server != null) return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort")), 0);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		server.createContext("/", LibraryServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server == null) return;
		server.stop(0);
		server = null;
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = null;
		int status = 404;
		try {
			if (path.equals("/mobile/lib/home/action/item")) {
				JSONArray books = new JSONArray(read(new File(DATA, "books.json")));
				for (int i = 0; i < books.length(); i++) {
					JSONObject b = books.getJSONObject(i);
					b.put("words_num", new JSONArray(read(words(b.getInt("itemid")))).length());
				}
				body = books.toString().getBytes("UTF-8");
			} else if (path.matches("/mobile/lib/home/itemid/\\d{1,9}")) {
				File f = words(Integer.parseInt(path.substring(24)));
				if (f.isFile()) body = Files.readAllBytes(f.toPath());
			}
		} catch (Exception e) {
			status = 500;
		}
		if (body == null) {
			ex.sendResponseHeaders(status, -1);
		} else {
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
		ex.close();
	}

	private static File words(int itemid) {
		return new File(DATA, "words-" + itemid + ".json");
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}
}
