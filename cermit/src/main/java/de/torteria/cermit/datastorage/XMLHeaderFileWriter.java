/*
 * Builds an XMeasurementSetup for one record and writes it as header.xml into the record folder.
 * Each passed sensor unit gets one configuration holding device and channel configurations copied
 * from the device clones of its storers. Host name, record and sync master IDs, date string,
 * Controller data, tags and OS name are added last. StorageManager.initializeRecord calls
 * writeFile and falls back to the text header when classes for this writer cannot be loaded.
 */
package de.torteria.cermit.datastorage;

import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.configuration.measurement.XChannelConfiguration;
import de.torteria.cermit.configuration.measurement.XMeasurementDeviceConfiguration;
import de.torteria.cermit.configuration.measurement.XMeasurementSetup;
import de.torteria.cermit.configuration.measurement.XSensorUnitConfiguration;
import de.torteria.cermit.configuration.sensors.XSensorSetup;
import de.torteria.cermit.sensorunitmodel.Channel;
import de.torteria.cermit.sensorunitmodel.MeasurementDevice;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

public class XMLHeaderFileWriter {

	public final static String FILENAME = "header.xml";

	public void writeFile(String currentRecordPath,
			List<DataStorer> activeDataStorers, List<SensorUnit> sensorUnits,
			int recordId, Integer syncMasterRecordId, String dateStr) {

		// Tags come from Controller, not from StorageManager's own tag field.
		String[] measurementTags = Controller.getInstance()
				.getMeasurementTags();
		XSensorSetup sensorSetup = Controller.getInstance().getSensorSetup();
		XMeasurementSetup setup = new XMeasurementSetup(sensorSetup);

		for (SensorUnit sensorUnit : sensorUnits) {
			XSensorUnitConfiguration suConfig = createSensorUnitConfiguration(
					sensorUnit, activeDataStorers);
			setup.addSuConfiguration(suConfig);
		}

		// Stays "Unknown" when the host lookup throws; any exception is swallowed so the header is
		// still written.
		String hostname = "Unknown";
		try {
			hostname = InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
		}

		setup.setHostname(hostname);
		setup.setRecordID(recordId);
		setup.setSyncMasterRecordId(syncMasterRecordId);
		setup.setDatestr(dateStr);
		setup.setManagerSWIdentification(Controller.getInstance()
				.getManagerSWIdentification());
		setup.setMeasurementType(Controller.getInstance().getMeasurementType()
				.toString());
		setup.setTags(Arrays.asList(measurementTags));
		setup.setOsName(System.getProperty("os.name"));
		setup.write(currentRecordPath + File.separator + FILENAME);
	}

	/**
	 * Unit fields are set once, from the first storer whose unit equals sensorUnit; each matching
	 * storer then adds one device configuration in list order. A unit with no matching storer
	 * yields a configuration with nothing set, which writeFile still adds.
	 */
	protected XSensorUnitConfiguration createSensorUnitConfiguration(
			SensorUnit sensorUnit, List<DataStorer> activeDataStorers) {

		XSensorUnitConfiguration config = new XSensorUnitConfiguration();

		boolean sensorUnitWritten = false;
		for (DataStorer dataStorer : activeDataStorers) {
			if (dataStorer.getAssociatedSensorUnit().equals(sensorUnit)) {
				if (!sensorUnitWritten) {
					sensorUnitWritten = true;
					config.setName(sensorUnit.getName());
					config.setId(sensorUnit.getDeviceDescriptor()
							.getUniqueIdentifier());
					config.setSwVersion(sensorUnit.getSwVersion());
					config.setSwRevision(Long.toHexString(sensorUnit
							.getSwRevision()));
					config.setProtoVersion(sensorUnit
							.getProtocolVersion());
					config.setProtoRevision(sensorUnit
							.getProtocolRevision());
					config.setHwSerialNo(sensorUnit.getSerialNumber());
					config.setHwVersion(sensorUnit.getHwVersion());
				}
				config.addMeasurementDeviceConfiguration(createMeasurementDeviceConfiguration(dataStorer
						.getAssociatedMeasurementDeviceClone()));
			}
		}
		return config;
	}

	/**
	 * Copies the device ID, type, sampling rate and calibration raw data, and numbers channels by
	 * list position from 0, as the text header does.
	 */
	protected XMeasurementDeviceConfiguration createMeasurementDeviceConfiguration(
			MeasurementDevice md) {

		XMeasurementDeviceConfiguration config = new XMeasurementDeviceConfiguration();

		config.setId(md.getID());
		config.setType(md.getType());
		config.setSamplingRate_Hz(md.getSamplingRateHz());

		List<Channel> channels = md.getChannels();
		for (int i = 0; i < channels.size(); i++) {
			config.addChannel(createChannelConfiguration(channels.get(i), i));
		}
		config.setCalibRawData(md.getCalibrationRawData());

		return config;
	}

	private XChannelConfiguration createChannelConfiguration(Channel ch,
			int channelNumber) {
		XChannelConfiguration config = new XChannelConfiguration();

		config.setNumber(channelNumber);
		config.setName(ch.getName());
		config.setMetrics(ch.getMetrics());
		config.setSigned(ch.isSigned());
		config.setSamplingRateFactor(ch.getSamplingRateFactor());
		config.setResolution(ch.getResolutionBit());
		config.setRangeBoundaryLower(ch.getRangeLowerBound());
		config.setRangeBoundaryUpper(ch.getRangeUpperBound());
		config.setActive(ch.isActive());
		config.setForcedActive(ch.isForcedActive());
		config.setAvailableResolutions(ch.getAvailableResolutions());
		config.setAvailableBoundariesLower(ch.getAvailableLowerBoundaries());
		config.setAvailableBoundariesUpper(ch.getAvailableUpperBoundaries());
		config.setAvailableSamplingRateFactors(ch
				.getAvailableSamplingRateFactors());
		// The text header has no field for symmetric bounds; only the XML header carries it.
		config.setHasSymmetricBounds(ch.hasSymmetricBounds());

		return config;

	}
}
