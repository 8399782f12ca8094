// Stand-in for the app's site, which can't be had here: answers site/get_updates/<lastAuthor>/<lastQuote>
// from data.txt in its folder with the authors and quotes whose web ids are above those asked, and serves
// the pictures of its folder's authors/ under global/uploads/authors/.
// Run: java -cp target/classes standin.SiteStandIn [port, 18089 as siteUrl says] [folder, stubs/site]
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class SiteStandIn {

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18089, new File(args.length > 1 ? args[1] : "stubs/site"));
	}

	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/site/get_updates/", exchange -> {
			String[] ids = exchange.getRequestURI().getPath().substring("/site/get_updates/".length()).split("/");
			send(exchange, updates(folder, Integer.parseInt(ids[0]), Integer.parseInt(ids[1])).getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/global/uploads/authors/", exchange -> {
			File picture = new File(new File(folder, "authors"), new File(exchange.getRequestURI().getPath()).getName());
			send(exchange, picture.isFile() ? Files.readAllBytes(picture.toPath()) : null);
		});
		server.start();
		return server;
	}

	/**
	 * data.txt holds one entry a line, its fields split by tabs: author, web id, name, picture;
	 * or quote, web id, its author's web id, text.
	 */
	static String updates(File folder, int lastAuthor, int lastQuote) throws IOException {
		StringBuilder authors = new StringBuilder();
		StringBuilder quotes = new StringBuilder();
		for (String line : Files.readAllLines(new File(folder, "data.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] field = line.split("\t");
			int webId = Integer.parseInt(field[1]);
			if (field[0].equals("author") && webId > lastAuthor) {
				authors.append(authors.length() > 0 ? "," : "").append("{\"au_web_id\":" + webId
						+ ",\"au_name\":" + quote(field[2]) + ",\"au_picture\":" + quote(field[3]) + "}");
			} else if (field[0].equals("quote") && webId > lastQuote) {
				quotes.append(quotes.length() > 0 ? "," : "").append("{\"qu_web_id\":" + webId
						+ ",\"qu_author\":" + Integer.parseInt(field[2]) + ",\"qu_text\":" + quote(field[3]) + "}");
			}
		}
		return "{\"authors\":[" + authors + "],\"quotes\":[" + quotes + "]}";
	}

	static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	public static void send(com.sun.net.httpserver.HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream output = exchange.getResponseBody();
			output.write(body);
		}
		exchange.close();
	}
}
