/*
 * Checks how StorageManager finds record folders by the id at the end of their names, and how it
 * merges OFFLINE folders into the matching online ones. Folders are created empty or with a few
 * files in a temporary data directory. The flag of findAllStoredRecordIDs selects OFFLINE folders
 * when true and online ones when false. mergeAllOfflineFiles returns one result for each requested
 * id, in request order.
 */
package de.torteria.cermit.datastorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.torteria.cermit.datastorage.StorageManager.MergeResult;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StorageManagerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * mkdirs creates the folder if it is absent and returns it; callers add any files themselves.
	 */
	private File record(File data, String name) {
		File dir = new File(data, name);
		dir.mkdirs();
		return dir;
	}

	@Test
	public void recordFoldersAreFoundAndMergedByTheirIds() throws Exception {
		File data = folder.newFolder("data");
		StorageManager storage = new StorageManager(Collections.emptyList(), data.getPath());
		// Id 5 gets both folders, with files in the OFFLINE one; 6 gets only an OFFLINE folder; 8
		// gets both but with an empty OFFLINE folder; 7 gets none.
		File online5 = record(data, "2026-01-01 10.00.00 Record ID 5");
		File offline5 = record(data, "2026-01-01 11.00.00 OFFLINE Record ID 5");
		new File(offline5, "SU_A_0001 MD_1.csv").createNewFile();
		new File(offline5, "header.xml").createNewFile();
		record(data, "2026-01-01 11.00.00 OFFLINE Record ID 6");
		record(data, "2026-01-01 12.00.00 Record ID 8");
		record(data, "2026-01-01 12.00.00 OFFLINE Record ID 8");

		assertEquals(new HashSet<>(Arrays.asList(5, 6, 8)), new HashSet<>(storage.findAllStoredRecordIDs(data, true)));
		assertEquals(new HashSet<>(Arrays.asList(5, 8)), new HashSet<>(storage.findAllStoredRecordIDs(data, false)));
		// Given a single online record folder instead of the data folder, the folder's own id is
		// found, and it counts as no OFFLINE folder.
		assertEquals(Arrays.asList(5), storage.findAllStoredRecordIDs(online5, false));
		assertEquals(Collections.emptyList(), storage.findAllStoredRecordIDs(online5, true));

		// record 6 lacks its online folder in data, and is then looked for beside data, where nothing is
		assertEquals(Arrays.asList(MergeResult.OK, MergeResult.OFFLINE_DIR_NOT_FOUND, MergeResult.OFFLINE_DIR_NOT_FOUND,
				MergeResult.OFFLINE_DIR_EMPTY), storage.mergeAllOfflineFiles(data, Arrays.asList(5, 6, 7, 8), true));
		// The offline CSV now appears in the online folder of record 5.
		assertTrue(new File(online5, "SU_A_0001 MD_1.csv").exists());
		// Only 6 remains as an OFFLINE folder: the merged one of 5 and the empty one of 8 are
		// gone, since true was passed.
		assertEquals(new HashSet<>(Arrays.asList(6)), new HashSet<>(storage.findAllStoredRecordIDs(data, true)));

		// an ID is matched whole, not as digits of a date or of a longer ID
		File ids = folder.newFolder("ids");
		File online1 = record(ids, "2026-01-01 10.00.00 Record ID 1");
		new File(record(ids, "2026-01-01 11.00.00 OFFLINE Record ID 1"), "SU_A_0001 MD_1.csv").createNewFile();
		record(ids, "2026-01-01 12.00.00 Record ID 11");
		new File(record(ids, "2026-01-01 12.00.00 OFFLINE Record ID 11"), "SU_B_0002 MD_1.csv").createNewFile();
		// Merges only id 1, with false, while record 11 with similar folder names sits beside it.
		assertEquals(Arrays.asList(MergeResult.OK), storage.mergeAllOfflineFiles(ids, Arrays.asList(1), false));
		// The online folder of record 1 holds just its own file; the file of record 11 was not
		// merged into it.
		assertEquals(Arrays.asList("SU_A_0001 MD_1.csv"), Arrays.asList(online1.list()));
	}
}
