/*
 * Records an online measurement from one simulated unit and checks that the stored files match
 * what the data callback received. Samples are collected in a list, and a one-shot observer
 * removes itself during delivery. A second start while measuring is refused and reported once.
 * After stopping, the record folder is read back, and each row's time and scaled metrics are
 * compared in order with the received samples.
 */
package de.torteria.cermit.datastorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.torteria.cermit.SimulatedUnits;
import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.MeasurementType;
import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.eventinterface.IDataObserver;
import de.torteria.cermit.measurementreader.MeasurementReader;
import de.torteria.cermit.messages.DataMessage;
import de.torteria.cermit.messages.DataMessageSingle;
import de.torteria.cermit.sensorunitmodel.MeasurementDevice;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class OnlineRecordingTest {
	@Test(timeout = 20000)
	public void onlineMeasurementIsRecordedAndReadBack() throws Exception {
		// Copy-on-write lists, because samples are added on the delivery thread while the test
		// thread reads them.
		List<DataMessageSingle> received = new CopyOnWriteArrayList<>();
		SensorUnit su = SimulatedUnits.bringUp(SimulatedUnits.UNIT_7, null,
				message -> received.add((DataMessageSingle) message));
		Controller controller = Controller.getInstance();
		controller.setRecordEnabled(true);
		controller.setMeasurementTags(new String[] { "Klettern" });
		// an observer may unregister itself while a sample is delivered
		List<DataMessage> once = new CopyOnWriteArrayList<>();
		su.registerDataObserver(new IDataObserver() {
			public void update(DataMessage message) {
				once.add(message);
				su.unregisterDataObserver(this);
			}
		});
		// null selects the units to start without naming any; a successful start returns true and
		// sets the measuring flag.
		assertTrue(controller.cmdStartMeasurement(null, MeasurementType.ONLINE, 0));
		assertTrue(controller.isMeasuring());
		Thread.sleep(500);
		// A second start while measuring returns false and adds exactly one exception to the
		// simulator's list.
		assertFalse(controller.cmdStartMeasurement(null, MeasurementType.ONLINE, 0));
		assertEquals(1, SimulatedUnits.exceptions.size());
		SimulatedUnits.stop(su);
		assertFalse(controller.isMeasuring());
		// The observer got only one sample, so unregistering inside update took effect without
		// disturbing delivery to the recorder.
		assertEquals(1, once.size());

		File record = new File(controller.getCurrentRecordPath());
		assertTrue(new File(record, "header.xml").exists());
		MeasurementReader reader = MeasurementReader.initMeasurement(record.getPath());
		assertTrue(reader.hasTag("Klettern"));
		assertEquals(controller.getCurrentRecordID(), reader.getSetup().getRecordID());
		// getData(0, 1) reads unit index 0 and MD 1; column 0 holds the time, followed by one
		// column for each scaled metric.
		double[][] data = reader.getData(0, 1);
		assertTrue(received.size() > 10);
		// Every received sample is stored as one row in the same order, so rows and samples are
		// compared by index.
		assertEquals(received.size(), data.length);
		MeasurementDevice md = su.getMeasurementDeviceClone(1);
		for (int i = 0; i < data.length; i++) {
			DataMessageSingle msg = received.get(i);
			// The stored time comes back as a double and is cast to long for an exact comparison.
			assertEquals(msg.getTime(), (long) data[i][0]);
			// Scales with the unit's own measurement device model, so stored values equal the
			// scaled raw metrics within 1e-9.
			double[] scaled = md.scaleMetrics(msg.getMetrics());
			for (int m = 0; m < scaled.length; m++)
				assertEquals(scaled[m], data[i][m + 1], 1e-9);
		}
	}
}
