/*
 * Thread that reads the connection's input stream in blocks of up to INPUT_BUFFER_SIZE bytes and
 * passes each block, trimmed to the bytes actually read, to the protocol callback, which must be
 * set before start. It stops on interrupt, an IO error or end of stream, then closes the stream
 * and reports the connection as broken to the Controller.
 */
package de.torteria.cermit.sensorunitcommunication;

import de.torteria.cermit.commandinterface.CermitException;
import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.exchangableinterface.IDeviceDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Arrays;

public class Receiver extends Thread
{
	private IByteMessageCallback protocolCallback;
	private InputStream inputStream;
	private final IDeviceDescriptor deviceDescriptor;

	public Receiver(IDeviceDescriptor devDesc, InputStream inputStream)
	{
		super("Receiver");
		deviceDescriptor = devDesc;
		this.inputStream = inputStream;
	}

	@Override
	public void run()
	{
		int bufferSize = Controller.getInstance().getProtocolConstants().getINPUT_BUFFER_SIZE();
		byte[] buffer = new byte[bufferSize];

		while(!isInterrupted())
		{
			int bytesRead=-1;
			try
			{
				bytesRead = inputStream.read(buffer);				
			}
			catch(InterruptedIOException e)
			{
				// bytesRead stays -1 here, so the end-of-stream check below also ends the loop.
				Thread.currentThread().interrupt();
			}
			catch (IOException e)
			{
				Controller.getInstance().getErrorCallback().handleException(
						new CermitException(deviceDescriptor, "IO exception occurred while reading from connection's input stream", e));
				break;
			}
			finally
			{
				if(bytesRead > 0)
				{
					// The copy is needed because the next read reuses the buffer.
					byte[] readBytes = Arrays.copyOf(buffer, bytesRead); 
					protocolCallback.send(readBytes);
				}
			}
			// End of stream: the other side closed the link.
			if(bytesRead < 0)
				break;
		}
		try
		{
			inputStream.close();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		Controller.getInstance().onConnectionBroken(deviceDescriptor);
	}

	public void setProtocolCallback(IByteMessageCallback protocolCallback)
	{
		this.protocolCallback = protocolCallback;
	}
}
