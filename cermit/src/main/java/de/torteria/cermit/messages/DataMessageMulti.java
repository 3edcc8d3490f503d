package de.torteria.cermit.messages;

import de.torteria.cermit.commandinterface.CermitException;
import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.SensorUnit;

import java.nio.BufferUnderflowException;
import java.util.ArrayList;
import java.util.List;

/*
 * This class represents a DATA_MESSAGE_MULTI object. It stores the raw message
 * byte array as well as a list of DataMessageSingle objects contained in this
 * multi (each by itself is a single DATA_MESSAGE with only one tick of data).
 */
public class DataMessageMulti extends DataMessage {
	// the list of DataMessageSingle objects
	private List<DataMessageSingle> dataMessages;

	// the proxy used by the Controller when decoding this type of message
	private final DataMessageSingle decodeDataMessageSingle = new DataMessageSingle();

	/*
	 * This type of message has no members. This empty constructor is only used
	 * by the decode algorithm in Controller.
	 */
	public DataMessageMulti() {
		super();
	}

	/*
	 * This constructor is used to build a data message multi from a list of
	 * data message single objects and the original message bytes.
	 */
	public DataMessageMulti(byte[] originalMessage, SensorUnit sensorUnit,
			List<DataMessageSingle> dataMessages) {
		super(originalMessage, sensorUnit);
		this.dataMessages = dataMessages;
	}

	/*
	 * This getter returns a list of all of the DataMessageSingle objects which
	 * were contained in this multi.
	 */
	public List<DataMessageSingle> getDataMessages() {
		return dataMessages;
	}

	/*
	 * This method generates a string output of the contents of this
	 * DataMessageMulti object. This essentially uses the toString of each
	 * member DataMessageSingle object but by calling super.toString() so the
	 * extraneous object data is outputted only once. See the to string method
	 * of its superclasses for more details.
	 */
	@Override
	public String toString() {
		String str = super.toString();
		for (DataMessageSingle m : dataMessages)
			str += m.toString() + "\n";
		return str;
	}

	/*
	 * This method returns the hexadecimal code associated with this type of
	 * message. It is used by the Controller to determine which object a byte
	 * array should be decoded in.
	 */
	@Override
	public byte getHexCode() {
		return Controller.getInstance().getProtocolConstants().getDATA_MESSAGE_MULTI();
	}

	/*
	 * This method is called by the Controller to decode this type of message
	 * based on the protocol documentation byte by byte. This method creates an
	 * instance of this object and returns it.
	 */
	@Override
	public ObjectMessage handle(byte messageCodeID, byte[] messagePayload, SensorUnit sensorUnit) {
		List<DataMessageSingle> dataMessages = new ArrayList<DataMessageSingle>();

		MessageBuffer buffer = MessageBuffer.wrap(messagePayload);

		try {
			while (buffer.position() < buffer.limit()) {
				// for each block - get next all bytes
				int packetSize = buffer.get() & 0xFF;
				byte[] singleDataMessage = new byte[packetSize];
				buffer.get(singleDataMessage);
	
				DataMessageSingle singleMessage = decodeDataMessageSingle.handle(messageCodeID,
						singleDataMessage, sensorUnit);
				if (singleMessage != null) {
					dataMessages.add(singleMessage);
				}
			}
			
			return new DataMessageMulti(messagePayload, sensorUnit, dataMessages);

		} catch ( BufferUnderflowException e) {
			Controller.getInstance().getErrorCallback().handleException(
					new CermitException(sensorUnit.getDeviceDescriptor(),
							"Received data message multi with wrong individual packet size byte(s).",
							e));
		}
		return null;
	}
}
