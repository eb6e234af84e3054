/*
 * Runs hosting phones, joining phones and bare protocol players on BlueCove's emulated radio, and
 * checks joining, searching, late joins and the server's rules from start to finish. Each phone
 * made through phone() is recorded so that closePhones can end its radio after every test. host()
 * and join() step through the menus in the order the screens require, waiting for each screen's
 * text before acting. The rules test pairs one hosting Phone with two Player objects that send and
 * expect raw protocol lines, while deal() fixes every card so that each turn's outcome is known in
 * advance.
 */
package be.tortafen.blueuno;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.Test;

import com.intel.bluetooth.EmulatorTestsHelper;

public class BluetoothTest {
	/**
	 * Holds the phones that tests start through phone(), so that each of them is closed after the
	 * test, even when an assertion fails partway through; Player objects are not recorded here.
	 */
	private final List<Phone> phones = new ArrayList<Phone>();

	private Phone phone(String name, boolean joining) throws Exception {
		Phone p = Phone.named(name, joining);
		phones.add(p);
		return p;
	}

	@After
	public void closePhones() throws Exception {
		// Closing ends each phone's radio, so a search in a later test can't find a host left over
		// from this test.
		for (Phone p : phones) p.close();
	}

	private Phone host(String name) throws Exception {
		// Waits for the Done command because deal() and the join steps both need the host screen
		// that carries it.
		Phone host = phone(name, false);
		host.select("Host");
		host.command("Continue");
		host.waitFor("[Done");
		return host;
	}

	/**
	 * Waits on both sides: the player for its waiting screen and the host for the join notice that
	 * names the player. A Done pressed after this call therefore counts the player.
	 */
	private void join(Phone player, Phone host) throws Exception {
		player.select("Join");
		player.command("Search");
		player.select("EmuDevice");
		player.waitFor("Waiting for the host");
		host.waitFor("\"" + player.midlet.getName() + "\" has joined");
	}

	@Test
	public void aPlayerJoinsTheHostAndTheFirstTurnBegins() throws Exception {
		Phone host = host("Ann");
		Phone bob = phone("Bob", true);
		join(bob, host);
		// Dealing alternates between Ann and Bob for seven rounds, so Ann gets the even-indexed
		// entries (0, 2, 4, 6, 8, 15, 17), Bob gets the odd-indexed ones, and the fifteenth entry,
		// 30, becomes the table card.
		host.deal(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 15, 16, 17, 18, 30);
		host.command("Done");
		String ann = host.waitFor("[Put]");
		// The canvas has no title, so its text begins with "null". After that come the lines that
		// paint draws, in the order it draws them.
		assertTrue(ann, ann.startsWith("null\nAnn\n2\n0\n2\n4\n6\n"));
		String shown = bob.waitFor("Ann\n");
		// Only the player whose turn it is gets the Put command, so Bob sees the same game without
		// it.
		assertTrue(shown, shown.startsWith("null\nAnn\n2\n1\n3\n5\n7\n") && !shown.contains("[Put]"));
	}

	@Test
	public void searchingWithNoHostAroundFindsNoDevice() throws Exception {
		// No hosting phone exists in this test, so the search ends empty. The second Search must
		// start a new search instead of staying on the empty result.
		Phone bob = phone("Bob", true);
		bob.select("Join");
		bob.command("Search");
		bob.waitFor("No devices were found");
		bob.command("Search");
		bob.waitFor("Searching");
	}

	@Test
	public void aPlayerWhoJoinsAfterTheStartHearsTheGameIsClosed() throws Exception {
		Phone host = host("Ann");
		// The host starts the game before anyone joins, so Bob's connection arrives too late and
		// is turned away.
		host.command("Done");
		host.waitFor("[Put]");
		Phone bob = phone("Bob", true);
		bob.select("Join");
		bob.command("Search");
		bob.select("EmuDevice");
		bob.waitFor("This game has already started.");
	}

	/** A player that speaks the game's protocol itself, on a radio of its own. */
	private static class Player {
		/**
		 * Connected to the host's game service. The constructor opens it on a thread that has an
		 * emulated device of its own.
		 */
		private final BluetoothConnector connector;

		Player(final String name) throws Exception {
			// The host's radio is the default one
			final String host = Executors.newSingleThreadExecutor()
					.submit(() -> LocalDevice.getLocalDevice().getBluetoothAddress()).get();
			connector = Executors.newSingleThreadExecutor().submit(() -> {
				EmulatorTestsHelper.useThreadLocalEmulator();
				LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.NOT_DISCOVERABLE);
				// searchServices returns before it finds anything, so the listener hands the URL
				// over through a queue and take() blocks until a service is found.
				final BlockingQueue<String> url = new LinkedBlockingQueue<String>();
				LocalDevice.getLocalDevice().getDiscoveryAgent().searchServices(null,
						new UUID[] { new UUID(Server.UUID, false) }, new RemoteDevice(host) {}, new DiscoveryListener() {
							public void servicesDiscovered(int id, ServiceRecord[] records) {
								url.add(records[0].getConnectionURL(ServiceRecord.NOAUTHENTICATE_NOENCRYPT, false));
							}
							public void serviceSearchCompleted(int id, int response) {}
							public void deviceDiscovered(RemoteDevice device, DeviceClass type) {}
							public void inquiryCompleted(int type) {}
						});
				BluetoothConnector c = new BluetoothConnector((L2CAPConnection) Connector.open(url.take()));
				// The host's first message is read and dropped before the name is sent. Per the
				// rules test, a player counts only once the host has its name.
				c.receiveBlocking();
				c.send(name);
				return c;
			}).get();
			// From here on, a separate thread collects incoming messages, and expect() polls them
			// through receive().
			new Thread(connector::startReceiving).start();
		}

