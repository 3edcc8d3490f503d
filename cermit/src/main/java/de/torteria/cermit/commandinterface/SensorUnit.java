package de.torteria.cermit.commandinterface;

import de.torteria.cermit.datastorage.DataStorer;
import de.torteria.cermit.encoding.EncodeAcceptMeasurementDeviceCfg;
import de.torteria.cermit.encoding.EncodeCalibrateMeasurementDevice;
import de.torteria.cermit.encoding.EncodeDeleteOfflineData;
import de.torteria.cermit.encoding.EncodeDoResume;
import de.torteria.cermit.encoding.EncodeReadMeasurementDeviceCfg;
import de.torteria.cermit.encoding.EncodeRequestOfflineData;
import de.torteria.cermit.encoding.EncodeSetMeasurementDeviceCalibration;
import de.torteria.cermit.encoding.EncodeSetSensorUnitTime;
import de.torteria.cermit.encoding.EncodeSleep;
import de.torteria.cermit.encoding.EncodeStartMeasurement;
import de.torteria.cermit.encoding.EncodeTriggerNotification;
import de.torteria.cermit.encoding.EncodeWriteMeasurementDeviceCfg;
import de.torteria.cermit.encoding.Encoder;
import de.torteria.cermit.eventinterface.ICtrlObserver;
import de.torteria.cermit.eventinterface.IDataObserver;
import de.torteria.cermit.eventinterface.IStateChangedCallback;
import de.torteria.cermit.exchangableinterface.IDeviceDescriptor;
import de.torteria.cermit.messages.ControlMessage;
import de.torteria.cermit.messages.EvtError;
import de.torteria.cermit.messages.EvtSensorUnitState;
import de.torteria.cermit.messages.ResponseMessage;
import de.torteria.cermit.messages.RspAllCalibrationData;
import de.torteria.cermit.messages.RspCompleteCfg;
import de.torteria.cermit.messages.RspMeasurementDeviceCfg;
import de.torteria.cermit.messages.RspMemoryCleared;
import de.torteria.cermit.messages.RspRecordList;
import de.torteria.cermit.messages.RspSensorUnitFreeSpace;
import de.torteria.cermit.messages.RspSensorUnitStateFlags;
import de.torteria.cermit.messages.RspVersion;
import de.torteria.cermit.sensorunitcommunication.BackdoorCommProtocol;
import de.torteria.cermit.sensorunitcommunication.CommandManager;
import de.torteria.cermit.sensorunitcommunication.Connection;
import de.torteria.cermit.sensorunitcommunication.IByteMessageCallback;
import de.torteria.cermit.sensorunitmodel.Channel;
import de.torteria.cermit.sensorunitmodel.MeasurementDevice;
import de.torteria.cermit.sensorunitmodel.StateMachine;
import de.torteria.cermit.sensorunitmodel.StateSensorUnit;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * This class allows to control a connected Sensorunit(SU).
 * 
 * The class implements the ICtrlObserver interface. The method
 * update(ControlMessage) will be called whenever the SU sends a
 * ControlMessage over the DataLayer(for example in case the SU has booted up)
 */

public class SensorUnit implements ICtrlObserver {
    
    protected Connection connection;

    /**
     * A device's position in this list plus 1 is its measurement device id (id 0 is the unit
     * itself). The list is refilled only from RspCompleteCfg.
     */
    protected List<MeasurementDevice> measurementDevices = new ArrayList<MeasurementDevice>();

    // The state machine manages the state of the sensorunit, e.g. IDLE,
    // MEASURING, etc.
    protected StateMachine stateMachine;

    /*
     * The Messenger notifies other software modules about incomming data and
     * control messages.
     */
    protected Messenger messenger;

    // todo: declare final in constructor
    protected BackdoorCommProtocol communicationProtocol;
    /**
     * This value comes from RspSensorUnitFreeSpace and is set to 0 on RspMemoryCleared. It is kept
     * apart from memoryAvailableKBytes, which comes from RspCompleteCfg.
     */
    protected long freeSpaceKilobytes;
    protected String name;
    protected IDeviceDescriptor deviceDescriptor;
    protected long memoryAvailableKBytes;
    protected TimeStampSynchronizer timeStampSynchronizer;
    protected Thread keepAliveWatchdog; // TODO: new KeepAlive(...)
                                        // =>communicationProtocol
    protected boolean dataStorersAdded; // TODO: Check setting...
    protected CommandManager commandManager;
    private long swVersion;
    private long swRevision;
    private long hwVersion;
    private long protocolVersion;
    private long protocolRevision;
    private long serialNumber;
    /**
     * This is null until the first RspRecordList arrives.
     */
    private List<RspRecordList.Record> lastReceivedRecordList;
    
    // Message/Command flow for synchronous communication.
    // The key isn't a message identifier, but a StateSensorUnit
    // The list contains futures, so the caller can wait(), and will be
    // notified, if the next state is "key"
    private Map<StateSensorUnit, List<StateChangeFuture>> stateChangeFutures = new HashMap<StateSensorUnit, List<StateChangeFuture>>();
    /**
     * This is cleared when a synchronisation starts and set by onTimeSyncFinished.
     */
    private volatile boolean isTimeSynchronized = false;

    /**
     * Initialises the commandinterface for the given SU
     * 
     * @param connection
     *            connection to the SU
     * @param name
     *            name of the SU e.g. ACC
     * @param deviceDescriptor
     *            DeviceDecriptor of the SU, e.g. with MAC address
     * @param stateChangedCallback
     * @param ctrlObserver
     * @param dataObserver
     * 
     */
    public SensorUnit(Connection connection, String name,
            IDeviceDescriptor deviceDescriptor,
            IStateChangedCallback stateChangedCallback,
            ICtrlObserver ctrlObserver, IDataObserver dataObserver) {

        // Save parameters
        this.connection = connection; // TODO: Open connection => in open()
        this.name = name; // TODO: get name after connecting
        this.deviceDescriptor = deviceDescriptor;

        // Create communication protocol from data layer
        stateMachine = new StateMachine(this, stateChangedCallback);
        // The protocol is created before the Messenger because the Messenger is built on the
        // protocol's queue.
        communicationProtocol = new BackdoorCommProtocol(this);
        messenger = new Messenger(communicationProtocol.getMessengerQueue());

        /*
         * Setting up the notification mechanism for data and control messages.
         */
        // Outgoing control messages which expect a response: Add a CtrlObserver
        // to the Messenger
        messenger.registerCtrlObserver(this);
        // Incomming Control messages: Notifies all registered CtrlObservers
        registerCtrlObserver(ctrlObserver);
        // Incomming data messages
        registerDataObserver(dataObserver);

        /*
         * Notify Messenger about messages received through the protocol
         */
        // Outgoing messages
        communicationProtocol.addCommandCallback(connection.getCmdCallback());
        // Incomming messages
        connection.setReceiverProtocolCallback(communicationProtocol
                .getProtocolCallback());

        keepAliveWatchdog = null;
        commandManager = connection.getCommandManager();
        // commandManager comes from the connection and must be assigned before this call, which
        // uses it. The response timeout check starts disabled.
        setResponseTimeoutCheck(false);
    }
    
