package de.torteria.cermit.commandinterface;

import de.torteria.cermit.configuration.sensors.XSensorSetup;
import de.torteria.cermit.datastorage.DataStorer;
import de.torteria.cermit.datastorage.StorageManager;
import de.torteria.cermit.eventinterface.ICtrlObserver;
import de.torteria.cermit.eventinterface.IDataObserver;
import de.torteria.cermit.eventinterface.IDeviceSearchCallback;
import de.torteria.cermit.eventinterface.IErrorCallback;
import de.torteria.cermit.eventinterface.IStateChangedCallback;
import de.torteria.cermit.exchangableinterface.IDeviceDescriptor;
import de.torteria.cermit.exchangableinterface.IDeviceSearcher;
import de.torteria.cermit.exchangableinterface.IProtocolConstants;
import de.torteria.cermit.exchangableinterface.ISensorUnitFactory;
import de.torteria.cermit.exchangableinterface.ITimeSupplier;
import de.torteria.cermit.sensorunitmodel.StateSensorUnit;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Provides functionality for the control of the sensor data capturing process.
 * Implemented as singleton, facade and mediator.
 *
 */
public class Controller {
    //singleton: eager initialization
    private static Controller uniqueInstance = new Controller();

    private IDeviceSearcher deviceSearcher;
    private List<SensorUnit> sensorUnits;
    private StorageManager storageManager;
    private IErrorCallback errorCallback;
    private boolean setUp = false;
    private IDeviceSearchCallback deviceSearchCallback;
    private ITimeSupplier timeSupplier;
    private IProtocolConstants protocolConstants;
    private boolean measuring = false;
    private Random rndRecordID = new Random();
    private Set<Integer> blacklistRecordIDs = new HashSet<Integer>();
    private String[] measurementTags = {};
    private XSensorSetup sensorSetup;
    private MeasurementType measurementType;
    private String managerSWIdentification; // any String set, e.g. "TestApp 1.2"
    private Integer syncMasterRecordId;

    /**
     * The current ID of the a running recording (Attention: This ID is NOT(!!) unique)
     */
    private int currentRecordID;


    /**
     * private Controller to enforce singleton behavior
     */
    private Controller() {
        sensorUnits = new ArrayList<SensorUnit>();
    }

