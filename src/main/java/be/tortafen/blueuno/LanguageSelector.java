package be.tortafen.blueuno;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Displays a list of languages the user can choose from.
 * 
 */
public class LanguageSelector implements IUNOState, CommandListener {
	private UNOMain controller;
	private List list;
	private Command exitCommand;

	public LanguageSelector(UNOMain controller) {
		this.controller = controller;
		this.exitCommand = new Command("Exit", Command.EXIT, 2); // English version
		// only, as we
		// don't have the
		// strings in
		// translation
		// files yet
		this.list = new List("Select language", List.IMPLICIT);
		list.append("English", null);
		list.append("Svenska (Swedish)", null);
		list.addCommand(exitCommand);
		list.setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
		// In an IMPLICIT list, choosing an item fires List.SELECT_COMMAND.
		if (command == List.SELECT_COMMAND) {
			// Try to load the selected language
			String filename = "english";
			// Any index other than 1 loads "english". The indices must follow the append order
			// above, and a new language needs a check here plus a matching "<name>.lang" resource.
			if (list.getSelectedIndex() == 1) { // Index 1 is Swedish
				filename = "swedish";
			}
			Language language = new Language(filename);
			if (language.load()) {
				// Language loaded
				controller.setLanguage(language);
			} else {
				// Failed to load language
				controller.languageSelectionFailed();
			}
		} else if (command == exitCommand) {
			controller.exit();
		}
	}

	public Displayable getDisplayable() {
		return list;
	}
}
