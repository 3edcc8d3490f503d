package de.torteria.cermit.messages;

import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.SensorUnit;

/**
 * Class to represent the simple responses sent by the SensorUnit indicating if a command was successfully received and
 * executed, or failed.
 */
public class SimpleResponseMessage extends ResponseMessage {
	/**
	 * The message's ID that was received including the response header.
	 */
	private byte messageCodeID = 0;
	
	/**
	 * Constructs complete simple response messages take all attribute elements.
	 */
	public SimpleResponseMessage(byte messageCodeID, byte[] originalMessage, SensorUnit sensorUnit, ResponseHeader rspHeader) {
		super(originalMessage, sensorUnit, rspHeader);
		this.messageCodeID = messageCodeID;
	}

	/**
	 * Empty constructor for registration.
	 */
	public SimpleResponseMessage() {
		super();
	}

	/**
	 * Returns the code stored by handle; on the registration instance this is 0.
	 */
	@Override
	public byte getHexCode() {
		return messageCodeID;
	}

	/**
	 * Java bytes are signed, so only 0x40 to 0x7F are accepted. Codes 0x80 to 0xFF are negative
	 * and fall outside the test.
	 */
	@Override
	public boolean canHandle(byte messageCodeID) {
		// Handle all codes from the response offset upwards
		if (messageCodeID >= Controller.getInstance().getProtocolConstants().get_RESPONSE_OFFSET()) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public ObjectMessage handle(byte messageCodeID, byte[] messagePayload, SensorUnit sensorUnit) {
		// Unwrap message payload
		MessageBuffer buffer = MessageBuffer.wrap(messagePayload);

		// Extract header
		ResponseHeader rspHdr = extractResponseHeader(buffer);

		return new SimpleResponseMessage(messageCodeID, messagePayload, sensorUnit, rspHdr);
	}
}
