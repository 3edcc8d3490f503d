/*
 * Receives a byte array; implementations either parse incoming bytes or write outgoing ones.
 */
package de.torteria.cermit.sensorunitcommunication;

public interface IByteMessageCallback 
{
	public void send(byte[] message);
}
