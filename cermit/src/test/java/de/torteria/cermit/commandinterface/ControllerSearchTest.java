/*
 * Runs a device search through the Controller and then directly through its searcher with a list
 * of names, and checks which simulated units come back.
 */
package de.torteria.cermit.commandinterface;

import static org.junit.Assert.assertEquals;

import de.torteria.cermit.SimulatedUnits;
import de.torteria.cermit.exchangableinterface.IDeviceDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ControllerSearchTest {
	private static List<String> identifiers(List<IDeviceDescriptor> devices) {
		List<String> res = new ArrayList<>();
		for (IDeviceDescriptor d : devices)
			res.add(d.getUniqueIdentifier());
		return res;
	}

	@Test
	public void searchReportsTheSimulatedUnitsToTheCallback() {
		// found is a static list shared by every test in this JVM, so it is emptied before the
		// search fills it.
		SimulatedUnits.found.clear();
		Controller.getInstance().searchForDevices();
		assertEquals(Arrays.asList(SimulatedUnits.UNIT_7, SimulatedUnits.UNIT_8), identifiers(SimulatedUnits.found));

		List<IDeviceDescriptor> filtered = new ArrayList<>();
		// Only UNIT_8 is expected back from this list; "Other" adds no match.
		Controller.getInstance().getDeviceSearcher().search(filtered::addAll, Arrays.asList("Other", "MeasurePI-8"));
		assertEquals(Arrays.asList(SimulatedUnits.UNIT_8), identifiers(filtered));
	}
}
