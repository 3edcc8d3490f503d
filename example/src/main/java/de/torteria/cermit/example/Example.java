/*
 * Drives the Controller end to end against a simulated unit. It sets up with a stub searcher and a
 * CSV storer, searches, connects, reads and accepts the configuration, records an online
 * measurement and disconnects. Each wait uses a future registered before the command that triggers
 * it, so a fast response or state change is not missed. Errors are only printed, and the callbacks
 * collect the found devices and count the samples.
 */
package de.torteria.cermit.example;

import de.torteria.cermit.commandinterface.CermitException;
import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.MeasurementType;
import de.torteria.cermit.commandinterface.ResponseFuture;
import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.commandinterface.StateChangeFuture;
import de.torteria.cermit.datastorage.DataStorer;
import de.torteria.cermit.eventinterface.IErrorCallback;
import de.torteria.cermit.exchangableinterface.IDeviceDescriptor;
import de.torteria.cermit.implementations.DataToCsvFile;
import de.torteria.cermit.implementations.ProtocolConstants;
import de.torteria.cermit.messages.ResponseMessage;
import de.torteria.cermit.sensorunitmodel.StateSensorUnit;
import de.torteria.cermit.stubs.StubDeviceSearcher;
import de.torteria.cermit.stubs.StubSensorUnitFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records about two seconds of an online measurement of the first sensor unit found (a simulated
 * one) into the storage folder given as first argument, and prints the record folder.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		Controller controller = Controller.getInstance();
		List<Class<? extends DataStorer>> dataStorers = Collections.singletonList(DataToCsvFile.class);
		final List<IDeviceDescriptor> found = new ArrayList<>();
		// The third argument is the storage folder, "records" unless given. The search callback
		// appends every reported descriptor to found.
		controller.setUp(StubDeviceSearcher.class, dataStorers, args.length > 0 ? args[0] : "records",
				new IErrorCallback() {
					public void handleException(CermitException exception) {
						System.err.println(exception);
					}

					public void handleResponseTimeout(SensorUnit sensorUnit, int masterID, byte[] responseMessage) {
						System.err.println("No response from " + sensorUnit + " to command " + masterID);
					}

					public void handleResponseError(SensorUnit sensorUnit, ResponseMessage response) {
						System.err.println(response);
					}
				}, found::addAll, new ProtocolConstants());
		controller.searchForDevices();
		System.out.println("Found: " + found);

		final int[] samples = { 0 };
		// found.get(0) throws IndexOutOfBoundsException if no device had been reported by the time
		// the search returned. The counter is a one-element array because the lambda can only
		// capture an effectively final variable.
		SensorUnit su = controller.connect(found.get(0), new StubSensorUnitFactory(), null, null,
				dataMessage -> samples[0]++);
		// Registered before open(), so a configuration response that arrives right after the link
		// opens is still caught.
		ResponseFuture configuration = su.registerWaitForResponseTo(controller.getProtocolConstants().getCMD_READ_COMPLETE_CFG());
		su.open();
		configuration.waitFor();
		// once IDLE, the unit gets its data storers and reads its calibration data
		StateChangeFuture idle = su.registerWaitForStateChange(StateSensorUnit.IDLE);
		ResponseFuture calibration = su.registerWaitForResponseTo(controller.getProtocolConstants().getCMD_READ_ALL_CALIBRATION_DATA());
		su.cmdAcceptCfg(1);
		idle.waitFor();
		calibration.waitFor();
		System.out.print(su.toInfoString());

		controller.setRecordEnabled(true);
		controller.setMeasurementTags(new String[] { "Example" });
		controller.cmdStartMeasurement(null, MeasurementType.ONLINE, 0);
		// Measures for about two seconds; the sample count depends on the unit's sampling rate.
		Thread.sleep(2000);
		// A fresh IDLE future is registered before the stop command, so the return to IDLE after
		// stopping is the one awaited.
		idle = su.registerWaitForStateChange(StateSensorUnit.IDLE);
		controller.cmdStopMeasurement();
		idle.waitFor();
		// Disconnects only after the unit is back in IDLE.
		controller.disconnectSensorUnit(su);
		System.out.println("Samples received: " + samples[0]);
		System.out.println("Record folder: " + controller.getCurrentRecordPath());
	}
}
