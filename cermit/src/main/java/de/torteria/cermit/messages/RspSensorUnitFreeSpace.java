package de.torteria.cermit.messages;

import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.SensorUnit;

/**
 * Response carrying the SensorUnit's remaining memory, counted in kilobytes.
 */
public class RspSensorUnitFreeSpace extends ResponseMessage {
	/**
	 * The remaining memory capacity.
	 */
	private long amountKByte;

	/**
	 * Constructor of the response message, takes all attribute elements.
	 *
	 * @param originalMessage Unaltered message that was received by the SensorUnit
	 * @param sensorUnit The sending SensorUnit
	 * @param amountKByte The remaining memory capacity in kBytes
	 * @param rspHeader The header of this response message
	 */
	public RspSensorUnitFreeSpace(byte[] originalMessage, SensorUnit sensorUnit, long amountKByte, ResponseHeader rspHeader) {
		super(originalMessage, sensorUnit, rspHeader);
		this.amountKByte = amountKByte;
	}

	/**
	 * Empty constructor for registration.
	 */
	public RspSensorUnitFreeSpace() {
		super();
	}

	public long getAmountKByte() {
		return amountKByte;
	}

	@Override
	public byte getHexCode() {
		return Controller.getInstance().getProtocolConstants().getRSP_SU_FREE_SPACE();
	}

	@Override
	public RspSensorUnitFreeSpace handle(byte messageCodeID, byte[] messagePayload, SensorUnit sensorUnit) {
		// Unwrap message payload
		MessageBuffer buffer = MessageBuffer.wrap(messagePayload);

		//Extract header
		ResponseHeader rspHdr = extractResponseHeader(buffer);

		// Masked so the 32-bit count is unsigned: 0x80000000 reads as 2147483648 kB rather than a
		// negative value.
		long memoryAvailableKBytes = buffer.getInt() & 0xFFFFFFFFL;
		// In this constructor the header is the last argument, after the amount.
		return new RspSensorUnitFreeSpace(messagePayload, sensorUnit, memoryAvailableKBytes,rspHdr);
	}
}
