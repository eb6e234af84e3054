/*
 * Client-side screen that starts the search for a host. Pressing search swaps the status text and
 * removes both commands while ServerFinder runs. ServerFinder then calls searchAborted or
 * noDevicesFound, which replace the text and restore the commands that fit the result. Cancel
 * hands control back to the controller.
 */
package be.tortafen.blueuno;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class ClientStarter implements IUNOState, CommandListener
{
    private UNOMain controller;
    private Language language;
    private ServerFinder serverFinder;
    
    private Form form;
    private Command searchCommand;
    private Command cancelCommand;
    
    public ClientStarter(UNOMain controller, Language language)
    {
        this.controller = controller;
        this.language = language;
        
        serverFinder = new ServerFinder(controller, this);
        
        searchCommand = new Command(language.get("search"), Command.OK, 1);
        cancelCommand = new Command(language.get("cancel"), Command.CANCEL, 2);
        
        form = new Form(language.get("client_text"));
        form.append(language.get("client_more"));
        form.addCommand(searchCommand);
        form.addCommand(cancelCommand);
        form.setCommandListener(this);
    }
    
    public void commandAction(Command command, Displayable displayable)
    {
        if(command == searchCommand)
        {
            // The form's last item is always the status text. Deleting it before appending keeps
            // exactly one status line.
            form.delete(form.size() - 1);
            form.append(language.get("client_started"));
            form.removeCommand(searchCommand);
            form.removeCommand(cancelCommand);
            serverFinder.findServers();
        }
        else if(command == cancelCommand)
        {
            controller.cancelServerClient();
        }
    }
    
    public void searchAborted()
    {
        form.delete(form.size() - 1);
        form.append(language.get("client_error"));
        // Only cancel returns after an aborted search, so the user cannot retry from this state.
        form.addCommand(cancelCommand);
    }
    
    public void noDevicesFound()
    {
        form.delete(form.size() - 1);
        form.append(language.get("client_none"));
        // When no devices are found, both commands return so the user can search again.
        form.addCommand(searchCommand);        
        form.addCommand(cancelCommand);               
    }
    
    public Displayable getDisplayable()
    {
        return form;
    }
}