    /**
     * Opens the connection to the Su. This function is not allowed to block the 
     * caller's thread. This method/function only getting called if the caller connects a 
     * new Sensor Unit. If it connects a SensorUnit after disconnecting it, the application
     * creates a new Sensor Unit object. 
     */

    public void open() {
        // Open communication module
    	connection.open(); // disconnect() is called by cmdDisconnect(). // TODO: should the
                        // connection only be closed when cmdDisconnect() is
                        // called?
        cmdReadState();
    }
    
    /**
     * Reads the strength of the connection. If the connection is not still connected it returns 0, which is the lowest level of connection strength.
     * @return Indicates the level of the connection strength or the fact that there is no physical connection. 
     */

    public int readConnectionStrength(){
        if (connection.isStillPhysicallyConnected()){
            return(connection.readConnectionStrength());
        }
        else {
            return 0;
        }
    }
    
    public boolean isTimeSynchronized(){
        return isTimeSynchronized;
    }
    
    /**
     * Enables/disables the response timeout check.
     * 
     * @param active
     *            if true, the timeout checking is enabled.
     * @see CommandManager#setResponseTimeoutCheck(boolean)
     */
    public void setResponseTimeoutCheck(boolean active) {
        commandManager.setResponseTimeoutCheck(active);
    }
    
    /**
     * Starts a thread which sends keep alive messages.
     */
    public void activateKeepAlive() {
        // Each call starts a further thread and replaces the stored reference. cmdDisconnect
        // interrupts and joins only the thread stored last.
        keepAliveWatchdog = new Thread(new KeepAlive(communicationProtocol,
                this));
        keepAliveWatchdog.start();

    }
    
    /**
     * This method receives all RspMessages from the SU. RspMessages are received
     * after the SU has booted up and the GUI sends a ctrl message to the SU
     */

    @Override
    public void update(ControlMessage ctrlMessage) {
        if (ctrlMessage instanceof RspCompleteCfg) {
            RspCompleteCfg rspCompleteCfg = (RspCompleteCfg) ctrlMessage;

            // Update measurement devices
            measurementDevices.clear();
            // The device list is replaced as a whole. The list object stays the same, but
            // MeasurementDevice objects obtained from it earlier are no longer in it.
            measurementDevices.addAll(rspCompleteCfg.getMeasurementDevices());

            // Update memory available
            memoryAvailableKBytes = rspCompleteCfg.getMemoryAvailable();

            // Update state flags
            stateMachine.setFlags(rspCompleteCfg.getStateFlags());

            // Update state
            stateMachine.setState(rspCompleteCfg.getCurrentState());

        } else if (ctrlMessage instanceof RspVersion) {
            RspVersion rspVersion = (RspVersion) ctrlMessage;
            swVersion = rspVersion.getSWVersion();
            swRevision= rspVersion.getSWRevision();
            hwVersion = rspVersion.getHWVersion();
            protocolVersion = rspVersion.getProtocolVersion();
            protocolRevision = rspVersion.getProtocolRevision();
            serialNumber = rspVersion.getSerialNumber();
            
        } else if (ctrlMessage instanceof EvtSensorUnitState) {
            stateMachine.setState(((EvtSensorUnitState) ctrlMessage).getState());

        } else if (ctrlMessage instanceof RspMeasurementDeviceCfg) {
            RspMeasurementDeviceCfg rspMeasurementDeviceCfg = (RspMeasurementDeviceCfg) ctrlMessage;

            // Device ids count from 1, so id n is entry n - 1 of measurementDevices.
            MeasurementDevice measurementDevice = measurementDevices
                    .get(rspMeasurementDeviceCfg.getMeasurementDeviceId() - 1);
            measurementDevice.setSamplingRateHz(rspMeasurementDeviceCfg
                    .getSamplingRateHz());

            // The per-channel lists in the response run in step with the device's channel list:
            // entry i of each list goes to channel i. Each list therefore needs at least as many
            // entries as the device has channels.
            for (int i = 0; i < measurementDevice.getChannels().size(); i++) {
                Channel channel = measurementDevice.getChannels().get(i);
                channel.setSamplingRateFactor(rspMeasurementDeviceCfg
                        .getSamplingRateFactors().get(i));
                channel.setResolutionBit(rspMeasurementDeviceCfg
                        .getResolutionsBit().get(i));
                channel.setRangeLowerBound(rspMeasurementDeviceCfg
                        .getRangeLowerBounds().get(i));
                channel.setRangeUpperBound(rspMeasurementDeviceCfg
                        .getRangeUpperBounds().get(i));
                channel.setActive(rspMeasurementDeviceCfg.getActiveFlags().get(
                        i));
            }

        } else if (ctrlMessage instanceof RspAllCalibrationData) {
            RspAllCalibrationData rspAllCalibrationData = (RspAllCalibrationData) ctrlMessage;

            // Calibration entry i belongs to device i, so the response must carry at least one
            // entry per known device. With an empty device list nothing is set.
            for (int i = 0; i < measurementDevices.size(); i++) {
                MeasurementDevice measurementDevice = measurementDevices.get(i);
                measurementDevice.setCalibrationData(rspAllCalibrationData
                        .getCalibrationData().get(i));
            }

        } else if (ctrlMessage instanceof RspMemoryCleared) {
            freeSpaceKilobytes = 0;
        } else if (ctrlMessage instanceof RspSensorUnitFreeSpace) {
            RspSensorUnitFreeSpace rspSensorUnitFreeSpace = (RspSensorUnitFreeSpace) ctrlMessage;
            freeSpaceKilobytes = rspSensorUnitFreeSpace.getAmountKByte();
        } else if (ctrlMessage instanceof RspSensorUnitStateFlags) {
            RspSensorUnitStateFlags rspSensorUnitStateFlags = (RspSensorUnitStateFlags) ctrlMessage;
            stateMachine.setFlags(rspSensorUnitStateFlags.getStateFlags());
        } 
        else if (ctrlMessage instanceof EvtError){
            //TODO: Add handle method/error callback here
        }
        else if (ctrlMessage instanceof RspRecordList){
            // Each record list replaces the previous one.
            lastReceivedRecordList = ((RspRecordList)ctrlMessage).getRecords();
            System.out.println("Received record list: "+lastReceivedRecordList);
        }

        // Every response, error or not, is handed to the CommandManager once the type-specific
        // handling above has run for it, so a waiting ResponseFuture sees this unit updated. Error
        // responses are then also passed to the error callback.
        if (ctrlMessage instanceof ResponseMessage) {
            ResponseMessage responseMsg = (ResponseMessage) ctrlMessage;
            commandManager.onResponse(responseMsg);

            if (responseMsg.isError()) {
                // Handle the error
                Controller.getInstance().getErrorCallback()
                        .handleResponseError(this, responseMsg);
            }
        }
    }
    
