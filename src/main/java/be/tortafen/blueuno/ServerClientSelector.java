package be.tortafen.blueuno;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Scherm waarop de speler kan aanduiden of hij/zij de rol van server dan wel cliënt op zich wilt nemen.
 */
public class ServerClientSelector implements IUNOState, CommandListener {
	/** Gekoppeld Uno-main progamma */
	private UNOMain controller;
	/** Toekenning voor server */
	public static final int SERVER = 0;
	/** Toekenning voor cliënt */
	public static final int CLIENT = 1;
	/** User Interface-element met de lijst van keuzemogelijkheden */
	private List list;
	/** Commando om het programma af te sluiten */
	private Command exitCommand;
	
	/**
	 * Constructor voor ServerClientSelector-scherm.
	 * @param controller UNOMain-programma
	 * @param language Gekoppeld taalobject
	 */
	public ServerClientSelector(UNOMain controller, Language language) {
		this.controller = controller;
		// Priority 2 places exit after commands of priority 1 on other screens.
		exitCommand = new Command(language.get("exit"), Command.EXIT, 2);
		list = new List(language.get("sc_text"), List.IMPLICIT);
		// The order of these two appends fixes the indices: server is index 0 and client index 1,
		// matching SERVER and CLIENT and the check in UNOMain.setServerClient.
		list.append(language.get("server"), null);
		list.append(language.get("client"), null);
		list.addCommand(exitCommand);
		list.setCommandListener(this);
	}
	
	/**
	 * Actie die uitgevoerd wordt als er een commando wordt uitgevoerd binnen het interface.
	 * @param command Bepaald commando
	 * @param disp Weergave
	 */
	public void commandAction(Command command, Displayable disp) {
		// With an IMPLICIT list, picking an item fires SELECT_COMMAND, so the selected index is
		// passed on directly as the role.
		if (command == List.SELECT_COMMAND) controller.setServerClient(list.getSelectedIndex());
		else if (command == exitCommand) controller.exit();
	}
	
	/**
	 * Het oproepende Uno-programma vereist het element voorgesteld door deze klasse.
	 * @return Weer te geven element
	 */
	public Displayable getDisplayable() {
		// The list is built once in the constructor, so every call returns the same object.
		return list;
	}
}
