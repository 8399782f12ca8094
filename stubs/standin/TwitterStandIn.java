// Stand-in for Twitter's status update, which can't be had here: takes the status that twitter4j posts to
// statuses/update.json, keeps it, and answers with a status of that text.
// twitter4j is pointed at it by the system property twitter4j.restBaseURL=http://127.0.0.1:<port>/1.1/
// Run: java -cp target/classes standin.TwitterStandIn [port, 18090]
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class TwitterStandIn {
	public static final List<String> statuses = Collections.synchronizedList(new ArrayList<String>());

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18090);
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/1.1/statuses/update.json", exchange -> {
			Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
			String status = "";
			for (String pair : (scanner.hasNext() ? scanner.next() : "").split("&")) {
				if (pair.startsWith("status=")) {
					status = URLDecoder.decode(pair.substring("status=".length()), "UTF-8");
				}
			}
			statuses.add(status);
			System.out.println("status: " + status);
			String createdAt = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
			// Answers only id, text and created_at, checking no OAuth; Twitter rejects unsigned
			// posts and sends a fuller status.
			SiteStandIn.send(exchange, ("{\"id\":" + statuses.size() + ",\"text\":" + SiteStandIn.quote(status)
					+ ",\"created_at\":\"" + createdAt + "\"}").getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		return server;
	}
}