    /**
     * this method must be called as the first method before any other method on controller is called.
     * When this method is called again, it has no effect.
     *
     * @param deviceSearcherClass the DeviceSearcher class to be used including the type of DeviceDescriptor
     * @param dataStorerClasses   the DataStorer classes to be used
     * @param storagePath         where the data should be stored
     * @param errorCallback       the errorCallback that should be informed on errors
     * @param deviceSearchCallback the deviceSearchCallback
     * @param protocolConstants
     */
    public void setUp(Class<? extends IDeviceSearcher> deviceSearcherClass, List<Class<? extends DataStorer>> dataStorerClasses, final String storagePath, IErrorCallback errorCallback, IDeviceSearchCallback deviceSearchCallback, IProtocolConstants protocolConstants) {
        if (isSetUp()) {
            return;
        }

        try {
            this.deviceSearcher = deviceSearcherClass.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException(deviceSearcherClass.getSimpleName() + " cannot be instantiated", e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(deviceSearcherClass.getSimpleName() + "'s constructor is not accessible (It ought to be public)", e);
        }

        storageManager = new StorageManager(dataStorerClasses, storagePath);
        this.errorCallback = errorCallback;
        this.deviceSearchCallback = deviceSearchCallback;
        this.protocolConstants = protocolConstants;

        this.setUp = true;
    }

    public void setStoragePath(String path) {
        storageManager.setStoragePath(path);
    }

    public String getStoragePath() {
        return storageManager.getStoragePath();
    }

    public String getCurrentRecordPath() {
        return storageManager.getCurrentRecordPath();
    }

    private void checkSetUp() {
        if (!isSetUp()) {
            throw new RuntimeException("No method on controller can be called before its setUp method was called.");
        }
    }

    public String getManagerSWIdentification() {
        return managerSWIdentification;
    }
    public void setManagerSWIdentification(String managerSWIdentification) {
        this.managerSWIdentification = managerSWIdentification;
    }

    /**
     * Searches for available sensor units.
     */
    public void searchForDevices() {
        checkSetUp();
        deviceSearcher.search(deviceSearchCallback);
    }

    /**
     * Connects to the device specified by {@code deviceDescriptor}. It uses the specified {@code sensorUnitFactory} to produce a new sensor unit
     * using the information of the sender.
     * <p/>
     * If the connection was not successful, error will be handled in the {@code errorCallback}. In this case null is returned.
     *
     * @param deviceDescriptor    contains all necessary information of the sender to use it.
     * @param sensorUnitFactory   used for the production of SensorUnit objects.
     * @param stateChangedCallback should be the gui that registers for the callback.
     * @param ctrlObserver
     * @param dataObserver
     * @return Returns a reference to the sensor unit on success. Otherwise it returns null.
     */
    public SensorUnit connect(IDeviceDescriptor deviceDescriptor, ISensorUnitFactory sensorUnitFactory, IStateChangedCallback stateChangedCallback, ICtrlObserver ctrlObserver, IDataObserver dataObserver) {
        checkSetUp();
        final SensorUnit sensorUnit = sensorUnitFactory.produce(deviceDescriptor, stateChangedCallback, ctrlObserver, dataObserver);

        if (sensorUnit != null) {
            for (int i = sensorUnits.size() - 1; i >= 0; --i) {
                if (sensorUnits.get(i).getDeviceDescriptor().getUniqueIdentifier().equals(deviceDescriptor.getUniqueIdentifier())) {
                    if (sensorUnits.get(i).getStateMachineClone().getState().equals(StateSensorUnit.DISCONNECTED)) {
                        sensorUnits.remove(i);
                    } else {
                        errorCallback.handleException(new CermitException(sensorUnit.getDeviceDescriptor(), "Aborted process of connecting to " + sensorUnit.getName() + ". It is still connected.", new Exception()));
                        return null;
                    }
                }
            }

            sensorUnits.add(sensorUnit);
            return sensorUnit;
        }
        return null;
    }

    public SensorUnit connect(IDeviceDescriptor deviceDescriptor, ISensorUnitFactory sensorUnitFactory) {
        return connect(deviceDescriptor, sensorUnitFactory, null, null, null);
    }

    public void addDataStorers(SensorUnit sender) {
        storageManager.addDataStorers(sender);
        sender.setDataStorersAdded(true);
    }

    /**
     * Reconnects to the device, using the infos provided by the specified sensorUnit.
     * This method should only be called, when the referenced sensor unit is disconnected!
     *
     * @param sensorUnit                   SensorUnit that holds the infos for reconncting.
     * @param sensorUnitFactory            used for the production of SensorUnit objects.
     * @param deviceDescriptorClass        used for the production of DeviceDescriptor objects. The constructor must have the parameters (String uniqueIdentifier, String name)
     * @param stateChangedCallback         should be the gui that registers for the callback.
     * @param ctrlObserver
     * @param dataObserver
     */
    public void reconnect(SensorUnit sensorUnit, ISensorUnitFactory sensorUnitFactory, Class<? extends IDeviceDescriptor> deviceDescriptorClass, IStateChangedCallback stateChangedCallback, ICtrlObserver ctrlObserver, IDataObserver dataObserver) {
        checkSetUp();
        if (sensorUnit.getStateMachineClone().getState() == StateSensorUnit.DISCONNECTED) {
            try {
                final IDeviceDescriptor deviceDescriptor = deviceDescriptorClass.getConstructor(String.class, String.class).newInstance(sensorUnit.getMacAddress(), sensorUnit.getName());
                final SensorUnit newSensorUnit = sensorUnitFactory.produce(deviceDescriptor, stateChangedCallback, ctrlObserver, dataObserver);
                if (newSensorUnit != null) {
                    // The old unit is gone from the list once its Receiver has ended.
                    final int index = sensorUnits.indexOf(sensorUnit);
                    if (index >= 0) {
                        sensorUnits.set(index, newSensorUnit);
                    } else {
                        sensorUnits.add(newSensorUnit);
                    }
                }
            } catch (InstantiationException e) {
                Controller.getInstance().getErrorCallback().handleException(new CermitException(sensorUnit.getDeviceDescriptor(), deviceDescriptorClass.toString() + " cannot be instantiated.", e));
            } catch (IllegalAccessException e) {
                Controller.getInstance().getErrorCallback().handleException(new CermitException(sensorUnit.getDeviceDescriptor(), deviceDescriptorClass.toString() + "'s constructor is not accessible " + "(It ought to be public)", e));
            } catch (InvocationTargetException e) {
                Controller.getInstance().getErrorCallback().handleException(new CermitException(sensorUnit.getDeviceDescriptor(), deviceDescriptorClass.toString() + "'s constructor threw an exception.", e));
            } catch (NoSuchMethodException e) {
                getErrorCallback().handleException(new CermitException(sensorUnit.getDeviceDescriptor(), deviceDescriptorClass.toString() + " is missing correct constructor " + "implementation (String uniqueIdentifier, String name)", e));
            }
        } else {
            getErrorCallback().handleException(new CermitException(sensorUnit.getDeviceDescriptor(), "The sensor unit that you try to reconnect is still connected.", new Exception()));
        }
    }

    /**
     * Removes a sensor unit. It is only removeable, when it is disconnected
     *
     * @param sensorUnit
     */
    private void removeSensorUnit(SensorUnit sensorUnit) {
        if (sensorUnit.getStateMachineClone().getState().equals(StateSensorUnit.DISCONNECTED)) {
            sensorUnits.remove(sensorUnit);
        } else {
            getErrorCallback().handleException(new CermitException(sensorUnit.getDeviceDescriptor(), "The sensor unit that you try to remove is still connected. " + "Only disconnected sensor units can be removed", new Exception()));
        }
    }

    public void setRecordFilenamePrefix(String recordFilenamePrefix) {
        storageManager.setRecordFilenamePrefix(recordFilenamePrefix);
    }

    /**
     * This method initiates the transmitting of offline files from a sensor unit.
     *
     * @param su requesting sensor unit
     */
    public boolean cmdRequestOfflineData(SensorUnit su, int recordID) {
        List<SensorUnit> suList = new ArrayList<>();
        suList.add(su);
        setMeasurementType(MeasurementType.TRANSMITTING_OFFLINE_DATA);
        storageManager.setRecordFilenamePrefixToOffline();
        storageManager.setRecordEnabled(true);
        storageManager.initializeRecord(suList, recordID);
        su.cmdRequestOfflineData(recordID);
        return true;
    }

    public boolean cmdStartMeasurement(List<SensorUnit> sensorUnits, MeasurementType measurementType, long timeRunningOfflineSeconds) {
        return cmdStartMeasurement(sensorUnits, measurementType, timeRunningOfflineSeconds, null);
    }

    /**
     * Starts measurement on the device or all devices. All connect sensor units will be controlled through this method.
     *
     * @param sensorUnits              the list of sensor units to start
     * @param measurementType          the type to record the data as (can be overwritten in transmit offline data)
     * @param timeRunningOfflineSeconds the time the device should record offline, before it tries to reconnect in seconds.
     */
    public boolean cmdStartMeasurement(List<SensorUnit> sensorUnits, MeasurementType measurementType, long timeRunningOfflineSeconds, Integer syncMasterRecordId) {
        this.syncMasterRecordId = syncMasterRecordId;

        this.setMeasurementType(measurementType);

        int recordID;
        do {
            recordID = Math.abs(rndRecordID.nextInt());
        } while (blacklistRecordIDs.contains(recordID));

        blacklistRecordIDs.add(recordID);

        if (measuring) {
            errorCallback.handleException(new CermitException(null, "Cannot start measurement because there already is a running measurement.", new Exception()));
            return false;
        } else if (timeRunningOfflineSeconds < 0L || timeRunningOfflineSeconds > 4294967295L) {
            throw new IllegalArgumentException(String.format("Value for timeRunningOfflineSeconds must be 0 or positive and must not exceed the Range of UInt32. You supplied the value: %d", timeRunningOfflineSeconds));
        } else {
            if (sensorUnits == null) {
                sensorUnits = this.sensorUnits;
            }
            final List<SensorUnit> measuringSensorUnits = new ArrayList<SensorUnit>();
            for (SensorUnit su : sensorUnits) {
                if ((su.getStateMachineClone().getState() == StateSensorUnit.IDLE) || (su.getStateMachineClone().getState() == StateSensorUnit.RESUMING)) {
                    measuringSensorUnits.add(su);
                } else {
                    errorCallback.handleException(new CermitException(null, "Measurement could not be started. At least one device " + su.getName() + " is not in the right state.", new Exception()));
                    return false;
                }
            }

            if (measuringSensorUnits.size() > 0) {
                storageManager.initializeRecord(measuringSensorUnits, recordID);
                measuring = true;
            }

            currentRecordID = recordID;

            for (SensorUnit su : measuringSensorUnits) {
                su.cmdStartMeasurement(recordID, measurementType, timeRunningOfflineSeconds);
            }

            return true;
        }
    }

    public int getCurrentRecordID() {
        return currentRecordID;
    }

    public MeasurementType getMeasurementType() {
        return measurementType;
    }

    private void setMeasurementType(MeasurementType m) {
        measurementType = m;
    }

    /**
     * On a disabled record, no files are created.
     *
     * @param enabled whether the recording should be enabled
     */
    public void setRecordEnabled(boolean enabled) {
        storageManager.setRecordEnabled(enabled);
    }

    public void cmdStopMeasurement() {
        for (SensorUnit su : sensorUnits) {
            if (su.getStateMachineClone().getState() == StateSensorUnit.MEASURING || su.getStateMachineClone().getState() == StateSensorUnit.OFFLINE_MEASURING_CONNECTED) {
                su.cmdStopMeasurement();
            }
        }
        measuring = false;
    }

    public List<SensorUnit> getSensorUnits() {
        checkSetUp();
        return Collections.unmodifiableList(sensorUnits);
    }

    /**
     * returns Reference to the ONLY instance of Controller existing.
     *
     * @return Reference to the ONLY instance of Controller existing.
     */
    public static Controller getInstance() {
        return uniqueInstance;
    }

    public IDeviceSearcher getDeviceSearcher() {
        checkSetUp();
        return this.deviceSearcher;
    }

    public IErrorCallback getErrorCallback() {
        checkSetUp();
        return errorCallback;
    }

    public boolean isSetUp() {
        return setUp;
    }

    public long getManagerTime() {
        if (timeSupplier != null) {
            return timeSupplier.getManagerTime();
        } else {
            // keep only the lower 32 bits of the timestamp
            return new Date().getTime() & 0xffffffffL;
        }
    }

    public void setTimeSupplier(ITimeSupplier supplier) {
        this.timeSupplier = supplier;
    }

    public IProtocolConstants getProtocolConstants() {
        checkSetUp();
        return protocolConstants;
    }

    /**
     * Returns whether a measurement is currently marked as running.
     *
     * @return If a measurement is currently marked as running.
     */
    public boolean isMeasuring() {
        return measuring;
    }

    /**
     * Compensates the difference between local time and time on SU.
     *
     * @param local         current local time
     * @param timestampDate timestamp of the hint
     * @return the difference between SU time and local time
     */
    public static long getTimeDiffLocalSU(Date local, Date timestampDate) {
        final long timeLocal = local.getTime() & 0xffffffffL;
        return timeLocal - timestampDate.getTime();
    }

    public void disconnectSensorUnit(SensorUnit sensorUnit) {
        if (sensorUnit != null) {
            sensorUnit.cmdDisconnect();
        }
    }

    public void onConnectionBroken(IDeviceDescriptor devDesc) {
        onConnectionBroken(getSensorUnit(devDesc));
    }

    public void onConnectionBroken(SensorUnit sensorUnit) {
        sensorUnit.cmdDisconnect();
        removeSensorUnit(sensorUnit);
    }

    public SensorUnit getSensorUnit(IDeviceDescriptor devDesc) {
        for (SensorUnit su : sensorUnits) {
            if (su.getDeviceDescriptor().getUniqueIdentifier().equals(devDesc.getUniqueIdentifier())) {
                return su;
            }
        }
        return null;
    }

    public void addRecordIDsToBlackList(List<Integer> ids) {
        for (Integer i : ids) {
            blacklistRecordIDs.add(i);
        }
    }

    public List<Integer> findAllStoredRecordIDs(File dataPath, boolean offline) {
        return storageManager.findAllStoredRecordIDs(dataPath, offline);
    }

    public List<StorageManager.MergeResult> mergeOfflineData(File directory, List<Integer> recordIDs, boolean doDelete) {
        return storageManager.mergeAllOfflineFiles(directory, recordIDs, doDelete);
    }

    public void setMeasurementTags(String[] tags) {
        measurementTags = tags;
    }

    public String[] getMeasurementTags() {
        return measurementTags;
    }

    public void setSensorSetup(XSensorSetup sensorSetup) {
        this.sensorSetup = sensorSetup;
    }

    public XSensorSetup getSensorSetup() {
        return sensorSetup;
    }

    public void setSyncMasterRecordId(Integer recordId) {
        this.syncMasterRecordId = recordId;
    }

    public Integer getSyncMasterRecordId() {
        return this.syncMasterRecordId;
    }
}
