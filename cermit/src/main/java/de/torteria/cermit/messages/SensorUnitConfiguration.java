package de.torteria.cermit.messages;

import java.util.ArrayList;
import java.util.List;

/**
 * Small helper class used to store a configuration.
 */
public class SensorUnitConfiguration {
	/**
	 * Hex code specifying the SensorUnit/MeasurementDevice type.
	 */
	private char code;
	
	/**
	 * Name of the SensorUnit/MeasurementDevice type.
	 */
	private String type;

	/**
	 * MeasurementDevices that belong to the SensorUnit.
	 */
	private List<MeasurementDeviceConfiguration> measurementDeviceConfigurations;
	
	
	public SensorUnitConfiguration(char code, String type) {
		this.code = code;
		this.type = type;
		
		// Starts empty; device configurations enter only through addMeasurementDeviceConfiguration
		// and keep the order in which they were added.
		measurementDeviceConfigurations = new ArrayList<MeasurementDeviceConfiguration>();
	}
	
	public void addMeasurementDeviceConfiguration(MeasurementDeviceConfiguration mdConfig) {
		measurementDeviceConfigurations.add(mdConfig);
	}
	
	/**
	 * @return SensorUnit configuration type
	 */
	public char getCode() {
		return code;
	}
	
	/**
	 * @return Plain-text type name of the SensorUnit configuration
	 */
	public String getType() {
		return type;
	}
	
	
	
	/**
	 * @return List of MeasurementDevice configurations
	 */
	public List<MeasurementDeviceConfiguration> getMeasurementDeviceConfigurations() {
		// Returns the internal list itself, so changes made through it alter this configuration.
		return measurementDeviceConfigurations;
	}
}
