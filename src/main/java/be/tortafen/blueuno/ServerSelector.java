package be.tortafen.blueuno;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Zoekscherm waarop de speler de server van zijn keuze kan aanduiden.
 */
public class ServerSelector implements IUNOState, CommandListener {
	/** Gekoppeld Uno-programma */
	private UNOMain controller;
	/** Gekoppeld Language-object */
	private Language language;
	/** Bijhorend ServerFinder-object */
	private ServerFinder serverFinder;
	/** De keuzelijst */
	private List list;
	/** Commando om te annuleren */
	private Command cancelCommand;
	
	/**
	 * Aanmaken ServerSelector-scherm.
	 * @param c Gerelateerd Uno-programma
	 * @param l Gerelateerd Language-object
	 * @param sf Bijhorend ServerFinder-object
	 */
	public ServerSelector(UNOMain c, Language l, ServerFinder sf) {
		controller = c;
		language = l;
		serverFinder = sf;
		cancelCommand = new Command(language.get("cancel"), Command.CANCEL, 2);
		list = new List(language.get("client_select"), List.IMPLICIT);
		// Entries are added in the finder's order, so the list index equals the device index
		// passed to select.
		for (int i=0; i<serverFinder.numDevicesFound(); i++) {
			list.append(serverFinder.getDeviceName(i), null);
		}
		list.addCommand(cancelCommand);
		list.setCommandListener(this);
	}
	
	/**
	 * Commando-actie.
	 * @param c Bepaald commando
	 * @param d Weergave
	 */
	public void commandAction(Command c, Displayable d) {
		if (c == List.SELECT_COMMAND) {
			// The Connecting screen is shown and linked to the finder before the service search
			// starts, because the search callbacks report to that screen.
			controller.showConnecting(serverFinder);
			serverFinder.select(list.getSelectedIndex());
		}
		else if (c == cancelCommand) controller.cancelServerClient();
	}
	
	/**
	 * Voorwerpsverzoek.
	 * @return Gerelateerd List-object
	 */
	public Displayable getDisplayable() {
		return list;
	}
}
