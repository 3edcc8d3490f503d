/*
 * Holds the current state of a sensor unit and seven status flags, and it reports state changes.
 * setState reports each real transition first to the associated SensorUnit through onStateChange
 * and then to every registered callback in registration order. clone copies the state, the flags
 * and the callback list without sending any notification. This works because the private
 * constructor starts with a null state, and setState assigns the first value after null without
 * notifying anyone.
 */
package de.torteria.cermit.sensorunitmodel;

import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.eventinterface.IStateChangedCallback;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public final class StateMachine implements Cloneable {
	
	private StateSensorUnit state;
	private boolean calibrated;
	private boolean initialized;
	private boolean offlineDataAvailable;
	private boolean batteryCharging;
	private boolean brownOutStart;
	private boolean watchDogStart;
	private boolean errorOccurred;
	
	private SensorUnit associatedSensorUnit;
	
	/**
	 * Null callbacks are ignored and duplicates, judged by equals, are skipped.
	 */
	private List<IStateChangedCallback> stateChangedCallbacks = new LinkedList<IStateChangedCallback>();
	
	/**
	 * The initial UNINITIALIZED state is assigned directly, so no callback hears about it.
	 */
	public StateMachine(SensorUnit associatedSensorUnit, IStateChangedCallback stateChangedCallback) {
		this.associatedSensorUnit = associatedSensorUnit;
		addStateChangedCallback(stateChangedCallback);
		this.state = StateSensorUnit.UNINITIALIZED;
	}
	
	/**
	 * Constructor used by clone
	 */
	private StateMachine(SensorUnit associatedSensorUnit) {
		this.associatedSensorUnit = associatedSensorUnit;
		this.state = null;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		StateMachine clone = new StateMachine(associatedSensorUnit);
		clone.setState(state);
		// The order of this list must match the indices that setFlags reads.
		clone.setFlags(Arrays.asList(calibrated, initialized, offlineDataAvailable, batteryCharging, brownOutStart, watchDogStart, errorOccurred));
		// The clone has a list of its own, so adding or removing a callback leaves the other unchanged.
		clone.stateChangedCallbacks.addAll(stateChangedCallbacks);
		return clone;
	}
	
	/**
	 * The list must hold at least seven non-null entries in this order: calibrated, initialized,
	 * offline data available, battery charging, brown-out start, watchdog start, error occurred.
	 */
	public void setFlags(List<Boolean> flags) {
		this.calibrated = flags.get(0);
		this.initialized = flags.get(1);
		this.offlineDataAvailable = flags.get(2);
		this.batteryCharging = flags.get(3);
		this.brownOutStart = flags.get(4);
		this.watchDogStart = flags.get(5);
		this.errorOccurred = flags.get(6);
	}
	
	public void addStateChangedCallback(IStateChangedCallback callback) {
		if (callback != null) {
			if (!stateChangedCallbacks.contains(callback))
				stateChangedCallbacks.add(callback);
		}
	}
	
	/**
	 * Removal uses equals, and a callback that is not in the list is ignored.
	 */
	public void removeStateChangedCallback(IStateChangedCallback callback) {
		stateChangedCallbacks.remove(callback);
	}

	/**
	 * When the current state is null, the new value is stored first and the comparison below then
	 * finds no change, so nothing is notified. Setting the state a machine already holds also does
	 * nothing. Setting null from another state does notify, with a null new state, and the next
	 * call is then silent.
	 */
	public void setState(StateSensorUnit state) {
		final StateSensorUnit oldState = this.state;
		
		if (this.state == null) {
			this.state = state;
		}
		
		if (this.state != state) {
			this.state = state;
			associatedSensorUnit.onStateChange(oldState, state);
			for (IStateChangedCallback cb : stateChangedCallbacks) {
				cb.onStateChanged(oldState, state, associatedSensorUnit);
			}
		}
	}
	
	public StateSensorUnit getState() {
		return state;
	}
	
	public boolean isCalibrated() {
		return calibrated;
	}
	public boolean isInitialized() {
		return initialized;
	}
	public boolean isOfflineDataAvailable() {
		return offlineDataAvailable;
	}
	public boolean isBatteryCharging() {
		return batteryCharging;
	}
	public boolean errorOccurred() {
		return errorOccurred;
	}
	public boolean hadBrownOutStart() {
		return brownOutStart;
	}
	public boolean hadWatchDogStart() {
		return watchDogStart;
	}

}
