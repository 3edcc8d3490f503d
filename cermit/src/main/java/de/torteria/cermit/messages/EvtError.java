package de.torteria.cermit.messages;

import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.SensorUnit;

/*
 * This class represents a EVT_ERROR message sent from the Sensor Unit
 * to the Controller to inform of some error that may have occured in the
 * Sensor Unit. This class stores the measurement device ID as well as a
 * byte indicating the type of error detected.
 */
public class EvtError extends ControlMessage {
	// measurement device ID
	private int measurementDeviceID;
	// type of error occured
	private byte type;

	/*
	 * This constructor builds this type of message from an existing byte array
	 * and values for the measurement device and type of error. Generally used
	 * in the decode message method.
	 */
	public EvtError(byte[] originalMessage, SensorUnit sensorUnit, int measurementDeviceID,
			byte type) {
		super(originalMessage, sensorUnit);
		this.measurementDeviceID = measurementDeviceID;
		this.type = type;
	}

	/*
	 * This type of message has no members. This empty constructor is only used
	 * by the decode algorithm in Controller.
	 */
	public EvtError() {
		super();
	}

	/*
	 * This getter returns the measurement device ID as specified in the
	 * contained error message.
	 */
	public int getMeasurementDeviceID() {
		return measurementDeviceID;
	}

	/*
	 * This getter returns the type of error specified in the actual message.
	 */
	public byte getType() {
		return type;
	}

	/*
	 * This method returns the hexadecimal code associated with this type of
	 * message. It is used by the Controller to determine which object a byte
	 * array should be decoded in.
	 */
	@Override
	public byte getHexCode() {
		return Controller.getInstance().getProtocolConstants().getEVT_ERROR();
	}

	/*
	 * This method is called by the Controller to decode this type of message
	 * based on the protocol documentation byte by byte. This method creates an
	 * instance of this object and returns it.
	 */
	@Override
	public EvtError handle(byte messageCodeID, byte[] messagePayload,
			SensorUnit sensorUnit) {
		MessageBuffer buffer = MessageBuffer.wrap(messagePayload);
		int measurementDeviceId = buffer.get() & 0xFF;
		byte errorType = buffer.get();

		return new EvtError(messagePayload, sensorUnit, measurementDeviceId, errorType);
	}
}
