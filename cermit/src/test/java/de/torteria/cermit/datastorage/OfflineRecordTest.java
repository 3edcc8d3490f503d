/*
 * Drives offline recordings on simulated units from start to finish through the controller
 * singleton. The first test starts an offline measurement and stops it, then reads the unit's
 * record list and fetches the offline data into an OFFLINE record folder. It merges that folder
 * into the online record folder, deletes the record on the unit, and checks that the list is
 * empty. The second test cuts the link during an offline measurement, reconnects and resumes, then
 * checks that the record can still be fetched and read. Each test instance writes to its own
 * storage folder, so record id lookups see only its own folders.
 */
package de.torteria.cermit.datastorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.torteria.cermit.SimulatedUnits;
import de.torteria.cermit.SimulatedUnits.Messages;
import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.MeasurementType;
import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.commandinterface.StateChangeFuture;
import de.torteria.cermit.measurementreader.MeasurementReader;
import de.torteria.cermit.messages.RspRecordList;
import de.torteria.cermit.messages.SimpleResponseMessage;
import de.torteria.cermit.sensorunitmodel.StateSensorUnit;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

public class OfflineRecordTest {
	private final Controller controller = Controller.getInstance();
	/**
	 * nanoTime in the name gives each test instance its own folder under the shared simulator
	 * storage, because JUnit creates a new instance for each test method.
	 */
	private final File storage = new File(SimulatedUnits.storage, "offline" + System.nanoTime());

	/** Fetching offline data leaves the OFFLINE prefix set: the application sets its own again. */
	@Before
	public void ownStorage() {
		// Runs before each test, so record id lookups in storage see only folders this instance
		// created.
		controller.setStoragePath(storage.getPath());
		controller.setRecordFilenamePrefix("");
	}

	/**
	 * Requests the list, then blocks until the reply arrives in messages, because the list is
	 * filled asynchronously; the assertion fails unless exactly one record exists.
	 */
	private RspRecordList.Record onlyRecord(SensorUnit su, Messages messages) throws Exception {
		su.cmdRequestRecordList();
		messages.await(RspRecordList.class);
		assertEquals(1, su.getRecordList().size());
		return su.getRecordList().get(0);
	}

	@Test(timeout = 30000)
	public void offlineRecordIsFetchedMergedAndDeleted() throws Exception {
		Messages messages = new Messages();
		SensorUnit su = SimulatedUnits.bringUp(SimulatedUnits.UNIT_7, messages, null);
		controller.setRecordEnabled(true);
		// Registered before the start, so the change into OFFLINE_MEASURING_CONNECTED cannot
		// happen before anyone waits for it.
		StateChangeFuture offline = su.registerWaitForStateChange(StateSensorUnit.OFFLINE_MEASURING_CONNECTED);
		controller.cmdStartMeasurement(Collections.singletonList(su), MeasurementType.OFFLINE, 60);
		offline.waitFor();
		// Lets the unit record for a while; the record length must later exceed 5.
		Thread.sleep(300);
		SimulatedUnits.stop(su);
		// Read right after stopping, while id and path still belong to this measurement; the path
		// is kept because the later fetch changes the current record path.
		int recordId = controller.getCurrentRecordID();
		File onlineRecord = new File(controller.getCurrentRecordPath());

		RspRecordList.Record record = onlyRecord(su, messages);
		assertEquals(recordId, record.getRecordID());
		assertEquals(su.getMasterID(), record.getMasterID());
		assertTrue(record.getLength() > 5);

		// The fetch ends with the unit back in IDLE; waiting for that state ensures the OFFLINE
		// folder is complete before it is checked.
		StateChangeFuture idle = su.registerWaitForStateChange(StateSensorUnit.IDLE);
		controller.cmdRequestOfflineData(su, recordId);
		idle.waitFor();
		assertTrue(controller.getCurrentRecordPath().contains("OFFLINE"));
		// Both the OFFLINE and the online folder for this id now exist, so the id is found with
		// either flag.
		assertEquals(Arrays.asList(recordId), controller.findAllStoredRecordIDs(storage, true));
		assertEquals(Arrays.asList(recordId), controller.findAllStoredRecordIDs(storage, false));

		// With true the OFFLINE folder is removed after merging, as the next two assertions show,
		// while the online folder stays.
		assertEquals(Arrays.asList(StorageManager.MergeResult.OK),
				controller.mergeOfflineData(storage, Collections.singletonList(recordId), true));
		assertFalse(new File(controller.getCurrentRecordPath()).exists());
		assertEquals(Collections.emptyList(), controller.findAllStoredRecordIDs(storage, true));
		assertEquals(Arrays.asList(recordId), controller.findAllStoredRecordIDs(storage, false));
		// The online record folder now holds the merged data. Its header reports an OFFLINE
		// measurement, and MD 1 has as many rows as the record length the unit reported.
		MeasurementReader reader = MeasurementReader.initMeasurement(onlineRecord.getPath());
		assertEquals(MeasurementType.OFFLINE.toString(), reader.getSetup().getMeasurementType());
		assertEquals(record.getLength(), reader.getData(0, 1).length);

		// Removes the record from the unit's own storage, separately from the files on disk; the
		// OK reply is awaited before the list is requested again.
		su.cmdDeleteOfflineData(recordId, 0, su.getMasterID());
		assertTrue(messages.await(SimpleResponseMessage.class).isOK());
		su.cmdRequestRecordList();
		messages.await(RspRecordList.class);
		assertTrue(su.getRecordList().isEmpty());
	}

