/*
 * Synchronises a sensor unit's clock with the manager's clock. run() registers as a control
 * observer on the unit's messenger and then repeats a fixed number of times: it sends a read-time
 * command, notes the send time and blocks until update() queues a receive time for each
 * RspSensorUnitTime response. Half the median round trip is added to the manager time when setting
 * the unit's clock. After that the observer is removed, the unit is told the sync finished and the
 * optional callback gets the statistics.
 */
package de.torteria.cermit.commandinterface;

import de.torteria.cermit.eventinterface.ICtrlObserver;
import de.torteria.cermit.messages.ControlMessage;
import de.torteria.cermit.messages.RspSensorUnitTime;

import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;

public class TimeStampSynchronizer extends Thread implements ICtrlObserver {
	public class TimeSyncStatistics
	{
		private int cnt = 0;
		/**
		 * The array is sized once to the configured iteration count and sorted only when the last
		 * sample fills it, so getMedian, getMin and getMax expect a full array.
		 */
		private long[] deltaTimes = new long[Controller.getInstance().getProtocolConstants().getSYNCHRONIZING_ITERATIONS()];

		public void addSample(long sendTime, long receiveTime)
		{
			deltaTimes[cnt] = receiveTime - sendTime;

			cnt++;

			if(cnt == deltaTimes.length)
			{
				Arrays.sort(deltaTimes);
			}
		}

		public long getMedian()
		{
			final int length = deltaTimes.length;

			// With 5 samples the median is the sorted value at index 2. With 4 samples it is the
			// mean of indexes 1 and 2, so 10 and 14 give 12.
			if (length % 2 == 1) {
				return deltaTimes[length / 2];
			} else {
				return (deltaTimes[(length / 2) - 1] + deltaTimes[length / 2]) / 2;
			}
		}

		public long getStdDev()
		{
			long var = 0;
			long mean = this.getMean();

			for(int i = 0; i< deltaTimes.length;i++)
			{
				var += ((deltaTimes[i]-mean)*(deltaTimes[i]-mean));
			}

			// Sample variance divides by n-1. Every step uses long arithmetic, so fractional parts
			// are cut off before the square root.
			var /= (deltaTimes.length -1);

			return Math.round(Math.sqrt(var));
		}
		public long getMax() { return deltaTimes[deltaTimes.length -1]; }
		public long getMean() {
			long sum =0;
			for(int i=0;i < deltaTimes.length;i++)
				sum+=deltaTimes[i];
			return sum/deltaTimes.length;
		}
		public long getMin()
		{
			return deltaTimes[0];
		}
		public long getSpan()
		{
			return getMax()-getMin();
		}

		@Override
		public String toString()
		{
			return "TimeSyncStatistics from " +deltaTimes.length+" Samples. Median: "+getMedian()+", Mean: "+getMean()+", StdDev: "+getStdDev()+", Min: "+getMin()+", Max: "+getMax()+", Span: "+getSpan()+
					"\nValues: "+ Arrays.toString(deltaTimes);
		}
	}
	public interface ISynchronizedCallback
	{
		public void onSynchronized(TimeSyncStatistics statistics);
	}

	private Date sendDate = null;
	/**
	 * Hands receive times from the messenger thread, through update(), to the blocked run() loop.
	 */
	private LinkedBlockingQueue<Date> queue = new LinkedBlockingQueue<>();
	private SensorUnit associatedSensorUnit;
	private ISynchronizedCallback synchronizedCallback = null;

	private TimeSyncStatistics timeSyncStats;

	public TimeStampSynchronizer(SensorUnit associatedSensorUnit)
	{
		this.associatedSensorUnit = associatedSensorUnit;
	}

	public void setSynchronizedCallback(ISynchronizedCallback callback)
	{
		this.synchronizedCallback = callback;
	}
	public void run()
	{
		associatedSensorUnit.messenger.registerCtrlObserver(this);

		timeSyncStats = new TimeSyncStatistics();

		for(int i=0; i< Controller.getInstance().getProtocolConstants().getSYNCHRONIZING_ITERATIONS(); i++) {
			// Send
			associatedSensorUnit.cmdReadSensorUnitTime();
			sendDate = new Date();

			// Receive
			try {
				Date receiveDate = queue.take();

				timeSyncStats.addSample(sendDate.getTime(), receiveDate.getTime());

			} catch (InterruptedException e) {
				// On interrupt the error is reported and the observer removed. The clock is not
				// set and neither callback fires.
				Controller.getInstance().getErrorCallback().handleException(new CermitException(associatedSensorUnit.getDeviceDescriptor(), "Synchronising the time stamp of Sensor Unit \"" + associatedSensorUnit.getName() + "\" was aborted " , e));
				associatedSensorUnit.messenger.unregisterCtrlObserver(this);

				return;
			}
		}

		// For example, a median round trip of 40 ms gives a one-way estimate of 20 ms added to the
		// manager time.
		long sendTimeEstimate = timeSyncStats.getMedian()/2;
		associatedSensorUnit.cmdSetSensorUnitTime(Controller.getInstance().getManagerTime()+sendTimeEstimate);

		associatedSensorUnit.messenger.unregisterCtrlObserver(this);
		associatedSensorUnit.onTimeSyncFinished();

		if (synchronizedCallback!=null)
			synchronizedCallback.onSynchronized(timeSyncStats);
	}

	@Override
	public void update(ControlMessage ctrlMessage) {
		// All other control messages are ignored. Each matching response adds exactly one receive
		// time to the queue.
		if (ctrlMessage instanceof RspSensorUnitTime)
		{
			queue.add(new Date());
		}
	}
}
