package de.torteria.cermit.commandinterface;

/**
 * Type of measurement on the sensor unit.
 * 
 */
public enum MeasurementType {
	/** Online input measurement. */
	ONLINE,

	/** Offline input measurement. */
	OFFLINE,

	/** Online and offline input measurement. */
	ONLINE_OFFLINE, 

	/** Transmitting offline data. */
	TRANSMITTING_OFFLINE_DATA;
}
