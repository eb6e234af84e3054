/*
 * Serves one connected client on the host side. run greets the client with "ok" and treats the
 * first reply as the username. It then reports that name to the starter, sets active and stays
 * inside startReceiving on this thread. From there later messages are queued for whichever
 * notifier is set. The IConnector methods all forward to the wrapped BluetoothConnector.
 */
package be.tortafen.blueuno;

import javax.bluetooth.L2CAPConnection;

public class ClientHandlerThread extends Thread implements IConnector
{
    private UNOMain controller;
    private ServerStarter starter;
    private BluetoothConnector connector;
    private boolean active;
    private String username;

    public ClientHandlerThread(UNOMain controller, ServerStarter starter, L2CAPConnection connection)
    {
        this.controller = controller;
        this.starter = starter;        
        connector = new BluetoothConnector(connection);
        active = false;
    }
    
    public void run()
    {
        try
        {
            // A failed greeting is ignored, and the username read still follows.
            try
            {
                send("ok");
            }
            catch(Exception e)
            {
            }

            // If this read fails, the catch below ends the thread before the starter is told, and
            // active stays false.
            username = receiveBlocking();
            starter.userConnected(username);
            active = true;
            
            connector.startReceiving();
        }
        catch(Exception e)
        {}
    }
    
    public boolean isActive()
    {
        return active;
    }

    public String getUsername()
    {
        return username;
    }

    public String receiveBlocking() throws Exception
    {
        return connector.receiveBlocking();
    }

    public String receive()
    {
        return connector.receive();
    }

    public boolean hasReceived()
    {
        return connector.hasReceived();
    }
    
    public void send(String msg) throws Exception
    {
        connector.send(msg);
    }
	
    public void setNotifier(IConnectorNotifier notifier)
    {
        connector.setNotifier(notifier);
    }

    public void close() throws Exception
    {
        connector.close();
    }
}
