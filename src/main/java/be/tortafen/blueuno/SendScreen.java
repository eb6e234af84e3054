package be.tortafen.blueuno;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * A screen allowing players to enter their name and location, and send their highscore to the server.
 */
public class SendScreen implements IUNOState, CommandListener {
	private UNOMain controller;
	private Language language;
	private Form form;
	TextField nameField;
	TextField locationField;
	private Command exitCommand;
	private Command sendCommand;
	ScoreReporter reporter;
	private boolean extraMessageShown;
	int points;
	
	/**
	 * Constructor, obviously.
	 * @param controller The main controller
	 * @param language	The language to be used
	 * @param points	How many points the user has
	 */
	public SendScreen(UNOMain controller, Language language, int points) {
		this.controller = controller;
		this.language = language;
		this.points = points;
		this.reporter = new ScoreReporter(this);
		this.extraMessageShown = false;
		// Prefilled with the name the controller already holds; at most 30 characters.
		this.nameField = new TextField(language.get("name"), controller.getName(), 30, TextField.ANY);
		this.locationField = new TextField(language.get("location"), null, 30, TextField.ANY);
		this.sendCommand = new Command(language.get("send"), Command.OK, 1);
		this.exitCommand = new Command(language.get("exit"), Command.EXIT, 2);
		this.form = new Form(language.get("send_text"));
		form.append(nameField);
		form.append(locationField);
		form.append(language.get("points") + ": " + points + "\n");
		form.addCommand(sendCommand);
		form.addCommand(exitCommand);
		form.setCommandListener(this);
	}

	/**
	 * Decides what to do if a command has been fired by the user.
	 * @param command	The command that was fired
	 * @param displayable	The displayable where it was fired
	 */
	public void commandAction(Command command, Displayable displayable) {
		if (command == sendCommand) {
			send();
		} else if (command == exitCommand) {
			controller.exit();
		}
		
	}

	/**
	 * Make sure no doubly fired operations occur.
	 */
	private void send() {
		// Removing Send before the thread starts stops a second press from starting another
		// report. failed() adds it back.
		form.removeCommand(sendCommand);
		setExtraMessage(language.get("send_sending"));
		// The HTTP call blocks, so it runs off the UI event thread.
		new Thread() {
			public void run() {
				reporter.send(nameField.getString(), locationField.getString(), points);
			}
		}.start();
	}

	/**
	 * Runs on the reporter thread. The form is replaced with a new one, so getDisplayable() only
	 * returns the result form once this has run.
	 */
	public void sent() {
		form = new Form(language.get("highscore"));
		form.append(language.get("send_success_before") + reporter.getRank() + language.get("send_success_after") + "\n");
		form.append(language.get("highscore") + ":\n");
		String[] hs = reporter.getHighScore();
		for (int i = 0; i < hs.length; i++) {
			if (hs[i] != null) {
				// Rank numbers come from the array index, e.g. slot 0 prints as "1. <name>".
				form.append((i + 1) + ". " + hs[i] + "\n");
			}
		}
		form.addCommand(exitCommand);
		form.setCommandListener(this);
		controller.startCurrent();
	}
	
	public void failed() {
		// Revert the display
		setExtraMessage(language.get("send_error"));
		// Runs on the reporter thread; the error replaces "send_sending".
		form.addCommand(sendCommand);
	}

	/**
	 * Display extra messages like "send failed".
	 * @param message	The message to display
	 */
	private void setExtraMessage(String message) {
		// At most one extra message exists, and it is always the last item, so deleting size()-1
		// replaces the previous one. Nothing may be appended after it.
		if (extraMessageShown) {
			form.delete(form.size() - 1);
		}
		form.append(message);
		extraMessageShown = true;
	}

	/**
	 * @return this form
	 */
	public Displayable getDisplayable() {
		return form;
	}
}
