/*
 * Checks that a SensorUnitMonitor judges a simulated unit healthy during an online measurement,
 * with recent, valid, correctly spaced data, and stops judging it measuring, receiving or healthy
 * once the simulated unit is stopped.
 */
package de.torteria.cermit.sensorunitmodel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.torteria.cermit.SimulatedUnits;
import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.MeasurementType;
import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.commandinterface.StateChangeFuture;

import org.junit.Test;

public class SensorUnitMonitorTest {
	@Test(timeout = 20000)
	public void monitorJudgesTheHealthOfAMeasuringDevice() throws Exception {
		SensorUnit su = SimulatedUnits.bringUp(SimulatedUnits.UNIT_7, null, null);
		// received within 50 sample periods (500 ms at 100 Hz); time stamps within 20 % of a period
		SensorUnitMonitor monitor = new SensorUnitMonitor(su, 5000, 20);
		// The future is registered before the start command, so a quick switch to MEASURING cannot
		// slip past before the wait begins.
		StateChangeFuture measuring = su.registerWaitForStateChange(StateSensorUnit.MEASURING);
		Controller.getInstance().cmdStartMeasurement(null, MeasurementType.ONLINE, 0);
		measuring.waitFor();
		// Gives the monitor 300 ms of samples to judge before the checks.
		Thread.sleep(300);
		assertTrue(monitor.isMeasuring(1));
		assertTrue(monitor.isDataValid(1));
		assertTrue(monitor.hasReceivedRecently(1));
		assertTrue(monitor.isFrequencyOK(1));
		assertTrue(monitor.isHealthy(1));

		SimulatedUnits.stop(su);
		// 700 ms is longer than the 500 ms receive window, so the monitor should no longer count
		// the unit as receiving recently.
		Thread.sleep(700);
		assertFalse(monitor.isMeasuring(1));
		assertFalse(monitor.hasReceivedRecently(1));
		assertFalse(monitor.isHealthy(1));
	}
}
