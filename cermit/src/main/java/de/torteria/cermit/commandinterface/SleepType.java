package de.torteria.cermit.commandinterface;

/**
 * Sleep type, being applied to a sensor unit.
 * 
 */
public enum SleepType {
	/** Normal sleep mode (sleep). */
	SLEEP, 
	
	/** Deep sleep mode. */
	DEEP_SLEEP, 
	
	/** Switch off. */
	OFF;
}