		void send(String message) throws Exception {
			connector.send(message);
		}

		/** Waits for the message, passing over others. */
		void expect(String message) throws Exception {
			// Polls every 10 ms for up to 20 seconds, then fails and names the missing message.
			long end = System.currentTimeMillis() + 20000;
			while (System.currentTimeMillis() < end) {
				if (message.equals(connector.receive())) return;
				Thread.sleep(10);
			}
			throw new AssertionError("no " + message);
		}
	}

	/** Puts the card at the index of the host's sorted hand. */
	private static void put(Phone p, int index) throws Exception {
		// Ten LEFT presses come first so that the RIGHT presses count the index from the start of
		// the hand.
		for (int i = 0; i < 10; i++) p.key(Canvas.LEFT);
		for (int i = 0; i < index; i++) p.key(Canvas.RIGHT);
		p.key(Canvas.FIRE);
	}

	@Test
	public void theServerKeepsTheRules() throws Exception {
		Phone ann = host("Ann");
		// The players connect one after another, so Bob comes second and Cid third. That order
		// fixes the order of the deal and of the turns.
		Player bob = new Player("Bob");
		Player cid = new Player("Cid");
		// A player counts once the host has its name; Done drops the others
		ann.waitFor("\"Bob\" has joined");
		ann.waitFor("\"Cid\" has joined");
		// Ann: red 5, red 6, blue 6, green 2, yellow 2, 3, 4; Bob: red skip, reverse, +2, wild, green 5, 6,
		// 7; Cid: red 1, 2, 3, blue 1, 2, 3, red +4; on the table red 4; then the cards drawn.
		ann.deal(5, 11, 1, 6, 10, 2, 20, 12, 3, 30, 56, 15, 44, 33, 16, 45, 34, 17, 46, 35, 13, 4,
				25, 24, 59, 21, 36, 37, 38, 39, 40, 41, 42);
		ann.command("Done");
		bob.expect("currentplayer Ann");
		// It is Ann's turn, so the server refuses Bob's put with notturn.
		bob.send("put 33");
		bob.expect("show notturn");
		put(ann, 3);
		ann.waitFor("That card can't be put.");
		// Colour, then type
		put(ann, 1);
		// Every accepted put is broadcast to the other players as currentcard, followed by the
		// card's number.
		bob.expect("currentcard 6");
		put(ann, 1);
		bob.expect("currentcard 20");
		ann.command("Done");
		bob.expect("put");
		// The server refuses this put as illegal. The get that follows draws the next entry of the
		// deal: the 21 hand cards and the table card use the first 22 entries, so Bob gets the
		// 23rd, which is 25.
		bob.send("put 11");
		bob.expect("show illegal");
		bob.send("get");
		bob.expect("get 25");
		// Skip: Cid's turn passes
		bob.send("put 25");
		bob.expect("accepted 25");
		bob.send("next");
		ann.waitFor("[Put]");
		ann.key(Canvas.GAME_A);
		ann.waitFor("<>");
		// Reverse: Cid is next
		put(ann, 1);
		cid.expect("currentcard 24");
		ann.command("Done");
		cid.expect("put");
		cid.send("put 15");
		// Only the reply to the second put is awaited, and expect passes over whatever the first
		// put drew.
		cid.send("put 1");
		cid.expect("accepted 1");
		cid.send("next");
		// +2 for Ann, whose turn passes
		bob.expect("put");
		bob.send("put 12");
		ann.waitFor("Ann draws 2 cards.");
		bob.send("next");
		// +4 for Bob, whose turn passes
		cid.expect("put");
		cid.send("put 13");
		// The draw is announced to everyone as "show get Bob 4", which the message strip turns
		// into a line about drawing cards.
		cid.expect("show get Bob 4");
		bob.expect("get 39");
		cid.send("next");
		// A wild card, blue chosen
		ann.waitFor("[Put]");
		put(ann, 6);
		ann.key(Canvas.RIGHT);
		ann.key(Canvas.FIRE);
		// The chosen colour shows in the broadcast table card, 57.
		cid.expect("currentcard 57");
		ann.command("Done");
		cid.expect("put");
		// Bob leaves in the middle of the game. The host announces it, and play goes on between
		// Ann and Cid.
		bob.send("exit");
		ann.waitFor("Bob has left the game.");
		cid.expect("currentplayer Cid");
		cid.send("put 2");
		cid.expect("show illegal");
		cid.send("put 16");
		cid.expect("accepted 16");
		// Ending the turn with nextnouno costs Cid a penalty: Cid is handed 42, and the host shows
		// the forgot-UNO line.
		cid.send("nextnouno");
		cid.expect("get 42");
		ann.waitFor("Cid forgot UNO and draws 3.");
		// Ann holds red 5, blue 7, green 2, yellow 2, 3, 4 when Cid wins
		cid.send("won");
		ann.waitFor("Cid has won");
		// Once Cid has won, Cid is told the points, 23 here, which come from the hand Ann still
		// holds.
		cid.expect("points 23");
	}
}
