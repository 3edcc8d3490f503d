/*
 * Brings a unit to IDLE and checks the model read from it. It also checks that device clones are
 * independent copies, that connecting an already connected unit is refused, and that a measurement
 * starts.
 */
package de.torteria.cermit.commandinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.torteria.cermit.SimulatedUnits;
import de.torteria.cermit.sensorunitmodel.MeasurementDevice;
import de.torteria.cermit.sensorunitmodel.StateSensorUnit;

import org.junit.Test;

public class SensorUnitBringUpTest {
	@Test(timeout = 20000)
	public void connectOpenAndAcceptBringsTheUnitToIdle() throws Exception {
		SensorUnit su = SimulatedUnits.bringUp(SimulatedUnits.UNIT_7, null, null);

		assertEquals(StateSensorUnit.IDLE, su.getStateMachineClone().getState());
		assertTrue(su.getStateMachineClone().isInitialized());
		assertEquals(1, su.getProtocolVersion());
		assertTrue(su.toInfoString().contains("MeasurePI-7"));
		assertEquals(1, su.getMeasurementDeviceClones().size());
		MeasurementDevice md = su.getMeasurementDeviceClone(1);
		assertEquals("MPU9150", md.getType());
		assertEquals(10, md.getTotalNumberOfMetrics());
		assertEquals(3, md.getCalibValueCount());
		assertTrue(su.isDataStorersAdded());
		// As the first unit connected in this JVM, it sits at index 0.
		assertEquals(su, Controller.getInstance().getSensorUnits().get(0));

		md.getChannels().get(0).setRangeUpperBound(16);
		assertNotSame(md, su.getMeasurementDeviceClone(1));
		// The change to 16 on the clone does not reach the unit, whose value stays 2.
		assertEquals(2, su.getMeasurementDeviceClone(1).getChannels().get(0).getRangeUpperBound());
		assertTrue(SimulatedUnits.exceptions.isEmpty());

		// connecting a unit that is still connected is aborted and adds nothing
		SimulatedUnits.bringUp(SimulatedUnits.UNIT_8, null, null);
		// The second connect returns null and reports through the error callback. The unit list
		// keeps its two entries.
		assertNull(SimulatedUnits.connect(SimulatedUnits.UNIT_8, null, null));
		assertTrue(SimulatedUnits.exceptions.get(0).getMessage().endsWith("It is still connected."));
		assertEquals(2, Controller.getInstance().getSensorUnits().size());
		StateChangeFuture measuring = su.registerWaitForStateChange(StateSensorUnit.MEASURING);
		assertTrue(Controller.getInstance().cmdStartMeasurement(null, MeasurementType.ONLINE, 0));
		measuring.waitFor();
		SimulatedUnits.stop(su);
	}
}
