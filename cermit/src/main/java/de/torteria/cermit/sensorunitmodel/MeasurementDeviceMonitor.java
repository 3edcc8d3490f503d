/*
 * Judges the health of one measurement device from the data messages it receives.
 * updateMeasurement records the local receive time, the gap between consecutive device timestamps,
 * and whether the message carried any metric other than 0 or -1. isHealthy combines that validity
 * flag with a recency check and a frequency check. Both checks compare against the period implied
 * by the device's sampling rate, using percentage tolerances. Most public methods are synchronized
 * on the monitor, so updates from the data path and queries from other threads see consistent
 * values.
 */
package de.torteria.cermit.sensorunitmodel;

import de.torteria.cermit.messages.DataMessageSingle;

import java.util.Date;

public class MeasurementDeviceMonitor {

	/**
	 * SensorUnitMonitor calls onUpdate after each message for a device and after each state change
	 * of the unit.
	 */
	public interface IMeasurementDeviceMonitorCallback {
		void onUpdate();
	}

    /**
     * Tolerances given as a percentage of the expected period; 150 allows up to 1.5 periods.
     */
    private final int maxDiffPercentage_frequency;
    private final int maxDiffPercentage_receive;
    
	private final MeasurementDevice measurementDevice;

	/**
	 * -1 means no message has arrived yet.
	 */
	private long lastMeasurementRcvTime = -1;
	private long lastMeasurementTimestamp = -1;

	private boolean measuring;
	/**
	 * Stays -1 until two messages have been seen, and estimateMeasurementPeriod reads -1 as
	 * "unknown".
	 */
	private long timeDiffMeasurementTimestamps = -1;
	private boolean dataValid = false;

	public MeasurementDeviceMonitor(MeasurementDevice md, int maxDiffPercentage_receive, int maxDiffPercentage_frequency) {
		this.measurementDevice = md;
		this.maxDiffPercentage_receive = maxDiffPercentage_receive;
        this.maxDiffPercentage_frequency = maxDiffPercentage_frequency;
	}
	
	public MeasurementDevice getMeasurementDevice() {
		return measurementDevice;
	}
	
	/**
	 * The gap is taken only once a previous timestamp exists; for example, timestamps 1000 and
	 * then 1020 give a gap of 20, which is compared against periods in milliseconds.
	 */
	public synchronized void updateMeasurement(DataMessageSingle message, Date now) {
		lastMeasurementRcvTime = now.getTime();
		final long timestamp = message.getTime();
		if (lastMeasurementTimestamp >= 0)
			timeDiffMeasurementTimestamps = timestamp - lastMeasurementTimestamp;
		lastMeasurementTimestamp = timestamp;

		dataValid = checkDataValid(message);
	}

	/**
	 * Returns 0 before the first message, so hasReceivedRecently counts a device that has never
	 * sent as recent whenever the tolerance is positive.
	 */
	public synchronized long getTimeDiffLastReceiveToNow(Date now) {
		long timeDiffReceiveToNowMs = 0;
		if (lastMeasurementRcvTime >= 0)
			timeDiffReceiveToNowMs = now.getTime() - lastMeasurementRcvTime;
		return timeDiffReceiveToNowMs;
	}

	public synchronized void setMeasuring(boolean measuring) {
		this.measuring = measuring;
	}

	public synchronized boolean isMeasuring() {
		return measuring;
	}

	/**
	 * While measuring, appends the timestamp gap, the frequency derived from it (a 20 ms gap shows
	 * as 50 Hz), and the age of the last receive. It also flags invalid data; when not measuring,
	 * only the device text is returned.
	 */
	@Override
	public synchronized String toString() {
		String timeDiffStr = "";
		if (isMeasuring()) {
			Date now = new Date();
			long timeDiffReceiveToNowMs = getTimeDiffLastReceiveToNow(now);
			
			timeDiffStr = "last: " + (timeDiffReceiveToNowMs >= 0 ? timeDiffReceiveToNowMs + " ms ago" : "?");
			double measPeriod = estimateMeasurementPeriod();
			long freq = (long)(measPeriod >= 0.0 ? 1000.0/measPeriod : 0);
			timeDiffStr = "(dt=" + timeDiffMeasurementTimestamps + " ms (" + freq + " Hz), " + timeDiffStr + ")";
			
			if (!isDataValid()) {
				timeDiffStr += " INVALID";
			}
		}
		return measurementDevice.toString() + " " + timeDiffStr;
	}
	
	public synchronized boolean isDataValid() {
		return dataValid;
	}
	
	public synchronized boolean isHealthy() {
		return isDataValid() && hasReceivedRecently() && isFrequencyOK();
	}

    /**
     * Example: at 50 Hz the period is 20 ms, and with a tolerance of 150 the limit is 30 ms, so a
     * message received 25 ms ago passes. Math.abs also accepts a receive time that lies after now.
     */
    public boolean hasReceivedRecently() {
        Date now = new Date();
        long timeDiff = getTimeDiffLastReceiveToNow(now);
        double periodMS = getExpectedMeasurementPeriod();

        return Math.abs(timeDiff) < periodMS*maxDiffPercentage_receive/100;
    }

    /**
     * An unknown estimate counts as OK. Otherwise, for example, expected 20 ms, estimated 24 ms
     * and a tolerance of 25 give a limit of 5 ms, so a difference of 4 passes.
     */
    public boolean isFrequencyOK() {
        double periodMS = getExpectedMeasurementPeriod();
        double estimatedPeriodMS = estimateMeasurementPeriod();
        if (estimatedPeriodMS < 0)
            return true;

        return Math.abs(estimatedPeriodMS-periodMS) < periodMS*maxDiffPercentage_frequency/100;
    }

    private double getExpectedMeasurementPeriod() {
        return 1000.0 / measurementDevice.getSamplingRateHz();
    }
	
	/**
	 * A message whose metrics are all 0 or -1, or that has no metrics, is marked invalid; one
	 * other value is enough to make it valid.
	 */
	protected boolean checkDataValid(DataMessageSingle msg) {
		Integer[] metrics = msg.getMetrics();
		boolean valid = false;
		for (Integer m : metrics) {
			if (m != 0 && m != -1) {
				valid = true;
				break;
			}
		}
		return valid;
	}
	
	/**
	 * The absolute value keeps the estimate positive when a timestamp is older than the one before
	 * it.
	 */
	private double estimateMeasurementPeriod() {
		if (timeDiffMeasurementTimestamps == -1) {
			return -1.0;
		} else {
			return Math.abs(timeDiffMeasurementTimestamps);
		}
	}

}
