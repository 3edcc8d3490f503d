/*
 * Tracks commands sent to one sensor unit and matches them with their responses by message type
 * ID. addMessage records a command: it binds any future registered for the next message to that ID
 * and, while the timeout check is on, schedules a 3000 ms timer task kept in a per-ID
 * first-in-first-out list. onResponse maps the response code back to the command ID, cancels the
 * oldest pending task for it and passes the response to the registered future; if a task fires
 * first, onTimeout notifies the sensor unit and the future. Outgoing bytes go to the output stream
 * through cmdCallback.
 */
package de.torteria.cermit.sensorunitcommunication;

import de.torteria.cermit.commandinterface.CermitException;
import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.ResponseFuture;
import de.torteria.cermit.exchangableinterface.IDeviceDescriptor;
import de.torteria.cermit.messages.ResponseMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class CommandManager
{
	private OutputStream outputStream;
	private final IDeviceDescriptor deviceDescriptor;
	
	/* When user wants to react to response of a message that is about to be sent
	   it will be stored in here. Until the next message is about to be sent. 
	   In that moment responseFutureForNextMessage will be assigned to the futures map for later retrieval. */
	private ResponseFuture responseFutureForNextMessage = null;

	/**
	 * Pending timeout tasks per command type ID, oldest first; an ID has an entry only while its
	 * list is non-empty, because getAndRemoveTask drops the entry when it takes the last task.
	 */
	Map<Byte, LinkedList<TimerTask>> timerTasks = new HashMap<>();

	private Timer timer = new Timer();

	private static final long TIMEOUT_MS = 3000;

	/**
	 * One future per command type ID; registering again for the same ID replaces the earlier
	 * future, and entries stay in the map after a response or a timeout.
	 */
	Map<Byte, ResponseFuture> futures = new ConcurrentHashMap<>();
	private boolean doResponseTimeoutCheck;
	

	public CommandManager(IDeviceDescriptor devDesc, OutputStream outputStream)
	{
		this.deviceDescriptor = devDesc;
		this.outputStream = outputStream;
		this.doResponseTimeoutCheck = true;
	}    

	public synchronized void addMessage(final byte messageTypeID, final byte[] msg)
	{		
		//keep alive shall not be in queue
		if(messageTypeID == Controller.getInstance().getProtocolConstants().getCMD_KEEP_ALIVE())
		{
			return;
		}
		if(responseFutureForNextMessage != null)
		{
			futures.put(messageTypeID, responseFutureForNextMessage);
			responseFutureForNextMessage = null;
		}
		if(doResponseTimeoutCheck)
		{
			LinkedList<TimerTask> taskList = timerTasks.get(messageTypeID);
			if(taskList == null)
			{
				taskList = new LinkedList<>();
				timerTasks.put(messageTypeID, taskList);
			}
			TimerTask task = new TimerTask() 
			{
				@Override
				public void run() 
				{
					// Takes the oldest task for this ID rather than this one, so with two pending
					// commands of one type the first timer to fire times out the first command
					// sent; null means no task is pending for the ID any more.
					TimerTask task = getAndRemoveTask(messageTypeID);
					if(task != null)
					{
						onTimeout(messageTypeID, msg);
						timer.purge();
					}
				}
			};
			timer.schedule(task, TIMEOUT_MS);
			taskList.add(task);
		}
	}

	public ResponseFuture registerWaitForResponseToNextMessage()
	{
		responseFutureForNextMessage = new ResponseFuture();
		return responseFutureForNextMessage;
	}

	public ResponseFuture registerWaitForResponseTo(byte messageTypeID)
	{
		ResponseFuture futRes = new ResponseFuture();
		futures.put(messageTypeID, futRes);
		return futRes;
	}

	public synchronized void onResponse(ResponseMessage responseMsg) 
	{
		byte msgId = responseMsg.getHexCode();

		{
			// Responses carry the command's ID plus a fixed offset, so subtracting the offset
			// finds the command; for example, with an offset of 0x40 the response 0x45 resolves
			// command 0x05, and the byte cast wraps the result into byte range.
			byte cmdId =  (byte) (msgId - Controller.getInstance().getProtocolConstants().get_RESPONSE_OFFSET());
			TimerTask task = getAndRemoveTask(cmdId);
			if(task != null)
			{
				task.cancel();
				timer.purge();
			}
			
			ResponseFuture future = futures.get(cmdId);
			if(future != null)
			{
				future.onResponse(responseMsg);
			}
		}
		
	}
	
	private synchronized void onTimeout(byte messageTypeID, byte[] msg)
	{
		// The unit is looked up now: it does not exist yet when its connection makes this manager.
		Controller.getInstance().getSensorUnit(deviceDescriptor).handleResponseTimeout(messageTypeID, msg);
		ResponseFuture future = futures.get(messageTypeID);
		if(future != null)
		{
			future.onTimeout(messageTypeID, msg);
		}
	}
	
	public synchronized void clearAll()
	{
		for(LinkedList<TimerTask> list : timerTasks.values())
		{
			for(TimerTask tt : list)
			{
				tt.cancel();
			}
		}
		// Cancelling the Timer ends its thread for good; after this, addMessage with the check on
		// throws IllegalStateException from schedule.
		timer.cancel();
	}
	
	private synchronized TimerTask getAndRemoveTask(byte cmdId)
	{
		LinkedList<TimerTask> taskList = timerTasks.get(cmdId);
		if(taskList == null)
		{
			return null;
		}
		TimerTask task = taskList.remove(0);
		if(taskList.isEmpty())
		{
			timerTasks.remove(cmdId);
		}
		return task;
	}
	

	
	public void close()
	{
		try
		{
			outputStream.close();
		}
		catch(IOException ex)
		{
		}
	}
	
	private IByteMessageCallback cmdCallback = new IByteMessageCallback() 
	{
		@Override
		public void send(byte[] message) 
		{
			try
			{
				outputStream.write(message);
			}
			catch (IOException e)
			{
				Controller.getInstance().getErrorCallback().handleException(
						new CermitException(CommandManager.this.deviceDescriptor, "Error while trying to send message. Message with code " 
				+ message[Controller.getInstance().getProtocolConstants().getMESSAGE_TYPE_ID_INDEX()] + " has not been sent (" 
								+ CommandManager.this.deviceDescriptor.getUniqueIdentifier() + ")", e));
			}
		}
	};

	public IByteMessageCallback getCmdCallback() {
		return cmdCallback;
	}
	
	/**
	 * switch the response timeout check on/ off.
	 * @param active true to schedule a timeout check for each added command
	 */
	public synchronized void setResponseTimeoutCheck(boolean active)
	{
		doResponseTimeoutCheck = active;
	}
}
