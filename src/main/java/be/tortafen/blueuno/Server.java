package be.tortafen.blueuno;

import java.util.Random;
import java.util.Vector;

import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;
import javax.bluetooth.LocalDevice;
import javax.microedition.io.Connector;

/**
 * Holds data for one game. Is also capable of processing incoming messages, and
 * deciding what to do with them.
 */
public class Server {
	/**
	 * Service id for the L2CAP server in start(); clients must look up the same value.
	 */
	public final static String UUID = "B1E0B1E0B1E0B1E0B1E0B1E0B1E0B1";
	public final static boolean FORWARD = true;
	public final static boolean BACKWARD = false;

	// Reference to the main controller
	private UNOMain controller;
	// Reference to the waiting screen that displays players who join.
	private ServerStarter starter;
	/**
	 * Index 0 holds the host's LocalConnector when addLocalPlayer runs before accepting. Later
	 * entries are ClientHandlerThreads. Removing an entry shifts every later index.
	 */
	private Vector clients;
	private Random random;
	// Whether we should keep listening for clients.
	boolean keepListening = true;
	// These are used to determine who is on the move, and what they
	// should do.
	private int currentPlayer = 0;
	/**
	 * Card number from 0 to 59. Numbers 56 to 59 are wish cards, and card minus 56 is the wished
	 * color.
	 */
	private int currentCard;
	/**
	 * -1 means the current player has not put a card yet this turn.
	 */
	private int lastCardFromThisPlayer = -1;
	private boolean direction = FORWARD;
	private boolean skipNextPlayer = false;
	private int winner;
	private int points;
	private int numUsersLeftToSendPoints;

	/**
	 * Constructor
	 * @param controller	Reference to the main controller
	 * @param starter	Reference to the waiting screen that displays players who join
	 */
	public Server(UNOMain controller, ServerStarter starter) {
		this.controller = controller;
		this.starter = starter;
		this.clients = new Vector();
		this.random = new Random();
	}

	/**
	 * Allows to add a fake player using LocalConnector. This is the client that is hosting the game.
	 * @param connector The connector to use.
	 */
	public void addLocalPlayer(LocalConnector connector) {
		clients.addElement(connector);
	}

	/**
	 * Start the server so it will listen for and accept any incoming clients.
	 */
	public void start() {
		try {
			// GIAC discoverability lets devices doing a general inquiry find this one.
			LocalDevice.getLocalDevice().setDiscoverable(DiscoveryAgent.GIAC);
			L2CAPConnectionNotifier notifier = (L2CAPConnectionNotifier) Connector
					.open("btl2cap://localhost:" + UUID + ";name=BlueUNO");
			// Server started succesfully, hence start waiting
			starter.serverStarted();
			// Start listening for incoming clients
			while(keepListening) {
				// Open a connection
				L2CAPConnection conn = notifier.acceptAndOpen();
				if (keepListening) { // Check in case the server got stopped
									 // while it was waiting for incoming clients
					ClientHandlerThread chandler = new ClientHandlerThread(controller, starter, conn);
					clients.addElement(chandler);
					chandler.start();
				} else {
					// Send a message to this client to notify that the server has closed, then leave.
					BluetoothConnector connector = new BluetoothConnector(conn);
					try {
						connector.send("closed");
					} catch (Exception ex) {}
					connector.close();
				}
			}
			// No more clients are accepted; release the service
			notifier.close();
		} catch (Exception ex) {
			// Oops, no waiting. This is a bit problematic, if we can't accept clients we can't host
			starter.serverStartFailed();
		}
	}

	/**
	 * To be used by the waiting screen when the user has decided he doesn't want to wait any longer.
	 */
	public void stopAccepting() {
		// The accept loop only checks this after acceptAndOpen returns.
		keepListening = false;
	}

