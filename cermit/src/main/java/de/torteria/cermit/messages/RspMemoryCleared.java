package de.torteria.cermit.messages;

import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.SensorUnit;

/**
 * A response message class representing the {@code RSP_SU_MEMORY_CLEARED} message that was received by the
 * SensorUnit.
 */
public class RspMemoryCleared extends ResponseMessage {
	/**
	 * Constructor expecting all fields of this message.
	 * 
	 * @param originalMessage
	 *            The byte stream of this message
	 * @param sensorUnit
	 *            The SensorUnit that this message was received from
	 * @param rspHeader
	 *            The header of this response message
	 */
	public RspMemoryCleared(byte[] originalMessage, SensorUnit sensorUnit, ResponseHeader rspHeader) {
		super(originalMessage, sensorUnit, rspHeader);
	}

	/**
	 * Empty constructor for registration.
	 */
	public RspMemoryCleared() {
		super();
	}

	@Override
	public byte getHexCode() {
		return Controller.getInstance().getProtocolConstants().getRSP_SU_MEMORY_CLEARED();
	}

	/**
	 * This message carries nothing beyond the response header, and any further payload bytes are
	 * ignored. A new instance is returned rather than this registration instance.
	 */
	@Override
	public RspMemoryCleared handle(byte messageCodeID, byte[] messagePayload, SensorUnit sensorUnit) {
		// Unwrap message payload
		MessageBuffer buffer = MessageBuffer.wrap(messagePayload);
		// Extract header
		ResponseHeader rspHdr = extractResponseHeader(buffer);

		return new RspMemoryCleared(messagePayload, sensorUnit, rspHdr);
	}

}
