/*
 * Checks three ways a link ends: a unit that stops answering keep-alive, a closed simulated link,
 * and an input stream that reaches its end. Each must leave the unit disconnected and removed from
 * the Controller's list.
 */
package de.torteria.cermit.commandinterface;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.torteria.cermit.SimulatedUnits;
import de.torteria.cermit.implementations.BluetoothDeviceDescriptor;
import de.torteria.cermit.sensorunitcommunication.CommandManager;
import de.torteria.cermit.sensorunitcommunication.Connection;
import de.torteria.cermit.sensorunitcommunication.Receiver;
import de.torteria.cermit.sensorunitmodel.StateSensorUnit;

import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;

import org.junit.Test;

public class KeepAliveTest {
	@Test(timeout = 30000)
	public void unitThatStopsAnsweringIsDisconnected() throws Exception {
		SensorUnit su = SimulatedUnits.bringUp(SimulatedUnits.UNIT_7, null, null);
		su.activateKeepAlive();
		// Seven seconds of keep-alive while the unit still answers must not drop the connection.
		Thread.sleep(7000);
		assertTrue(su.isConnected());
		// Registered before answering stops, so the DISCONNECTED transition cannot be missed.
		StateChangeFuture disconnected = su.registerWaitForStateChange(StateSensorUnit.DISCONNECTED);
		SimulatedUnits.device(SimulatedUnits.UNIT_7).setAnswering(false);
		disconnected.waitFor();
		SimulatedUnits.awaitRemoval(su);
	}

	@Test(timeout = 30000)
	public void lostLinkLeavesTheUnitDisconnectedAndUnlisted() throws Exception {
		SensorUnit su = SimulatedUnits.bringUp(SimulatedUnits.UNIT_8, null, null);
		StateChangeFuture disconnected = su.registerWaitForStateChange(StateSensorUnit.DISCONNECTED);
		SimulatedUnits.device(SimulatedUnits.UNIT_8).closeLink();
		disconnected.waitFor();
		SimulatedUnits.awaitRemoval(su);
		assertFalse(su.isConnected());
		// The lost link is also reported through the error callback.
		assertFalse(SimulatedUnits.exceptions.isEmpty());
	}

	@Test(timeout = 30000)
	public void linkWhoseStreamEndsIsDisconnectedAndUnlisted() throws Exception {
		SimulatedUnits.pc(); // sets the Controller up
		PipedOutputStream unitOut = new PipedOutputStream();
		PipedInputStream managerIn = new PipedInputStream(unitOut);
		// The factory builds a unit over a hand-made Connection. Commands go to a stream that
		// discards them, and replies are read from a pipe the test controls.
		SensorUnit su = Controller.getInstance().connect(new BluetoothDeviceDescriptor("00:07:80:0F:5A:C9", "MeasurePI-9"),
				(descriptor, stateChanged, ctrlObserver, dataObserver) -> new SensorUnit(new Connection() {
					{
						receiver = new Receiver(descriptor, managerIn);
						commandManager = new CommandManager(descriptor, OutputStream.nullOutputStream());
					}

					public void open() {
						receiver.start();
					}

					public boolean isStillPhysicallyConnected() {
						return false;
					}

					public int readConnectionStrength() {
						return 0;
					}
				}, descriptor.getName(), descriptor, stateChanged, ctrlObserver, dataObserver));
		su.open();
		// Closing the writing end makes the Receiver reach end of stream, which ends the link
		// without any command being sent.
		unitOut.close();
		SimulatedUnits.awaitRemoval(su);
		assertFalse(su.isConnected());
	}
}
