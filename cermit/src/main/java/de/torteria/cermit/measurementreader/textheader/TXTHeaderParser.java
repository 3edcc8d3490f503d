/*
 * Builds an XMeasurementSetup from a tab-separated header file in one pass, line by line. Three
 * cursors, su, md and ch, hold the last unit, device and channel created. Each key sets a field on
 * the cursor of its level, so a key must come after the opening key of its level. A new unit
 * leaves md and ch on the previous unit's objects until its own "MD ID" and "Channel number" lines
 * arrive. Keys not listed in the switch are skipped.
 */
package de.torteria.cermit.measurementreader.textheader;

import de.torteria.cermit.configuration.measurement.XChannelConfiguration;
import de.torteria.cermit.configuration.measurement.XMeasurementDeviceConfiguration;
import de.torteria.cermit.configuration.measurement.XMeasurementSetup;
import de.torteria.cermit.configuration.measurement.XSensorUnitConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * Reads a header.txt as the manager's TXTHeaderFileWriter writes it: one "key&lt;TAB&gt;value" line
 * each. "Sensor Unit name" starts a sensor unit, "MD ID" a measurement device of the last unit and
 * "Channel number" a channel of the last device. List values are tab-separated; a list key that is
 * missing stands for an empty list.
 */
public class TXTHeaderParser {

	public static XMeasurementSetup parseFromHeader(File headerFile) throws IOException {
		XMeasurementSetup setup = new XMeasurementSetup();
		// The cursors start null. A unit, device or channel key seen before its opening key
		// ("Sensor Unit name", "MD ID", "Channel number") throws NullPointerException.
		XSensorUnitConfiguration su = null;
		XMeasurementDeviceConfiguration md = null;
		XChannelConfiguration ch = null;
		// The reader is closed even when a parse throws. FileReader decodes with the platform
		// default charset.
		try (BufferedReader reader = new BufferedReader(new FileReader(headerFile))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// split drops trailing empty strings, so "Metrics\t" gives parts ["Metrics"],
				// value "" and an empty values list. An empty line gives [""] and matches no case.
				String[] parts = line.split("\t");
				String value = parts.length > 1 ? parts[1] : "";
				// For "Metrics\tax\tay", value is "ax" and values is [ax, ay]. A new list is made
				// for each line, so no two channels share one.
				List<String> values = new LinkedList<>();
				for (int i = 1; i < parts.length; i++) {
					values.add(parts[i]);
				}
				switch (parts[0]) {
				case "Sensor Unit name":
					su = new XSensorUnitConfiguration();
					su.setName(value);
					setup.addSuConfiguration(su);
					break;
				case "Sensor Unit ID":
					su.setId(value);
					break;
				case "Software version":
					// A numeric key without a value parses "", which throws NumberFormatException
					// out of the method.
					su.setSwVersion(Long.valueOf(value));
					break;
				case "Software revision":
					su.setSwRevision(value);
					break;
				case "Protocol version":
					su.setProtoVersion(Long.valueOf(value));
					break;
				case "Protocol revision":
					su.setProtoRevision(Long.valueOf(value));
					break;
				case "Serial number":
					su.setHwSerialNo(Long.valueOf(value));
					break;
				case "Hardware version":
					su.setHwVersion(Long.valueOf(value));
					break;
				case "MD ID":
					md = new XMeasurementDeviceConfiguration();
					md.setId(Integer.parseInt(value));
					// The device is attached to the current unit when it is created, so the Type
					// and sampling rate lines that follow edit it in place.
					su.addMeasurementDeviceConfiguration(md);
					break;
				case "Type":
					md.setType(value);
					break;
				case "Sampling Rate in Hz":
					md.setSamplingRate_Hz(Integer.parseInt(value));
					break;
				case "Channel number":
					ch = new XChannelConfiguration();
					ch.setNumber(Integer.parseInt(value));
					md.addChannel(ch);
					break;
				case "Channel name":
					ch.setName(value);
					break;
				case "Metrics":
					ch.setMetrics(values);
					break;
				case "Metric values are signed":
					// parseBoolean gives true only for "true" in any case and false for anything
					// else, without throwing.
					ch.setSigned(Boolean.parseBoolean(value));
					break;
				case "Individual sampling rate factor":
					ch.setSamplingRateFactor(Integer.parseInt(value));
					break;
				case "Resolution":
					ch.setResolution(Integer.parseInt(value));
					break;
				case "Range lower boundary":
					ch.setRangeBoundaryLower(Integer.parseInt(value));
					break;
				case "Range upper boundary":
					ch.setRangeBoundaryUpper(Integer.parseInt(value));
					break;
				case "Channel active":
					ch.setActive(Boolean.parseBoolean(value));
					break;
				case "Forced active":
					ch.setForcedActive(Boolean.parseBoolean(value));
					break;
				case "Available resolutions":
					// A list element that is not a number makes toIntegers throw
					// NumberFormatException.
					ch.setAvailableResolutions(toIntegers(values));
					break;
				case "Available lower Boundaries":
					ch.setAvailableBoundariesLower(toIntegers(values));
					break;
				case "Available upper Boundaries":
					ch.setAvailableBoundariesUpper(toIntegers(values));
					break;
				case "Available sampling rate factors":
					ch.setAvailableSamplingRateFactors(toIntegers(values));
					break;
				}
			}
		}
		return setup;
	}

	/**
	 * Converts each string in order. An empty input gives an empty list.
	 */
	private static List<Integer> toIntegers(List<String> values) {
		List<Integer> res = new LinkedList<>();
		for (String v : values) {
			res.add(Integer.valueOf(v));
		}
		return res;
	}
}
