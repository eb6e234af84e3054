package be.tortafen.blueuno;

import java.io.InputStreamReader;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Reports points to the website, and displays the ranking.
 *  
 */
public class ScoreReporter {
	private SendScreen screen;
	private String[] highScore;
	private String rank;
	
	public ScoreReporter(SendScreen screen) {
		this.screen = screen;
	}

	/**
	 * Report a score to the website, will block untill processed.
	 * Contacts the server to send the name and location.
	 * @param name	The name entered by the user
	 * @param location	The location entered by the user
	 * @param points	The points won
	 */
	public void send(String name, String location, int points) {
		// The call, sent as UTF-8
		String send = (
			"<?xml version=\"1.0\"?>\n" +
			"<methodCall>\n" +
			"  <methodName>reportScore</methodName>\n" +
			"  <params>\n" +
			"    <param>\n" + 
			"      <value><string>" + escape(name) + "</string></value>\n" +
			"    </param>\n" +
			"    <param>\n" +
			"      <value><string>" + escape(location) + "</string></value>\n" +
			"    </param>\n" +
			"    <param>\n" +
			"      <value><int>" + points + "</int></value>\n" +
			"    </param>\n" +
			"  </params>\n" +
			"</methodCall>");

		// Starts as null so the catch block can try to close it. If Connector.open throws, that
		// close fails and is swallowed.
		HttpConnection conn = null;
		try {
			// Send
			conn = (HttpConnection) Connector.open("http://blueuno.example/report_score.php");
			conn.setRequestMethod(HttpConnection.POST);
			conn.setRequestProperty("Content-type", "text/xml");
			OutputStream os = conn.openOutputStream();
			os.write(send.getBytes("UTF-8"));
			os.close();
			
			// Receive
			StringBuffer sb = new StringBuffer();
			// The whole reply is read as UTF-8 until end of stream before it is parsed. Any
			// exception from here on, including parsing, ends in screen.failed().
			InputStreamReader is = new InputStreamReader(conn.openInputStream(), "UTF-8");
			int ch;
			while ((ch = is.read()) != -1) {
				sb.append((char) ch);
			}
			String input = sb.toString();
			is.close();			

			// Process data from the server
			processInput(input);

			// Clean up
			conn.close();

			// Operation was successful
			screen.sent();
		} catch (Exception ex) {
			// Operation failed
			try {
				conn.close();
			} catch (Exception e) {}
			screen.failed();
		}
	}	

	/**
	 * Escapes the XML special characters of a user entered value.
	 */
	private String escape(String value) {
		// Null stays null, and string concatenation then writes "null" into the call.
		if (value == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '&') {
				sb.append("&amp;");
			} else if (c == '<') {
				sb.append("&lt;");
			} else if (c == '>') {
				sb.append("&gt;");
			} else if (c == '"') {
				sb.append("&quot;");
			} else if (c == '\'') {
				sb.append("&apos;");
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private void processInput(String input) throws Exception {
		// Keeps at most 10 names. Further string values are skipped, and empty slots stay null for
		// sent() to leave out.
		highScore = new String[10]; // At most 10 elements in this array
		for (int i = 0; i < highScore.length; i++) {
			highScore[i] = null;
		}
		int current = 0;
		int found = 0;
		int start = 0;
		String stag = "<value><string>";
		String etag = "</string></value>";
		// Each search resumes at the previous end tag, so the string values are taken in reply
		// order.
		while ((start = input.indexOf(stag, found)) > 0) {
			found = input.indexOf(etag, start);
			if (found < 0) {
				// The reply was cut off
				throw new Exception("No " + etag);
			}
			if (current < highScore.length) {
				highScore[current++] = input.substring(start + stag.length(), found);
			}
		}
		stag = "<value><int>";
		etag = "</int></value>";
		// The rank is the text of the first <int> value, kept as a string.
		start = input.indexOf(stag, 0);
		found = input.indexOf(etag, start);
		rank = input.substring(start + stag.length(), found);
	}

	/**
	 * @return The array of strings representing the leading players.
	 */
	public String[] getHighScore() {
		return highScore;
	}

	/**
	 * @return The ranking of this player.
	 */
	public String getRank() {
		return rank;
	}
}
