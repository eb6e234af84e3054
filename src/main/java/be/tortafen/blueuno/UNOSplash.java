package be.tortafen.blueuno;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

/**
 * Hallo-scherm.
 */
public class UNOSplash implements IUNOState, CommandListener {
	/** Gekoppeld Uno-programma */
	private UNOMain controller;
	/** Formulier */
	private Form form;
	/** Commando om het programma af te sluiten */
	private Command exitCommand;
	/** Commando om verder te gaan */
	private Command okCommand;
	
	/**
	 * Instantiation onthaalscherm
	 * @param controller Gelieerd Uno-programma
	 * @param language Gelieerd taalobject
	 */
	public UNOSplash(UNOMain controller, Language language) {
		this.controller = controller;
		okCommand = new Command(language.get("play"), Command.OK, 1);
		exitCommand = new Command(language.get("exit"), Command.EXIT, 2);
		// The title is fixed and is not translated through the language object.
		form = new Form("Blue UNO");
		form.append(language.get("welcome_text"));
		// A missing or unreadable image is skipped so the splash screen still appears with text
		// only.
		try {
			Image image = Image.createImage("/BlueUNO-big.png");
			ImageItem item = new ImageItem(null, image, ImageItem.LAYOUT_CENTER, "Blue UNO");
			form.append(item);
		}
		catch (Exception e) {}
		// This text comes after the image, or right after the welcome text when the image failed.
		form.append(language.get("welcome_more"));
	    form.addCommand(okCommand);
		form.addCommand(exitCommand);
		form.setCommandListener(this);
	}
	
	/**
	 * Commandoactie.
	 * @param command Uitgevoerd commando
	 * @param disp Weergave van het formulier
	 */
	public void commandAction(Command command, Displayable disp) {
		if (command == okCommand) controller.splashOk();
		else if (command == exitCommand) controller.exit();
	}
	
	/**
	 * Weergave van het element weergegeven door deze klasse.
	 * @return Weer te geven element
	 */
	public Displayable getDisplayable() {
		return form;
	}
}
