/*
 * Base for a link to a sensor unit: subclasses assign the protected Receiver and CommandManager
 * fields, and this class hands out the command callback, routes incoming bytes to a protocol
 * callback and stops the receiver, waiting in disconnect until its thread ends.
 */
package de.torteria.cermit.sensorunitcommunication;

public abstract class Connection {

	protected Receiver receiver;
	protected CommandManager commandManager;

	public abstract void open();

	public IByteMessageCallback getCmdCallback()
	{
		return commandManager.getCmdCallback();
	}

	public void disconnect()
	{
		receiver.interrupt();
		try
		{
			receiver.join();
		}
		catch(InterruptedException ex)
		{
		}
	}
	
	public CommandManager getCommandManager()
	{
		return commandManager;
	}

	public abstract boolean isStillPhysicallyConnected();

	public abstract int readConnectionStrength();

	public void setReceiverProtocolCallback(IByteMessageCallback protocolCallback)
	{
		receiver.setProtocolCallback(protocolCallback);
	}
}
