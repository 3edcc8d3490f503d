package de.torteria.cermit.sensorunitcommunication;

import de.torteria.cermit.commandinterface.CermitException;
import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.messages.DataMessageMulti;
import de.torteria.cermit.messages.DataMessageSingle;
import de.torteria.cermit.messages.EvtBatteryState;
import de.torteria.cermit.messages.EvtError;
import de.torteria.cermit.messages.EvtSensorUnitState;
import de.torteria.cermit.messages.IMessageDecoder;
import de.torteria.cermit.messages.MessageBuffer;
import de.torteria.cermit.messages.ObjectMessage;
import de.torteria.cermit.messages.RspAllCalibrationData;
import de.torteria.cermit.messages.RspCompleteCfg;
import de.torteria.cermit.messages.RspMeasurementDeviceCfg;
import de.torteria.cermit.messages.RspMemoryCleared;
import de.torteria.cermit.messages.RspRecordList;
import de.torteria.cermit.messages.RspSensorUnitFreeSpace;
import de.torteria.cermit.messages.RspSensorUnitStateFlags;
import de.torteria.cermit.messages.RspSensorUnitTime;
import de.torteria.cermit.messages.RspVersion;
import de.torteria.cermit.messages.SimpleResponseMessage;

import java.nio.BufferUnderflowException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Assembles frames from received byte chunks, checks them and decodes each valid one into
 * messengerQueue.
 */
public class BackdoorCommProtocol 
{
	/**
	 * Buffer collecting the bytes received from the {@link Receiver}
	 */
	protected MessageBuffer messageBuffer;
	
	//was when erhalten wird
	protected LinkedBlockingQueue<ObjectMessage> messengerQueue = new LinkedBlockingQueue<ObjectMessage>();
	
	/**
	 * The list leading to the {@link CommandManager} for writing back over the {@link Connection}
	 */
	protected List<IByteMessageCallback> commandCallbacks;
	protected List<IMessageDecoder> messageDecoders; 
	
	/**
	 * The {@link SensorUnit} that this Protocol is connected to
	 */
	protected SensorUnit associatedSensorUnit;
	
	protected Date timeLastKeepAliveReceived = new Date(); 
	
	private Date firstUnderflow;
	
	/**
	 * {@link IByteMessageCallback} for receiving data from the {@link Receiver}
	 */
	protected IByteMessageCallback protocolCallback=new IByteMessageCallback()
	{
		@Override
		public void send(byte[] message)
		{
			// Between calls the buffer stays in write mode: new bytes append after the unparsed
			// bytes already held.
			messageBuffer.put(message);
			// Saved so an incomplete frame can put the buffer back into write mode.
			int originalPosition = messageBuffer.position();
			messageBuffer.flip();
			try{
				// Frame layout: start flag, type id, two-byte payload size, payload, checksum
				// byte, stop flag.
				byte start = messageBuffer.get();
				byte messageTypeId = messageBuffer.get();
				int payloadSize = messageBuffer.getChar();
				byte[] payload = new byte[payloadSize];
				// If any part of the frame has not arrived yet, a get throws
				// BufferUnderflowException, which is handled below.
				messageBuffer.get(payload, 0, payloadSize);
				byte checksum = messageBuffer.get();
				byte stop = messageBuffer.get();
				
				//checking data
				int msgSize = payloadSize + Controller.getInstance().getProtocolConstants().getMESSAGE_WRAPPING_HEAD_BYTES()+ Controller.getInstance().getProtocolConstants().getMESSAGE_WRAPPING_TAIL_BYTES();


		
				
				// The frame is rebuilt with the checksum slot set to 0, and the checksum is
				// verified against that.
				byte[] checksumData = new byte[msgSize];
				int pos = 0;
				checksumData[pos++] = start;
				checksumData[pos++] = messageTypeId;
				// Size is stored low byte first, so 300 becomes 0x2C, 0x01.
				checksumData[pos++] = (byte)(payloadSize & 255);
				checksumData[pos++] =  (byte)(payloadSize >> 8);
				for(byte b : payload)
					checksumData[pos++] = b;
				checksumData[pos++] = 0; 
				checksumData[pos++] = stop;
				
				boolean startCorrect = start == Controller.getInstance().getProtocolConstants().getSTART_FLAG();
				boolean checksumCorrect = Controller.getInstance().getProtocolConstants().getChecksumInstance().isChecksumCorrect(checksum, checksumData);
				boolean stopCorrect = stop == Controller.getInstance().getProtocolConstants().getSTOP_FLAG();
				
				
				if(startCorrect && stopCorrect && checksumCorrect)
				{
					decode(messageTypeId, payload);
					// compact drops the consumed frame, keeps any following bytes and returns to
					// write mode.
					messageBuffer.compact();
					firstUnderflow = null;
					// Parses again with no new input so further complete frames already buffered
					// are decoded too.
					send(new byte[0]);
				}
				else
				{
					handleIncorrectMessage(messageTypeId, startCorrect,  checksumCorrect, stopCorrect);
				}
			}
			catch (BufferUnderflowException e) {
				// The partial frame stays buffered until the next chunk arrives.
				handleBufferUnderflow(originalPosition);
				// An underflow reached during that re-parse is not a wait for new data, so it does
				// not start the timeout.
				if(message.length == 0)
				{
					firstUnderflow = null;
				}
			}
			
			if(messageBuffer.position() > Controller.getInstance().getProtocolConstants().getMAX_ALLOWED_MESSAGE_SIZE_BYTES())
			{
				// No frame is that long, so the bytes at the head are no frame.
				messageBuffer.flip();
				handleIncorrectMessage(messageBuffer.array()[Controller.getInstance().getProtocolConstants().getMESSAGE_TYPE_ID_INDEX()], messageBuffer.array()[0] == Controller.getInstance().getProtocolConstants().getSTART_FLAG(), false, false);
			}
		}
	};