	@Test(timeout = 30000)
	public void offlineMeasurementResumesAfterLinkLoss() throws Exception {
		SensorUnit su = SimulatedUnits.bringUp(SimulatedUnits.UNIT_8, null, null);
		StateChangeFuture offline = su.registerWaitForStateChange(StateSensorUnit.OFFLINE_MEASURING_CONNECTED);
		controller.cmdStartMeasurement(Collections.singletonList(su), MeasurementType.OFFLINE, 60);
		offline.waitFor();
		StateChangeFuture disconnected = su.registerWaitForStateChange(StateSensorUnit.DISCONNECTED);
		// Closing the simulated link drops the connection while the unit keeps measuring offline.
		SimulatedUnits.device(SimulatedUnits.UNIT_8).closeLink();
		disconnected.waitFor();
		// Waits until the old unit has been removed before connecting again.
		SimulatedUnits.awaitRemoval(su);

		Messages messages = new Messages();
		SensorUnit resumed = SimulatedUnits.open(SimulatedUnits.connect(SimulatedUnits.UNIT_8, messages, null));
		// A unit that kept measuring while disconnected comes back in RESUMING and stays there
		// until cmdDoResume.
		assertEquals(StateSensorUnit.RESUMING, resumed.getStateMachineClone().getState());
		offline = resumed.registerWaitForStateChange(StateSensorUnit.OFFLINE_MEASURING_CONNECTED);
		resumed.cmdDoResume();
		offline.waitFor();
		// The resume command is acknowledged with an OK response.
		assertTrue(messages.await(SimpleResponseMessage.class).isOK());
		SimulatedUnits.stop(resumed);
		RspRecordList.Record record = onlyRecord(resumed, messages);
		// The resumed measurement keeps the record id the controller holds from the start before
		// the link loss.
		assertEquals(controller.getCurrentRecordID(), record.getRecordID());

		StateChangeFuture idle = resumed.registerWaitForStateChange(StateSensorUnit.IDLE);
		controller.cmdRequestOfflineData(resumed, record.getRecordID());
		idle.waitFor();
		MeasurementReader reader = MeasurementReader.initMeasurement(controller.getCurrentRecordPath());
		assertEquals(record.getLength(), reader.getData(0, 1).length);
	}
}
