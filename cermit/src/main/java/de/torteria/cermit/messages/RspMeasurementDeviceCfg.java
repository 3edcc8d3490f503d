package de.torteria.cermit.messages;

import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.SensorUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Class representing an RSP_MD_CFG message received by the SensorUnit. Upon receiving this message all known information
 * about the specific MeasurementDevice are updated, excluding information on hardware and calibrated values.
 */
public class RspMeasurementDeviceCfg extends ResponseMessage {
	/**
	 * MeasurementDevice that the configuration belongs to.
	 */
	private int measurementDeviceId;

	/**
	 * Sampling rate for the SensorUnit's main loop.
	 */
	private int samplingRateHz;

	/**
	 * List containing the sampling rate factors for all channels that belong to the specific MeasurementDevice. List
	 * indices correspond with channel IDs used in the Channel class.
	 */
	private List<Integer> samplingRateFactors;

	/**
	 * List containing the resolutions for all channels that belong to the specific MeasurementDevice. List indices
	 * correspond with channel IDs used in the Channel class.
	 */
	private List<Integer> resolutionsBit;

	/**
	 * List containing the lower bounds for all channels that belong to the specific MeasurementDevice. List indices
	 * correspond with channel IDs used in the Channel class.
	 */
	private List<Integer> rangeLowerBounds;

	/**
	 * List containing the upper bounds for all channels that belong to the specific MeasurementDevice. List indices
	 * correspond with channel IDs used in the Channel class.
	 */
	private List<Integer> rangeUpperBounds;

	/**
	 * List containing the activity flags for all channels that belong to the specific MeasurementDevice. List indices
	 * correspond with channel IDs used in the Channel class.
	 */
	private List<Boolean> activeFlags;

	/**
	 * Constructor of the response message, takes all attribute elements
	 *
	 * @param originalMessage
	 *            Unaltered message that was received by the SensorUnit
	 * @param sensorUnit
	 *            The sending SensorUnit
	 * @param measurementDeviceId
	 *            ID of the MD the configuration belongs to
	 * @param samplingRateHz
	 *            current sampling rate for the main loop
	 * @param samplingRateFactors
	 *            ConfigurationCommand's list of increments
	 * @param resolutionsBit
	 *            ConfigurationCommand's list of resolutions
	 * @param rangeLowerBounds
	 *            ConfigurationCommand's list of lower bounds
	 * @param rangeUpperBounds
	 *            ConfigurationCommand's list of upper bounds
	 * @param activeFlags
	 *            ConfigurationCommand's list of activation flags
	 */
	public RspMeasurementDeviceCfg(byte[] originalMessage, SensorUnit sensorUnit, ResponseHeader rspHdr,
			int measurementDeviceId, int samplingRateHz, List<Integer> samplingRateFactors, List<Integer> resolutionsBit,
			List<Integer> rangeLowerBounds, List<Integer> rangeUpperBounds, List<Boolean> activeFlags) {
		// The lists are stored as given, not copied, so later changes by the caller show through
		// the getters.
		super(originalMessage, sensorUnit, rspHdr);

		this.measurementDeviceId = measurementDeviceId;
		this.samplingRateHz = samplingRateHz;
		this.samplingRateFactors = samplingRateFactors;
		this.resolutionsBit = resolutionsBit;
		this.rangeLowerBounds = rangeLowerBounds;
		this.rangeUpperBounds = rangeUpperBounds;
		this.activeFlags = activeFlags;
	}

	/**
	 * Empty constructor for registration.
	 */
	public RspMeasurementDeviceCfg() {
		super();
	}

	public int getSamplingRateHz() {
		return samplingRateHz;
	}

	public List<Integer> getSamplingRateFactors() {
		return samplingRateFactors;
	}

	public List<Integer> getResolutionsBit() {
		return resolutionsBit;
	}

	public List<Integer> getRangeLowerBounds() {
		return rangeLowerBounds;
	}

	public int getMeasurementDeviceId() {
		return measurementDeviceId;
	}

	public List<Integer> getRangeUpperBounds() {
		return rangeUpperBounds;
	}

	public List<Boolean> getActiveFlags() {
		return activeFlags;
	}

	@Override
	public byte getHexCode() {
		return Controller.getInstance().getProtocolConstants().getRSP_MD_CFG();
	}

	/**
	 * Layout after the header: 1-byte device ID, 2-byte sampling rate, then one 8-byte record per
	 * channel (2-byte factor, 1-byte resolution, 2-byte lower bound, 2-byte upper bound, 1 active
	 * byte). The five lists are filled in step, so index n of each list refers to the same
	 * channel.
	 */
	@Override
	public RspMeasurementDeviceCfg handle(byte messageCodeID, byte[] messagePayload, SensorUnit sensorUnit) {
		// Unwrap message payload
		MessageBuffer buffer = MessageBuffer.wrap(messagePayload);

		// Extract header
		ResponseHeader rspHdr = extractResponseHeader(buffer);

		// Empty Lists for information on all channels
		List<Integer> samplingRateFactors = new ArrayList<>();
		List<Integer> resolutionsBit = new ArrayList<>();
		List<Integer> rangeLowerBounds = new ArrayList<>();
		List<Integer> rangeUpperBounds = new ArrayList<>();
		List<Boolean> activeFlags = new ArrayList<>();

		// Extract information on the MeasurementDevice
		int mdId = buffer.get() & 0xFF;
		int mdSamplingRateHz = buffer.getChar();
		// Populate information lists with information on each channel
		for (int ChIndex = 0; ChIndex < (messagePayload.length - 3) / 8; ChIndex++) {
			samplingRateFactors.add((int) buffer.getChar());
			// Unlike the factor, the resolution is not masked, so a byte above 0x7F is stored as a
			// negative number.
			resolutionsBit.add((int) buffer.get());
			rangeLowerBounds.add(buffer.getShort());
			rangeUpperBounds.add(buffer.getShort());
			// Any byte other than the protocol's true byte counts as inactive.
			activeFlags.add(buffer.get() == Controller.getInstance().getProtocolConstants().getBOOL_BYTE_TRUE());
		}
		return new RspMeasurementDeviceCfg(messagePayload, sensorUnit, rspHdr, mdId,
				mdSamplingRateHz, samplingRateFactors, resolutionsBit, rangeLowerBounds, rangeUpperBounds, activeFlags);
	}
}
