/*
 * Demonstrates reading a measurement by opening a folder through MeasurementReader and printing
 * the measurement and sensor setups. It then looks up an assignment and a sensor unit index, and
 * reads raw and scaled data for device 1 of the first unit. Finally it prints the tags and the
 * metrics header.
 */
package de.torteria.cermit.measurementreader;

import de.torteria.cermit.configuration.measurement.XMeasurementSetup;
import de.torteria.cermit.configuration.sensors.Assignment;
import de.torteria.cermit.configuration.sensors.XSensorSetup;

import java.util.Arrays;
import java.util.List;

/**
 * Executable for example implementation to use the configuration classes and {@link MeasurementReader}.
 *
 */
public class Main {
	public static void main(String[] args) throws Exception {
		// Expects a measurement folder holding header.xml or header.txt and the per-unit
		// MD_<id>.csv files: the first argument, else the fixed folder below.
		MeasurementReader reader = MeasurementReader.initMeasurement(args.length > 0 ? args[0] :
				"R:\\org\\Institute\\IMM\\Projekte\\Biomechanik\\02 Projekte\\37 Laufanalyse\\01 Bachelorthesis Example\\Messdaten"
				+ "\\Evaluierung 2\\Measurement 2016-02-25 11.41.21");
		
		XMeasurementSetup setup = reader.getSetup();
		System.out.println("Measurement setup: " + setup.toString());

		XSensorSetup sensorSetup = setup.getSensorSetup();
		System.out.println("Sensor setup: " + sensorSetup);
		
		// Assumes at least one sensor unit configuration whose device with ID 1 has at least one
		// channel.
		List<Integer> availableBoundariesUpper =
				setup.getSuConfigurations().get(0)
						.getMeasurementDeviceByID(1).getChannels().get(0).getAvailableBoundariesUpper();
		System.out.println("availableBoundariesUpper:" + availableBoundariesUpper);
		
		// Prints only when a sensor setup exists and an assignment named "Left arm" matches
		// case-insensitively, since findAssignment returns null otherwise.
		Assignment assignment = reader.findAssignment("Left arm");
		if(assignment != null) {
			System.out.println("SU: " + assignment.getDeviceDescriptor().getFriendlyName() + 
					", MD: " + assignment.getAssignment().getMdID());
		}
		
		// Yields -1 when no sensor setup is present or no unit carries this identifier.
		int idx = reader.findSUIdx("0007800f5ac3");
		System.out.println("SU Idx for given identifier: " + idx);

		// The raw array is discarded; the call still throws a RuntimeException when no file
		// matches unit 0 and device 1, as getData would.
		reader.getUnscaledData(0, 1);
		double[][] scaledData = reader.getData(0, 1);
		// Needs a non-null result with at least one row for scaledData[0].
		System.out.println("Scaled data of MD 1: " + scaledData.length + " rows, first: " + Arrays.toString(scaledData[0]));

		scaledData = reader.getData(0, 2);
		
		String[] metricsHeader = setup.getSuConfigurations().get(0).getMeasurementDeviceByID(1).getMetricsHeader();
		
		System.out.println("Tags: ");
		System.out.println(reader.getTags());
		
		System.out.println(setup.getTags());
		System.out.println("Suche nach Tag 'Klettern': " + reader.hasTag("Klettern"));
		System.out.println("Metrics header:");
		System.out.println(Arrays.toString(metricsHeader));
		System.out.println(setup.toString());
	}
}
