/*
 * Shows a fixed error form when the chosen language file cannot be loaded, with exit as its only
 * command, which hands control to the controller's exit. All text here is hard-coded in English
 * because no translations are available at this point.
 */
package be.tortafen.blueuno;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class LanguageSelectionFailedScreen implements IUNOState,
		CommandListener {
	private UNOMain controller;
	private Form form;
	private Command exitCommand;

	public LanguageSelectionFailedScreen(UNOMain controller) {
		this.controller = controller;
		this.exitCommand = new Command("Exit", Command.EXIT, 1); // English version
		// only, as the
		// language
		// file
		// couldn't be
		// loaded
		this.form = new Form("Error"); // English version only
		form.append("An error occured! The selected language could not be loaded. Please consult http://blueuno.example/.");
		form.addCommand(exitCommand);
		form.setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		// Only the exit command is added to the form, so no other command reaches this handler.
		if (command == exitCommand) {
			controller.exit();
		}
	}

	public Displayable getDisplayable() {
		return form;
	}
}
