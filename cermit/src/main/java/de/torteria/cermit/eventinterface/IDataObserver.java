package de.torteria.cermit.eventinterface;

import de.torteria.cermit.messages.DataMessage;

/**
 * Interface, which has to be implemented if you want to receive {@link DataMessage}s.
 *
 * Contains the update(DataMessage) method to be called when received a
 * DataMessage from the controller.
 */
public interface IDataObserver {
    /**
     * Method called from the controller after receiving this message.
     *
     * @param dataMessage retrieved from the controller
     */
    void update(DataMessage dataMessage);
}
