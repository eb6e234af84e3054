/*
 * Message channel contract: send, blocking or queued receive, an arrival notifier, and close.
 */
package be.tortafen.blueuno;

public interface IConnector
{
   public void send(String message) throws Exception;
   public String receiveBlocking() throws Exception;
   public String receive();
   public boolean hasReceived();
   public void setNotifier(IConnectorNotifier notifier);
   public void close() throws Exception;
}
