/*
 * Checks that a text header written by TXTHeaderFileWriter describes a recording the same way the
 * XML header does. A short online recording from a simulated unit yields a folder with CSV files
 * and an XML header. The CSVs are copied into a second folder that gets a text header instead, and
 * both folders are opened with MeasurementReader. The describe helpers flatten unit, device and
 * channel settings into lists, so one assertEquals compares every field and a failure shows the
 * position that differs.
 */
package de.torteria.cermit.datastorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.torteria.cermit.SimulatedUnits;
import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.MeasurementType;
import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.configuration.measurement.XChannelConfiguration;
import de.torteria.cermit.configuration.measurement.XMeasurementDeviceConfiguration;
import de.torteria.cermit.configuration.measurement.XSensorUnitConfiguration;
import de.torteria.cermit.implementations.DataToCsvFile;
import de.torteria.cermit.measurementreader.MeasurementReader;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class TXTHeaderFileWriterTest {
	private static List<Object> describe(XSensorUnitConfiguration su) {
		return Arrays.asList(su.getName(), su.getId(), su.getSwVersion(), su.getSwRevision(), su.getProtoVersion(),
				su.getProtoRevision(), su.getHwSerialNo(), su.getHwVersion());
	}

	private static List<Object> describe(XMeasurementDeviceConfiguration md) {
		return Arrays.asList(md.getId(), md.getType(), md.getSamplingRate_Hz(), md.getChannels().size());
	}

	/**
	 * Channels are compared on their current settings and also on the lists of available
	 * resolutions, boundaries and sampling rate factors.
	 */
	private static List<Object> describe(XChannelConfiguration ch) {
		return Arrays.asList(ch.getNumber(), ch.getName(), ch.getMetrics(), ch.isSigned(), ch.getSamplingRateFactor(),
				ch.getResolution(), ch.getRangeBoundaryLower(), ch.getRangeBoundaryUpper(), ch.isActive(),
				ch.isForcedActive(), ch.getAvailableResolutions(), ch.getAvailableBoundariesLower(),
				ch.getAvailableBoundariesUpper(), ch.getAvailableSamplingRateFactors());
	}

	@Test(timeout = 20000)
	public void textHeaderReadsBackLikeTheXmlHeader() throws Exception {
		SensorUnit su = SimulatedUnits.bringUp(SimulatedUnits.UNIT_7, null, null);
		Controller controller = Controller.getInstance();
		controller.setRecordEnabled(true);
		controller.cmdStartMeasurement(null, MeasurementType.ONLINE, 0);
		// Records briefly so the CSVs hold some rows for the data comparison at the end.
		Thread.sleep(200);
		SimulatedUnits.stop(su);
		File xmlRecord = new File(controller.getCurrentRecordPath());
		File txtRecord = new File(SimulatedUnits.storage, "txt");
		txtRecord.mkdir();
		// Only CSV files are copied, so the txt folder has no XML header, and reading it depends
		// on the text header alone.
		for (File f : xmlRecord.listFiles((dir, name) -> name.endsWith(".csv")))
			Files.copy(f.toPath(), new File(txtRecord, f.getName()).toPath());
		// Writes the header for one CSV storer of MD 1 and the one unit into the txt folder.
		new TXTHeaderFileWriter().writeFiles(txtRecord.getPath(),
				Collections.<DataStorer>singletonList(new DataToCsvFile(su, 1)), Collections.singletonList(su), 7);

		MeasurementReader xml = MeasurementReader.initMeasurement(xmlRecord.getPath());
		MeasurementReader txt = MeasurementReader.initMeasurement(txtRecord.getPath());
		XSensorUnitConfiguration xmlSu = xml.getSetup().getSuConfigurations().get(0);
		XSensorUnitConfiguration txtSu = txt.getSetup().getSuConfigurations().get(0);
		assertEquals(describe(xmlSu), describe(txtSu));
		XMeasurementDeviceConfiguration xmlMd = xmlSu.getMeasurementDeviceByID(1);
		XMeasurementDeviceConfiguration txtMd = txtSu.getMeasurementDeviceByID(1);
		assertEquals(describe(xmlMd), describe(txtMd));
		// Channels are paired by list position, so both headers must keep the same channel order.
		for (int i = 0; i < xmlMd.getChannels().size(); i++)
			assertEquals(describe(xmlMd.getChannels().get(i)), describe(txtMd.getChannels().get(i)));
		// The same CSV data read under each header must scale identically, which holds only if
		// both headers carry equal scaling settings.
		assertArrayEquals(xml.getData(0, 1), txt.getData(0, 1));
	}
}
