package de.torteria.cermit.messages;

import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.SensorUnit;

/**
 * A response message class representing the {@code RSP_VERSION} message that was received by the
 * SensorUnit.
 */
public class RspVersion extends ResponseMessage {
	
	/**
	 * The software version.
	 */
	private long swVersion;

	/**
	 * The software revision.
	 */
	private long swRevision;

	/**
	 * The protocol version.
	 */
	private long protocolVersion;

	/**
	 * The protocol revision.
	 */
	private long protocolRevision;

	/**
	 * The hardware version.
	 */
	private long hwVersion;

	/**
	 * The SensorUnits serial number.
	 */
	private long serialNumber;

	/**
	 * Constructor expecting all fields of this message.
	 * 
	 * @param originalMessage  The byte stream of this message
	 * @param sensorUnit       The SensorUnit that this message was received from
	 * @param rspHdr           The header of this response message
	 * @param swVersion        The software version
	 * @param swRevision       The software revision
	 * @param protocolVersion  The protocol version
	 * @param protocolRevision The protocol revision
	 * @param hwVersion        The hardware version
	 * @param serialNumber     The SensorUnits serial number
	 */
	public RspVersion(byte[] originalMessage, SensorUnit sensorUnit, ResponseHeader rspHdr, long swVersion, long swRevision,
			long protocolVersion, long protocolRevision, long hwVersion, long serialNumber) {
		super(originalMessage, sensorUnit, rspHdr);
		this.swVersion = swVersion;
		this.swRevision = swRevision;
		this.protocolVersion = protocolVersion;
		this.protocolRevision = protocolRevision;
		this.hwVersion = hwVersion;
		this.serialNumber = serialNumber;
	}

	/**
	 * Empty constructor for registration.
	 */
	public RspVersion()
	{
		super();
	}

	public long getSWVersion() {
		return swVersion;
	}

	public long getSWRevision() {
		return swRevision;
	}

	public long getProtocolVersion() {
		return protocolVersion;
	}

	public long getProtocolRevision() {
		return protocolRevision;
	}

	public long getHWVersion() {
		return hwVersion;
	}

	public long getSerialNumber() {
		return serialNumber;
	}

	@Override
	public byte getHexCode() {
		return Controller.getInstance().getProtocolConstants().getRSP_VERSION();
	}

	/**
	 * Six values follow the header in fixed order: software version and revision, protocol version
	 * and revision, hardware version, serial number. Reordering these reads breaks their mapping
	 * to the firmware's fields. The declared return type is ObjectMessage, but the returned object
	 * is always an RspVersion.
	 */
	@Override
	public ObjectMessage handle(byte messageCodeID, byte[] messagePayload, SensorUnit sensorUnit) {
		// Unwrap message payload
		MessageBuffer buffer = MessageBuffer.wrap(messagePayload);
		
		// Extract header
		ResponseHeader rspHdr = extractResponseHeader(buffer);
		
		// Extract values from payload
		long swVersion = buffer.getUnsignedLong();
		long swRevision = buffer.getUnsignedLong();
		long protocolVersion = buffer.getUnsignedLong();
		long protocolRevision = buffer.getUnsignedLong();
		long hwVersion = buffer.getUnsignedLong();
		long serialNumber = buffer.getUnsignedLong();

		return new RspVersion(messagePayload, sensorUnit, rspHdr, swVersion, swRevision, protocolVersion, protocolRevision,
				hwVersion, serialNumber);
	}
}