	/**
	 * Doesn't allow for new connections, starts the game and makes sure who's
	 * turn it is.
	 */
	public void startPlaying() {
		// First remove any inactive connections
		cleanUpInactiveConnections();
		// Send a start message to every client so they can show or process whatever they want to
		try {
			broadcast("start");
		} catch (Exception ex) {}
		try {
			// Give the clients just a little bit of time,
			// this will avoid messages to get 'stuck' together
			Thread.sleep(500);
		} catch(Exception ex) {}
		// Hand out seven cards to each player
		for (int i = 0; i < 7; i++) {
			try {
				for (int j = 0; j < clients.size(); j++) {
					((IConnector) clients.elementAt(j)).send("get " + selectRandomCard());
				}
			} catch (Exception ex) {}
		}
		// The first card can be a wish card, since the range includes 56 to 59.
		currentCard = selectRandomCard();
		broadcastCurrentCard();
		activatePlayer();
		// receive() never sets finished, so the calling thread stays there for the rest of the
		// game.
		receive();
	}

	private void cleanUpInactiveConnections() {
		// Keep looping until there's no client removed
		boolean done = false;
		while (!done) {
			done = true;
			// Starts at 1 because index 0 is the local connector, not a ClientHandlerThread. After
			// a removal the scan restarts, since indices have shifted.
			for (int i = 1; i < clients.size(); i++) {
				if (!((ClientHandlerThread) clients.elementAt(i)).isActive()) {
					// Inactive connection found, remove it and restart check
					clients.removeElementAt(i);
					done = false;
					break; // Break out of for loop, check again
				}
			}
		}
	}

	private void receive() {
		boolean finished = false;
		while (!finished) {
			// All messages are handled on this one thread, at most one per client per pass, so
			// handlers never run concurrently.
			for (int i = 0; i < clients.size(); i++) {
				// Check for each client if it has received something
				if (((IConnector) clients.elementAt(i)).hasReceived()) {
					// Yes, handle the message
					handleMessage(i, ((IConnector) clients.elementAt(i)).receive());
				}
			}
			// Sleep a bit so we don't always block the bluetooth connection
			// This will hopefully make the client application a bit more responsive
			try {
				Thread.sleep(200);
			} catch (Exception ex) {}
		}
	}

	private void handleMessage(int client, String message) {
		try {
			// "next" also matches "nextnouno". An exception in any handler answers "show error" to
			// the sender only.
			if (message.startsWith("put")) {
				handlePutMessage(client, message);
			} else if (message.equals("uno")) {
				handleUNOMessage(client);
			} else if (message.startsWith("next")) {
				handleNextMessage(client, message);
			} else if (message.equals("exit")) {
				handleExitMessage(client);
			} else if (message.equals("get")) {
				handleGetMessage(client);
			} else if (message.equals("won")) {
				handleWonMessage(client);
			} else if (message.startsWith("points")) {
				handlePointsMessage(client, message);
			}
		} catch (Exception ex) {
			send(client, "show error");
		}
	}

	private void handlePutMessage(int client, String message) throws Exception {
		// Get card number that should be put, it's the Integer following the
		// word put
		int card = Integer.parseInt(message.substring(4));
		// We need the color and type of card
		int newColor, newType, currentColor, currentType;
		if (client == currentPlayer) {
			newColor = CardHandler.getColorNumber(card);
			newType = CardHandler.getType(card);
			currentColor = CardHandler.getColorNumber(currentCard);
			currentType = CardHandler.getType(currentCard);
			boolean accepted = false;
			// Wish cards are allowed as the first card of a turn or after another wish card.
			if (card > 55) {
				// Wish cards may be put as the player's first action or after another wish card
				if ((lastCardFromThisPlayer == -1) || (lastCardFromThisPlayer > 55)) {
					accepted = true;
				}
			} else if ((lastCardFromThisPlayer == -1) && (currentCard > 55)) {
				// Wished for this color, so check if the player put this color
				if (newColor == (currentCard - 56)) {
					accepted = true;
				}
			} else {
				if (currentType == newType) {
					// Same type, all colors fine
					accepted = true;
				}
				// Same-type cards can be chained within a turn; a matching color alone only counts
				// for the first card.
				if ((lastCardFromThisPlayer == -1) && (currentColor == newColor)) {
					// We can also put differenttype cards, but only in the
					// matching same color
					accepted = true;
				}
			}
			if (accepted) {
				// Set new playing card
				currentCard = card;
				// Putting a card does not end the turn; the client ends it with "next".
				lastCardFromThisPlayer = card;
				if (newType == CardHandler.SWITCH_DIRECTION) {
					// Reverse
					direction = !direction;
				} else if (newType == CardHandler.STOP) {
					// Skip
					skipNextPlayer = true;
				} else if (newType == CardHandler.PLUS_TWO) {
					// +2
					skipNextPlayer = true;
					// The player directly after this one draws now and is skipped at the next
					// nextPlayer().
					addCardsToNextPlayer(2);
				} else if (newType == CardHandler.PLUS_FOUR) {
					// Wish +4
					skipNextPlayer = true;
					addCardsToNextPlayer(4);
				}
				send(client, "accepted " + card);
				broadcastCurrentCard();
			} else {
				send(client, "show illegal");
			}
		} else {
			// It's not his turn, show an error message
			send(client, "show notturn");
		}
	}

