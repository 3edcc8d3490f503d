package de.torteria.cermit.datastorage;

import de.torteria.cermit.commandinterface.CermitException;
import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.sensorunitmodel.Channel;
import de.torteria.cermit.sensorunitmodel.MeasurementDevice;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;

/**
 * Writes header.txt as tab-separated key/value lines. StorageManager uses it only when the XML
 * header cannot be written.
 */
public class TXTHeaderFileWriter {

	// Parsable Format Strings
	private static final String KEY_SU_NAME = "Sensor Unit name";
	private static final String KEY_SU_ID = "Sensor Unit ID";
	private static final String KEY_SU_SW_VERSION = "Software version";
	private static final String KEY_SU_SW_REVISION = "Software revision";
	private static final String KEY_SU_PROTOCOL_VERSION = "Protocol version";
	private static final String KEY_SU_PROTOCOL_REVISION = "Protocol revision";
	private static final String KEY_SU_HW_VERSION = "Hardware version";
	private static final String KEY_SU_SERIALNUMBER = "Serial number";

	private static final String KEY_MD_ID = "MD ID";
	private static final String KEY_MD_TYPE = "Type";
	private static final String KEY_SAMPLING_RATE = "Sampling Rate in Hz";

	private static final String KEY_NUMBER = "Channel number";
	private static final String KEY_UNIT = "Channel unit";
	private static final String KEY_NAME = "Channel name";
	private static final String KEY_METRICS = "Metrics";
	private static final String KEY_METRIC_VALUES_SIGNED = "Metric values are signed";
	private static final String KEY_SAMPLING_RATE_FACTOR = "Individual sampling rate factor";
	private static final String KEY_RESOLUTION = "Resolution";
	private static final String KEY_RANGE_BOUNDARY_LOWER = "Range lower boundary";
	private static final String KEY_RANGE_BOUNDARY_UPPER = "Range upper boundary";
	private static final String KEY_CHANNEL_ACTIVE = "Channel active";
	private static final String KEY_FORCED_ACTIVE = "Forced active";

	private static final String KEY_AVAILABLE_RESOLUTIONS = "Available resolutions";
	private static final String KEY_AVAILABLE_BOUNDARIES_LOWER = "Available lower Boundaries";
	private static final String KEY_AVAILABLE_BOUNDARIES_UPPER = "Available upper Boundaries";
	private static final String KEY_AVAILABLE_SAMPLING_RATE_FACTORS = "Available sampling rate factors";
	/**
	 * Every line is "key\tvalue\n", for example "MD ID\t3\n". The key strings above make up the
	 * file format, so changing one changes what a parser must look for.
	 */
	private static final String keyValueStringFormat = "%s\t%s\n";

	/**
	 * Writes the given sensorUnits and the measurement devices of the
	 * activeDataStorers in a parsable form to a file called header.txt within
	 * the recordPath.
	 * 
	 * @param recordPath
	 *            The path for the record in which the header.txt will be
	 *            created.
	 * @param activeDataStorers
	 *            The list of data storers, which provide the measurement
	 *            devices as clones, which are written into header.txt
	 * @param sensorUnits
	 *            The list of sensor units, which are written into header.txt
	 *            with current configurations.
	 * @param recordId
	 *            The recordId for the current record.
	 */
	public void writeFiles(String recordPath,
			List<DataStorer> activeDataStorers, List<SensorUnit> sensorUnits,
			int recordId) {
		// FileWriter replaces an existing header.txt in the record directory.
		File parsableHeaderFile = new File(recordPath + File.separator
				+ "header.txt");
		BufferedWriter writerHeader = null;

		try {
			writerHeader = new BufferedWriter(new FileWriter(parsableHeaderFile));
			Iterator<SensorUnit> suIterator = sensorUnits.iterator();
			while (suIterator.hasNext()) {
				SensorUnit sensorUnit = suIterator.next();
				// The sensor unit block is written once, right before its first device. Units
				// without an active storer produce no lines at all.
				boolean sensorUnitWritten = false;
				Iterator<DataStorer> dsIterator = activeDataStorers.iterator();
				while (dsIterator.hasNext()) {
					DataStorer dataStorer = dsIterator.next();
					if (dataStorer.getAssociatedSensorUnit().equals(sensorUnit)) {
						if (!sensorUnitWritten) {
							sensorUnitWritten = true;
							writerHeader
									.write(sensorUnitToParsableString(dataStorer
											.getAssociatedSensorUnit()));
						}
						MeasurementDevice md = dataStorer
								.getAssociatedMeasurementDeviceClone();
						writerHeader.write(measurementDeviceToParsableString(md));
					}
				}
			}
		} catch (IOException e) {
			Controller
					.getInstance()
					.getErrorCallback()
					.handleException(
							new CermitException(null,
									"parsable header file could not be written.",
									e));
		} finally {
			try {
				if (writerHeader != null)
					writerHeader.close();
			} catch (IOException e) {
				Controller
						.getInstance()
						.getErrorCallback()
						.handleException(
								new CermitException(
										null,
										"buffered writer for parsable header file could not be closed",
										e));
			}
		}

	}

