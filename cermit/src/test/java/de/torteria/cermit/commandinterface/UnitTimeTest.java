/*
 * Sets and reads the unit's clock, runs one time synchronisation and checks its statistics. It
 * then compares a fresh reading of the unit's time with the manager's time.
 */
package de.torteria.cermit.commandinterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.torteria.cermit.SimulatedUnits;
import de.torteria.cermit.SimulatedUnits.Messages;
import de.torteria.cermit.commandinterface.TimeStampSynchronizer.TimeSyncStatistics;
import de.torteria.cermit.messages.RspSensorUnitTime;
import de.torteria.cermit.messages.SimpleResponseMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class UnitTimeTest {
	@Test(timeout = 20000)
	public void timeIsReadSetAndSynchronised() throws Exception {
		Messages messages = new Messages();
		SensorUnit su = SimulatedUnits.bringUp(SimulatedUnits.UNIT_7, messages, null);
		su.cmdSetSensorUnitTime(1000000);
		assertTrue(messages.await(SimpleResponseMessage.class).isOK());
		su.cmdReadSensorUnitTime();
		long time = messages.await(RspSensorUnitTime.class).getTime();
		// Allows the clock to advance by up to 5000 of its units between the set and the read.
		assertTrue(time >= 1000000 && time < 1005000);

		BlockingQueue<TimeSyncStatistics> statistics = new LinkedBlockingQueue<>();
		assertTrue(su.startSynchronisation(statistics::add));
		// A second start while one is running returns false. Size 0 after the first statistics
		// arrive shows that only one run reported.
		assertFalse(su.startSynchronisation(statistics::add));
		TimeSyncStatistics stats = statistics.poll(10, TimeUnit.SECONDS);
		assertTrue(stats.toString().contains(SimulatedUnits.pc().getSYNCHRONIZING_ITERATIONS() + " Samples"));
		assertTrue(stats.getMin() >= 0 && stats.getMin() <= stats.getMedian() && stats.getMedian() <= stats.getMax());
		assertTrue(su.isTimeSynchronized());
		assertEquals(0, statistics.size());

		ResponseFuture read = su.registerWaitForResponseTo(SimulatedUnits.pc().getCMD_READ_SU_TIME());
		su.cmdReadSensorUnitTime();
		long managerTime = Controller.getInstance().getManagerTime();
		// After synchronisation, the unit's time and the manager's time are expected to agree
		// within 5000 units.
		assertTrue(Math.abs(((RspSensorUnitTime) read.waitFor()).getTime() - managerTime) < 5000);
	}
}
