/*
 * Asks the player for a name on a translated form with a text field, and passes a non-empty entry
 * to the controller's setName; exit goes to the controller's exit. The language is kept as a field
 * because the command handler needs it later for the error text.
 */
package be.tortafen.blueuno;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * A form which will display a textbox asking for the client's name.
 * 
 */
public class NameForm implements IUNOState, CommandListener {
	private UNOMain controller;
	private Language language;
	private Form form;
	private TextField tf;
	private Command exitCommand;
	private Command okCommand;

	/**
	 * Constructor.
	 * 
	 * @param controller
	 *            The main controller
	 * @param language
	 *            The language to use for text strings
	 */
	public NameForm(UNOMain controller, Language language) {
		this.controller = controller;
		this.language = language;
		this.okCommand = new Command(language.get("ok"), Command.OK, 1);
		this.exitCommand = new Command(language.get("exit"), Command.EXIT, 2);
		// The null initial value leaves the field empty, and 20 caps how many characters can be
		// typed.
		this.tf = new TextField(language.get("name"), null, 20,
				TextField.ANY);
		this.form = new Form(language.get("name_text"));
		form.append(language.get("name_more1") + "\n");
		form.append(tf);
		form.append(language.get("name_more2") + "\n");
		form.addCommand(okCommand);
		form.addCommand(exitCommand);
		form.setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command == okCommand) {
			// An empty entry is rejected, and each further OK with an empty field appends another
			// copy of the error text, because nothing removes the earlier one.
			if (tf.getString().length() > 0) {
				controller.setName(tf.getString());
			} else {
				form.append(language.get("name_error"));
			}
		} else if (command == exitCommand) {
			controller.exit();
		}
	}

	public Displayable getDisplayable() {
		return form;
	}
}
