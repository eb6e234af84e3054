/*
 * Stand-in for the game's website, not part of the game: it answers the phone's XML-RPC call
 * reportScore(name, location, points) on POST /report_score.php, keeps every score reported while
 * it runs, and answers the new score's rank and the top ten. JDK only:
 *   java stubs/ScoreSite.java 8081
 * The phone reaches it through its JVM's proxy setting (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=8081).
 */
package stubs;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreSite {
	/** Reported scores, best first; equal points keep the order in which they came. */
	public final List<String[]> scores = new ArrayList<>();
	private final HttpServer server;

	public ScoreSite(int port) throws Exception {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/report_score.php", this::report);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private void report(HttpExchange exchange) throws java.io.IOException {
		byte[] answer;
		int status = 200;
		try (InputStream in = exchange.getRequestBody()) {
			Document call = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			NodeList params = call.getElementsByTagName("value");
			String name = params.item(0).getTextContent();
			String location = params.item(1).getTextContent();
			int points = Integer.parseInt(params.item(2).getTextContent().trim());
			// The rank and the list answered belong to the same moment
			synchronized (scores) {
				answer = response(add(name, location, points)).getBytes("UTF-8");
			}
		} catch (Exception e) {
			status = 400;
			answer = e.toString().getBytes("UTF-8");
		}
		exchange.getResponseHeaders().set("Content-Type", "text/xml");
		exchange.sendResponseHeaders(status, answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	/** Adds a score and returns its rank, 1 for the best. */
	private int add(String name, String location, int points) {
		int rank = 0;
		while (rank < scores.size() && Integer.parseInt(scores.get(rank)[2]) >= points) {
			rank++;
		}
		scores.add(rank, new String[] { name, location, String.valueOf(points) });
		return rank + 1;
	}

	private String response(int rank) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\"?>\n<methodResponse>\n  <params>\n"
				+ "    <param>\n      <value><array><data>\n        <value><int>" + rank + "</int></value>\n");
		for (int i = 0; i < scores.size() && i < 10; i++) {
			String[] s = scores.get(i);
			sb.append("        <value><string>").append(escape(s[0] + " (" + s[1] + "): " + s[2]))
					.append("</string></value>\n");
		}
		return sb.append("      </data></array></value>\n    </param>\n  </params>\n</methodResponse>\n").toString();
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void main(String[] args) throws Exception {
		new ScoreSite(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
		System.out.println("Score stand-in answering on port " + (args.length > 0 ? args[0] : "8081"));
	}
}