	/**
	 * Receives a sensor unit and creates a string containing all
	 * serializable relevant information.
	 * 
	 * @param su
	 *            The sensor unit, for which a string is to be created.
	 * @return A string of the given sensor unit, which can be serialized in a
	 *         file.
	 */
	private String sensorUnitToParsableString(SensorUnit su) {
		StringBuilder stringBuilder = new StringBuilder();
		Formatter formatter = new Formatter(stringBuilder);

		formatter
				.format(keyValueStringFormat, KEY_SU_NAME, su.getName());

		formatter.format(keyValueStringFormat, KEY_SU_ID, su
				.getDeviceDescriptor().getUniqueIdentifier());
		formatter.format(keyValueStringFormat, KEY_SU_SW_VERSION,
				su.getSwVersion());
		// Written as hex without a prefix, for example 255 becomes "ff".
		formatter.format(keyValueStringFormat, KEY_SU_SW_REVISION,
				Long.toHexString(su.getSwRevision()));
		formatter.format(keyValueStringFormat, KEY_SU_PROTOCOL_VERSION,
				su.getProtocolVersion());
		formatter.format(keyValueStringFormat, KEY_SU_PROTOCOL_REVISION,
				su.getProtocolRevision());
		formatter.format(keyValueStringFormat, KEY_SU_SERIALNUMBER,
				su.getSerialNumber());
		formatter.format(keyValueStringFormat, KEY_SU_HW_VERSION,
				su.getHwVersion());

		return stringBuilder.toString();
	}

	/**
	 * Receives a measurement device and creates a string containing all
	 * serializable relevant information.
	 * 
	 * @param md
	 *            The measurement device, for which a string is to be created.
	 * @return A string containing serializable information of the given
	 *         measurement device.
	 */
	private String measurementDeviceToParsableString(MeasurementDevice md) {
		StringBuilder stringBuilder = new StringBuilder();
		Formatter formatter = new Formatter(stringBuilder);

		formatter.format(keyValueStringFormat, KEY_MD_ID,
				String.valueOf(md.getID()));
		formatter.format(keyValueStringFormat, KEY_MD_TYPE, md.getType());
		formatter.format(keyValueStringFormat, KEY_SAMPLING_RATE,
				String.valueOf(md.getSamplingRateHz()));
		List<Channel> channels = md.getChannels();
		// The channel number is the position in the list, starting at 0. Reordering channels
		// changes their numbers in the file.
		for (int i = 0; i < channels.size(); i++) {
			stringBuilder.append(channelToParsableString(channels.get(i), i));
		}

		return stringBuilder.toString();
	}

