/*
 * Builds the screen shown to players who did not win, placing the winner's name between translated
 * fragments in the title and message; its one exit command calls the controller's exit.
 */
package be.tortafen.blueuno;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class LostScreen implements IUNOState, CommandListener {
	private UNOMain controller;
	private Form form;
	private Command exitCommand;

	public LostScreen(UNOMain controller, Language language, String winner) {
		this.controller = controller;
		this.exitCommand = new Command(language.get("exit"), Command.EXIT, 1);
		this.form = new Form(winner + language.get("lost_text"));
		// Splitting the text into before and after pieces lets a translation put words on both
		// sides of the name.
		form.append(language.get("lost_more_before") + winner
				+ language.get("lost_more_after"));
		form.addCommand(exitCommand);
		form.setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == exitCommand) {
			controller.exit();
		}
	}

	public Displayable getDisplayable() {
		return form;
	}
}
