/*
 * Checks MeasurementReader on a handmade record folder holding one CSV for unit ACC, MD 1. The
 * folder is read once with an XML header, once with a text header, and with headers, files or
 * devices missing. measurementFolder writes the CSV into a fresh folder for each test; each test
 * then adds a header and opens the folder with initMeasurement. Both header forms must produce the
 * rows in SCALED.
 */
package de.torteria.cermit.measurementreader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import de.torteria.cermit.configuration.measurement.XChannelConfiguration;
import de.torteria.cermit.configuration.measurement.XMeasurementDeviceConfiguration;
import de.torteria.cermit.configuration.measurement.XMeasurementSetup;
import de.torteria.cermit.configuration.measurement.XSensorUnitConfiguration;
import de.torteria.cermit.configuration.sensors.XDeviceDescriptorAssigned;
import de.torteria.cermit.configuration.sensors.XMDAssignment;
import de.torteria.cermit.configuration.sensors.XSensorSetup;

/**
 * One unit "ACC" with MD 1: a signed channel (2 metrics, -4..4, 3 bit) and an unsigned one
 * (1 metric, 10..20, 4 bit).
 */
public class MeasurementReaderTest {
	/**
	 * Unique identifier of the unit; the CSV file name below carries ACC and 5ac3, the tail of
	 * this identifier.
	 */
	private static final String SU_ID = "0007800f5ac3";
	// Rows in the format of the manager's DataToCsvFile: time;metrics...;
	private static final String CSV = "1000;7;-7;15;\n1010;1;0;0;\n";
	/**
	 * Signed raw values 7, -7 and 1 become 8, -8 and 8/7, which is 8/7 per count. Unsigned raw
	 * values 15 and 0 become 20 and 10, which is 10 plus 2/3 per count. The time column is left
	 * unscaled.
	 */
	private static final double[][] SCALED = { { 1000, 8, -8, 20 }, { 1010, 8.0 / 7, 0, 10 } };

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private File measurementFolder() throws Exception {
		// newFolder fails if the name already exists, so this helper is called only once per test.
		File dir = folder.newFolder("Measurement Record ID 5");
		Files.write(new File(dir, "SU_ACC_5ac3 MD_1.csv").toPath(), CSV.getBytes());
		return dir;
	}

	private static void assertScaled(MeasurementReader reader) throws Exception {
		// getData(0, 1) reads unit index 0 and MD 1.
		double[][] data = reader.getData(0, 1);
		assertEquals(SCALED.length, data.length);
		for (int i = 0; i < SCALED.length; i++) {
			assertArrayEquals(SCALED[i], data[i], 1e-9);
		}
	}

	/**
	 * Sets only the fields that scaling and lookups use here; all other channel settings keep
	 * their defaults.
	 */
	private static XChannelConfiguration channel(int number, boolean signed, int lower, int upper, int resolution,
			String... metrics) {
		XChannelConfiguration ch = new XChannelConfiguration();
		ch.setNumber(number);
		ch.setSigned(signed);
		ch.setRangeBoundaryLower(lower);
		ch.setRangeBoundaryUpper(upper);
		ch.setResolution(resolution);
		ch.setMetrics(Arrays.asList(metrics));
		return ch;
	}

	@Test
	public void readsMeasurementWithXmlHeader() throws Exception {
		File dir = measurementFolder();
		XSensorSetup sensorSetup = new XSensorSetup("Setup");
		XDeviceDescriptorAssigned unit = new XDeviceDescriptorAssigned("UNIT-7", SU_ID);
		unit.addAssignement(new XMDAssignment(1, "Left arm", "Left arm", "LED UP"));
		sensorSetup.addSensorUnitDescriptor(unit);
		// The measurement setup is built from the sensor setup, the only place "Left arm" is
		// assigned, which lets findAssignment find it later.
		XMeasurementSetup setup = new XMeasurementSetup(sensorSetup);
		XSensorUnitConfiguration su = new XSensorUnitConfiguration();
		su.setName("ACC");
		su.setId(SU_ID);
		XMeasurementDeviceConfiguration md = new XMeasurementDeviceConfiguration();
		md.setId(1);
		md.addChannel(channel(0, true, -4, 4, 3, "X", "Y"));
		md.addChannel(channel(1, false, 10, 20, 4, "F"));
		// Signed bytes that read back as the ints 3 and -1, so the sign survives the XML round
		// trip.
		md.setCalibRawData(new byte[] { 3, -1 });
		su.addMeasurementDeviceConfiguration(md);
		setup.addSuConfiguration(su);
		setup.addTag("Klettern");
		setup.write(new File(dir, "header.xml").getPath());

		MeasurementReader reader = MeasurementReader.initMeasurement(dir.getPath());
		assertTrue(reader.hasTag("Klettern"));
		// Tag lookup is case-sensitive.
		assertFalse(reader.hasTag("klettern"));
		assertEquals(1, reader.findAssignment("Left arm").getAssignment().getMdID());
		assertEquals(-4, reader.getSetup().getSuConfigurations().get(0).getMeasurementDeviceByID(1).getChannels()
				.get(0).getRangeBoundaryLower());
		assertArrayEquals(new int[] { 3, -1 },
				reader.getSetup().getSuConfigurations().get(0).getMeasurementDeviceByID(1).getCalibRawData());
		// Reading by identifier returns the raw CSV values as longs, with the time first.
		assertArrayEquals(new long[] { 1000, 7, -7, 15 }, reader.getUnscaledData(SU_ID, 1)[0]);
		assertScaled(reader);
	}

