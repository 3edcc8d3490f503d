/*
 * Checks that an AbstractDataProcessor receives samples from a sensor unit after it registers and
 * starts, and gets none after shutdown. Samples go from the delivery thread into a blocking queue,
 * so the test can wait for the first one with a timeout.
 */
package de.torteria.cermit.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.torteria.cermit.SimulatedUnits;
import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.MeasurementType;
import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.messages.DataMessageSingle;
import de.torteria.cermit.sensorunitmodel.StateSensorUnit;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class AbstractDataProcessorTest {
	@Test(timeout = 20000)
	public void processorGetsSamplesUntilShutdown() throws Exception {
		BlockingQueue<DataMessageSingle> processed = new LinkedBlockingQueue<>();
		// Only updateData matters here; state changes are ignored.
		AbstractDataProcessor processor = new AbstractDataProcessor("test") {
			public void updateData(DataMessageSingle msg) {
				processed.add(msg);
			}

			public void onStateChanged(StateSensorUnit oldState, StateSensorUnit newState, SensorUnit sensorUnit) {
			}
		};
		SensorUnit su = SimulatedUnits.bringUp(SimulatedUnits.UNIT_7, null, null);
		processor.registerToSensorUnit(su);
		processor.startProcessing();
		Controller.getInstance().cmdStartMeasurement(null, MeasurementType.ONLINE, 0);
		// Waits up to 5 seconds for the first sample, which must come from MD 1 of the registered
		// unit.
		DataMessageSingle first = processed.poll(5, TimeUnit.SECONDS);
		assertEquals(1, first.getMeasurementDeviceID());
		assertEquals(su, first.getSensorUnit());

		processor.shutdown();
		// Clearing after shutdown drops samples delivered before it took effect; the 200 ms wait
		// then gives any late sample time to arrive and be caught.
		processed.clear();
		Thread.sleep(200);
		assertNull(processed.poll());
		// The unit keeps measuring until it is stopped here.
		SimulatedUnits.stop(su);
	}
}
