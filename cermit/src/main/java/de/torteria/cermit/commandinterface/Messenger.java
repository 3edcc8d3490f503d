package de.torteria.cermit.commandinterface;

import de.torteria.cermit.eventinterface.ICtrlObserver;
import de.torteria.cermit.eventinterface.IDataObserver;
import de.torteria.cermit.messages.ControlMessage;
import de.torteria.cermit.messages.DataMessage;
import de.torteria.cermit.messages.ObjectMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The Messenger distributes the Messages received from the sensor unit through 
 * the Application. Observers can register in order to get notified if a certain
 * Control- or DataMessage occurs.
 * 
 */
public class Messenger {
	/**
	 * List of registrated Control Message Observers to get notified for updates.
	 */
	private List<ICtrlObserver> ctrlObservers = new ArrayList<ICtrlObserver>();

	/** 
	 * List of registrated Data Message Observers to get notified for updates.
	 */
	private List<IDataObserver> dataObservers = new ArrayList<IDataObserver>();

	/**
	 * Queue containing the messages.
	 */
	private LinkedBlockingQueue<ObjectMessage> queue;

	/**
	 * Messenger constructor, starts the Messenger Thread on the given queue.
	 */
	public Messenger(LinkedBlockingQueue<ObjectMessage> queue) {
		this.queue = queue;
		// The thread starts in the constructor, so messages taken before an observer registers are
		// not delivered to that observer.
		messengerThread.start();
	}

	/**
	 * Register for Control Message Observer.
	 * @param ctrlObserver Observer to be registered.
	 */
	public synchronized void registerCtrlObserver(
			ICtrlObserver ctrlObserver) {

		if(ctrlObserver != null && !ctrlObservers.contains(ctrlObserver))
			ctrlObservers.add(ctrlObserver);
	}

	/**
	 * Unregister a Control Message Observer.
	 * @param ctrlObserver Observer to be unregistered.
	 */
	public synchronized void unregisterCtrlObserver(
			ICtrlObserver ctrlObserver) {
		ctrlObservers.remove(ctrlObserver);
	}

	/**
	 * Notifies all registered Control Message Observers.
	 * @param ctrlMessage Control Message for notification.
	 */
	public synchronized void notifyCtrlObservers(ControlMessage ctrlMessage)
	{
		// Iterates over a copy so an observer can register or unregister from within update
		// without a ConcurrentModificationException; the lock is reentrant, so such calls from the
		// same thread do not block.
		List<ICtrlObserver> lst = new ArrayList<>(ctrlObservers);
		for(ICtrlObserver obs : lst)
			obs.update(ctrlMessage);
	}

	/**
	 * Register for Data Message Observer.
	 * @param dataObserver Observer to be registered.
	 */
	public synchronized void registerDataObserver(
			IDataObserver dataObserver) {

		if(dataObserver != null && !dataObservers.contains(dataObserver))
			dataObservers.add(dataObserver);
	}

	/**
	 * Unregister a Data Message Observer.
	 * @param dataObserver Observer to be unregistered.
	 */
	public synchronized void unregisterDataObserver(
			IDataObserver dataObserver) {
		dataObservers.remove(dataObserver);
	}

	/**
	 * Notifies all registered Data Message Observers.
	 * @param dataMessage Data Message for notification.
	 */
	public synchronized void notifyDataObservers(DataMessage dataMessage)
	{
		// Iterates over a copy, as notifyCtrlObservers does.
		for(IDataObserver obs : new ArrayList<>(dataObservers))
			obs.update(dataMessage);
	}

	/**
	 * The Messenger Thread gets Messages from the queue and notifies the 
	 * Observers.
	 */
	private Thread messengerThread = new Thread(new Runnable() {

		@Override
		public void run() {
			while (!Thread.interrupted())
			{
				try {
					// Blocks until a message arrives. Anything that is not a DataMessage is cast
					// to ControlMessage, so any other ObjectMessage type here would throw
					// ClassCastException.
					ObjectMessage message = queue.take();
					if (message == null) continue;

					if (message instanceof DataMessage) {
						notifyDataObservers((DataMessage) message);
					}
					else {
						notifyCtrlObservers((ControlMessage) message);
					}
				} catch (InterruptedException e) {
					// Restores the interrupt flag that take() cleared, so the loop condition sees
					// it and the thread ends.
					Thread.currentThread().interrupt();
				}
			}
		}

	});

	/**
	 * Interrupts the Messenger Thread.
	 */
	public void interruptThread()
	{
		this.messengerThread.interrupt();
	}

	/**
	 * Waits for the Messenger to process remaining messages in the queue.
	 * @throws InterruptedException In case the Messenger thread was canceled 
	 * 								early.
	 */
	void join() throws InterruptedException {
		// Returns only after the messenger thread has ended, which this loop does only on
		// interrupt, for example via interruptThread().
		this.messengerThread.join();

	}

}