	@Test
	public void missingFoldersHeadersDevicesAndUnitsAreReported() throws Exception {
		// A folder that does not exist is rejected with a RuntimeException.
		assertThrows(RuntimeException.class,
				() -> MeasurementReader.initMeasurement(new File(folder.getRoot(), "missing").getPath()));
		File dir = measurementFolder();
		RuntimeException noHeader = assertThrows(RuntimeException.class,
				() -> MeasurementReader.initMeasurement(dir.getPath()));
		// A folder with a CSV but neither header.xml nor header.txt fails with this message.
		assertEquals("No parsable header file found!", noHeader.getMessage());

		// A minimal text header that names only the unit and MD 1, with no channels.
		Files.write(new File(dir, "header.txt").toPath(),
				("Sensor Unit name\tACC\nSensor Unit ID\t" + SU_ID + "\nMD ID\t1\n").getBytes());
		MeasurementReader reader = MeasurementReader.initMeasurement(dir.getPath());
		// MD 2 is not in the header, so getData returns null instead of throwing.
		assertNull(reader.getData(0, 2));
		// The lookup by identifier gives -1 even though the identifier appears in the text header,
		// and getUnscaledData by identifier then throws.
		assertEquals(-1, reader.findSUIdx(SU_ID));
		assertThrows(RuntimeException.class, () -> reader.getUnscaledData(SU_ID, 1));
		Files.delete(new File(dir, "SU_ACC_5ac3 MD_1.csv").toPath());
		// Once the CSV is deleted, reading by unit index throws as well.
		assertThrows(RuntimeException.class, () -> reader.getUnscaledData(0, 1));
	}

	@Test
	public void readsMeasurementWithTextHeader() throws Exception {
		File dir = measurementFolder();
		// Tab-separated key and value lines. The channel keys repeat once per channel, and
		// list-valued keys such as Metrics or Available upper Boundaries carry several
		// tab-separated values.
		String header = "Sensor Unit name\tACC\nSensor Unit ID\t" + SU_ID + "\nSoftware version\t2\n"
				+ "Software revision\tff\nProtocol version\t1\nProtocol revision\t0\nSerial number\t7\n"
				+ "Hardware version\t4\nMD ID\t1\nType\tMPU9150\nSampling Rate in Hz\t100\n"
				+ "Channel number\t0\nChannel name\tacceleration\nMetrics\tX\tY\nMetric values are signed\ttrue\n"
				+ "Individual sampling rate factor\t0\nResolution\t3\nRange lower boundary\t-4\n"
				+ "Range upper boundary\t4\nChannel active\ttrue\nForced active\tfalse\nAvailable resolutions\t3\n"
				+ "Available upper Boundaries\t2\t4\n"
				+ "Channel number\t1\nChannel name\tforce\nMetrics\tF\nMetric values are signed\tfalse\n"
				+ "Individual sampling rate factor\t0\nResolution\t4\nRange lower boundary\t10\n"
				+ "Range upper boundary\t20\nChannel active\ttrue\nForced active\tfalse\n";
		Files.write(new File(dir, "header.txt").toPath(), header.getBytes());

		MeasurementReader reader = MeasurementReader.initMeasurement(dir.getPath());
		XSensorUnitConfiguration su = reader.getSetup().getSuConfigurations().get(0);
		// The software revision is kept as the text "ff".
		assertEquals("ff", su.getSwRevision());
		XChannelConfiguration acceleration = su.getMeasurementDeviceByID(1).getChannels().get(0);
		// The upper boundaries 2 and 4 are parsed into a list, and the lower list, which is absent
		// from the header, comes back empty rather than null.
		assertEquals(Arrays.asList(2, 4), acceleration.getAvailableBoundariesUpper());
		assertTrue(acceleration.getAvailableBoundariesLower().isEmpty());
		assertScaled(reader);
	}
}