	/**
	 * constructor that initializes all the basic protocol features and all callbacks.
	 * Note: all message decoders should be added here, when new ones are created.
	 * @param sensorUnit the sensor unit this protocol belongs to
	 */
	public BackdoorCommProtocol(SensorUnit sensorUnit)
	{
		associatedSensorUnit = sensorUnit;
		commandCallbacks = new LinkedList<>();
		messageBuffer = MessageBuffer.allocate(Controller.getInstance().getProtocolConstants().getINPUT_BUFFER_SIZE());
		messageDecoders = new ArrayList<>();
		messageDecoders.add(new RspCompleteCfg());
		messageDecoders.add(new RspMeasurementDeviceCfg());
		messageDecoders.add(new RspSensorUnitFreeSpace());
		messageDecoders.add(new RspMemoryCleared());
		messageDecoders.add(new RspAllCalibrationData());
		messageDecoders.add(new RspSensorUnitStateFlags());
		messageDecoders.add(new RspSensorUnitTime());
		messageDecoders.add(new RspVersion());
		messageDecoders.add(new RspRecordList());
		messageDecoders.add(new EvtBatteryState());
		messageDecoders.add(new EvtError());
		messageDecoders.add(new EvtSensorUnitState());
		messageDecoders.add(new DataMessageSingle());
		messageDecoders.add(new DataMessageMulti());
		messageDecoders.add(new SimpleResponseMessage());
	}


	/**
	 * search for the first possible start flag < index of next packet
	 * @param messageTypeID message Type, just for informational purposes
	 * @param messageStart true iff received Message started with a correct start flag
	 * @param checksum true iff received Message's checksum was correct
	 * @param stopCorrect true iff received Message's stop flag was where its size indicated
	 */
	private void handleIncorrectMessage(int messageTypeID, boolean messageStart, boolean checksum, boolean stopCorrect) 
	{
		// Scans all buffered bytes, up to the limit set by the earlier flip.
		messageBuffer.position(0);
		byte currentByte;
		String bytesInBuffer = "";
		int nextStart = 0;
		for(int i = 0; i< messageBuffer.limit(); i++)
		{
			currentByte = messageBuffer.get();
			bytesInBuffer+= String.format("%8h:",currentByte).substring(6);
			// Index 0 is never chosen, so the failed frame's own start byte is skipped and the
			// first start flag after it is used.
			if(nextStart == 0 && currentByte == Controller.getInstance().getProtocolConstants().getSTART_FLAG())
			{
				nextStart = i;
			}
		}
		Controller.getInstance().getErrorCallback().handleException(
				new CermitException(associatedSensorUnit.getDeviceDescriptor(), "Received incorrect Message with id " + messageTypeID + ". Details:\n" +
						"Message started with start flag: " + messageStart
						+"\nMessage's checksum was correct: " + checksum
						+"\nMessage's stop flag was where size indicated: " + stopCorrect,
						new Exception()));
		// Resync: bytes before the next start flag are discarded and the rest re-parsed; with no
		// start flag the whole buffer is dropped.
		if(nextStart != 0)
		{
			messageBuffer.position(nextStart);
			messageBuffer.compact();
			protocolCallback.send(new byte[0]);
		}
		else
		{
			messageBuffer.clear();
		}
	}


