package de.torteria.cermit.processing;

import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.eventinterface.IDataObserver;
import de.torteria.cermit.eventinterface.IStateChangedCallback;
import de.torteria.cermit.messages.DataMessage;
import de.torteria.cermit.messages.DataMessageSingle;
import de.torteria.cermit.messages.IDataMessageHelper;
import de.torteria.cermit.sensorunitmodel.StateSensorUnit;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The {@link AbstractDataProcessor} should provide a simple asynchronous method of processing live data.<br>
 * It registers itself to a {@link SensorUnit}. The {@link SensorUnit}s data will be cached in an internal queue and processed asynchronously in another thread.<br>
 * The implementation of the abstract methods determines what {@link SensorUnit}s in what {@link StateSensorUnit} are of interest for the user
 * and where their data should be forwarded to.<br>
 * The asynchronous thread can be stopped manually or the processor can be {@link #shutdown()} in order to free the resources
 * the Data Processor uses (references to {@link SensorUnit}s, etc.). 
 * Additionally {@link SensorUnit}s can be registered manually later on using {@link #registerToSensorUnit(SensorUnit)}
 * to provide more flexibility.<br>
 * This class can deal with any data.
 *
 */
public abstract class AbstractDataProcessor implements IStateChangedCallback
{
	/**
	 * The working thread that handles live data of sensor units.
	 */
	private Thread workingThread = null;
	/**
	 * The thread has two parts: First simply wrapping the DataMessage's data to a list.
	 * The second part needs to parse the data and do something with it.
	 * The first part will not be done in the working thread, but can be done in any thread (this is why this is an instance)
	 */
	private IDataMessageHelper dataMessageHelper;
	/**
	 * The data messages that are received by the registered {@link SensorUnit}s after wrapping them in the {@link #dataMessageHelper}.
	 */
	private BlockingQueue<DataMessageSingle> messageQueue = new LinkedBlockingQueue<>();
	/**
	 * The data observer gets notified when a new {@link DataMessage} arrives.
	 */
	private IDataObserver dataObserver;
	/**
	 * determines the processor's name for displaying it to a human
	 */
	private final String name;
	/**
	 * cache for removing it from the sensor units, when {@link #shutdown()} is called.
	 */
	private List<SensorUnit> sensorUnits = new LinkedList<>();
	
	/**
	 * initialize the process asynchronously processing the {@link SensorUnit}s data
	 * @param name the displayed name of the data processor
	 */
	public AbstractDataProcessor(String name)
	{
		this.name = name;
		// This helper only queues the message, so the thread delivering the data is never blocked
		// by updateData.
		dataMessageHelper = new IDataMessageHelper() 
		{
			@Override
			public void processMessage(DataMessageSingle singleMsg) 
			{
				// The queue is unbounded, so add never blocks or fails for lack of room; while
				// processing is stopped, messages pile up here.
				messageQueue.add(singleMsg);
			}
		};
		dataObserver = new IDataObserver() 
		{
			
			@Override
			public void update(DataMessage dataMessage) 
			{
				dataMessage.processDataMessage(dataMessageHelper);
			}
		};
	}

	/**
	 * The unit is kept so that shutdown can later remove both observers again.
	 */
	public synchronized void registerToSensorUnit(SensorUnit sensorUnit)
	{
		sensorUnits.add(sensorUnit);
		sensorUnit.registerStateChangeObserver(this);
		sensorUnit.registerDataObserver(dataObserver);
	}
	
	/**
	 * stops the data processing and unregisteres the {@link SensorUnit}s (freeing them for garbage collection).<br>
	 * Nothing can be processed after this. Instead a new Dataprocessor has to be instantiated to process the data.
	 */
	public synchronized void shutdown()
	{
		// Stopping first waits for the worker to finish its current updateData before the
		// observers are removed.
		stopProcessing();
		for(SensorUnit su : sensorUnits)
		{
			su.unregisterDataObserver(dataObserver);
			su.unregisterStateChangeObserver(this);
		}
	}
	
	/**
	 * shuts the processing down. can be started again later
	 * Note: registered {@link SensorUnit}s caches their data during this state
	 */
	public synchronized void stopProcessing()
	{
		// workingThread is never reset to null; a second call interrupts a finished thread, and
		// join then returns at once.
		if(workingThread != null)
		{
			workingThread.interrupt();
			try 
			{
				// join blocks until the worker sees the interrupt, which may be after a running
				// updateData returns.
				workingThread.join();
			} 
			catch (InterruptedException e) 
			{
				Thread.currentThread().interrupt();
			}
		}
	}
	
	/**
	 * starts the thread, invoking the abstract methods <br>
	 * Note: The cached {@link SensorUnit} data is cleared before starting.<br>
	 * to collect data for processing use {@link #registerToSensorUnit(SensorUnit)}.
	 */
	public synchronized void startProcessing()
	{
		// Data cached while processing was stopped is dropped here.
		messageQueue.clear();
		workingThread = new Thread(new Runnable(){
			@Override
			public void run() 
			{
				boolean isRunning = true;
				while(isRunning)
				{
					// poll throws InterruptedException when interrupted while waiting, or when the
					// flag is already set; this is the worker's only exit.
					try
					{
						//Take takes forever
						DataMessageSingle msg = messageQueue.poll(1000, TimeUnit.MILLISECONDS);
						if(msg != null) 
						{
							updateData(msg);
						}
					}
					catch (InterruptedException ex)
					{
						// Any other exception thrown by updateData ends the worker without this
						// flag being reset.
						isRunning = false;
					}
				}
			}
		});
		workingThread.start();
	}
	
	/**
	 * get the name of the data processor
	 * @return name, determined at object construction.
	 */
	public String getName()
	{
		return name;
	}
	
	/**
	 * will be invoked in a seperate thread for collecting the data<br>
	 * the order of the parameters is equal to given order in {@link DataMessageSingle} object.<br>
	 * 
	 * @param msg a data message containing the information
	 */
	public abstract void updateData(DataMessageSingle msg);
	
	/**
	 * when the hardware has been set up by submitting a valid global configuration and measurement device configuration 
	 * the sensor units will start operating asynchronously and send {@link StateSensorUnit#HW_CONFIGURED}.<br>it will be called in the
	 * sensor unit's thread; so avoid blocking and heavy processing there, just wrap up the data and exit there.
	 * @param oldState which state the {@link SensorUnit} was in before.
	 * @param newState the new State of the {@link SensorUnit} 
	 * @param sensorUnit references to the sensor Unit, where the state changed.
	 */
	@Override
	public abstract void onStateChanged(StateSensorUnit oldState, StateSensorUnit newState, SensorUnit sensorUnit);
	
}
