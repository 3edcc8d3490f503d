package de.torteria.cermit.messages;

import java.util.List;

/*
 * This class describes the configuration of each channel as defined by the
 * SensorUnit firmware.
 */
public class ChannelConfiguration {
	// data from RSP_ALL_CONFIGURATION
	// string with length 0 ==> no type information from Sensor Unit
	private String type;
	// string with length 0 ==> no unit information from Sensor Unit
	private String unit;
	// metrics <r=red, g=green, ir=infrared, vis=visible, uv=ultraviolet,
	// ecg, tmp=temperature, hum=humidity, as=acceleration, gs=gyroscope>
	private List<String> metrics;
	// signed data, e.g., hdAcc | unsigned data, e.g., battery percentage
	private boolean signed;
	// available internal resolutions (e.g., 12, 14, 16) bit
	private List<Integer> availableResolution;
	// available lower sensitivity boundaries<g | °/s, C, %> 
	// Note: For some channels the boundaries are symmetric inherently. -> If hasSymmetricBounds == true
	//       the lower boundaries list is empty and only the values in availableUpperBoundaries can
	//       be used.
	private List<Integer> availableLowerBoundaries;
	// available upper sensitivity boundaries <g | °/s, C, %>
	private List<Integer> availableUpperBoundaries;
	// available sampling rates Hz
	private List<Integer> availableSamplingRate;
	// calibration value names
	private List<String> calibValueNames;
	// active may not be changed, always on
	private boolean forcedActive;

	// hasSymmetricBounds indicates that this channel has symmetric boundaries, which means
	// that the availableLowerBoundaries list is empty and only the availableUpperBoundaries
	// values must be used to configure the channel. The lower absolute value is calculated by
	// multiplying the corresponding upper value (e.g. 4) with -1 (scales to -4).
	// In case of an asymmetric channel the availableLowerBoundaries are set.
	private final boolean hasSymmetricBounds;

	/*
	 * This class only has one constructor which takes as parameters all of the
	 * member fields. These values are parsed in this form from the
	 * RSP_ALL_CONFIGURATION messages.
	 */
	public ChannelConfiguration(String type, String unit, List<String> metrics,
			boolean signed, List<Integer> availableResolution,
			List<Integer> availableLowerBoundaries,
			List<Integer> availableUpperBoundaries,
			List<Integer> availableSamplingRate,
			List<String> calibrationValueNames, boolean forcedActive, boolean hasSymmetricBounds) {
		this.type = type;
		this.unit = unit;
		this.metrics = metrics;
		this.signed = signed;
		this.availableResolution = availableResolution;
		this.availableLowerBoundaries = availableLowerBoundaries;
		this.availableUpperBoundaries = availableUpperBoundaries;
		this.availableSamplingRate = availableSamplingRate;
		this.calibValueNames = calibrationValueNames;
		this.forcedActive = forcedActive;
		this.hasSymmetricBounds = hasSymmetricBounds;
	}

	public String getType() {
		return type;
	}

	public List<String> getMetrics() {
		return metrics;
	}

	public boolean hasSymmetricBounds() {
		return hasSymmetricBounds;
	}

	public List<Integer> getAvailableResolution() {
		return availableResolution;
	}

	public List<Integer> getAvailableLowerBoundaries() {
		return availableLowerBoundaries;
	}

	public List<Integer> getAvailableUpperBoundaries() {
		return availableUpperBoundaries;
	}

	/*
	 * The sampling rate values are only those available for this channel
	 */
	public List<Integer> getAvailableSamplingRate() {
		return availableSamplingRate;
	}

	public List<String> getCalibValueNames() {
		return calibValueNames;
	}

	public boolean isForcedActive() {
		return forcedActive;
	}

	public boolean isSigned() {
		return signed;
	}

	public String getUnit() {
		return unit;
	}

}
