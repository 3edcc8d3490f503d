/*
 * Checks what each future returns: the next response, the state before a change, an error
 * response, null on a response timeout, and a normal answer once the unit replies again.
 */
package de.torteria.cermit.commandinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.torteria.cermit.SimulatedUnits;
import de.torteria.cermit.messages.RspSensorUnitFreeSpace;
import de.torteria.cermit.sensorunitmodel.StateSensorUnit;

import java.util.Arrays;

import org.junit.Test;

public class ResponseWaitingTest {
	@Test(timeout = 30000)
	public void futuresGetAnswersStatesTimeoutsAndErrors() throws Exception {
		SensorUnit su = SimulatedUnits.bringUp(SimulatedUnits.UNIT_7, null, null);
		ResponseFuture next = su.registerWaitForResponseToNextMessage();
		su.cmdReadSensorUnitFreeSpace();
		assertTrue(next.waitFor() instanceof RspSensorUnitFreeSpace);

		StateChangeFuture measuring = su.registerWaitForStateChange(StateSensorUnit.MEASURING);
		Controller.getInstance().cmdStartMeasurement(null, MeasurementType.ONLINE, 0);
		measuring.waitFor();
		assertEquals(StateSensorUnit.IDLE, measuring.getPreviousState());
		SimulatedUnits.stop(su);

		ResponseFuture error = su.registerWaitForResponseTo(SimulatedUnits.pc().getCMD_DELETE_OFFLINE_DATA());
		su.cmdDeleteOfflineData(12345, 0, su.getMasterID());
		// The simulated unit answers this delete with an error response, which also reaches the
		// error callback.
		assertTrue(error.waitFor().isError());

		su.setResponseTimeoutCheck(true);
		SimulatedUnits.device(SimulatedUnits.UNIT_7).setAnswering(false);
		byte readFlags = SimulatedUnits.pc().getCMD_READ_STATE_FLAGS();
		ResponseFuture unanswered = su.registerWaitForResponseTo(readFlags);
		su.cmdReadStateFlags();
		// With timeout checks on and no answer, waitFor gives null and the timeout callback
		// receives the command byte as an int.
		assertNull(unanswered.waitFor());
		assertEquals(Arrays.asList((int) readFlags), SimulatedUnits.timeouts);
		// The one error response is the delete's answer; the timed-out request added none.
		assertEquals(1, SimulatedUnits.errorResponses.size());

		SimulatedUnits.device(SimulatedUnits.UNIT_7).setAnswering(true);
		ResponseFuture answered = su.registerWaitForResponseTo(readFlags);
		su.cmdReadStateFlags();
		assertTrue(answered.waitFor().isOK());
	}
}
