package de.torteria.cermit.stubs;

import de.torteria.cermit.eventinterface.IDeviceSearchCallback;
import de.torteria.cermit.exchangableinterface.IDeviceDescriptor;
import de.torteria.cermit.exchangableinterface.IDeviceSearcher;
import de.torteria.cermit.implementations.BluetoothDeviceDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for a Bluetooth device search: it finds the simulated sensor units.
 */
public class StubDeviceSearcher implements IDeviceSearcher {

	/** Keeps the units whose names start with one of the filter entries. */
	@Override
	public void search(IDeviceSearchCallback callback, List<String> filter) {
		List<IDeviceDescriptor> found = new ArrayList<>();
		for (SimulatedSensorUnit unit : SimulatedSensorUnit.all()) {
			for (String prefix : filter) {
				if (unit.getName().startsWith(prefix)) {
					found.add(new BluetoothDeviceDescriptor(unit.getAddress(), unit.getName()));
					break;
				}
			}
		}
		callback.receive(found);
	}

	@Override
	public void search(IDeviceSearchCallback callback) {
		search(callback, Collections.singletonList(""));
	}
}
