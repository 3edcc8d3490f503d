/*
 * Disconnects a brought-up unit while a slow control observer is running, then reconnects it
 * through the Controller. It brings the new unit up and checks that its measurement data reaches
 * the new data observer.
 */
package de.torteria.cermit.commandinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import de.torteria.cermit.SimulatedUnits;
import de.torteria.cermit.implementations.BluetoothDeviceDescriptor;
import de.torteria.cermit.messages.DataMessage;
import de.torteria.cermit.sensorunitmodel.StateSensorUnit;
import de.torteria.cermit.stubs.StubSensorUnitFactory;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class ReconnectTest {
	@Test(timeout = 20000)
	public void disconnectedUnitIsReconnectedAndMeasures() throws Exception {
		Controller controller = Controller.getInstance();
		SensorUnit su = SimulatedUnits.bringUp(SimulatedUnits.UNIT_7, null, null);
		// a control observer that needs the unit while the disconnect runs does not block it
		CountDownLatch delivering = new CountDownLatch(1);
		su.registerCtrlObserver(message -> {
			delivering.countDown();
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			su.registerWaitForStateChange(StateSensorUnit.IDLE);
		});
		su.cmdReadSensorUnitFreeSpace();
		// Waiting on the latch makes the disconnect start while the observer sleeps. The 20 s
		// timeout fails the test if the disconnect waits for the observer.
		delivering.await();
		su.cmdDisconnect();
		assertFalse(su.isConnected());

		BlockingQueue<DataMessage> data = new LinkedBlockingQueue<>();
		controller.reconnect(su, new StubSensorUnitFactory(), BluetoothDeviceDescriptor.class, null, null, data::add);
		// A single entry means the old unit left the list and a new object with the same address
		// took its place.
		assertEquals(1, controller.getSensorUnits().size());
		SensorUnit newUnit = controller.getSensorUnits().get(0);
		assertNotSame(su, newUnit);
		assertEquals(su.getMacAddress(), newUnit.getMacAddress());
		SimulatedUnits.bringUp(newUnit);
		controller.cmdStartMeasurement(null, MeasurementType.ONLINE, 0);
		// poll returns null after 5 s without data, and the following getSensorUnit call then
		// throws, failing the test.
		assertEquals(newUnit, data.poll(5, TimeUnit.SECONDS).getSensorUnit());
		SimulatedUnits.stop(newUnit);
		assertEquals(StateSensorUnit.IDLE, newUnit.getStateMachineClone().getState());
	}
}
