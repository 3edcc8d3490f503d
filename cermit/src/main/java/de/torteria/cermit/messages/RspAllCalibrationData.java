package de.torteria.cermit.messages;

import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.SensorUnit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * This class is the representation of a  RSP_ALL_CALIBRATION_DATA message
 * that is sent to the controller as a response to requesting all of the
 * calibration data for a given Measurement Device.
 */
public class RspAllCalibrationData extends ResponseMessage {

	// the list of calibration data bytes received in the rsp message
	private List<byte[]> calibrationData;

	/*
	 * The main constructor which accepts all of the parameters required to
	 * generate a full RspAllCalibrationData object. This is used by the
	 * deserialization of the byte stream.
	 */
	public RspAllCalibrationData(byte[] originalMessage, SensorUnit sensorUnit, 
			ResponseHeader rspHdr, List<byte[]> calibrationData) {
		super(originalMessage,	sensorUnit, rspHdr);
		this.calibrationData = calibrationData;
	}

	/*
	 * This empty constructor is used by Controller during the decoding
	 * algorithm.
	 */
	public RspAllCalibrationData() {
		super();
	}

	/*
	 * Allow access to the list of calibration data bytes received in the
	 * rsp message.
	 */
	public List<byte[]> getCalibrationData() {
		return calibrationData;
	}
	
	/*
	 * This method returns the hexadecimal code associated with this type of
	 * message. It is used by the Controller to determine which object a byte
	 * array should be decoded in.
	 */
	@Override
	public byte getHexCode() {
		return Controller.getInstance().getProtocolConstants().getRSP_ALL_CALIBRATION_DATA();
	}

	/*
	 * This method is called by the Controller to decode this type of message
	 * based on the protocol documentation byte by byte. This method creates an
	 * instance of this object and returns it.
	 */
	@Override
	public RspAllCalibrationData handle(byte messageCodeID,
			byte[] messagePayload, SensorUnit sensorUnit) {
		List<byte[]> calibrationData = new ArrayList<byte[]>();
	
		MessageBuffer buffer = MessageBuffer.wrap(messagePayload);

		ResponseHeader rspHdr = extractResponseHeader(buffer);
		
		
		while (buffer.position() < buffer.limit()) {
			// for each block - the block length is an unsigned 2-byte field
			int packetSize = buffer.getChar();
	
			int blockStart = buffer.position();
			byte[] singleCalibrationData = Arrays.copyOfRange(messagePayload,
					blockStart, blockStart + packetSize);
			calibrationData.add(singleCalibrationData);
	
			// set buffer position to next calibration block
			buffer.position(blockStart + packetSize);
		}
	
		return new RspAllCalibrationData(messagePayload, sensorUnit, rspHdr, calibrationData);
	}
}
