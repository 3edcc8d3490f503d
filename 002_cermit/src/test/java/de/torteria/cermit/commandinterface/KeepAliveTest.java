package de.torteria.cermit.commandinterface;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.torteria.cermit.SimulatedUnits;
import de.torteria.cermit.sensorunitmodel.StateSensorUnit;

import org.junit.Test;

public class KeepAliveTest {
	private final Controller controller = Controller.getInstance();

	@Test(timeout = 30000)
	public void unitThatStopsAnsweringIsDisconnected() throws Exception {
		SensorUnit su = SimulatedUnits.bringUp(SimulatedUnits.UNIT_7, null, null);
		su.activateKeepAlive();
		Thread.sleep(7000);
		assertTrue(su.isConnected());
		StateChangeFuture disconnected = su.registerWaitForStateChange(StateSensorUnit.DISCONNECTED);
		SimulatedUnits.device(SimulatedUnits.UNIT_7).setAnswering(false);
		disconnected.waitFor();
		awaitRemoval(su);
	}

	/** The Receiver removes a disconnected unit from the list when it ends. */
	private void awaitRemoval(SensorUnit su) throws InterruptedException {
		while (controller.getSensorUnits().contains(su))
			Thread.sleep(10);
	}

	@Test(timeout = 30000)
	public void lostLinkLeavesTheUnitDisconnectedAndUnlisted() throws Exception {
		SensorUnit su = SimulatedUnits.bringUp(SimulatedUnits.UNIT_8, null, null);
		StateChangeFuture disconnected = su.registerWaitForStateChange(StateSensorUnit.DISCONNECTED);
		SimulatedUnits.device(SimulatedUnits.UNIT_8).closeLink();
		disconnected.waitFor();
		awaitRemoval(su);
		assertFalse(su.isConnected());
		assertFalse(SimulatedUnits.exceptions.isEmpty());
	}
}