	/**
	 * Restores write mode and discards the buffer once frames have stayed incomplete for the
	 * message timeout.
	 */
	private void handleBufferUnderflow(int originalPosition) 
	{
		messageBuffer.position(originalPosition);
		// Undoes the flip so that later chunks append after the saved position.
		messageBuffer.limit(messageBuffer.capacity());
		if(firstUnderflow == null)
		{
			firstUnderflow= new Date();
		}
		else
		{
			long now = (new Date()).getTime();
			if(now - firstUnderflow.getTime() >= Controller.getInstance().getProtocolConstants().getMESSAGE_TIME_OUT_MILLISECONDS())
			{
				Controller.getInstance().getErrorCallback().handleException(new CermitException(associatedSensorUnit.getDeviceDescriptor(), "Message buffer Timeout occurred", new Exception()));
				messageBuffer.clear();
				firstUnderflow = null;
			}
		
		}
		
	}

	/**
	 * this method alllows the callback to decode one message and deserialize the data into an Object;
	 * just searches for the first {@link IMessageDecoder} who can {@link IMessageDecoder#canHandle(byte)} the message's type 
	 * and propagate it to the {@link #messengerQueue}. <br>
	 * Note: there is no further check, if two coders accidentally might be able to decode the message.
	 *
	 */
	private void decode(byte messageTypeID, byte[] payload) 
	{
		// Keep-alive responses only refresh the timestamp and are never queued.
		if(Controller.getInstance().getProtocolConstants().getRSP_KEEP_ALIVE() == messageTypeID)
		{
			timeLastKeepAliveReceived = new Date();
		}
		else
		{
			for(IMessageDecoder messageDecoder: messageDecoders)
			{
				if(messageDecoder.canHandle(messageTypeID))
				{
					ObjectMessage objectMessage = messageDecoder.handle(messageTypeID, payload, associatedSensorUnit); 
					// A decoder may return null; the message then counts as handled but nothing is
					// queued.
					if(objectMessage != null)
					{
						messengerQueue.add(objectMessage);
					}
					// The first matching decoder wins, so the order of the list is the priority.
					return;
				}
			}
			Controller.getInstance().getErrorCallback().handleException(new CermitException(associatedSensorUnit.getDeviceDescriptor(),
					"Message with unknown MessageType ID reached the decoding stage", new Exception()));
		}
	}

	public IByteMessageCallback getProtocolCallback()
	{
		return protocolCallback; 
	}
	


	public List<IByteMessageCallback> getCommandCallbacks() 
	{
		return commandCallbacks;
	}
	


	public LinkedBlockingQueue<ObjectMessage> getMessengerQueue() 
	{
		return messengerQueue;
	}
	
	public void addCommandCallback(IByteMessageCallback commandCallback)
	{
		commandCallbacks.add(commandCallback);
	}
	public void removeCommandCallback(IByteMessageCallback commandCallback)
	{
		commandCallbacks.remove(commandCallback);
	}
	
	public String getTimeLastKeepAliveReceivedString()
	{
		return (new SimpleDateFormat("yyyy-MM-dd HH.mm.ss.SSS")).format(timeLastKeepAliveReceived);
	}

	public Date getTimeLastKeepAliveReceived() 
	{
		return timeLastKeepAliveReceived;
	}
	
	/**
	 * A Receiver given the earlier callback keeps its own reference and is not affected.
	 */
	public void setProtocolCallback(IByteMessageCallback protocolCallback)
	{
		this.protocolCallback = protocolCallback;
	}
}
