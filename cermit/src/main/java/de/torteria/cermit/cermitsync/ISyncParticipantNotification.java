/*
 * Reports when a participant's heartbeat first appears or when it times out, along with its role.
 */
package de.torteria.cermit.cermitsync;

public interface ISyncParticipantNotification {
    public void onNewSyncParticipant(String deviceUniqueId, boolean isMaster);
    public void onSyncParticipantLeave(String deviceUniqueId, boolean isMaster);
}
