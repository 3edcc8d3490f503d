package de.torteria.cermit.stubs;

import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.eventinterface.ICtrlObserver;
import de.torteria.cermit.eventinterface.IDataObserver;
import de.torteria.cermit.eventinterface.IStateChangedCallback;
import de.torteria.cermit.exchangableinterface.IDeviceDescriptor;
import de.torteria.cermit.exchangableinterface.ISensorUnitFactory;

/**
 * Stand-in factory: a SensorUnit on a StubConnection to the simulated unit of the descriptor.
 */
public class StubSensorUnitFactory implements ISensorUnitFactory {

	/** @return null when no simulated unit has the descriptor's identifier */
	@Override
	public SensorUnit produce(IDeviceDescriptor hardwareDescriptor, IStateChangedCallback stateChanged,
			ICtrlObserver ctrlObserver, IDataObserver dataObserver) {
		SimulatedSensorUnit unit = SimulatedSensorUnit.get(hardwareDescriptor.getUniqueIdentifier());
		if (unit == null)
			return null;
		return new SensorUnit(new StubConnection(hardwareDescriptor, unit), hardwareDescriptor.getName(),
				hardwareDescriptor, stateChanged, ctrlObserver, dataObserver);
	}
}
