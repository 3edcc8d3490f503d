/*
 * Describes one sensor channel: its fixed identity (name, unit, metric names, signedness) and its
 * adjustable settings (sampling rate factor, resolution, range bounds, active flag), each next to
 * a list of allowed values. The constructor stores every argument as given, without copying. The
 * setters change only the settings and never check them against the allowed-value lists. clone
 * makes a new Channel with its own copies of the allowed-value and calibration-name lists, but it
 * shares the metrics list. toInfoString renders everything as an indented text block and uses
 * listToInfo for the list fields.
 */
package de.torteria.cermit.sensorunitmodel;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

public class Channel implements Cloneable {
	private final String name;
	private final String unit;
	/**
	 * The size of this list is the number of raw values this channel adds to a device's
	 * concatenated metrics array; MeasurementDevice counts and scales values per channel by this
	 * size.
	 */
	private final List<String> metrics;
	/**
	 * When true, MeasurementDevice.scaleMetrics leaves the lower bound out of the scaled value, so
	 * raw values are treated as offsets around zero.
	 */
	private final boolean signed;

	private int samplingRateFactor;
	/**
	 * Number of bits in a raw value; scaling divides the range by 2^resolutionBit - 1, so 8 bits
	 * gives 255 steps.
	 */
	private int resolutionBit;

	/**
	 * With rangeUpperBound, this is the physical range that raw values from 0 to the full
	 * resolution are mapped onto.
	 */
	private int rangeLowerBound;
	private int rangeUpperBound;

	private boolean active;

	/**
	 * Allowed values for the matching settings; these lists are informational only, since no
	 * setter checks against them.
	 */
	private List<Integer> availableResolutions;

	private List<Integer> availableLowerBoundaries;
	private List<Integer> availableUpperBoundaries;
	private List<Integer> availableSamplingRateFactors;
	private boolean forcedActive;
	private boolean hasSymmetricBounds;
	private final List<String> calibValueNames;

	/**
	 * All lists are kept by reference, so the caller's lists and this channel stay linked; clone
	 * and toInfoString both need every list to be non-null.
	 */
	public Channel(String name, String unit, List<String> metrics, boolean signed, int samplingRateFactor, int resolutionBit,
			int rangeLowerBound, int rangeUpperBound, boolean active, List<Integer> availableResolutions,
			List<Integer> availableLowerBoundaries, List<Integer> availableUpperBoundaries,
			List<Integer> availableSamplingRateFactors,
			List<String> calibrationValueNames,
			boolean forcedActive, boolean hasSymmetricBounds) {

		this.name = name;
		this.unit = unit;
		this.metrics = metrics;

		this.signed = signed;

		this.samplingRateFactor = samplingRateFactor;
		this.resolutionBit = resolutionBit;
		this.rangeLowerBound = rangeLowerBound;
		this.rangeUpperBound = rangeUpperBound;
		this.active = active;

		this.availableResolutions = availableResolutions;
		this.availableLowerBoundaries = availableLowerBoundaries;
		this.availableUpperBoundaries = availableUpperBoundaries;
		this.availableSamplingRateFactors = availableSamplingRateFactors;

		this.calibValueNames = calibrationValueNames;
		this.forcedActive = forcedActive;
		this.hasSymmetricBounds = hasSymmetricBounds;
	}

	/**
	 * Builds the copy through the constructor instead of super.clone, so the declared exception is
	 * never raised here; changes to the clone's option lists do not reach the original, but the
	 * metrics list is still shared.
	 */
	@Override
	protected Channel clone() throws CloneNotSupportedException {
		return new Channel(name, unit, metrics, signed, samplingRateFactor, resolutionBit, rangeLowerBound, rangeUpperBound, active, 
				new ArrayList<>(availableResolutions), new ArrayList<>(availableLowerBoundaries), new ArrayList<>(availableUpperBoundaries), 
				new ArrayList<>(availableSamplingRateFactors), new ArrayList<>(calibValueNames),
				forcedActive, hasSymmetricBounds);
	}

