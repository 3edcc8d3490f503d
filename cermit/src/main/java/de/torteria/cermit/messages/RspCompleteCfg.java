package de.torteria.cermit.messages;

import de.torteria.cermit.commandinterface.CermitException;
import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.implementations.SensorUnitConfigurationFactory;
import de.torteria.cermit.sensorunitmodel.Channel;
import de.torteria.cermit.sensorunitmodel.MeasurementDevice;
import de.torteria.cermit.sensorunitmodel.StateSensorUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Response message class to represent the RSP_COMPLETE_CFG message sent by the SensorUnit firmware.
 */
public class RspCompleteCfg extends ResponseMessage {
	/**
	 * The SensorUnits current complete configuration.
	 */
	private List<MeasurementDevice> measurementDevices;

	/**
	 * The remaining storage capacity.
	 */
	private long memoryAvailable;

	/**
	 * The SensorUnit state.
	 */
	private StateSensorUnit currentState;

	/**
	 * The SensorUnit state flags.
	 */
	private List<Boolean> stateFlags;

	/**
	 * Constructor of the response message, takes all attribute elements.
	 * 
	 * @param originalMessage
	 *            Unaltered message that was received by the SensorUnit
	 * @param sensorUnit
	 *            The sending SensorUnit
	 * @param measurementDevices
	 *            The MeasurementDevices of the SensorUnit with the configurations
	 * @param memoryAvailable
	 *            The remaining storage capacity
	 * @param currentState
	 *            The SensorUnit state
	 * @param stateFlags
	 *            The states of all error flags
	 */
	public RspCompleteCfg(byte[] originalMessage, SensorUnit sensorUnit, ResponseHeader rspHdr,
			List<MeasurementDevice> measurementDevices, long memoryAvailable, StateSensorUnit currentState,
			List<Boolean> stateFlags) {
		super(originalMessage, sensorUnit, rspHdr);
		this.memoryAvailable = memoryAvailable;
		this.currentState = currentState;
		this.stateFlags = stateFlags;
		this.measurementDevices = measurementDevices;

	}

	/**
	 * Empty constructor for registration.
	 */
	public RspCompleteCfg() {
		super();
	}

	public List<MeasurementDevice> getMeasurementDevices() {
		return measurementDevices;
	}

	public long getMemoryAvailable() {
		return memoryAvailable;
	}

	public StateSensorUnit getCurrentState() {
		return currentState;
	}

	public List<Boolean> getStateFlags() {
		return stateFlags;
	}

	@Override
	public byte getHexCode() {
		return Controller.getInstance().getProtocolConstants().getRSP_COMPLETE_CFG();
	}

	/**
	 * Payload layout after the response header: 2-byte configuration code, 4-byte free memory, 1
	 * state byte, 4 flag bytes, then measurement device records until the payload ends. A new
	 * message is returned; the registered instance is left unfilled.
	 */
	@Override
	public RspCompleteCfg handle(byte messageCodeID, byte[] messagePayload, SensorUnit sensorUnit) {
		// Unwrap message payload
		MessageBuffer buffer = MessageBuffer.wrap(messagePayload);

		// Extract header
		ResponseHeader rspHdr = extractResponseHeader(buffer);
		char cfgCode = buffer.getChar();
		SensorUnitConfiguration cfg = SensorUnitConfigurationFactory.getSensorUnitConfiguration(cfgCode);

		// An unknown configuration code is reported through the error callback and null is
		// returned, so callers must cope with a null result.
		if (cfg == null) {
			Controller.getInstance().getErrorCallback()
					.handleException(new CermitException(sensorUnit.getDeviceDescriptor(),
							"Received configuration code " + (int) cfgCode + " does not represent any known configuration. ",
							new Exception()));
			return null;
		}

		// List for measurement devices
		List<MeasurementDevice> measurementDevices = new ArrayList<>();

		// The mask reads the 32 bits as unsigned, so 0xFFFFFFFF gives 4294967295 rather than -1.
		long memoryAvailableKBytes = buffer.getInt() & 0xFFFFFFFFL;
		// The state byte is used directly as the ordinal of StateSensorUnit, so the firmware's
		// numbering must follow the enum's declaration order.
		StateSensorUnit stateSensorUnit = StateSensorUnit.values()[buffer.get()];
		// 1 Byte containing the Sensor Unit Flags, represented as a boolean List
		byte flagsLowByte = buffer.get();
		List<Boolean> stateFlags = new ArrayList<>();
		
		// List index n holds bit n of the low flag byte. For example, 0x05 gives true, false,
		// true, false, false, false, false. Bit 0x80 is not read.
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

		// Each device record is a 1-byte ID, a 2-byte type code and a 2-byte sampling rate, then 8
		// bytes per channel. The channel count comes from the known device configuration, not from
		// the payload, so the two must agree or every later record is read out of step.
		while (buffer.position() < buffer.limit()) {
			int mdId = buffer.get() & 0xFF;
			char mdTypeCode = buffer.getChar();

			MeasurementDeviceConfiguration measurementDeviceCfg = SensorUnitConfigurationFactory
					.getMeasuremendDeviceConfiguration(mdTypeCode);

			// As with the configuration code, the error is reported and null is returned, and any
			// devices already parsed are dropped.
			if (measurementDeviceCfg == null) {
				Controller.getInstance().getErrorCallback()
						.handleException(new CermitException(sensorUnit.getDeviceDescriptor(),
								"Received MD type code (" + (int) mdTypeCode + ") does not represent any known MD configuration. ",
								new Exception()));
				return null;
			}

			int mdSamplingRateHz = buffer.getChar();
			// Add channel information

			List<Channel> channels = new ArrayList<>();

			for (int ChIndex = 0; ChIndex < measurementDeviceCfg.getChannelConfiguration().size(); ChIndex++) {

				ChannelConfiguration channelCfg = measurementDeviceCfg.getChannelConfiguration().get(ChIndex);
				// The factor reads as 0..65535 and the resolution as 0..255, while both bounds
				// stay signed in -32768..32767.
				int samplingRateFactor = buffer.getChar();
				int resolution = buffer.get() & 0xFF;
				int lowerBound = buffer.getShort();
				int upperBound = buffer.getShort();
				// Only the protocol's true byte counts as active; any other value means inactive.
				boolean active = buffer.get() == Controller.getInstance().getProtocolConstants().getBOOL_BYTE_TRUE();

				channels.add(new Channel(channelCfg.getType(), channelCfg.getUnit(), channelCfg.getMetrics(),
						channelCfg.isSigned(), samplingRateFactor, resolution, lowerBound, upperBound, active,
						channelCfg.getAvailableResolution(), channelCfg.getAvailableLowerBoundaries(),
						channelCfg.getAvailableUpperBoundaries(), channelCfg.getAvailableSamplingRate(),
						channelCfg.getCalibValueNames(), channelCfg.isForcedActive(),
						channelCfg.hasSymmetricBounds()));
			}

			measurementDevices.add(new MeasurementDevice(measurementDeviceCfg.getType(), mdId, mdTypeCode, channels,
					mdSamplingRateHz, measurementDeviceCfg.getAvailableSamplingRates()));
		}
		return new RspCompleteCfg(messagePayload, sensorUnit, rspHdr, measurementDevices,
				memoryAvailableKBytes, stateSensorUnit, stateFlags);
	}
}
