/*
 * Models one measurement device: its ID, type code, sampling rate, ordered channels and
 * calibration data. setCalibrationData keeps the raw bytes and decodes them into ints, which the
 * calibration getters then read. scaleMetrics walks the channels in list order and uses each
 * channel's metric count, range and resolution to turn a concatenated raw metrics array into
 * physical values. clone copies the channels and the sampling rate list, and it decodes a copy of
 * the calibration bytes again.
 */
package de.torteria.cermit.sensorunitmodel;

import de.torteria.cermit.messages.MessageBuffer;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

public class MeasurementDevice implements Cloneable {
	
	private int ID;
	private final int mdTypeCode;
	
	private String type;
	private int samplingRateHz;
	
	private List<Channel> channels;
	
	/**
	 * Both start empty, so counts are zero until setCalibrationData runs; calibrationValues is
	 * derived from the raw bytes and is refreshed only by that method.
	 */
	private byte[] calibrationRawData = new byte[0];
	private int[] calibrationValues = new int[0];
	
	/**
	 * setSamplingRateHz does not check its argument against this list.
	 */
	private List<Integer> availableSamplingRates;
	
	public MeasurementDevice(String type, int ID, int mdTypeCode, List<Channel> channels, int samplingRateHz, List<Integer> availableSamplingRates) {
		this.type = type;
		this.ID = ID;
		this.mdTypeCode = mdTypeCode;
		this.channels = channels;
		this.samplingRateHz = samplingRateHz;
		this.availableSamplingRates = availableSamplingRates;
	}
	
	/**
	 * Each channel is cloned through Channel.clone. The calibration bytes are copied and passed
	 * through setCalibrationData, so the clone rebuilds its own decoded values rather than sharing
	 * the array.
	 */
	@Override
	public MeasurementDevice clone() throws CloneNotSupportedException {
		ArrayList<Channel> clonedChannels = new ArrayList<>();
		for (Channel channel : channels) {
			clonedChannels.add(channel.clone());
		}
		
		MeasurementDevice clone = new MeasurementDevice(type, ID, mdTypeCode, clonedChannels, samplingRateHz, new ArrayList<>(availableSamplingRates));
		
		if (calibrationRawData != null) {
			clone.setCalibrationData(calibrationRawData.clone());
		}
		return clone;
	}
	
	@Override
	public String toString() {
		return ID + " (" + type + ")";
	}
	
	/**
	 * Channels are numbered from 0 in list order, and each channel block is followed by a blank
	 * line.
	 */
	public String toInfoString() {
		StringBuilder stringBuilder = new StringBuilder();
		
		Formatter formatter = new Formatter(stringBuilder);
		String numberFormat = "%-35s:%6d\n";
		String stringFormat = "%-35s:%1s\n";
		formatter.format(numberFormat, "ID",                       ID);
		formatter.format(stringFormat, "Type",                     type);
		formatter.format(numberFormat, "Sampling Rate",            samplingRateHz);

		stringBuilder.append("\n\nChannels: \n\n");
		for (int i = 0; i < channels.size(); i++)
			stringBuilder.append(channels.get(i).toInfoString(i)+"\n");
		
		return stringBuilder.toString();
	}
	
	/**
	 * This sum is the number of entries scaleMetrics consumes from its input.
	 */
	public int getTotalNumberOfMetrics() {
		int count = 0;
		for (Channel channel : channels) {
			count += channel.getMetrics().size();
		}
		return count;
	}
	
	public int getID() {
		return ID;
	}
	
	public List<Channel> getChannels() {
		return channels;
	}

	public int getSamplingRateHz() {
		return samplingRateHz;
	}

	public void setSamplingRateHz(int samplingRateHz) {
		this.samplingRateHz = samplingRateHz;
	}

	public List<Integer> getAvailableSamplingRates() {
		return availableSamplingRates;
	}

	public String getType() {
		return type;
	}
	
	public byte[] getCalibrationRawData() {
		return calibrationRawData;
	}
	
	/**
	 * Keeps the given array itself, not a copy, and reads it four bytes at a time with
	 * MessageBuffer.getInt; for example, 12 bytes yield 3 calibration values.
	 */
	public void setCalibrationData(byte[] calibrationData) {
		this.calibrationRawData = calibrationData;
		MessageBuffer mb = MessageBuffer.wrap(calibrationData);
		this.calibrationValues = new int[mb.limit()/4];
		int cvIndex = 0;
		while (mb.position() < mb.limit()) {
			calibrationValues[cvIndex++] = mb.getInt();
		}
	}
	
	public int getCalibValueCount() {
		return calibrationValues.length;
	}
	
	public int[] getCalibCalues() {
		return calibrationValues;
	}
	
	/**
	 * An index outside the array returns 0, which cannot be told apart from a stored value of 0.
	 */
	public int getCalibValue(int index) {
		int back = 0;
		if (index >= 0 && index < calibrationValues.length) {
			back = calibrationValues[index];
		}
		return back;
	}
	
	/**
	 * @param metrics the metrics of all channels concatenated (same representation as
	 * in the data messages)
	 * @return the scaled value of the given metrics
	 */
	public double[] scaleMetrics(Integer[] metrics) {
		// The input must hold at least getTotalNumberOfMetrics() entries; any entries beyond that
		// total stay 0.0 in the result.
		double[] scaledRes = new double[metrics.length];
		int mpos = 0;
		for (Channel ch : channels) {
			int nrMetricsInChannel = ch.getMetrics().size();
			double lb = ch.getRangeLowerBound();
			double ub = ch.getRangeUpperBound();
			double resolution = ch.getResolutionBit();
			for (int i = 0; i < nrMetricsInChannel; i++) {
				// Example for an unsigned channel with bounds 0 to 100 and 8 bits: the step is
				// 100/255, so raw 51 gives 20.0. With bounds -50 to 50, raw 0 gives -50 and raw
				// 255 gives 50. If that channel is signed, raw -51 gives -20.0, because the lower
				// bound is not added.
				double scaledVal = ((ub-lb) / (Math.pow(2, resolution)-1)) * metrics[mpos + i];
				if (!ch.isSigned()) // add lower bound only for unsigned channels
					scaledVal += lb;
				scaledRes[mpos + i] = scaledVal;
			}
			mpos += nrMetricsInChannel;
		}
		return scaledRes;
	}

	public int getMdTypeCode() {
		return mdTypeCode;
	}
}
