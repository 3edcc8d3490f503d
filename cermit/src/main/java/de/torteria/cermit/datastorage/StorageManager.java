/*
 * Creates data storers for each sensor unit, opens one timestamped folder per record, and has the
 * storers and a header writer fill it. It also finds record IDs in folder names and merges CSV
 * files from "OFFLINE" record folders into the matching online folder. Call addDataStorers for a
 * unit before initializeRecord, because only storers already in activeDataStorers receive the
 * record path. initializeRecord does nothing until setRecordEnabled(true), and the prefix set
 * before it decides whether the folder counts as offline for merging.
 */
package de.torteria.cermit.datastorage;

import de.torteria.cermit.commandinterface.CermitException;
import de.torteria.cermit.commandinterface.Controller;
import de.torteria.cermit.commandinterface.SensorUnit;
import de.torteria.cermit.sensorunitmodel.MeasurementDevice;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class StorageManager {

	/**
	 * mergeAllOfflineFiles returns one of these per record ID. OK means at least one CSV file was
	 * moved and no move or delete failed.
	 */
	public enum MergeResult {
		OK, OFFLINE_DIR_NOT_FOUND, OFFLINE_DIR_EMPTY, HEADER_DIR_NOT_FOUND, DELETE_ERROR, WRITE_ERROR
	};

	/**
	 * Each class needs a public (SensorUnit, int) constructor; one instance is made per class and
	 * per measurement device.
	 */
	protected List<Class<? extends DataStorer>> dataStorerClasses;

	/**
	 * Only grows; nothing in this class removes an entry, so storers for earlier sensor units stay
	 * and are picked out by equals on their unit.
	 */
	protected List<DataStorer> activeDataStorers;
	protected String storageRootPath;
	/**
	 * Null until initializeRecord runs while recording is enabled; then it holds the folder of the
	 * latest record.
	 */
	private String currentRecordPath;
	protected boolean recordEnabled;
	private String recordFilenamePrefix;
	private String[] measurementTags;

	private static final String RECORD_ID_PREFIX = "Record ID";
	private static final String RECORD_PREFIX_OFFLINE = "OFFLINE";

	private TXTHeaderFileWriter txtHeaderWriter;
	private XMLHeaderFileWriter xmlHeaderWriter;

	public StorageManager(List<Class<? extends DataStorer>> dataStorerClasses,
			String storageRootPath) {
		activeDataStorers = new ArrayList<>();
		this.measurementTags = new String[0];
		this.txtHeaderWriter = new TXTHeaderFileWriter();
		this.xmlHeaderWriter = new XMLHeaderFileWriter();
		this.dataStorerClasses = dataStorerClasses;
		this.setStoragePath(storageRootPath);
		this.recordEnabled = false;
		this.recordFilenamePrefix = "";
	}

	public void setRecordFilenamePrefix(String prefix) {
		this.recordFilenamePrefix = prefix;
	}

	/**
	 * Builds the cross product of storer classes and device clones, so 2 classes and 3 devices
	 * give 6 storers, each added to the list and registered with the unit.
	 */
	public void addDataStorers(SensorUnit newSensorUnit) {

		for (Class<? extends DataStorer> dataStorerClass : this.dataStorerClasses) {
			for (MeasurementDevice measurementDevice : newSensorUnit
					.getMeasurementDeviceClones()) {
				try {

					DataStorer dataStorer = dataStorerClass.getConstructor(
							SensorUnit.class, int.class).newInstance(
							newSensorUnit, measurementDevice.getID());

					activeDataStorers.add(dataStorer);
					newSensorUnit.registerDataStorer(dataStorer);
					// Caller needs to call dataStorer.initializeRecord(...)
					// once for each record!
				} catch (NoSuchMethodException ex) {
					// The exception ends both loops; storers created before it stay registered and
					// listed.
					throw new RuntimeException(dataStorerClass.toString()
							+ " is missing correct constructor implementation.",
							ex);
				} catch (InstantiationException ex) {
					// This failure is only reported through the error callback, and the loops go
					// on with the next device and class.
					Controller
							.getInstance()
							.getErrorCallback()
							.handleException(
									new CermitException(
											newSensorUnit.getDeviceDescriptor(),
											dataStorerClass.toString()
													+ " cannot be instantiated. Storing data for this Sensor Unit will not work.",
											ex));
				} catch (IllegalAccessException ex) {
					throw new RuntimeException(dataStorerClass.toString()
							+ "'s constructor is not accessible (It ought to be public)",
							ex);
				} catch (InvocationTargetException ex) {
					Controller
							.getInstance()
							.getErrorCallback()
							.handleException(
									new CermitException(
											newSensorUnit.getDeviceDescriptor(),
											dataStorerClass.toString()
													+ "'s constructor threw an exception. Storing data for this Sensor Unit will not work.",
											ex));
				}
			}
		}
	}

	/**
	 * Computes a new folder path, creates it, hands it to the storers of the given units, then
	 * writes the header for all active storers.
	 */
	public void initializeRecord(List<SensorUnit> sensorUnits, int recordId) {

		if (!this.recordEnabled)
			return;

		// Create folder name from current date
		String recordPrefix = this.recordFilenamePrefix.isEmpty() ? "" : " "
				+ this.recordFilenamePrefix;
		// Dots in the time avoid colons in the folder name. With prefix OFFLINE and ID 7 the name
		// ends " OFFLINE Record ID 7", without a prefix " Record ID 7", which are the endings the
		// lookup methods below test.
		String dateStr = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss")
				.format(new Date());
		this.currentRecordPath = storageRootPath + File.separator + dateStr
				+ recordPrefix + " " + RECORD_ID_PREFIX + " " + recordId;

		File dir = new File(this.getCurrentRecordPath());
		dir.mkdirs();

		Iterator<SensorUnit> suIterator = sensorUnits.iterator();
		while (suIterator.hasNext()) {
			SensorUnit sensorUnit = suIterator.next();
			Iterator<DataStorer> dsIterator = this.activeDataStorers.iterator();
			while (dsIterator.hasNext()) {
				DataStorer dataStorer = dsIterator.next();
				// Storers of units not in the list keep whatever path they had before.
				if (dataStorer.getAssociatedSensorUnit().equals(sensorUnit)) {
					dataStorer.initializeRecord(this.getCurrentRecordPath());
				}
			}
		}

		Integer syncMasterRecordId = Controller.getInstance()
				.getSyncMasterRecordId();

		// If a class the XML writer needs cannot be loaded at runtime, only that error switches to
		// the plain text header; other exceptions propagate.
		try {
			this.xmlHeaderWriter.writeFile(this.getCurrentRecordPath(),
					this.activeDataStorers, sensorUnits, recordId,
					syncMasterRecordId, dateStr);
		} catch (NoClassDefFoundError ex) {
			this.txtHeaderWriter.writeFiles(this.getCurrentRecordPath(),
					this.activeDataStorers, sensorUnits, recordId);
		}
	}

	public void setRecordFilenamePrefixToOffline() {
		this.setRecordFilenamePrefix(RECORD_PREFIX_OFFLINE);
	}

	/**
	 * A directory matches when its name ends with "Record ID " and the ID. The flag chooses
	 * whether "OFFLINE" must or must not appear in the name. A missing dataPath matches nothing.
	 */
	private List<File> findDataDirectories(File dataPath, int recordID,
			boolean offlineDirectory) {
		File[] directories = dataPath.listFiles();

		List<File> files = new LinkedList<File>();
		if (directories == null)
			return files;

		for (File dir : directories) {
			// The space before the ID is part of the suffix, so ID 7 does not match a name ending
			// "Record ID 17".
			if (offlineDirectory) {
				// only data directories of offline measurements should be
				// looked at
				if (dir.getName().endsWith(RECORD_ID_PREFIX + " " + recordID)
						&& dir.getName().contains(RECORD_PREFIX_OFFLINE)) {
					files.add(dir);
				}
			} else {
				// Avoid offline directories of the same ID
				// by simply checking for a substring
				if (dir.getName().endsWith(RECORD_ID_PREFIX + " " + recordID)
						&& !dir.getName().contains(RECORD_PREFIX_OFFLINE)) {
					files.add(dir);
				}
			}
		}

		return files;
	}

	/**
	 * Returns the number after the last "Record ID " when the name's OFFLINE status matches the
	 * flag, else null. For "x OFFLINE Record ID 12": offline true gives 12, false gives null;
	 * "Record ID 12a" gives null through the caught parse failure.
	 */
	private Integer checkNameForRecord(String name, boolean offline) {
		if (name.contains(RECORD_ID_PREFIX)
				&& (offline && name.contains(RECORD_PREFIX_OFFLINE) || !offline
						&& !name.contains(RECORD_PREFIX_OFFLINE))) {
			// Only offline records carry the "OFFLINE" prefix.
			// Both statements above are necessary so that recordIDs aren't
			// mixed up between online and offline data.
			int pos = name.lastIndexOf(RECORD_ID_PREFIX);
			if (pos >= 0) {
				String recordIDStr = name.substring(pos
						+ RECORD_ID_PREFIX.length() + 1);
				try {
					return Integer.parseInt(recordIDStr);
				} catch (Exception e) {
					// not a numeric record ID
				}
			}
		}
		return null;
	}

	/**
	 * If dataPath itself is a record folder its ID alone is returned; otherwise child names are
	 * scanned and each ID is kept once, in listing order.
	 */
	public List<Integer> findAllStoredRecordIDs(File dataPath, boolean offline) {
		List<Integer> recordIDs = new LinkedList<Integer>();
		Integer recordIDOfPath = checkNameForRecord(dataPath.getName(), offline);
		if (recordIDOfPath != null) {
			recordIDs.add(recordIDOfPath);
			return recordIDs;
		}

		File[] directories = dataPath.listFiles();
		if (directories == null)
			return recordIDs;

		for (File f : directories) {
			String name = f.getName();
			Integer recordID = checkNameForRecord(name, offline);
			if (!recordIDs.contains(recordID) && recordID != null) {
				recordIDs.add(recordID);
			}
		}
		return recordIDs;
	}

	/**
	 * The result list has one entry per ID, in input order. When nothing is found in dataPath, the
	 * same ID is retried in its parent, which covers dataPath being a record folder itself, as
	 * findAllStoredRecordIDs allows.
	 */
	public List<MergeResult> mergeAllOfflineFiles(File dataPath,
			List<Integer> recordIDs, boolean doDelete) {
		List<MergeResult> results = new LinkedList<MergeResult>();
		for (Integer id : recordIDs) {
			MergeResult res = mergeOfflineFilesForRecordID(dataPath, id,
					doDelete);
			if ((res == MergeResult.OFFLINE_DIR_NOT_FOUND)
					|| (res == MergeResult.HEADER_DIR_NOT_FOUND)) {
				res = mergeOfflineFilesForRecordID(dataPath.getParentFile(),
						id, doDelete);
			}
			results.add(res);
		}
		return results;
	}

	/**
	 * Moves every CSV file from all offline folders with this ID into the single online folder
	 * with the same ID. The first failed move or delete returns at once, so earlier moves and
	 * deletions stay done and later folders are untouched.
	 */
	protected MergeResult mergeOfflineFilesForRecordID(File dataPath,
			int recordID, boolean doDelete) {
		// Find directories with matching ID
		List<File> sourceDirs = findDataDirectories(dataPath, recordID, true);

		if (sourceDirs.isEmpty())
			return MergeResult.OFFLINE_DIR_NOT_FOUND;

		// Does a header directory with the same ID exist?

		List<File> targetDirs = findDataDirectories(dataPath, recordID, false);
		// Zero or several online folders with this ID both count as not found.
		if (targetDirs.size() != 1)
			return MergeResult.HEADER_DIR_NOT_FOUND;

		File targetDir = targetDirs.get(0);

		boolean offlineFilesFound = false;
		for (File sourceDir : sourceDirs) {
			File[] dirContents = sourceDir.listFiles();

			for (File f : dirContents) {
				if (f.getName().endsWith(".csv")) {
					offlineFilesFound = true;
					// move the CSV file into the header directory
					File targetFile = new File(targetDir, f.getName());
					// renameTo reports failure only through its false result.
					boolean res = f.renameTo(targetFile);
					if (!res)
						return MergeResult.WRITE_ERROR;
				}
			}
			// Deletes every remaining file, not only CSV files, then the folder; with &= every
			// deletion is still tried after one fails.
			if (doDelete) {
				// If a file cannot be deleted, deletion of the directory
				// will fail, too
				File[] contents = sourceDir.listFiles();
				boolean delRes = true;
				for (File f : contents) {
					delRes &= f.delete();
				}
				delRes &= sourceDir.delete();
				if (!delRes)
					return MergeResult.DELETE_ERROR;
			}
		}
		// Checked only after all folders are handled, so with doDelete the empty offline folders
		// are already gone.
		if (!offlineFilesFound)
			return MergeResult.OFFLINE_DIR_EMPTY;
		return MergeResult.OK;
	}

	/**
	 * initializeRecord returns without doing anything while this is false.
	 */
	public void setRecordEnabled(boolean enabled) {
		this.recordEnabled = enabled;
	}

	public void setStoragePath(String path) {
		this.storageRootPath = path;
	}

	public String getStoragePath() {
		return this.storageRootPath;
	}

	public String getCurrentRecordPath() {
		return this.currentRecordPath;
	}
}
