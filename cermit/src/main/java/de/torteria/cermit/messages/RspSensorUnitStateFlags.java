package de.torteria.cermit.messages;

import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.SensorUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * A response message class representing the {@code RSP_STATE_FLAGS} message that was received by the
 * SensorUnit.
 */
public class RspSensorUnitStateFlags extends ResponseMessage {
	/**
	 * The SensorUnit state flags.
	 */
	private List<Boolean> stateFlags;

	/**
	 * Constructor of the response message, takes all attribute elements.
	 * 
	 * @param originalMessage The byte stream of this message
	 * @param sensorUnit      The SensorUnit that this message was received from
	 * @param rspHdr          The response header containing the correct sequence number
	 * @param stateFlags      The states of all error flags
	 */
	public RspSensorUnitStateFlags(byte[] originalMessage, SensorUnit sensorUnit, ResponseHeader rspHdr,
			List<Boolean> stateFlags) {
		super(originalMessage, sensorUnit, rspHdr);

		this.stateFlags = stateFlags;
	}

	/**
	 * Empty constructor for registration.
	 */
	public RspSensorUnitStateFlags() {
		super();
	}

	public List<Boolean> getStateFlags() {
		return stateFlags;
	}

	@Override
	public byte getHexCode() {
		return Controller.getInstance().getProtocolConstants().getRSP_STATE_FLAGS();
	}

	@Override
	public RspSensorUnitStateFlags handle(byte messageCodeID, byte[] messagePayload, SensorUnit sensorUnit) {
		List<Boolean> stateFlags = new ArrayList<>();
		// Unwrap message payload
		MessageBuffer buffer = MessageBuffer.wrap(messagePayload);
		// Extract header
		ResponseHeader rspHdr = extractResponseHeader(buffer);
		// 1 Byte containing the Sensor Unit Flags
		byte flagsLowByte = buffer.get();
		// Same bit layout as in RspCompleteCfg: index n is bit n of the first flag byte, for n
		// from 0 to 6. For example, 0x41 gives true, then five false, then a final true. Bit 0x80
		// is not read.
		stateFlags.add((flagsLowByte & 0x01) == 0x01);
		stateFlags.add((flagsLowByte & 0x02) == 0x02);
		stateFlags.add((flagsLowByte & 0x04) == 0x04);
		stateFlags.add((flagsLowByte & 0x08) == 0x08);
		stateFlags.add((flagsLowByte & 0x10) == 0x10);
		stateFlags.add((flagsLowByte & 0x20) == 0x20);
		stateFlags.add((flagsLowByte & 0x40) == 0x40);
		// Skip the remaining flag bytes
		buffer.get();
		buffer.get();
		buffer.get();

		return new RspSensorUnitStateFlags(messagePayload, sensorUnit, rspHdr, stateFlags);
	}
}
