/*
 * Callback a connector calls after it queues a received message.
 */
package be.tortafen.blueuno;

public interface IConnectorNotifier
{
   public void messageReceived();
}
