/*
 * Wraps one L2CAP connection as a channel for string messages. send writes text straight to the
 * connection. startReceiving loops on blocking reads, appends each message to a shared queue and
 * then calls the notifier. The notifier pulls messages back out in arrival order with receive.
 * startReceiving returns only when a read fails, so callers run it on its own thread.
 */
package be.tortafen.blueuno;

import java.util.Vector;

import javax.bluetooth.L2CAPConnection;

public class BluetoothConnector implements IConnector
{
    private L2CAPConnection connection;
    private Vector queue;
    private IConnectorNotifier notifier;

    public BluetoothConnector(L2CAPConnection connection)
    {
        this.connection = connection;
        queue = new Vector();
        notifier = null;
    }

    public void setNotifier(IConnectorNotifier notifier)
    {
        this.notifier = notifier;
    }

    public void send(String msg) throws Exception
    {
        connection.send(msg.getBytes());
    }

    public boolean hasReceived()
    {
        return queue.size() > 0;
    }

    public String receive()
    {
        if(!hasReceived())
            return null;
        
        synchronized(queue)
        {
            // The queue is read and trimmed under its lock, so the receiving thread cannot append
            // between these two steps.
            String message = (String)queue.elementAt(0);
            queue.removeElementAt(0);
            
            return message;
        }
    }

    public String receiveBlocking() throws Exception
    {
        // One read returns at most one packet, so a buffer the size of the receive MTU holds any
        // message. Only the first length bytes are decoded.
        byte[] buffer = new byte[connection.getReceiveMTU()];
        int length = connection.receive(buffer);

        return new String(buffer, 0, length);
    }

    public void startReceiving()
    {
        try
        {
            while(true)
            {
                String message = receiveBlocking();
                synchronized(queue)
                {
                    queue.addElement(message);
                }

                if(notifier != null)
                    notifier.messageReceived();
            }
        }
        catch(Exception e)
        {
        }
    }

    public void close() throws Exception
    {
        connection.close();
    }
}
