package de.torteria.cermit.messages;

import java.util.List;

/*
 * This class describes the configuration of each measurement device
 * as defined by the Sensor Unit firmware.
 */
public class MeasurementDeviceConfiguration {
	// data from RSP_ALL_CONFIGURATION
	// string with length 0 ==> no type information from Sensor Unit
	private String type;
	// this value shall reflect all channels supported by this measurement device
	private List<ChannelConfiguration> channelConfiguration;
	// available sampling rates (measured in Hz) !!
	private List<Integer> availableSamplingRates;

	/*
	 * This class only has one constructor which takes as parameters all of the
	 * member fields. These values are parsed in this form from the
	 * RSP_ALL_CONFIGURATION messages.
	 */
	public MeasurementDeviceConfiguration(String type, List<ChannelConfiguration> channelConfiguration, 
			List<Integer> availableSamplingRates) {
		this.type = type;
		this.channelConfiguration = channelConfiguration;
		this.availableSamplingRates = availableSamplingRates;
	}

	public String getType() {
		return type;
	}

	public List<ChannelConfiguration> getChannelConfiguration() {
		return channelConfiguration;
	}

	public List<Integer> getAvailableSamplingRates() {
		return availableSamplingRates;
	}
}
