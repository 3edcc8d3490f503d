package de.torteria.cermit.eventinterface;

import de.torteria.cermit.messages.ControlMessage;

/**
 * Interface, which has to be implemented if you want to receive {@link ControlMessage}s.
 * <p>
 * Contains the update(ctrlMessage) method to be called when received a
 * ctrlMessage from the controller.
 */
public interface ICtrlObserver {
    /**
     * Method called from the controller after receiving this message.
     *
     * @param ctrlMessage retrieved from the controller
     */
    void update(ControlMessage ctrlMessage);
}