	/**
	 * Receives a channel and creates a string containing all serializable
	 * relevant information.
	 * 
	 * @param ch
	 *            The channel, for which a string is to be created.
	 * @param channelNumber
	 *            The number of the channel, which is to be written into the
	 *            string.
	 * @return A string containing serializable information of the given channel
	 *         {@implNote} The channel number needs to be supplied, because the
	 *         channel number is not directly a (publicly) accessible property
	 *         of the channels. At the moment, the channel number depends on its
	 *         order with respect to the underling collection.
	 */
	private Object channelToParsableString(Channel ch, int channelNumber) {
		StringBuilder stringBuilder = new StringBuilder();
		Formatter formatter = new Formatter(stringBuilder);

		formatter.format(keyValueStringFormat, KEY_NUMBER,
				String.valueOf(channelNumber));
		formatter.format(keyValueStringFormat, KEY_NAME, ch.getName());
		listToParsableString(formatter, ch.getMetrics(), KEY_METRICS);
		formatter.format(keyValueStringFormat, KEY_METRIC_VALUES_SIGNED,
				String.valueOf(ch.isSigned()));
		formatter.format(keyValueStringFormat, KEY_SAMPLING_RATE_FACTOR,
				String.valueOf(ch.getSamplingRateFactor()));
		formatter.format(keyValueStringFormat, KEY_RESOLUTION,
				String.valueOf(ch.getResolutionBit()));
		formatter.format(keyValueStringFormat, KEY_RANGE_BOUNDARY_LOWER,
				String.valueOf(ch.getRangeLowerBound()));
		formatter.format(keyValueStringFormat, KEY_RANGE_BOUNDARY_UPPER,
				String.valueOf(ch.getRangeUpperBound()));
		formatter.format(keyValueStringFormat, KEY_CHANNEL_ACTIVE,
				String.valueOf(ch.isActive()));
		formatter.format(keyValueStringFormat, KEY_FORCED_ACTIVE,
				String.valueOf(ch.isForcedActive()));
		listToParsableString(formatter, ch.getAvailableResolutions(),
				KEY_AVAILABLE_RESOLUTIONS);
		listToParsableString(formatter, ch.getAvailableLowerBoundaries(),
				KEY_AVAILABLE_BOUNDARIES_LOWER);
		listToParsableString(formatter, ch.getAvailableUpperBoundaries(),
				KEY_AVAILABLE_BOUNDARIES_UPPER);
		listToParsableString(formatter, ch.getAvailableSamplingRateFactors(),
				KEY_AVAILABLE_SAMPLING_RATE_FACTORS);

		// Closing the formatter leaves the StringBuilder readable.
		formatter.close();
		return stringBuilder.toString();
	}

	/**
	 * This method adds the given collection of Integers or Strings to the given
	 * formatter with the given name for a readable string in the form "name \t
	 * val_1 \t val_2".
	 * 
	 * @param formatter
	 *            The Formatter with which a new line is to be written into has
	 *            to be supplied.
	 * @param objects
	 *            The collection of objects, of which all elements are to be
	 *            written into the string.
	 *            {@implNote} This method is picky which kind of object is
	 *            passed in! Only {@link Integer} and {@link String} objects are
	 *            supported. If objects of different type or object are passed
	 *            in, no string will be written!
	 * @param name
	 *            The name of the collection, which will be written into the
	 *            file.
	 */
	private void listToParsableString(Formatter formatter,
			List<? extends Object> objects, String name) {

		// Only the first element's type is checked
		if (objects.size() > 0
				&& (objects.get(0) instanceof Integer || objects.get(0) instanceof String)) {
			// For example, [8, 12, 16] under "Available resolutions" gives "Available
			// resolutions\t8\t12\t16\n". An empty list writes no line, so a missing key means an
			// empty list. Later elements are written via toString whatever their type.
			String values = objects.get(0).toString();

			for (int i = 1; i < objects.size(); i++) {
				values = values + "\t" + objects.get(i);
			}

			formatter.format(keyValueStringFormat, name, values);
		}
	}
}