    /**
     * Returns the list of records where each entry contains information about a recorded record. 
     * @return A list where each entry represents information about a recorded record
     */
    public List<RspRecordList.Record> getRecordList(){
        // This is null until the first RspRecordList arrives, and the stored reference itself is
        // returned.
        return lastReceivedRecordList;
    }
    
    @Override
    public String toString() {
        String uuid = deviceDescriptor.getUniqueIdentifier();
        String[] bytes = uuid.split(":");
        String suffix = "";

        // An identifier without ':' keeps its last four characters, so it must be at least four
        // characters long. With separators, the last two groups are joined: name "ACC" and
        // "00:11:22:33:44:55" give "ACC_4455".
        if (bytes.length < 2) {
            suffix = uuid.substring(uuid.length() - 4, uuid.length());
        } else {
            suffix = bytes[bytes.length - 2] + bytes[bytes.length - 1];
        }

        return name + "_" + suffix;
    }

    /**
     * Returns the info string of this Sensor Unit
     * 
     * @return
     */
    public String toInfoString() {
        // Each row is the label left-justified in 35 columns, followed by the value. The SW
        // revision is shown in hex, so 255 prints as "ff".
        String stringFormat = "%-35s%1s\n";

        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder);

        formatter.format(stringFormat, "Name",
                this.name);
        formatter.format(stringFormat, "ID", 
                this.getDeviceDescriptor().getUniqueIdentifier());
        formatter.format(stringFormat, "SW Version", this.getSwVersion());
        formatter.format(stringFormat, "SW Revision", Long.toHexString(this.getSwRevision()));
        formatter.format(stringFormat, "Protocol version", this.getProtocolVersion());
        formatter.format(stringFormat, "Protocol revision", this.getProtocolRevision());
        formatter.format(stringFormat, "Serial No.", this.getSerialNumber());
        formatter.format(stringFormat, "HW Version", this.getHwVersion());