	private void handleUNOMessage(int client) {
		// Send a message stating that player x has UNO left
		// It isn't a requested move, the receiving clients should decide
		// what to do with this
		try {
			broadcast("show uno " + getUsername(client));
		} catch (Exception ex) {}
	}

	private void handleNextMessage(int client, String message) {
		// First send a next declaration, if we don't do this the client can hang
		send(client, "next");
		// If the player hasn't declared UNO, send 3 cards
		if (message.equals("nextnouno")) {
			// Send 3 cards and a nouno message
			send(client, "get " + selectRandomCard());
			try {
				// Pauses between sends so consecutive messages don't arrive stuck together.
				Thread.sleep(500);
			} catch(Exception ex) {}
			send(client, "get " + selectRandomCard());
			try {
				Thread.sleep(500);
			} catch(Exception ex) {}
			send(client, "get " + selectRandomCard());
			String username = getUsername(client);
			try {
				broadcast("show nouno " + username);
			} catch (Exception ex) {}
		}
		nextPlayer();
		activatePlayer();
	}

	private void handleExitMessage(int client) {
		if (client == currentPlayer) {
			// If the playing client exits, it's the next player's turn
			nextPlayer();
			// A second step is needed when the first lands back on the leaver. Example: with two
			// players and a pending skip, two steps from 0 return to 0.
			if (client == currentPlayer) {
				// Not very elegant, but it works: nextPlayer() are designed
				// to be used as a direct response to a put, not on the spot
				nextPlayer();
			}
		}
		// Remove the client from the vector
		String username = getUsername(client);
		clients.removeElementAt(client);
		// The players after the one who left moved up one place
		if (currentPlayer > client) {
			// currentPlayer must follow the shift caused by the removal.
			currentPlayer--;
		}
		// Tell every client one player has left the game
		try {
			broadcast("show leave " + username);
		} catch (Exception ex) {}
		activatePlayer();
	}

	private void handleGetMessage(int client) {
		// Select a random card and send it
		send(client, "get " + selectRandomCard());
	}

	/**
	 * Handle a user who won the game.
	 * 
	 * @param client	The winning client
	 */
	private void handleWonMessage(int client) {
		String username = getUsername(client);
		// First set total points to 0 and number of users left to send points
		// to 0
		points = 0;
		// Counts the clients sent "lost". Each "points" reply lowers it, and the total goes to the
		// winner at zero. With no other clients it is sent at once.
		numUsersLeftToSendPoints = 0;
		winner = client;
		// Send a "lost" message to every client
		for (int i = 0; i < clients.size(); i++) {
			try {
				if (i != winner) {
					send(i, "lost " + username);
					numUsersLeftToSendPoints++;
				}
			} catch (Exception ex) {}
		}
		if (numUsersLeftToSendPoints == 0) {
			// If there are no clients we are done
			allPointsCollected();
		}
	}
	
