/*
 * Receives the start and stop events that a slave decodes from master messages.
 */
package de.torteria.cermit.cermitsync;

public interface ISyncEventCallback {
    public void onStartEvent(int recordId);
    public void onStopEvent();
}