        return stringBuilder.toString();
    }
    
    /**
     * Called by class TimeStampSynchronizer to notify that syncing timestamps is finished.
     */
    public void onTimeSyncFinished(){
        // This is set from the synchronizer's thread. startSynchronisation clears it again when a
        // new run begins.
        isTimeSynchronized = true;
    }
    
    /**
     * Synchronize the clock of the sensor unit
     * @param callback The callback to notify when the synchronisation has been finished
     * @return True if the timestamps are being synchronised otherwise false
     */
    public boolean startSynchronisation(TimeStampSynchronizer.ISynchronizedCallback callback) {
        // If the last synchronization has not finished yet
        if (timeStampSynchronizer != null && timeStampSynchronizer.isAlive()) {
            // Only one synchronizer runs at a time. A call while one is still alive starts
            // nothing, returns false and leaves the running one untouched.
            return false;
        }

        timeStampSynchronizer = new TimeStampSynchronizer(this);
        // The callback is set and the flag cleared before start(). This way the new thread cannot
        // finish before its callback is in place, and an earlier success is not reported during
        // this run.
        timeStampSynchronizer.setSynchronizedCallback(callback);
        isTimeSynchronized = false;
        timeStampSynchronizer.start();
        return true;
    }

    /**
     * Register a data observer, which is called when a data message is received by the SU 
     * @param dataStorer The data storer which receives the data message
     */
    public void registerDataStorer(DataStorer dataStorer) {
        messenger.registerDataObserver(dataStorer);
    }
    
    /**
     * Unregister a data observer, which is called when a data message is received by the SU 
     * @param dataStorer The data storer which receives the data message
     */
    public void unregisterDataStorer(DataStorer dataStorer) {
        messenger.unregisterDataObserver(dataStorer);
    }

    /**
     * Register a control observer, which is called when a control message is received by the SU.
     * 
     * @param ctrlObserver
     *            registered ctrl observer
     */
    public void registerCtrlObserver(ICtrlObserver ctrlObserver) {
        messenger.registerCtrlObserver(ctrlObserver);
    }

    /**
     * Unregister a control observer, which is called when a control message is received by the SU.
     * This funtion can undo the registration of a callback from 
     * SensorUnit#registerCtrlObserver(ICtrlObserver).
     * 
     * @param ctrlObserver
     *            observer which should be unregistered
     */
    public void unregisterCtrlObserver(ICtrlObserver ctrlObserver) {
        messenger.unregisterCtrlObserver(ctrlObserver);
    }

    /**
     * Register a data observer, which is called when a data message is received by the SU 
     * 
     * @param dataObserver observer which should be registered
     */
    public void registerDataObserver(IDataObserver dataObserver) {
        messenger.registerDataObserver(dataObserver);
    }

    /**
     * Unregister a data observer, which is called when a data message is received by the SU
     * @param dataObserver Registered data observer which should be unregistered
     */
    public void unregisterDataObserver(IDataObserver dataObserver) {
        messenger.unregisterDataObserver(dataObserver);
    }

    /**
     * This function registers a function to be called, when the state
     * of the sensor unit changes
     * @param callback Callback to be called
     */
    public void registerStateChangeObserver(IStateChangedCallback callback) {
        stateMachine.addStateChangedCallback(callback);
    }

    /**
     * This function can undo the registration of a callback
     * @param callback registered callback
     */
    public void unregisterStateChangeObserver(IStateChangedCallback callback) {
        stateMachine.removeStateChangedCallback(callback);
    }

    /**
     * Requests the software version.
     * Updates the software/protocol version in the SensorUnit object.
     * <p>
     * Possible states when this cmd can be sent:
     * <li>INITIALIZED
     * <li>CONFIGURING: Waiting for configuration from Sensor Unit
     * <li>IDLE
     * <li>RESUMING: Waiting to resume logging. TODO: Check, can you also write
     * firmware in this state?
     * <p>
     * In other states the state exception is passed to the error callback.
     */
    public synchronized void cmdReadVersion() {
        // Outside these states nothing is sent. throwStateException reports to the error callback
        // instead of throwing, so the caller returns normally.
        if (stateMachine.getState() == StateSensorUnit.INITIALIZED
                || stateMachine.getState() == StateSensorUnit.CONFIGURING
                || stateMachine.getState() == StateSensorUnit.IDLE
                || stateMachine.getState() == StateSensorUnit.RESUMING) {
            byte cmd = Controller.getInstance().getProtocolConstants()
                    .getCMD_READ_VERSION();
            Encoder encoder = new Encoder(cmd);
            byte[] data = {};
            byte[] msg = encoder.getMessage(data);
            sendMessage(msg);
    
        } else {
            throwStateException("cmdReadVersion");
        }
    }
    
    /**
     * Registers a callback, which will get notified if we expect a response message.
     * This fuction expects the next response message to any message we sent after using this
     * function. 
     * The callback will be called by another thread.
     * One can also use the function registerWaitForResponseTo(byte messageTypeID), which expects
     * only a response to messages with a specific type.
     * 
     * @see registerWaitForResponseTo
     */
    
    //TODO: Should the ResponseFutures be reused in further calls?
    public ResponseFuture registerWaitForResponseToNextMessage() {
        return commandManager.registerWaitForResponseToNextMessage();
    }
    
    /**
     * Registes a ResponseFuture for callback, which will get notified if we expect a response message for a specific message.
     * The callback will be called by another thread.
     * 
     * @see registerWaitForResponseToNextMessage
     */
    public ResponseFuture registerWaitForResponseTo(byte messageTypeID) {
        return commandManager.registerWaitForResponseTo(messageTypeID);
    }
    
    /**
     * This method registers an encoded message at the command manager and passes it
     * to all command callbacks
     * @param msg encoded message to be sent
     */
    private void sendMessage(byte[] msg) {
        // The byte at the type ID index of every encoded message is taken as its type ID, so
        // encoder output must reach that index. The message is registered with the CommandManager
        // before any callback sends it, so a response that arrives quickly finds it registered.
        byte messageTypeID = msg[Controller.getInstance().getProtocolConstants().getMESSAGE_TYPE_ID_INDEX()];
        
        commandManager.addMessage(messageTypeID, msg);
        for (IByteMessageCallback callback : communicationProtocol.getCommandCallbacks()) {
            callback.send(msg);
        }
    }
    
    /**
     * This method is there to make it possible to wait on a state change.
     * 
     * "Clever" destination states, which are rather unlikely to be reached first are IDLE,
     * RESUMING
     * 
     * The caller can wait on the destination state.
     * @param newState State the caller is waiting for
     * @return
     */
    
    public synchronized StateChangeFuture registerWaitForStateChange(StateSensorUnit newState) {
        // Futures for one state share a single list, created on first use and kept in registration
        // order. A future completes only on a later transition into newState, not because the unit
        // is already in that state.
        StateChangeFuture fut = new StateChangeFuture(newState);
        
        List<StateChangeFuture> list = stateChangeFutures.get(newState);
        
        if (list == null){
            list = new LinkedList<StateChangeFuture>();
            stateChangeFutures.put(newState, list);
        }
        
        list.add(fut);
        return fut;
    }
    
    private synchronized void notifyRegisteredStateChangeFutures(StateSensorUnit oldState, StateSensorUnit newState){
        // Futures are one-shot. All futures waiting for newState are notified in registration
        // order, and then the whole list is dropped, so a later entry into the same state needs a
        // new registration. This runs under the same lock as registerWaitForStateChange, so the
        // list cannot change while it is iterated.
        List<StateChangeFuture> list = stateChangeFutures.get(newState);
        
        // No futures are waiting for this state
        if (list == null){
            return;
        }
        
        for (StateChangeFuture fut : list){
            fut.onStateChange(oldState, newState);
        }
        
        // All futures waiting for this state have been notified
        stateChangeFutures.remove(newState);
    }

    /**
     * Responds to a SU state change. E.g. reads the version and the complete configuration
     * when INITIALIZED, CONFIGURING or RESUMING is reached.
     * 
     * Called by the StateMachine which holds the state of the SU.
     * 
     * @param newState
     *            Our current state
     */
    public void onStateChange(StateSensorUnit oldState, final StateSensorUnit newState){
        // Waiting futures are released before any follow-up command below is started.
        notifyRegisteredStateChangeFutures(oldState, newState);
        
        if (newState == StateSensorUnit.INITIALIZED
                || newState == StateSensorUnit.CONFIGURING
                || newState == StateSensorUnit.RESUMING) {
            // The follow-up reads run on a new thread, so this callback returns without waiting
            // for the synchronized command methods. The version is requested before the complete
            // configuration. Each command checks the state again when it runs; if the state has
            // moved on meanwhile, the error callback is called instead.
            new Thread(new Runnable() {
                public void run() {
                    cmdReadVersion();
                    cmdReadCompleteCfg();
                }
            }).start();
        }
        
        /*
         * Add Data Storers
         */
        if ((newState == StateSensorUnit.IDLE
                || newState == StateSensorUnit.RESUMING)
                && !isDataStorersAdded() && !measurementDevices.isEmpty()) {
            // This is repeated on every entry into IDLE or RESUMING until something calls
            // setDataStorersAdded(true). A unit met in RESUMING before its configuration has
            // arrived gets them on a later entry, once its measurement devices are known.
            Controller.getInstance().addDataStorers(this);    
        }
        
        if (newState == StateSensorUnit.IDLE
                && oldState == StateSensorUnit.CONFIGURING) {
            // Only the step from CONFIGURING to IDLE reads all calibration data. Like the reads
            // above, it runs on its own thread.
            new Thread(new Runnable(){
                public void run(){
                    cmdReadAllCalibrationData();
                }
            }).start();
            
        }       
        
       
    }
    
    /**
     * Requests the complete configuration from the SU
     * Changes the state of the state machine and retrieves the current state of the
     * SensorUnit. The information received from the SU gets saved into the DataSet of
     * the SensorUnit Object.
     * 
     * @see de.torteria.cermit.encoding.Encoder#getMessage(byte[])
     * 
     * Possible states when this cmd can be sent:
     * <li>INITIALIZED
     * <li>CONFIGURING: Waiting for configuration from Sensor Unit
     * <li>IDLE
     * <li>RESUMING: Waiting to resume logging. TODO: Check, can you also write firmware in this state
     * 
     * TODO: Create test
     * TODO: What do we do with the memory information? Should it be possible to read this information?
     * 
     * 
     * TODO: If there is an error sent as response message, the memoryAvailable  value gets saved, the state and the state flags
     * not
     * 
     */
    public synchronized void cmdReadCompleteCfg() {
        if (stateMachine.getState() == StateSensorUnit.INITIALIZED 
                || stateMachine.getState() == StateSensorUnit.CONFIGURING 
                || stateMachine.getState() == StateSensorUnit.IDLE 
                || stateMachine.getState() == StateSensorUnit.RESUMING) {
            byte cmd = Controller.getInstance().getProtocolConstants()
                    .getCMD_READ_COMPLETE_CFG();
            Encoder encoder = new Encoder(cmd);
            byte[] data = {};
            byte[] msg = encoder.getMessage(data);
            sendMessage(msg);

        } else {
            throwStateException("cmdReadCompleteCfg");
        }
    }
    
    /**
     * Requests the measurement device configuration from the SU
     * This function encodes the message if the current state of the state machine of
     * the SU is idle and sends it to the SU. 
     * RspMeasurementDeviceCfg message is then sent, which holds the current configuration.
     * The configuration settings can be accessed through the SU object.
     * @throws IllegalArgumentException
     * 
     * Possible states when this cmd can be sent:
     * <li>IDLE
     */
    public void cmdReadMeasurementDeviceCfg(int measurementDeviceId) throws IllegalArgumentException {
        
        // The id is checked before the state. An invalid id therefore throws
        // IllegalArgumentException even in a state where the command would only be reported to the
        // error callback.
        checkMeasurementDeviceId(measurementDeviceId);

        if (stateMachine.getState() == StateSensorUnit.IDLE) {
            byte[] msg = new EncodeReadMeasurementDeviceCfg().getMessage(measurementDeviceId);
            sendMessage(msg);
        } else {
            throwStateException("cmdReadMeasurementDeviceCfg");
        }
    }
    /**
     * This function is needed to accept the temporary measurement
     * device configuration from the SU.
     * This function encodes the message and sends it to the SU.
     * The state of the state machine will be changed at the SU to IDLE.
     * 
     * @throws IllegalArgumentException
     * 
     * Possible states when this cmd can be sent:
     * CONFIGURING: Waiting for configuration from Sensor Unit
     * INITIALIZED: The sensorunit has been connected but not changed into configuring state
     */
    public void cmdAcceptCfg(int measurementDeviceId) {
        
        checkMeasurementDeviceId(measurementDeviceId);
        
        if (stateMachine.getState() == StateSensorUnit.INITIALIZED 
                || stateMachine.getState() == StateSensorUnit.CONFIGURING) {
            byte[] msg = new EncodeAcceptMeasurementDeviceCfg().getMessage(measurementDeviceId);
            sendMessage(msg);
        } else {
            throwStateException("cmdAcceptCfg");
        }
    }
    /**
     * Writes the measurement device configuration to the SU
     * 
     * Takes a MeasurementDevice parameter and changes the configuration on the SU
     * to the parameters given in the MeasurementDevice.
     * Successful execution makes the state of the MeasurementDevice change to IDLE.
     * On error we will get a message with instance EvtErrorToReject
     * 
     * @param measurementDevice measurementDevice representated by an object of MeasurementDevice
     * 
     * Possible states when this cmd can be sent:
     * <li>CONFIGURING: Waiting for configuration from Sensor Unit
     * <li>IDLE
     * 
     * TODO: tests
     */
    public void cmdWriteMeasurementDeviceCfg(MeasurementDevice measurementDevice) {
        if (stateMachine.getState() == StateSensorUnit.CONFIGURING
                || stateMachine.getState() == StateSensorUnit.IDLE) {
            
            byte[] msg = new EncodeWriteMeasurementDeviceCfg().getMessage(measurementDevice);
            sendMessage(msg);
        } else {
            throwStateException("cmdWriteMeasurementDeviceCfg");
        }

    }
    
    /**
     * Sends the command to read out the free space on the SU
     * 
     * Takes no parameters but executes the command if the SU is in one of the possible states listed below.
     * Memory check by the SU itself.
     * The SensorUnit will then send RspSensorUnitFreeSpace message which holds the freespace.  
     * This parameter will be saved and can be accessed through the SU. 
     * 
     * Possible states when this cmd can be sent:
     * <li>INITIALIZED
     * <li>CONFIGURING: Waiting for configuration from Sensor Unit
     * <li>IDLE
     * <li>OFFLINE_MEASURING_CONNECTED
     * 
     * TODO: Modify if necessary. Test function. 
     */
    
    public void cmdReadSensorUnitFreeSpace() {
        if (stateMachine.getState() == StateSensorUnit.INITIALIZED 
                || stateMachine.getState() == StateSensorUnit.CONFIGURING 
                || stateMachine.getState() == StateSensorUnit.IDLE 
                || stateMachine.getState() == StateSensorUnit.OFFLINE_MEASURING_CONNECTED) {
            byte cmd = Controller.getInstance().getProtocolConstants()
                    .getCMD_READ_SU_FREE_SPACE();
            Encoder encoder = new Encoder(cmd);
            byte[] data = {};
            byte[] msg = encoder.getMessage(data);
            sendMessage(msg);

        } else {
            throwStateException("cmdReadSensorUnitFreeSpace");
        }
    }
    
    /**
     * Clears the memory of the SU
     * 
     * This is the command to clear the memory. No parameter are needed.
     * It can be used in following states of the state machine. 
     * The message will be sent if the current state corresponds to the given list. The
     * command then forces the erasing of the flash memory.
     * When RspMemoryCleared is received, the stored free space is reset to 0.
     * 
     *                               
     * Possible states when this cmd can be sent:
     * <li>INITIALIZED
     * <li>CONFIGURING: Waiting for configuration from Sensor Unit
     * <li>IDLE
     *  
     */
    public void cmdClearMemory(){
        
        if (stateMachine.getState() == StateSensorUnit.INITIALIZED 
                || stateMachine.getState() == StateSensorUnit.CONFIGURING 
                || stateMachine.getState() == StateSensorUnit.IDLE) {
            byte cmd = Controller.getInstance().getProtocolConstants()
                    .getCMD_CLEAR_SU_MEMORY();
            Encoder encoder = new Encoder(cmd);
            byte[] data = {};
            byte[] msg = encoder.getMessage(data);
            sendMessage(msg);

        } else {
            throwStateException("cmdClearMemory");
        }
        
    }
    /**
     * Triggers the SU to Notificate the user.
     * 
     * This function triggers SU to notificate the user. It is possible to set the
     * level and the type.
     * If the notification type and level are valid, a control message is sent to tell the SensorUnit
     * to notify the user. RspAcceptCommand will be received. 
     * 
     * 
     * @param type (value range 0-5)
     * @param level (value range 0-255)
     * @throws IllegalArgumentException
     * 
     * Possible states when this cmd can be sent:
     * <li>INITIALIZED
     * <li>CONFIGURING: Waiting for configuration from Sensor Unit
     * <li>IDLE
     * <li>MEASURING
     * <li>OFFLINE_MEASURING_CONNECTED
     * <li>RESUMING: Waiting to resume logging. 
     * 
     */
