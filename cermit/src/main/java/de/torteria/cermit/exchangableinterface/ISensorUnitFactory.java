package de.torteria.cermit.exchangableinterface;

import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.eventinterface.ICtrlObserver;
import de.torteria.cermit.eventinterface.IDataObserver;
import de.torteria.cermit.eventinterface.IStateChangedCallback;

/**
 * Builds a SensorUnit bound to the device the descriptor names, and hands it the state callback
 * and the observers for events and incoming data.
 */
public interface ISensorUnitFactory {
	
	/**
	 * 
	 * @param hardwareDescriptor The HardwareDescriptor containing the required information for 
	 * 		  opening a connection to the device described by the descriptor.
	 * @param stateChanged A Callback that is called, if the state changes.
	 * @param ctrlObserver The Observers that should be updated on Sensor Unit events.
	 * @param dataObserver A Data Observer that consumes incoming data.
	 */
	public SensorUnit produce(IDeviceDescriptor hardwareDescriptor,
			IStateChangedCallback stateChanged, ICtrlObserver ctrlObserver,
			IDataObserver dataObserver);
	
}
