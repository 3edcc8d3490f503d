/*
 * Slave side of the sync: besides heartbeats, it decodes the master's start and stop event
 * messages and forwards them to the ISyncEventCallback given at construction.
 */
package de.torteria.cermit.cermitsync;

import java.io.IOException;

public class SyncSlave extends SyncParticipant {
    private ISyncEventCallback syncEventCallback = null;

    public SyncSlave(String broadcastAddress, int broadcastPort, SyncParticipant oldParticipant, ISyncEventCallback syncEventCallback) throws IOException {
        super(false, broadcastAddress, broadcastPort, oldParticipant);
        this.syncEventCallback = syncEventCallback;
    }

    protected void onDataMessage(String message) {
        final String split[] = message.split(SyncParticipant.SEPARATOR_CHAR);

        // EVENT_START#42 splits into ["EVENT_START", "42"] and calls onStartEvent(42); a missing
        // or non-numeric id throws, and the catch only prints it.
        if(split[0].equals(SyncParticipant.MSG_EVENT_START)) {
            try {
                final int recordID = Integer.parseInt(split[1]);
                this.syncEventCallback.onStartEvent(recordID);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        } else if(split[0].equals(SyncParticipant.MSG_EVENT_STOP)) {
            // Message types other than start and stop are ignored.
            this.syncEventCallback.onStopEvent();
        }
    }
}