	/**
	 * Prints the header as a right-aligned number, a dot padded to three columns, and the name;
	 * for example, channel 2 named Temp gives "  2.  Temp".
	 */
	public String toInfoString(int channelNumber) {
		StringBuilder stringBuilder = new StringBuilder();

		Formatter formatter = new Formatter(stringBuilder);
		// Labels are padded to 35 columns and values are right-aligned in 6 columns; booleans go
		// through String.valueOf so they can use the string format.
		String format = "\t%-35s:%6d\n";
		String strFormat = "\t%-35s:%6s\n";

		formatter.format("%3d%-3s%-1s\n", channelNumber, ".", name);
		formatter.format(strFormat, "Unit", unit);
		listToInfo(formatter, metrics, "Metrics");
		formatter.format(strFormat, "Signed", String.valueOf(signed));
		formatter.format(format, "Sampling rate factor", samplingRateFactor);
		formatter.format(format, "Resolution", resolutionBit);
		formatter.format(format, "Range lower bound", rangeLowerBound);
		formatter.format(format, "Range upper bound", rangeUpperBound);
		formatter.format(strFormat, "Active", String.valueOf(active));
		formatter.format(strFormat, "Forced active", String.valueOf(forcedActive));
		formatter.format(strFormat, "Has symmetric bounds", String.valueOf(hasSymmetricBounds));
		listToInfo(formatter, availableResolutions, "Available resolutions");
		listToInfo(formatter, availableLowerBoundaries, "Available boundaries lower");
		listToInfo(formatter, availableUpperBoundaries, "Available boundaries upper");
		listToInfo(formatter, availableSamplingRateFactors, "Available sampling rate factors");
		// The formatter writes straight into the builder, so closing it keeps the text already
		// written and the builder can still be read.
		formatter.close();

		return stringBuilder.toString();
	}

	/**
	 * Joins the elements with ", ", so [8, 12, 16] prints as "8, 12, 16" after the padded label,
	 * with no colon. An empty list, or one whose first element is neither Integer nor String,
	 * prints no line at all.
	 */
	private void listToInfo(Formatter formatter, List<? extends Object> objects, String name) {
		if (objects.size() > 0 && (objects.get(0) instanceof Integer || objects.get(0) instanceof String)) {
			String values = objects.get(0).toString();
			for (int i = 1; i < objects.size(); i++) {
				values = values + ", " + objects.get(i);
			}
			formatter.format("\t%-35s%-1s\n", name, values);
		}
	}
	
	public String getUnit() {
		return unit;
	}
	
	public String getName() {
		return name;
	}

	public int getSamplingRateFactor() {
		return samplingRateFactor;
	}

	public boolean hasSymmetricBounds() {
		return hasSymmetricBounds;
	}

	public void setSamplingRateFactor(int samplingRateFactor) {
		this.samplingRateFactor = samplingRateFactor;
	}

	public int getResolutionBit() {
		return resolutionBit;
	}

	public List<String> getCalibValueNames() {
		return calibValueNames;
	}

	public void setResolutionBit(int resolutionBit) {
		this.resolutionBit = resolutionBit;
	}

	public int getRangeLowerBound() {
		return rangeLowerBound;
	}

	public void setRangeLowerBound(int rangeLowerBound) {
		this.rangeLowerBound = rangeLowerBound;
	}

	public int getRangeUpperBound() {
		return rangeUpperBound;
	}

	public void setRangeUpperBound(int rangeUpperBound) {
		this.rangeUpperBound = rangeUpperBound;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public List<String> getMetrics() {
		return metrics;
	}

	public List<Integer> getAvailableResolutions() {
		return availableResolutions;
	}

	public List<Integer> getAvailableLowerBoundaries() {
		return availableLowerBoundaries;
	}

	public List<Integer> getAvailableUpperBoundaries() {
		return availableUpperBoundaries;
	}

	public List<Integer> getAvailableSamplingRateFactors() {
		return availableSamplingRateFactors;
	}

	public boolean isForcedActive() {
		return forcedActive;
	}

	public boolean isSigned() {
		return signed;
	}

}
