/*
 * Checks one slave and one master meeting in a multicast group on a free port. The slave must
 * report the master joining, receive its start record id and its stop, and report it leaving after
 * shutdown. Callbacks put events into queues, so the test thread can wait on them.
 */
package de.torteria.cermit.cermitsync;

import static org.junit.Assert.assertEquals;

import java.net.DatagramSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class SyncTest {
	// interface-local scope: the group never leaves this host
	private static final String GROUP = "ff01::1:1";

	private static String poll(BlockingQueue<String> events) throws InterruptedException {
		return events.poll(10, TimeUnit.SECONDS);
	}

	@Test(timeout = 30000)
	public void slaveFollowsTheMasterAndSeesItLeave() throws Exception {
		// Binding port 0 lets the system pick a free port. The socket is closed again so that the
		// slave and the master can bind that port.
		int port;
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		BlockingQueue<String> events = new LinkedBlockingQueue<>();
		SyncSlave slave = new SyncSlave(GROUP, port, null, new ISyncEventCallback() {
			public void onStartEvent(int recordId) {
				events.add("start " + recordId);
			}

			public void onStopEvent() {
				events.add("stop");
			}
		});
		BlockingQueue<String> masters = new LinkedBlockingQueue<>();
		slave.setSyncParticipantNotification(new ISyncParticipantNotification() {
			public void onNewSyncParticipant(String deviceUniqueId, boolean isMaster) {
				if (isMaster)
					masters.add("new " + deviceUniqueId);
			}

			public void onSyncParticipantLeave(String deviceUniqueId, boolean isMaster) {
				if (isMaster)
					masters.add("left " + deviceUniqueId);
			}
		});
		SyncMaster master = new SyncMaster(GROUP, port, null);
		// Waits until the slave announces the master. joined is "new <id>", so the leave check
		// expects "left <id>". A poll that waits 10 s without an event returns null, and the
		// following assertEquals then fails.
		String joined = poll(masters);
		assertEquals(1, slave.getNrOfMasters());

		master.notifyStart(42);
		assertEquals("start 42", poll(events));
		master.notifyStop();
		assertEquals("stop", poll(events));

		master.shutdown();
		assertEquals(joined.replace("new", "left"), poll(masters));
		assertEquals(0, slave.getNrOfMasters());
		slave.shutdown();
	}
}
