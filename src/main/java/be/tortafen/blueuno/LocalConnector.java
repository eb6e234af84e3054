package be.tortafen.blueuno;

import java.util.Vector;

/**
 * This is used to send/receive messages between the server and a local client.
 * This class cannot send/receive data to/from external clients, only inside this application.
 */
public class LocalConnector implements IConnector {
	/** The connector local to the server or client. */
	private LocalConnector otherConnector;
	/** Keeps all messages that were received. */
	private Vector queue;
	/** Notifier we need to send messages to. */
	private IConnectorNotifier notifier;

	/**
	 * Default constructor.
	 */
	public LocalConnector() {
		otherConnector = null;
		queue = new Vector();
		notifier = null;
	}

	/**
	 * Constructor that also holds reference to the connector.
	 * @param otherConnector The connector to use.
	 */
	public LocalConnector(LocalConnector otherConnector) {
		// Links both ends: the given connector now sends to this one, so a pair is made by
		// constructing the second end with the first.
		this.otherConnector = otherConnector;
		otherConnector.setOtherConnector(this);
		queue = new Vector();
		notifier = null;
	}

	/**
	 * Sets the local connector of this class.
	 * @param otherConnector The local connector to set.
	 */
	public void setOtherConnector(LocalConnector otherConnector) {
		this.otherConnector = otherConnector;
	}
	
	/**
	 * Sets the notifier for this class.
	 * @param notifier The notifier to be used.
	 */
	public void setNotifier(IConnectorNotifier notifier) {
		this.notifier = notifier;
	}
	
	/**
	 * Sends a message to our local connector.
	 * @param message The message to send.
	 */
	public void send(String message) {
		if (otherConnector != null) {
			// Without a linked peer the message is dropped silently.
			otherConnector.localReceive(message);
		}
	}

	/**
	 * Checks wheter we have received a message from the local connector.
	 * @return True if there was a message received, false otherwise.
	 */
	public boolean hasReceived() {
		return (queue.size() > 0);
	}

	/**
	 * Returns the first message received from the local connector.
	 * @return The message received.
	 */
	public String receive() {
		if (hasReceived()) {
			String message;
			// Get oldest message
			synchronized(queue) {
				message = (String) queue.elementAt(0);
				queue.removeElementAt(0);
			}
			return message;
		} else {
			return null;
		}
	}
	
	/**
	 * Receives a message from the local connector.
	 * @param message The message to be received.
	 */
	public void localReceive(String message) {
		// Add message to the queue
		synchronized(queue) {
			queue.addElement(message);
		}
		// The notifier is called only after the message is queued, so a receive() inside the
		// callback finds it.
		if (notifier != null) {
			notifier.messageReceived();
		}
	}
	
	/**
	 * Wait for a message from the local connector.
	 * @return The message received.
	 */
	public String receiveBlocking() {
		// Stay in the loop until data comes in
		while (!hasReceived()) {
			try {
				Thread.sleep(200);
			} catch (Exception ex) {
			}
		}
		// Return the data we got
		return receive();
	}

	/**
	 * Used for closing a connection, but this is not needed
	 * with the LocalConnector class.
	 */
	public void close() {
		// Nothing to do here
	}
}
