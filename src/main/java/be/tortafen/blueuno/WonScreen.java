package be.tortafen.blueuno;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Melding dat het spel succesvol gewonnen wordt gemeld.
 */
public class WonScreen implements IUNOState, IConnectorNotifier, CommandListener {
	/** Uno-programma */
	private UNOMain controller;
	/** Language-object waar teksten vandaan worden gehaald voor lokalisatiedoeleinden */
	private Language language;
	/** Connectie van waar de scoregegevens van de winnaar moeten worden opgehaald */
	private IConnector connector;
	/** Het formulier */
	private Form form;
	/** Commando om het programma finaal af te sluiten */
	private Command exitCommand;
	/** Commando om de score te rapporteren */
	private Command sendCommand;
	/** Punten die op deze speler staan */
	private int points;
	
	/**
	 * Aanmaken WonScreen-item.
	 * @param controller Gelieerd Uno-programma
	 * @param language Gelieerd taalobject waar taalteksten uit opgehaald kunnen worden
	 * @param connector Connectie van waar de scoregegevens van de winnaar moeten worden opgehaald
	 */
	public WonScreen(UNOMain controller, Language language, IConnector connector) {
		this.controller = controller;
		this.language = language;
		this.connector = connector;
		// points stays 0 until the server's "points" message arrives, so sending before then would
		// report 0.
		points = 0;
		// The send command is only added after the score has been received.
		sendCommand = new Command(language.get("send"), Command.SCREEN, 1);
		exitCommand = new Command(language.get("exit"), Command.EXIT, 2);
		form = new Form(language.get("won_text"));
		form.append(language.get("won_more") + "\n");
		form.append(language.get("won_fetching"));
		form.addCommand(exitCommand);
		form.setCommandListener(this);
	}
	
	/**
	 * Commando-actie.
	 * @param c Bepaald commando
	 * @param d Weergave
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == exitCommand) controller.exit();
		else if (c == sendCommand) controller.sendResult(points);
	}
	
	/**
	 * Methode die uitgevoerd wordt als er een bericht van de connector binnenkomt.
	 */
	public void messageReceived() {
		try {
			if (connector.hasReceived()) {
				String s = connector.receive();
				// The message has the form "points N"; substring(7) skips "points" plus one
				// separator, so "points 25" gives 25.
				if (s.startsWith("points")) {
					points = Integer.parseInt(s.substring(7));
					// Removes the "fetching" line, which is still the last form item at this
					// point.
					form.delete(form.size()-1);
					form.append(language.get("won_result_before") + points + language.get("won_result_after") + "\n");
					form.append(language.get("won_report1") + "\n");
					form.append(language.get("won_report2"));
					form.addCommand(sendCommand);
					// The connector is closed after the score, so only one points message is
					// handled.
					connector.close();
				}
			}
		}
		catch (Exception e) {}
	}
	
	/**
	 * Voorwerpsverzoek.
	 * @return Gerelateerd Form-object
	 */
	public Displayable getDisplayable() {
		return form;
	}
}
