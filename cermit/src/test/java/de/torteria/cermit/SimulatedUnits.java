package de.torteria.cermit;

import de.torteria.cermit.commandinterface.CermitException;
import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.ResponseFuture;
import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.commandinterface.StateChangeFuture;
import de.torteria.cermit.datastorage.DataStorer;
import de.torteria.cermit.eventinterface.ICtrlObserver;
import de.torteria.cermit.eventinterface.IDataObserver;
import de.torteria.cermit.eventinterface.IErrorCallback;
import de.torteria.cermit.exchangableinterface.IDeviceDescriptor;
import de.torteria.cermit.exchangableinterface.IProtocolConstants;
import de.torteria.cermit.implementations.BluetoothDeviceDescriptor;
import de.torteria.cermit.implementations.DataToCsvFile;
import de.torteria.cermit.implementations.ProtocolConstants;
import de.torteria.cermit.messages.ControlMessage;
import de.torteria.cermit.messages.ResponseMessage;
import de.torteria.cermit.sensorunitmodel.StateSensorUnit;
import de.torteria.cermit.stubs.SimulatedSensorUnit;
import de.torteria.cermit.stubs.StubDeviceSearcher;
import de.torteria.cermit.stubs.StubSensorUnitFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: sets the Controller up once per JVM (a fresh JVM per test class) with the stand-ins
 * and brings up simulated units as a manager application does. It records what reaches the error
 * callback.
 */
public class SimulatedUnits {
	public static final String UNIT_7 = "0007800F5AC3";
	public static final String UNIT_8 = "0007800F5AC4";
	public static final List<CermitException> exceptions = new CopyOnWriteArrayList<>();
	public static final List<ResponseMessage> errorResponses = new CopyOnWriteArrayList<>();
	public static final List<Integer> timeouts = new CopyOnWriteArrayList<>();
	public static final List<IDeviceDescriptor> found = new CopyOnWriteArrayList<>();
	public static final File storage;

	static {
		try {
			storage = Files.createTempDirectory("cermit").toFile();
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		List<Class<? extends DataStorer>> storers = Collections.singletonList(DataToCsvFile.class);
		Controller.getInstance().setUp(StubDeviceSearcher.class, storers, storage.getPath(), new IErrorCallback() {
			public void handleException(CermitException exception) {
				exceptions.add(exception);
			}

			public void handleResponseTimeout(SensorUnit sensorUnit, int masterID, byte[] responseMessage) {
				timeouts.add(masterID);
			}

			public void handleResponseError(SensorUnit sensorUnit, ResponseMessage response) {
				errorResponses.add(response);
			}
		}, found::addAll, new ProtocolConstants());
	}

	public static IProtocolConstants pc() {
		return Controller.getInstance().getProtocolConstants();
	}

	public static SimulatedSensorUnit device(String uniqueIdentifier) {
		return SimulatedSensorUnit.get(uniqueIdentifier);
	}

	public static SensorUnit connect(String uniqueIdentifier, ICtrlObserver ctrlObserver, IDataObserver dataObserver) {
		SimulatedSensorUnit device = device(uniqueIdentifier);
		return Controller.getInstance().connect(new BluetoothDeviceDescriptor(device.getAddress(), device.getName()),
				new StubSensorUnitFactory(), null, ctrlObserver, dataObserver);
	}

	/** Opens the unit and waits for its configuration. */
	public static SensorUnit open(SensorUnit su) {
		ResponseFuture configuration = su.registerWaitForResponseTo(pc().getCMD_READ_COMPLETE_CFG());
		su.open();
		configuration.waitFor();
		return su;
	}

	public static SensorUnit bringUp(String uniqueIdentifier, ICtrlObserver ctrlObserver, IDataObserver dataObserver) {
		return bringUp(connect(uniqueIdentifier, ctrlObserver, dataObserver));
	}

	/** Opens the unit and accepts its configuration: it is IDLE, with data storers and calibration data. */
	public static SensorUnit bringUp(SensorUnit su) {
		open(su);
		StateChangeFuture idle = su.registerWaitForStateChange(StateSensorUnit.IDLE);
		ResponseFuture calibration = su.registerWaitForResponseTo(pc().getCMD_READ_ALL_CALIBRATION_DATA());
		su.cmdAcceptCfg(1);
		idle.waitFor();
		calibration.waitFor();
		return su;
	}

	/**
	 * Collects the control messages of a unit. It is called after the unit itself has handled a
	 * message, so the unit's model is up to date when a message is taken from here.
	 */
	public static class Messages implements ICtrlObserver {
		private final BlockingQueue<ControlMessage> queue = new LinkedBlockingQueue<>();

		public void update(ControlMessage message) {
			queue.add(message);
		}

		public <T extends ControlMessage> T await(Class<T> type) throws InterruptedException {
			while (true) {
				ControlMessage message = queue.poll(10, TimeUnit.SECONDS);
				if (message == null)
					throw new AssertionError("No " + type.getSimpleName() + " arrived");
				if (type.isInstance(message))
					return type.cast(message);
			}
		}
	}

	/** The Receiver of a link that ended removes the disconnected unit from the list as it ends. */
	public static void awaitRemoval(SensorUnit su) throws InterruptedException {
		while (Controller.getInstance().getSensorUnits().contains(su))
			Thread.sleep(10);
	}

	/** Stops the running measurement and waits until the unit is IDLE again. */
	public static void stop(SensorUnit su) {
		StateChangeFuture idle = su.registerWaitForStateChange(StateSensorUnit.IDLE);
		Controller.getInstance().cmdStopMeasurement();
		idle.waitFor();
	}
}
