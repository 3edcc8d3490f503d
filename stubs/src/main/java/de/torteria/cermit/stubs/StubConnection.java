package de.torteria.cermit.stubs;

import de.torteria.cermit.exchangableinterface.IDeviceDescriptor;
import de.torteria.cermit.sensorunitcommunication.CommandManager;
import de.torteria.cermit.sensorunitcommunication.Connection;
import de.torteria.cermit.sensorunitcommunication.Receiver;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

/**
 * Stand-in for the Bluetooth link: piped streams between the manager's Receiver and
 * CommandManager on one side and a SimulatedSensorUnit on the other.
 */
public class StubConnection extends Connection {
	private static final int PIPE_SIZE = 32768;
	private final SimulatedSensorUnit unit;
	private final PipedInputStream unitIn;
	private final PipedOutputStream unitOut = new PipedOutputStream();

	public StubConnection(IDeviceDescriptor deviceDescriptor, SimulatedSensorUnit unit) {
		this.unit = unit;
		try {
			PipedOutputStream managerOut = new PipedOutputStream();
			unitIn = new PipedInputStream(managerOut, PIPE_SIZE);
			receiver = new Receiver(deviceDescriptor, new PipedInputStream(unitOut, PIPE_SIZE));
			commandManager = new CommandManager(deviceDescriptor, managerOut);
		} catch (IOException e) {
			throw new IllegalStateException("Pipes of a new link cannot be connected", e);
		}
	}

	@Override
	public void open() {
		unit.link(unitIn, unitOut);
		receiver.start();
	}

	/** The device notices when the manager closes the link. */
	@Override
	public void disconnect() {
		super.disconnect();
		unit.closeLink();
	}

	@Override
	public boolean isStillPhysicallyConnected() {
		return unit.isLinked();
	}

	/** A piped link never weakens: full strength while it lasts. */
	@Override
	public int readConnectionStrength() {
		return unit.isLinked() ? 100 : 0;
	}
}
