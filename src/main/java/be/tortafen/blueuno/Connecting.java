/*
 * Client-side screen shown while joining a host. connectorCreated consumes the first message,
 * starts a background thread that keeps receiving, and hands the connector to the controller. On a
 * failure, or through serverClosed and clientDeprecated, the status text is replaced and a cancel
 * command appears. Before that the form offers no command.
 */
package be.tortafen.blueuno;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public class Connecting implements IUNOState, CommandListener
{
    private UNOMain controller;
    private Language language;
    
    BluetoothConnector connector;
    
    private Form form;
    private Command cancelCommand;
    
    public Connecting(UNOMain controller, Language language)
    {
        this.controller = controller;
        this.language = language;
        
        cancelCommand = new Command(language.get("cancel"), Command.CANCEL, 2);
        
        form = new Form(language.get("connecting_text"));
        form.append(language.get("connecting_more"));
        form.setCommandListener(this);
    }
    
    public void commandAction(Command command, Displayable displayable)
    {
        if(command == cancelCommand)
        {
            controller.cancelServerClient();
        }
    }
    
    public void connectorCreated(BluetoothConnector connector)
    {
        this.connector = connector;
        
        // The last form item is the status line, so replacing it keeps a single status message.
        form.delete(form.size() - 1);
        form.append(language.get("connecting_done"));
        
        try
        {
            // The first message is read and discarded before queueing starts, so it never reaches
            // a notifier.
            this.connector.receiveBlocking();
            
            // startReceiving blocks until the connection fails, so it runs on its own thread and
            // this call can return.
            new Thread()
            {
                public void run()
                {
                    Connecting.this.connector.startReceiving();
                }
            }.start();
            
            controller.connectionEstablished(this.connector);
        }
        catch(Exception e)
        {
            searchAborted();
        }
    }
    
    public void searchAborted()
    {
        form.delete(form.size() - 1);
        form.append(language.get("connecting_error"));
        form.addCommand(cancelCommand);
    }
    
    public void serverClosed()
    {
        form.delete(form.size() - 1);
        form.append(language.get("connecting_closed"));
        form.addCommand(cancelCommand);
    }
    
    public void clientDeprecated()
    {
        form.delete(form.size() - 1);
        form.append(language.get("connecting_deprecated"));
        form.addCommand(cancelCommand);        
    }
    
    public Displayable getDisplayable()
    {
        return form;
    }
}
