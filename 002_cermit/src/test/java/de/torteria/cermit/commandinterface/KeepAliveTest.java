package de.torteria.cermit.commandinterface;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.torteria.cermit.SimulatedUnits;
import de.torteria.cermit.sensorunitmodel.StateSensorUnit;

import org.junit.Test;

public class KeepAliveTest {
	@Test(timeout = 30000)
	public void unitThatStopsAnsweringIsDisconnected() throws Exception {
		SensorUnit su = SimulatedUnits.bringUp(SimulatedUnits.UNIT_7, null, null);
		su.activateKeepAlive();
		Thread.sleep(7000);
		assertTrue(su.isConnected());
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
		assertFalse(SimulatedUnits.exceptions.isEmpty());
	}
}
