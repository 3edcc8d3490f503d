/*
 * Abstract base for data observers that each belong to one sensor unit and one of its measurement
 * devices, the device held only as its integer ID. Subclasses supply setAddress and
 * initializeRecord; StorageManager creates instances by reflection and passes each new record
 * folder path to initializeRecord.
 */
package de.torteria.cermit.datastorage;

import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.eventinterface.IDataObserver;
import de.torteria.cermit.sensorunitmodel.MeasurementDevice;

public abstract class DataStorer implements IDataObserver {
	protected int associatedMeasurementDeviceID;
	protected SensorUnit associatedSensorUnit;

	public abstract void setAddress(String currentRecordPath);

	public abstract String initializeRecord(String currentRecordPath);

	/**
	 * StorageManager finds this (SensorUnit, int) signature by reflection, so a subclass without a
	 * public constructor of exactly this shape makes addDataStorers throw.
	 */
	public DataStorer(SensorUnit associatedSensorUnit, int associatedMDID) {
		this.associatedMeasurementDeviceID = associatedMDID;
		this.associatedSensorUnit = associatedSensorUnit;
	}

	public int getAssociatedMeasurementDeviceID() {
		return this.associatedMeasurementDeviceID;
	}

	public SensorUnit getAssociatedSensorUnit() {
		return this.associatedSensorUnit;
	}

	/**
	 * Fetches a fresh clone from the sensor unit on every call using the stored ID; if cloning is
	 * not supported the caller receives null.
	 */
	public MeasurementDevice getAssociatedMeasurementDeviceClone() {
		try {
			return this.associatedSensorUnit
					.getMeasurementDeviceClone(this.associatedMeasurementDeviceID);
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}
}
