/*
 * Checks the text in the game screen's message strip. One test ends a turn too early. The other
 * feeds server "show" lines straight into a phone through two linked local connectors and waits
 * for each translated line.
 */
package be.tortafen.blueuno;

import org.junit.Test;

public class MessageHandlerTest {
	@Test
	public void endingTheTurnBeforePuttingOrDrawingShowsWhy() throws Exception {
		Phone ann = Phone.named("Ann", false);
		ann.select("Host");
		ann.command("Continue");
		ann.command("Done");
		ann.command("Done (");
		ann.waitFor("Put or draw a card first.");
		ann.close();
	}

	@Test
	public void theServersMessagesNameThePlayers() throws Exception {
		Phone ann = Phone.named("Ann", false);
		LocalConnector game = new LocalConnector();
		// The server-side connector is built on the game's connector, so every send reaches the
		// phone as if it came from a host.
		LocalConnector server = new LocalConnector(game);
		ann.midlet.connectionEstablished(game);
		server.send("show error");
		ann.waitFor("Something went wrong.");
		server.send("show illegal");
		ann.waitFor("That card can't be put.");
		server.send("show notturn");
		ann.waitFor("It's not your turn.");
		server.send("show uno Bob");
		ann.waitFor("Bob says UNO!");
		server.send("show nouno Cid");
		ann.waitFor("Cid forgot UNO and draws 3.");
		server.send("show leave Dan");
		ann.waitFor("Dan has left the game.");
		// A name that contains a space still arrives whole, because the amount is taken from the
		// last word.
		server.send("show get Ann Lee 4");
		ann.waitFor("Ann Lee draws 4 cards.");
	}
}
