/*
 * Drives a brought-up unit through status and housekeeping commands, waiting for each answer. It
 * then checks that commands refused while measuring, and calls with out-of-range arguments, send
 * no bytes and are either reported or thrown.
 */
package de.torteria.cermit.commandinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import de.torteria.cermit.SimulatedUnits;
import de.torteria.cermit.SimulatedUnits.Messages;
import de.torteria.cermit.messages.EvtBatteryState;
import de.torteria.cermit.messages.EvtSensorUnitState;
import de.torteria.cermit.messages.RspMemoryCleared;
import de.torteria.cermit.messages.RspSensorUnitFreeSpace;
import de.torteria.cermit.messages.RspSensorUnitStateFlags;
import de.torteria.cermit.messages.SimpleResponseMessage;
import de.torteria.cermit.sensorunitmodel.StateSensorUnit;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

public class HousekeepingTest {
	@Test(timeout = 20000)
	public void statusAndHousekeepingCommands() throws Exception {
		Messages messages = new Messages();
		SensorUnit su = SimulatedUnits.bringUp(SimulatedUnits.UNIT_7, messages, null);

		su.cmdReadStateFlags();
		// await skips other messages until one of the given class arrives, so the unit's model is
		// already updated when the assertion runs.
		messages.await(RspSensorUnitStateFlags.class);
		assertTrue(su.getStateMachineClone().isInitialized());
		su.cmdReadSensorUnitFreeSpace();
		messages.await(RspSensorUnitFreeSpace.class);
		assertTrue(su.getFreeSpaceKilobytes() > 0);
		su.cmdClearMemory();
		messages.await(RspMemoryCleared.class);
		// After clearing, the reported free space is expected to be zero, against the positive
		// value read before.
		assertEquals(0, su.getFreeSpaceKilobytes());
		su.cmdReadBatteryState();
		int percent = messages.await(EvtBatteryState.class).getEnergyLeftPercent();
		assertTrue(percent > 0 && percent <= 100);
		su.cmdTriggerNotification(5, 255);
		assertTrue(messages.await(SimpleResponseMessage.class).isOK());
		su.cmdSleep(1, SleepType.DEEP_SLEEP);
		assertTrue(messages.await(SimpleResponseMessage.class).isOK());
		su.cmdReset();
		assertTrue(messages.await(SimpleResponseMessage.class).isOK());
		su.cmdReadState();
		assertEquals(StateSensorUnit.IDLE, messages.await(EvtSensorUnitState.class).getState());

		// a callback added to a clone of the state machine is not called by the unit's own
		List<StateSensorUnit> cloneCallback = new CopyOnWriteArrayList<>();
		su.getStateMachineClone().addStateChangedCallback((oldState, newState, unit) -> cloneCallback.add(newState));
		StateChangeFuture measuring = su.registerWaitForStateChange(StateSensorUnit.MEASURING);
		// The future is registered before the start, so the MEASURING transition cannot pass
		// unseen.
		Controller.getInstance().cmdStartMeasurement(null, MeasurementType.ONLINE, 0);
		measuring.waitFor();
		List<byte[]> sent = new CopyOnWriteArrayList<>();
		su.registerByteMessageCallback(sent::add);
		su.cmdClearMemory();
		// While MEASURING, cmdClearMemory is refused before any byte is written. The refusal
		// reaches the error callback as the only exception this JVM has collected.
		assertTrue(sent.isEmpty());
		assertEquals(1, SimulatedUnits.exceptions.size());
		assertTrue(SimulatedUnits.exceptions.get(0).getMessage().contains("cmdClearMemory"));
		SimulatedUnits.stop(su);
		// Checked after stop, so both the MEASURING and the IDLE transitions have passed without
		// calling the clone's callback.
		assertTrue(cloneCallback.isEmpty());

		sent.clear();
		// Device 2 is expected to be refused because the unit has only device 1. Notification 6 is
		// refused while 5 was accepted. 0x100000000 is 2^32, one past the largest unsigned 32-bit
		// time.
		assertThrows(IllegalArgumentException.class, () -> su.cmdReadMeasurementDeviceCfg(2));
		assertThrows(IllegalArgumentException.class, () -> su.cmdTriggerNotification(6, 0));
		assertThrows(IllegalArgumentException.class, () -> su.cmdSetSensorUnitTime(0x100000000L));
		assertThrows(IllegalArgumentException.class,
				() -> Controller.getInstance().cmdStartMeasurement(null, MeasurementType.OFFLINE, -1));
		// None of the refused calls wrote a byte to the unit.
		assertTrue(sent.isEmpty());
	}
}
