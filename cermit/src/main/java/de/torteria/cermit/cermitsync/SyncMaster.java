/*
 * Master side of the multicast sync: it sends start and stop event messages to the group, while
 * SyncParticipant supplies the heartbeats and peer tracking.
 */
package de.torteria.cermit.cermitsync;

import java.io.IOException;

public class SyncMaster extends SyncParticipant {
    public SyncMaster(String broadcastAddress, int broadcastPort, SyncParticipant oldParticipant) throws IOException {
        super(true, broadcastAddress, broadcastPort, oldParticipant);
    }

    public void notifyStart(int recordId) {
        // The message has the form EVENT_START#<recordId>, e.g. EVENT_START#42, which SyncSlave
        // splits on the separator to recover 42.
        final String message = SyncParticipant.MSG_EVENT_START + SyncParticipant.SEPARATOR_CHAR + recordId;
        sendMessage(message);
    }

    public void notifyStop() {
        final String message = SyncParticipant.MSG_EVENT_STOP;
        sendMessage(message);
    }

    /**
     * The master acts only on heartbeats, so any event message that reaches it is dropped.
     */
    @Override
    protected void onDataMessage(String message) {
        // ignore
    }
}