// todo: notification typen definieren
    public void cmdTriggerNotification(int type, int level) {
        // Arguments are checked before the state. Type must lie in 0..5 and level in 0..255, so
        // (5, 255) is accepted and (6, 0) throws.
        if ((type > 5 || type < 0) || (level > 255 || level < 0)) {
            throw new IllegalArgumentException(
                    String.format(
                            "Values for type can range from 0 to 2, level from 0 to 255. You supplied the values:\nType: %d\t\tLevel: %d",
                            type, level));
        }

        if (stateMachine.getState() == StateSensorUnit.INITIALIZED 
                || stateMachine.getState() == StateSensorUnit.CONFIGURING 
                || stateMachine.getState() == StateSensorUnit.IDLE
                || stateMachine.getState() == StateSensorUnit.MEASURING
                || stateMachine.getState() == StateSensorUnit.OFFLINE_MEASURING_CONNECTED
                || stateMachine.getState() == StateSensorUnit.RESUMING) {
            
            byte[] msg = new EncodeTriggerNotification().getMessage(type, level);
            sendMessage(msg);

        } else {
            throwStateException("cmdTriggerNotification");
        }
        
    }
    
    /**
     * Sends the command to calibrate the measurement device with the given id
     * 
     * A measurement device with the given number will get calibrated.
     * RspCalibrateMeasurementDevice will then be received, which holds the calibration data.
     * This parameter will be saved and can be accessed through the SU.
     * This function only accepts correct id according to the availability in the list of MDs.
     * 
     * @param measurementDeviceId ID of the measurement device to calibrate
     * @throws IllegalArgumentException
     * 
     * Possible states when this cmd can be sent:
     * <li>IDLE
     * 
     */
    public void cmdCalibrateMeasurementDevice(int measurementDeviceId, int calibType) {
        
        checkMeasurementDeviceId(measurementDeviceId);
        
        if (stateMachine.getState() == StateSensorUnit.IDLE) {
            byte[] msg = new EncodeCalibrateMeasurementDevice().getMessage(measurementDeviceId, calibType);
            sendMessage(msg);
        } else {
            throwStateException("cmdCalibrateMeasurementDevice");
        }

    }
    
    /**
     * Retrieves all calibration data from the SU
     * TODO: Check if the ResponseMessage will also appear on the messenger thread and not only in
     * update
     * 
     * This function will ask for all calibration data. No parameter are needed.     
     * Possible states when this cmd can be sent:
     * <li>IDLE
     * <li>INITIALIZED: The sensorunit has been connected but not changed into configuring state
     * 
     */
    
    public void cmdReadAllCalibrationData(){
        if (stateMachine.getState() == StateSensorUnit.IDLE 
                || stateMachine.getState() == StateSensorUnit.INITIALIZED) {
            byte cmd = Controller.getInstance().getProtocolConstants().getCMD_READ_ALL_CALIBRATION_DATA();
            Encoder encoder = new Encoder(cmd);
            byte[] data = {};
            byte[] msg = encoder.getMessage(data);
            sendMessage(msg);

        } else {
            throwStateException("cmdReadAllCalibrationData");
        }
    }
    
    /**
     * This is the command to set the calibration data of the measurement device given by its measurementdeviceID.  
     * If the current state of the state machine is in the list of right states, the message
     * will be sent. The message will be blocked if it doesn't correspond to the states.
     * On error we will get a message with instance EvtErrorToReject
     * 
     * @param measurementDeviceId id of the MD to set the calibration data
     * @param calibrationData calibration data to set
     * @throws IllegalArgumentException
     * 
     * Possible states when this cmd can be sent:
     * <li>IDLE
     * 
     */
    public void cmdSetMeasurementDeviceCalibration(int measurementDeviceId, byte[] calibrationData) {
        
        checkMeasurementDeviceId(measurementDeviceId);
        
        if (stateMachine.getState() == StateSensorUnit.IDLE) {
          
            byte[] msg = new EncodeSetMeasurementDeviceCalibration().getMessage(measurementDeviceId, calibrationData);
            sendMessage(msg);
        } else {
            throwStateException("cmdSetMeasurementDeviceCalibration");
        }
    }
    
    /**
     * Starts the measurement
     * 
     * @param recordID
     * @param measurementType
     * @param timeRunningOfflineSeconds
     */

    void cmdStartMeasurement(int recordID, MeasurementType measurementType,
            long timeRunningOfflineSeconds) {
 // todo: parameter für id und type

        int masterID = getMasterID();

        // No state check is made; the master ID comes from the device identifier, see getMasterID.
        byte[] msg = new EncodeStartMeasurement().getMessage(masterID,
                recordID, measurementType, timeRunningOfflineSeconds);
        sendMessage(msg);
    }
    /**
     * TODO: Opposite to start measurement
     * 
     * Triggers the stop measurement command on the sensorunit
     *                               
     * Possible states when this cmd can be sent:
     * <li>MEASURING
     * 
     */
    
    void cmdStopMeasurement(){
        // This is sent in every state; no state check is made.
        byte cmd = Controller.getInstance().getProtocolConstants().getCMD_STOP_MEASUREMENT();
        Encoder encoder = new Encoder(cmd);
        byte[] data = {};
        byte[] msg = encoder.getMessage(data);
        sendMessage(msg);
    }
    
    /**
     * This command triggers the playback of the data record for the given record ID. 
     * This results in RspRecord messages from the SensorUnit.
     * Each message contains multiple DataSampleSets, which just means that the record will probably be splitted into many messages.
     * If the SU has successfully received all messages, a RspDownloadComplete is sent.
     * All record data is stored by a DataStorer instance. These are registered in the core.
     * 
     * @param recordID ID of the record to receive from the SU 
     * 
     * Possible states when this cmd can be sent:
     * <li>IDLE
     * 
     */
    void cmdRequestOfflineData(int recordID) {
        if (stateMachine.getState() == StateSensorUnit.IDLE) {
            byte[] msg = new EncodeRequestOfflineData().getMessage(recordID);
            sendMessage(msg);

        } else {
            throwStateException("cmdRequestOfflineData");
        }
    }
    
    public void cmdDeleteOfflineData(int recordID, long password, int masterID) {
        if (stateMachine.getState() == StateSensorUnit.IDLE) {
            // Unlike cmdStartMeasurement and cmdDoResume, this method takes the master ID from the
            // caller instead of deriving it from the identifier.
            byte[] msg = new EncodeDeleteOfflineData().getMessage(recordID, password, masterID);
            sendMessage(msg);

        } else {
            throwStateException("cmdDeleteOfflineData");
        }
    }
    
    public void cmdRequestRecordList(){
        // This is sent in every state; no state check is made.
        byte cmd = Controller.getInstance().getProtocolConstants().getCMD_REQUEST_RECORD_LIST();
        Encoder encoder = new Encoder(cmd);
        byte[] data = {};
        byte[] msg = encoder.getMessage(data);
        sendMessage(msg);
    }
    
    /**
     * Triggers the resuming of a data record
     * 
     * 
     *  If the SU is in the state RESUMING, a Control message gets sent to the SensorUnit to do the OnResume command.
     *  In other states nothing is sent.
     * 
     * 
     * TODO: Check functionality.
     * 
     * Possible states when this cmd can be sent:
     * <li>RESUMING
     * 
     */
    public void cmdDoResume() {        
        // The master ID is derived before the state check, so a malformed identifier throws even
        // when the unit is not RESUMING. Outside RESUMING nothing is sent and, unlike the other
        // commands, nothing is reported to the error callback.
        int masterID = getMasterID();

        if (stateMachine.getState() == StateSensorUnit.RESUMING) {
            byte[] msg = new EncodeDoResume().getMessage(masterID);
            sendMessage(msg);
        }
    }
    
    public boolean isConnected() {
        // Every state except DISCONNECTED counts as connected.
        return (stateMachine.getState() != StateSensorUnit.DISCONNECTED);
    }
 
    /**
     * Disconnect from SU
     * 
     * Stops the keep alive thread, sends the disconnect message to the SU, sets the state
     * to DISCONNECTED and disconnects the connection. 
     * Also, the messenger thread gets interrupted.
     * 
     * Does nothing if the SU is already DISCONNECTED.
     * 
     */
    public void cmdDisconnect() {
        
        // Once the state is DISCONNECTED, further calls return at once without touching the
        // keep-alive thread or the connection.
        if (stateMachine.getState() == StateSensorUnit.DISCONNECTED)
            return;
        
        // The keep-alive thread is interrupted and joined before the disconnect message, so no
        // keep-alive follows it. An interrupt during the join is ignored and the disconnect
        // carries on.
        if (keepAliveWatchdog != null) {
            keepAliveWatchdog.interrupt();
            try {
                keepAliveWatchdog.join();
            } catch (InterruptedException e) {
            }
        }
        
        // Holding the lock keeps the synchronized command methods from sending between the
        // disconnect message and the state change.
        synchronized (this){
            byte cmd = Controller.getInstance().getProtocolConstants()
                    .getCMD_DISCONNECT();
            Encoder encoder = new Encoder(cmd);
            byte[] data = {};
            byte[] msg = encoder.getMessage(data);
            sendMessage(msg);
            
            // Setting the state, which means we aren't allowed to send
            // messages!
            // Only after setting the state, we can make sure that noone will
            // block forever, when sending a command
            // TODO: In onDisconnect() after this function call
            stateMachine.setState(StateSensorUnit.DISCONNECTED);
            
            // DataLayer: Close the connection
            connection.disconnect();
            
            // Pending commands are dropped only after the connection has been closed.
            commandManager.clearAll();
        }
            
        // The messenger thread is stopped last and joined after the lock is released, since a
        // message it is delivering may need the lock.
        messenger.interruptThread();
        try {
            messenger.join();
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     *         
     * Send CMD_READ_STATE_FLAGS 
     * 
     * This is the request for state flags. No parameters are needed.
     * It is able to call this function in the states, which are listed below.
     * 
     * Possible states when this cmd can be sent:
     * <li>INITIALIZED
     * <li>CONFIGURING: Waiting for configuration from Sensor Unit
     * <li>IDLE
     * <li>MEASURING
     * <li>OFFLINE_MEASURING_CONNECTED
     * <li>RESUMING: Waiting to resume logging
     */

    
    public void cmdReadStateFlags() {
        if (stateMachine.getState() == StateSensorUnit.INITIALIZED 
                || stateMachine.getState() == StateSensorUnit.CONFIGURING 
                || stateMachine.getState() == StateSensorUnit.IDLE 
                || stateMachine.getState() == StateSensorUnit.MEASURING
                || stateMachine.getState() == StateSensorUnit.OFFLINE_MEASURING_CONNECTED
                || stateMachine.getState() == StateSensorUnit.RESUMING) {
            byte cmd = Controller.getInstance().getProtocolConstants()
                    .getCMD_READ_STATE_FLAGS();
            Encoder encoder = new Encoder(cmd);
            byte[] data = {};
            byte[] msg = encoder.getMessage(data);
            sendMessage(msg);

        } else {
            throwStateException("cmdReadStateFlags");
        }
    }
    
    /**
     * This is sent in every state, with no state check, so open() can use it before any state is
     * known.
     */
    public void cmdReadState(){
        byte cmd = Controller.getInstance().getProtocolConstants()
                .getCMD_READ_STATE();
        Encoder encoder = new Encoder(cmd);
        byte[] data = {};
        byte[] msg = encoder.getMessage(data);
        sendMessage(msg);
    }
    
    public void cmdReset(){
        // This is sent in every state; no state check is made.
        byte cmd = Controller.getInstance().getProtocolConstants()
                .getCMD_RESET();
        Encoder encoder = new Encoder(cmd);
        byte[] data = {};
        byte[] msg = encoder.getMessage(data);
        sendMessage(msg);
    }
    
    /**
     * Sends the sleep command
     * 
     *  Sends the sensorunit the sleep command, with the parameter of the SleepType and the MeasurementDevice id.
     * 
     * @throws IllegalArgumentException
     * 
     * Possible states when this cmd can be sent:
     * <li>IDLE
     * 
     * 
     * TODO: Check this function
     */
    
    public void cmdSleep(int measurementDeviceId, SleepType sleepType){
        
        checkMeasurementDeviceId(measurementDeviceId);
        
        if (stateMachine.getState() == StateSensorUnit.IDLE) {
            byte[] msg = new EncodeSleep().getMessage(measurementDeviceId, sleepType);
            sendMessage(msg);

        } else {
            throwStateException("cmdSleep");
        }
    
    }
    
    /**
     * Sends the command to the SU to read the battery state
     * 
     *  Sends the sensorunit the command to read out the battery state.
     * 
     * Possible states when this cmd can be sent:
     * <li>INITIALIZED
     * <li>CONFIGURING: Waiting for configuration from Sensor Unit
     * <li>IDLE
     * <li>MEASURING
     * <li>OFFLINE_MEASURING_CONNECTED
     * <li>RESUMING: Waiting to resume logging
     * 
     * 
     */
    public void cmdReadBatteryState(){
        if (stateMachine.getState() == StateSensorUnit.INITIALIZED 
                || stateMachine.getState() == StateSensorUnit.CONFIGURING 
                || stateMachine.getState() == StateSensorUnit.IDLE 
                || stateMachine.getState() == StateSensorUnit.MEASURING
                || stateMachine.getState() == StateSensorUnit.OFFLINE_MEASURING_CONNECTED
                || stateMachine.getState() == StateSensorUnit.RESUMING) {
            byte cmd = Controller.getInstance().getProtocolConstants()
                    .getCMD_READ_SU_BATTERY_State();
            Encoder encoder = new Encoder(cmd);
            byte[] data = {};
            byte[] msg = encoder.getMessage(data);
            sendMessage(msg);

        } else {
            throwStateException("cmdReadBatteryState");
        }
        
    }
    
    /**
     * Reads the time on the sensorunit
     * 
     * Sends the sensorunit the command to read out its time.
     * 
     */
    public synchronized void cmdReadSensorUnitTime() {

        // This is sent in every state; no state check is made.
        byte cmd = Controller.getInstance().getProtocolConstants()
                .getCMD_READ_SU_TIME();
        Encoder encoder = new Encoder(cmd);
        byte[] data = {};
        byte[] msg = encoder.getMessage(data);
        sendMessage(msg);
    }
    
    /**
     * Syncronizes the time on the sensorunit
     * 
     * Sends the sensorunit the command about the synchronisation time.
     * 
     * @param timeInMilliSec new SU time in milliseconds
     * 
     * Possible states when this cmd can be sent:
     * <li>INITIALIZED
     * <li>CONFIGURING: Waiting for configuration from Sensor Unit
     * <li>IDLE
     * <li>MEASURING
     * <li>OFFLINE_MEASURING_CONNECTED
     * <li>RESUMING: Waiting to resume logging
     * 
     * 
     * @throws IllegalArgumentException
     * 
     */
    public synchronized void cmdSetSensorUnitTime(long timeInMilliSec) throws IllegalArgumentException {
        // The time must fit an unsigned 32-bit value, 0 to 0xFFFFFFFF. That is at most 4294967295
        // ms, about 49.7 days.
        if (timeInMilliSec < 0 || timeInMilliSec > 0xFFFFFFFFl) {
            throw new IllegalArgumentException(
                    String.format(
                            "Value for timeRunningOfflineSeconds must be 0 or positive and must not exceed the Range of UInt32. You supplied the value: %d",
                            timeInMilliSec));
        }

        if (stateMachine.getState() == StateSensorUnit.INITIALIZED 
                || stateMachine.getState() == StateSensorUnit.CONFIGURING 
                || stateMachine.getState() == StateSensorUnit.IDLE 
                || stateMachine.getState() == StateSensorUnit.MEASURING
                || stateMachine.getState() == StateSensorUnit.OFFLINE_MEASURING_CONNECTED
                || stateMachine.getState() == StateSensorUnit.RESUMING) {
           
            byte[] msg = new EncodeSetSensorUnitTime().getMessage(timeInMilliSec);
            sendMessage(msg);

            

        } else {
            throwStateException("cmdSetSensorUnitTime");
        }

    }
    
    /**
     * This function sends keep alive message to SU.
     */

    public synchronized void cmdKeepAlive() {
        // This is sent in every state, with no state check, so the keep-alive thread can call it
        // whatever the unit is doing.
        byte cmd = Controller.getInstance().getProtocolConstants()
                .getCMD_KEEP_ALIVE();
        Encoder encoder = new Encoder(cmd);
        byte[] data = {};
        byte[] msg = encoder.getMessage(data);
        sendMessage(msg);

    }
    
    /**
     * Creates an exception and passes it to the standard errorcallback "handleException(ex)".
     * The exception is a client side exception, so there is no server side error and its only a client error
     */
    void throwStateException(String operation){
        // Despite the name, nothing is thrown. A CermitException naming the operation and the
        // current state goes to the error callback, and the caller continues normally. The new
        // Exception() records the stack at this point as the cause.
        Controller.getInstance()
        .getErrorCallback()
        .handleException(
                new CermitException(getDeviceDescriptor(),
                        "Operation '"+operation+"' is not allowed in current state: "
                                + stateMachine.getState().toString(),
                        new Exception()));
    }

    /**
     * This method checks, if the measurement device ID is valid
     * @param measurementDeviceId
     * @throws IllegalArgumentException
     */
    private void checkMeasurementDeviceId(int measurementDeviceId) {
        // check values
        if (measurementDeviceId > measurementDevices.size()
                || measurementDeviceId < 0) {
            // Ids below 0 or above measurementDevices.size() are rejected. With 3 devices, -1 and
            // 4 throw, while 0 through 3 pass.
            throw new IllegalArgumentException(
                    String.format(
                            "There are %d MDs. IDs are valid from 0 to %d. You supplied the following invalid ID: %d",
                            measurementDevices.size(),
                            measurementDevices.size(), measurementDeviceId));
        }
    }
    
    /**
     * Returns a deep copy of the list of measurement devices. 
     * Extracts each MeasurementDevice and clones it to the newly created list.
     * The content is the same, but it is a clone not the same object. 
     * 
     * @return List of measurement devices
     */
    public List<MeasurementDevice> getMeasurementDeviceClones(){
        // If any device fails to clone, null is returned instead of a partial list.
        try{
            ArrayList<MeasurementDevice> mdList = new ArrayList<MeasurementDevice>();
           
            for (MeasurementDevice md : measurementDevices){
                mdList.add(md.clone());
            }
            return mdList;
                
        }
        catch(CloneNotSupportedException ex){
            ex.printStackTrace();
            return null;
        }
    }
    
    /**
     * Returns a copy of one of the Measurement Devices. 
     * 
     * @param id Measurement Device ID
     * @return Copy of MeasurementDecive
     * @throws CloneNotSupportedException
     */
    public MeasurementDevice getMeasurementDeviceClone(int id) throws CloneNotSupportedException{
        // Here the id counts from 1: id 1 returns a clone of list entry 0. An id of 0, a negative
        // id or one above the list size returns null.
        if (id>0 && id <= measurementDevices.size()){
            return measurementDevices.get(id-1).clone();
        }
        return null;
    }
    
    
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // todo: notify callback?
    }

    public String getMacAddress() {
        return deviceDescriptor.getUniqueIdentifier();
    }

    public long getMemoryAvailableKBytes() {
        return memoryAvailableKBytes;
    }

    /**
     * Clone of the state machine.
     */
    public StateMachine getStateMachineClone() {
        try {
            // A failed clone is rethrown unchecked, so callers never receive null from this
            // method.
            return (StateMachine) stateMachine.clone();
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException("Cloning of state machine went wrong", e);
        }
    }

    public long getFreeSpaceKilobytes() {
        return freeSpaceKilobytes;
    }

    public boolean isDataStorersAdded() {
        return dataStorersAdded;
    }

    public void setDataStorersAdded(boolean dataStorersAdded) {
        this.dataStorersAdded = dataStorersAdded;
    }
    
    public IDeviceDescriptor getDeviceDescriptor(){
        return deviceDescriptor;
    }
    
    /**
     * Generates a master ID from the last 8 hex digits of the device unique identifier.
     * TODO implement a more generic solution
     * 
     * @return The master ID
     */
    public int getMasterID(){
        String suuid = getDeviceDescriptor().getUniqueIdentifier();
        // The last 8 characters of the identifier are read as hex, so the identifier must be at
        // least 8 long and those characters must all be hex digits. Values above 0x7FFFFFFF turn
        // negative in the int cast. For example, an identifier ending in "89ABCDEF" gives
        // 0x89ABCDEF = 2309737967, which is returned as -1985229329.
        return (int) Long.parseLong(suuid.substring(suuid.length() - 8, suuid.length()).toUpperCase(), 16);
    }
    
    public void registerByteMessageCallback(IByteMessageCallback byteMessageCallback){
        communicationProtocol.addCommandCallback(byteMessageCallback);
    }
    
    public void unregisterByteMessageCallback(IByteMessageCallback byteMessageCallback){
        communicationProtocol.removeCommandCallback(byteMessageCallback);
    }

    public void handleResponseTimeout(int messageTypeID, byte[] msg){
        // The timeout is forwarded to the error callback together with this unit.
        Controller.getInstance().getErrorCallback().handleResponseTimeout(this, messageTypeID, msg);
    }

    public long getSwVersion() {
        return swVersion;
    }

    public long getSwRevision() {
        return swRevision;
    }

    public long getHwVersion() {
        return hwVersion;
    }

    public long getProtocolVersion() {
        return protocolVersion;
    }

    public long getProtocolRevision(){
        return protocolRevision;
    }

    public long getSerialNumber() {
        return serialNumber;
    }

}
