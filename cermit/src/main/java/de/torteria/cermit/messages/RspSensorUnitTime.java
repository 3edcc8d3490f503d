package de.torteria.cermit.messages;

import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.SensorUnit;

/**
 * Class representing a RSP_SU_TIME message received by the SensorUnit.
 */
public class RspSensorUnitTime extends ResponseMessage {
	/**
	 * Time returned by the SensorUnit.
	 */
	private long time;

	/**
	 * Constructor of the response message, takes all attribute elements.
	 * 
	 * @param originalMessage Unaltered message that was received by the SensorUnit
	 * @param sensorUnit      The sending SensorUnit
	 * @param rspHdr          The header of this response message
	 * @param time            Time returned by the SensorUnit
	 */
	public RspSensorUnitTime(byte[] originalMessage, SensorUnit sensorUnit, ResponseHeader rspHdr, long time) {
		super(originalMessage, sensorUnit, rspHdr);
		this.time = time;
		this.originalMessage = originalMessage;
	}

	/**
	 * Empty constructor for registration.
	 */
	public RspSensorUnitTime() {
		super();
	}

	public long getTime() {
		return time;
	}

	@Override
	public String toString() {
		// The time is appended directly after the parent's text, with no separator.
		return super.toString() + time;
	}

	@Override
	public byte getHexCode() {
		return Controller.getInstance().getProtocolConstants().getRSP_SU_TIME();
	}

	/**
	 * The time is read as an unsigned 32-bit value, so 0xFFFFFFFF gives 4294967295 rather than -1,
	 * which is why it is held in a long.
	 */
	@Override
	public RspSensorUnitTime handle(byte messageCodeID, byte[] messagePayload, SensorUnit sensorUnit) {
		// Unwrap message payload
		MessageBuffer buffer = MessageBuffer.wrap(messagePayload);

		// Extract header
		ResponseHeader rspHdr = extractResponseHeader(buffer);

		// Extract sensor unit time
		long sensorUnitTime = buffer.getInt() & 0xFFFFFFFFL;

		// Put extracted information into new message
		return new RspSensorUnitTime(messagePayload, sensorUnit, rspHdr, sensorUnitTime);
	}
}
