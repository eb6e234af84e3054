/*
 * Plays a one-player game to a win and reports the score over HTTP. The report goes through the
 * JVM's proxy setting, which points at a local port that each test has to itself. winner() leaves
 * the phone on the send screen. Each test then answers with the score site, with no site at all,
 * or with a reply cut off inside the list, and checks the rank shown, the name stored or the
 * failure text.
 */
package be.tortafen.blueuno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import stubs.ScoreSite;

public class ScoreTest {
	/** The host plays alone, puts the four fives on a five and wins; Send leads to the send screen. */
	private static Phone winner(String name, int proxyPort) throws Exception {
		// The proxy is set before the phone starts, so the report goes to the local port whatever
		// host the game addresses.
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(proxyPort));
		Phone p = Phone.named(name, false);
		p.select("Host");
		p.command("Continue");
		// A lone host gets the first seven entries as its hand and the eighth as the table card.
		p.deal(5, 19, 33, 47, 19, 33, 47, 5);
		p.command("Done");
		p.waitFor("[Put]");
		Field hand = GameScreen.class.getDeclaredField("cards");
		hand.setAccessible(true);
		CardHandler cards = (CardHandler) hand.get(p.screen());
		for (int left = 7; left > 0; left--) {
			// Each press waits up to 400 × 50 ms (20 seconds) for the hand to shrink before the
			// next press.
			p.key(Canvas.FIRE);
			// The card leaves the hand once the server has accepted it
			for (int wait = 0; wait < 400 && cards.size() == left; wait++) Thread.sleep(50);
		}
		p.waitFor("You scored 0 points.");
		p.command("Send");
		// The send screen replaces the won screen, which also has a Send command
		p.waitFor("\nLocation: ");
		p.close();
		return p;
	}

	@Test
	public void theWinnerReportsTheScoreAndSeesTheRankAndList() throws Exception {
		ScoreSite site = new ScoreSite(18081);
		Phone ann = winner("Ann", 18081);
		ann.type("Location", "Leuven");
		ann.command("Send");
		String shown = ann.waitFor("Your score ranks 1 in the high scores.");
		assertTrue(shown, shown.contains("1. Ann (Leuven): 0"));
		site.stop();
	}

	@Test
	public void aFailedReportSaysSoAndOffersSendAgain() throws Exception {
		Phone ann = winner("Ann", 18082);
		// Nothing listens on 18082, so the report fails and Send stays available for another try.
		ann.command("Send");
		String shown = ann.waitFor("Sending failed.");
		assertTrue(shown, shown.contains("[Send]"));
	}

	@Test
	public void aNameWithXmlsSpecialCharactersArrivesIntact() throws Exception {
		ScoreSite site = new ScoreSite(18083);
		Phone ann = winner("Ann", 18083);
		// The send screen's name field is overwritten with XML's special characters, and the
		// site's parsed value must match them exactly.
		ann.type("Name", "<Tom & \"Jerry's\">");
		ann.command("Send");
		ann.waitFor("Your score ranks 1");
		assertEquals("<Tom & \"Jerry's\">", site.scores.get(0)[0]);
		site.stop();
	}

	@Test
	public void aReplyCutOffInTheListIsAFailure() throws Exception {
		HttpServer site = HttpServer.create(new InetSocketAddress("localhost", 18084), 0);
		site.createContext("/", exchange -> {
			// The reply stops inside a string value and never closes its tags, so the phone must
			// treat it as a failed send.
			byte[] cut = "<?xml version=\"1.0\"?>\n<methodResponse><params><param><value><array><data>\n<value><int>1</int></value>\n<value><string>Ann (Leuven): 0"
					.getBytes("UTF-8");
			exchange.sendResponseHeaders(200, cut.length);
			exchange.getResponseBody().write(cut);
			exchange.close();
		});
		site.start();
		Phone ann = winner("Ann", 18084);
		ann.command("Send");
		ann.waitFor("Sending failed.");
		site.stop(0);
	}
}