	private void handlePointsMessage(int client, String message) {
		// Now extract the points we got, they follow the 7 characters of "points "
		String pointsString = message.substring(7);
		int pointsValue = 0;
		try {
			pointsValue = Integer.parseInt(pointsString);
		} catch (Exception ex) {}
		this.points += pointsValue;
		this.numUsersLeftToSendPoints--;
		if (numUsersLeftToSendPoints == 0) {
			// This was the last one?
			allPointsCollected();
		}
		// Close the connection
		try {
			((IConnector) clients.elementAt(client)).close();
		} catch (Exception ex) {}
	}	

	private void allPointsCollected() {
		// This was the last client who sent points, send my preciousss
		try {
			send(winner, "points " + points);
		} catch (Exception ex) {}
	}

	private int selectRandomCard() {
		// nextInt() % 60 lies between -59 and 59; flipping the sign gives 0 to 59, e.g. -17
		// becomes 17.
		int card = random.nextInt() % 60;
		// Correct a possible negative number
		if (card < 0) {
			card = card * -1;
		}
		return card;
	}

	private void broadcastCurrentCard() {
		// broadcast my precioussss
		try {
			broadcast("currentcard " + currentCard);
		} catch (Exception ex) {}
	}

	private void activatePlayer() {
		String username = getUsername(currentPlayer);
		// Tell every player who's on the move
		try {
			broadcast("currentplayer " + username);
		} catch (Exception ex) {}
		// Activate the player on the move, this is everyone who's on the move in the server
		// side, so it's easier for the client to do this with a message.
		try {
			((IConnector) clients.elementAt(currentPlayer)).send("put");
		} catch (Exception ex) {}
	}

	/**
	 * With exceptSkip the directly following player is returned, used as the target of +2 and +4.
	 * Example: 4 players, current 3, forward with a skip gives 3, then 0, then 1.
	 */
	private int calculateNextPlayer(boolean exceptSkip) {
		// Calculate which player is next
		int size = clients.size();
		int nextPlayer = currentPlayer;
		// If a player has to skip, 2 players will be skipped
		int players = 1;
		if (skipNextPlayer && (!exceptSkip)) {
			players += 1;
		}
		for (int i = 0; i < players; i++) {
			// Just skip to the next player number, depending on the
			// direction we're playing
			if (direction == FORWARD) {
				nextPlayer++;
				if (nextPlayer >= size) {
					nextPlayer = 0;
				}
			} else {
				nextPlayer--;
				if (nextPlayer < 0) {
					nextPlayer = size - 1;
				}
			}
		}
		return nextPlayer;
	}

	private void nextPlayer() {
		currentPlayer = calculateNextPlayer(false);
		// Reset last card from this player to indicate that they can play
		// any wish card type
		lastCardFromThisPlayer = -1;
		skipNextPlayer = false;
	}

	private void addCardsToNextPlayer(int amount) {
		// Select the next player and show a message
		int next = calculateNextPlayer(true);
		try {
			// Message to all players
			broadcast("show get " + getUsername(next) + " " + amount);
		} catch (Exception ex) {}
		for (int i = 0; i < amount; i++) {
			// Send a message to the player to fetch a new card
			send(next, "get " + selectRandomCard());
		}
	}

	/**
	 * Errors are swallowed, including an index that no longer exists.
	 */
	private void send(int client, String message) {
		try {
			((IConnector) clients.elementAt(client)).send(message);
		} catch (Exception ex) {}
	}

	/**
	 * Stops at the first client whose send throws; callers catch and ignore this.
	 */
	private void broadcast(String message) throws Exception {
		// Send message to every client
		for (int i = 0; i < clients.size(); i++) {
			((IConnector) clients.elementAt(i)).send(message);
		}
	}

	private String getUsername(int client) {
		// Only remote players are ClientHandlerThreads; any other entry is the host's own player.
		if (clients.elementAt(client) instanceof ClientHandlerThread) {
			return ((ClientHandlerThread) clients.elementAt(client)).getUsername();
		} else {
			// Client is locally hosted, hence use the name as defined locally
			return controller.getName();
		}
	}
}
