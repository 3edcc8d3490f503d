/*
 * States a sensor unit can be in; StateMachine holds one, and SensorUnitMonitor reacts to
 * MEASURING.
 */
package de.torteria.cermit.sensorunitmodel;

public enum StateSensorUnit {

	UNINITIALIZED,
	INITIALIZING,
	INITIALIZED,
	CONFIGURING,
	IDLE,
	
	CALIBRATING,
	TESTING,
	TRANSMITTING_OFFLINE_DATA,
	MEASURING,
	
    OFFLINE_MEASURING_CONNECTED,
    RESUMING,
    DISCONNECTED,
	
	ERROR

}
