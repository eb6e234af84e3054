package be.tortafen.blueuno;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Class die een bijhorend interface biedt waarin de speler de server-applicatie kan opstarten.
 */
public class ServerStarter implements IUNOState, CommandListener {
	/** Gekoppeld Uno-programma */
	private UNOMain controller;
	/** Gekoppeld Language-object */
	private Language language;
	/** Bijhorend server-object */
	Server server;
	/** Het formulier */
	private Form form;
	/** Commando om de applicatie te starten */
	private Command continueCommand;
	/** Commando om de applicatie door te laten werken indien de server succesvol gestart is */
	private Command doneCommand;
	/** Commando om te annuleren */
	private Command cancelCommand;
	/** Virtuele connector van de cliënt */
	private LocalConnector localConnectorClient;
	/** Virtuele connector van de server */
	private LocalConnector localConnectorServer;
	
	/**
	 * Aanmaken ServerStarter-object.
	 * @param c Gerelateerd Uno-programma.
	 * @param l Gerelateerd Language-object.
	 */
	public ServerStarter(UNOMain c, Language l) {
		controller = c;
		language = l;
		server = new Server(controller, this);
		continueCommand = new Command(language.get("continue"), Command.OK, 1);
		doneCommand = new Command(language.get("done"), Command.OK, 1);
		cancelCommand = new Command(language.get("cancel"), Command.CANCEL, 2);
		form = new Form(language.get("server_text"));
		form.append(language.get("server_more1") + "\n");
		form.append(language.get("server_more2") + "\n");
		form.addCommand(continueCommand);
		form.addCommand(cancelCommand); 
		form.setCommandListener(this);	
	}
	
	/**
	 * Commando-actie.
	 * @param c Bepaald commando
	 * @param d Weergave
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == continueCommand) {
			// Both commands are removed so the server cannot be started twice or cancelled while
			// starting.
			form.removeCommand(continueCommand);
			form.removeCommand(cancelCommand);
			// The two explanatory lines added in the constructor are the last two items; deleting
			// the higher index first keeps size-2 valid.
			int size = form.size();
			form.delete(size-1);
			form.delete(size-2);
			localConnectorClient = new LocalConnector();
			// The server-side connector is built around the client-side one, so the local player
			// talks to the server without Bluetooth.
			localConnectorServer = new LocalConnector(localConnectorClient);
			server.addLocalPlayer(localConnectorServer);
			form.append(language.get("server_starting"));
			(new Thread() {
				public void run() {
					server.start();
				}
			}).start(); 
		}
		else if (c == doneCommand) {
			// Accepting stops before play begins, so no client can join a running game.
			server.stopAccepting();
			controller.connectionEstablished(localConnectorClient);
			(new Thread() {
				public void run() {
					server.startPlaying();
				}
			}).start(); 
		}
		else if (c == cancelCommand) {
			controller.cancelServerClient();
		}
	}
	
	/**
	 * Actie die uitgevoerd moet worden als de server succesvol opgestart werd.
	 */
	public void serverStarted() {
		// Removes the "starting" line appended in commandAction; this relies on that line still
		// being the last form item.
		form.delete(form.size()-1);
		form.append(language.get("server_success") + "\n");
		form.addCommand(doneCommand);
	}
	
	/**
	 * Actie die uitgevoerd moet worden indien het opstarten van de server mislukt.
	 */
	public void serverStartFailed() {
		form.append(language.get("server_error"));
		form.addCommand(cancelCommand);
	}
	
	/**
	 * Actie die uitgevoerd moet worden als een speler verbinding maakt met de server, maar nog voor het spel effectief is gestart.
	 * @param player Naam van de speler die aangemeld wordt
	 */
	public void userConnected(String player) {
		// Called per joined player while the form is showing, so each join adds one line.
		form.append(language.get("server_connected_before") + " \"" + player + "\" " + language.get("server_connected_after"));
	}
	
	/**
	 * Het opvragen van het scherm dat getoond moet worden.
	 * @return Display-object van dit ServerStarter-item
	 */
	public Displayable getDisplayable() {
		return form;
	}
}
