/*
 * Keeps one MeasurementDeviceMonitor per device ID of a sensor unit and feeds each monitor from
 * the unit's events. The constructor first builds the monitors from the unit's device clones and
 * then registers two observers. The data observer splits each DataMessage into single messages,
 * updates the monitor for each message's device, and fires that device's callbacks. The state
 * observer switches measuring on or off for every monitor when the unit enters or leaves
 * MEASURING, then fires all callbacks. The query methods look up the monitor by ID and delegate to
 * it.
 */
package de.torteria.cermit.sensorunitmodel;

import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.eventinterface.IDataObserver;
import de.torteria.cermit.eventinterface.IStateChangedCallback;
import de.torteria.cermit.messages.DataMessage;
import de.torteria.cermit.messages.DataMessageSingle;
import de.torteria.cermit.messages.IDataMessageHelper;
import de.torteria.cermit.sensorunitmodel.MeasurementDeviceMonitor.IMeasurementDeviceMonitorCallback;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SensorUnitMonitor {

	/**
	 * Filled only in the constructor, so every ID passed to the lookups, or carried by a data
	 * message, must belong to a device the unit had at that time.
	 */
	private final Map<Integer, MeasurementDeviceMonitor> monitors = new HashMap<>();
	private final SensorUnit sensorUnit;
	
	/**
	 * Callbacks per device ID, kept in registration order without duplicates.
	 */
	private Map<Integer, List<IMeasurementDeviceMonitorCallback>> callbacks = new HashMap<>();

	public SensorUnitMonitor(SensorUnit su, final int maxDiffPercentage_receive, final int maxDiffPercentage_frequency) {
		this.sensorUnit = su;

		// The monitors are built before either observer is registered, so the first message or
		// state change already finds its monitor.
		for (MeasurementDevice md : sensorUnit.getMeasurementDeviceClones()) {
			monitors.put(md.getID(), new MeasurementDeviceMonitor(md, maxDiffPercentage_receive, maxDiffPercentage_frequency));
		}
		
		su.registerDataObserver(new IDataObserver() {
			@Override
			public void update(DataMessage dataMessage) {
				dataMessage.processDataMessage(new IDataMessageHelper() {
					@Override
					public void processMessage(DataMessageSingle singleMsg) {
						final int mdId = singleMsg.getMeasurementDeviceID();
						monitors.get(mdId).updateMeasurement(singleMsg, new Date());
						SensorUnitMonitor.this.notifyCallbacks(mdId);
					}
				});
			}
		});
		// Entering MEASURING sets measuring, and leaving it clears measuring; other transitions
		// leave the flag alone, but every change still notifies all callbacks.
		su.registerStateChangeObserver(new IStateChangedCallback() {
			@Override
			public void onStateChanged(StateSensorUnit oldState, StateSensorUnit newState, SensorUnit sensorUnit) {
				if (newState == StateSensorUnit.MEASURING)
					SensorUnitMonitor.this.setMeasuring(true);
				else if (oldState == StateSensorUnit.MEASURING)
					SensorUnitMonitor.this.setMeasuring(false);
				
				SensorUnitMonitor.this.notifyCallbacksAll();
			}
		});
	}

	/**
	 * Only device IDs that have at least one registered callback are visited.
	 */
	protected void notifyCallbacksAll() {
		for (Integer mdId : callbacks.keySet()) {
			notifyCallbacks(mdId);
		}
	}
	
	protected void notifyCallbacks(int mdId) {
		List<IMeasurementDeviceMonitorCallback> cbList = callbacks.get(mdId);
		if (cbList != null) {
			for (IMeasurementDeviceMonitorCallback callback : cbList) {
				callback.onUpdate();
			}
		}
	}

	private void setMeasuring(boolean measuring) {
		for (MeasurementDeviceMonitor m : monitors.values()) {
			m.setMeasuring(measuring);
		}
	}

	public Map<Integer, MeasurementDeviceMonitor> getMonitors() {
		return monitors;
	}

	/**
	 * Holds this object's lock and then the device monitor's own lock.
	 */
	public synchronized long getTimeDiffLastReceiveToNow(int mdId, Date now) {
		return monitors.get(mdId).getTimeDiffLastReceiveToNow(now);
	}

	public synchronized boolean isMeasuring(int mdId) {
		return monitors.get(mdId).isMeasuring();
	}

	/**
	 * A callback already in the list, judged by equals, is not added a second time, so it is
	 * called once per update.
	 */
	public void registerCallback(int mdId, IMeasurementDeviceMonitorCallback callback) {
		List<IMeasurementDeviceMonitorCallback> callbackList = callbacks.get(mdId);
		if (callbackList == null) {
			callbackList = new LinkedList<>();
			callbacks.put(mdId, callbackList);
		}
		
		if (!callbackList.contains(callback)) {
			callbackList.add(callback);
		}
	}

	public boolean isDataValid(int mdId) {
		return monitors.get(mdId).isDataValid();
	}
	
	public boolean isHealthy(int mdId) {
		return monitors.get(mdId).isHealthy();
	}

	public boolean hasReceivedRecently(int mdId) {
		return monitors.get(mdId).hasReceivedRecently();
	}

	public boolean isFrequencyOK(int mdId) {
		return monitors.get(mdId).isFrequencyOK();
	}
}
